/*
 * A process-wide singleton that reads the WeChat, QQ and Weibo app keys once from ActionManager
 * and sends ShareContent to each platform. The Tencent instance and the WeChat API object are
 * created on first use and then reused. WeChat gets a webpage message whose scene picks chat,
 * timeline or favorites, and QQ gets a bundle of link fields posted to the UI thread. Weibo
 * authorises through SsoHandler first, then posts text and image from the success callback. QQ and
 * Weibo errors are caught and logged rather than passed back, so callers learn outcomes only
 * through toasts and SDK callbacks.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.controller.Log;
import com.ev123.activity.EV123Activity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import xt.crm.mobi.c.base.ActionManager;

public class ShareManager {

    /**
     * Set once by getInstance, so the keys read in the constructor stay fixed for the process.
     */
    private static ShareManager instance;
    private IWXAPI wxApi;
    private Context context;
    private Tencent tencent;

    private String wxAppId;
    private String qqAppId;
    private String weiboAppKey;

    public final static String EMPTY = "";
    /**
     * Comma-joined Weibo permission scope passed to AuthInfo in loginWeibo.
     */
    public final static String WEIBO_SCOPE = "email,"
            + "direct_messages_read,"
            + "direct_messages_write,"
            + "friendships_groups_read,"
            + "friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";

    private WeiboAppManager weiboAppManager;

    private ShareManager(Context context) {
        this.context = context.getApplicationContext(); // 单例不持有界面
        wxAppId = ActionManager.getInstance(context).getValue("APPID");
        qqAppId = ActionManager.getInstance(context).getValue("QQAPPID");
        weiboAppKey = ActionManager.getInstance(context).getValue("WBAPPKEY");
    }

    /**
     * Appends the current millisecond time to type; callers pass a time string, so two timestamps
     * are joined, e.g. "1234" and time 1235 give "12341235".
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }

    /**
     * Synchronized so two threads cannot build two instances; the first caller's context is used
     * and later contexts are ignored.
     */
    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        return instance;
    }

    /**
     * Built on first need from qqAppId and the application context.
     */
    private Tencent getTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance(qqAppId, context);
        }
        return tencent;
    }

    /**
     * Only forwards, so both branches of shareWeibo end in shareWeiboMessage.
     */
    private void shareWeiboWithSso(Activity activity, String title, String summary, Bitmap bitmap) {
        shareWeiboMessage(activity, title, summary, bitmap);

    }

    private void shareWeiboMessage(Activity activity, String title, String summary, Bitmap bitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        // Text is added when title or summary is non-empty, e.g. title "News" with summary "Read
        // more" gives "[News]Read more".
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(summary)) {
            TextObject textObject = new TextObject();
            textObject.text = buildShareText(title, summary);
            weiboMessage.textObject = textObject;
        }

        // An image is attached only for a non-null bitmap with pixel data; otherwise the message
        // is text only.
        if (bitmap != null && bitmap.getByteCount() > 0) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bitmap);
            weiboMessage.mediaObject = imageObject;
        }

        WbShareHandler shareHandler = new WbShareHandler(activity);
        // EV123Activity keeps the handler; for any other activity it is referenced only inside
        // this call.
        if (activity instanceof EV123Activity) {
            final EV123Activity ev123Activity = (EV123Activity) activity;
            ev123Activity.setWbShareHandler(shareHandler);
        }
        shareHandler.registerApp();
        shareHandler.shareMessage(weiboMessage, false);

    }

    private void shareWeibo(final Activity activity, final ShareContent content) {
        try {
            String title = content.getTitle();
            Bitmap bitmap = content.getBitmap();
            String summary = content.getSummary();
            // Both branches reach shareWeiboMessage, so whether Weibo is installed does not change
            // what is sent.
            if (WbSdk.isWbInstall(activity)) {
                shareWeiboWithSso(activity, title, summary, bitmap);
            } else {
                shareWeiboMessage(activity, title, summary, bitmap);
            }
        } catch (Throwable th) {
            Log.i(th);
        }
    }

    /**
     * Empty title and summary give "", a title alone gives "[title]", and a summary alone is
     * returned unchanged.
     */
    public String buildShareText(String title, String summary) {
        String text = "";
        if (!TextUtils.isEmpty(title)) {
            text = "[" + title + "]";
        }
        if (!TextUtils.isEmpty(summary)) {
            text += summary;
        }
        return text;
    }

    public IWXAPI getWxApi() {
        if (wxApi == null) {
            // Created once with the application context and wxAppId, with signature checking on,
            // then registered before first use.
            wxApi = WXAPIFactory.createWXAPI(context, wxAppId, true);
            wxApi.registerApp(wxAppId);
        }
        return wxApi;
    }

    /**
     * Does nothing for a null activity; the SDK login is posted to the UI thread and any throw
     * there is logged.
     */
    public void loginQq(final Activity activity, final String scope, final IUiListener listener) {
        if (activity != null) {
            try {
                final Tencent tencent = getTencent();
                if (tencent != null) {
                    activity.runOnUiThread(() -> {
                        try {
                            tencent.login(activity, scope, listener);
                        } catch (Throwable ta) {
                            Log.i(ta);
                        }
                    });
                }
            } catch (Throwable th) {
                Log.i(th);
            }
        }
    }

    public void shareToQq(final Activity activity, ShareContent content) {
        try {
            // The bundle is built on the calling thread and only the SDK call is posted to the
            // activity's UI thread.
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", content.getTitle());
            params.putString("summary", content.getSummary());
            params.putString("targetUrl", content.getTargetUrl());
            params.putString("imageUrl", content.getImageUrl());
            params.putInt("cflag", 0x00);
            activity.runOnUiThread(() -> {
                try {
                    // A new BaseUiListener for each share toasts the outcome.
                    getTencent().shareToQQ(activity, params, new BaseUiListener(activity));
                } catch (Throwable ta) {
                    Log.i(ta);
                }
            });
        } catch (Throwable th) {
            Log.i(th);
        }
    }

    public void shareToWxSession(Activity activity, ShareContent content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getSummary();
        // The thumbnail comes from the content's bitmap, which ShareDispatcher sets before
        // calling.
        msg.thumbData = AppUtils.compressToJpegThumbnail(content.getBitmap(), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is a time string followed by another timestamp, per buildTransaction.
        req.transaction = buildTransaction(System.currentTimeMillis() + "");
        req.message = msg;
        // The session scene sends to a chat; the timeline and favorite methods differ only in this
        // field.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        getWxApi().sendReq(req);
    }

    public void shareToWxTimeline(Activity activity, ShareContent content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getSummary();
        msg.thumbData = AppUtils.compressToJpegThumbnail(content.getBitmap(), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(System.currentTimeMillis() + "");
        req.message = msg;
        // Timeline scene; otherwise identical to shareToWxSession.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        getWxApi().sendReq(req);
    }

    public void shareToWxFavorite(Activity activity, ShareContent content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getTargetUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getSummary();
        msg.thumbData = AppUtils.compressToJpegThumbnail(content.getBitmap(), true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(System.currentTimeMillis() + "");
        req.message = msg;
        // Favorite scene; otherwise identical to shareToWxSession.
        req.scene = SendMessageToWX.Req.WXSceneFavorite;
        getWxApi().sendReq(req);
    }

    /**
     * 通过 SsoHandler 授权微博，成功后分享内容
     */
    public void loginWeibo(final Activity activity, final ShareContent content) {

        // Installs the SDK with the app key and scope on every call, before the SsoHandler is
        // created.
        try {
            WbSdk.install(
                    activity,
                    new AuthInfo(activity.getApplicationContext(), weiboAppKey, "", WEIBO_SCOPE));

            SsoHandler ssoHandler = new SsoHandler(activity);

            // EV123Activity keeps the handler; for other activities it is referenced only by this
            // call.
            if (activity instanceof EV123Activity) {
                final EV123Activity ev123Activity = (EV123Activity) activity;
                ev123Activity.setSsoHandler(ssoHandler);
            }
            ssoHandler.authorize(new WbAuthListener() {

                @Override
                public void onSuccess(final Oauth2AccessToken value) {
                    try {
                        // The token is saved before sharing, so a failed share still leaves it
                        // stored.
                        AccessTokenKeeper.writeAccessToken(activity, value);
                        shareWeibo(activity, content);
                    } catch (Throwable th) {
                        Log.i(th);
                    }
                }

                @Override
                public void cancel() {
                    Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(WbConnectErrorMessage errorMessage) {
                    // A failure toasts the SDK's error message.
                    Toast.makeText(
                            activity,
                            String.format("Sina share error %s", errorMessage.getErrorMessage()),
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Throwable th) {
            // The nested catch keeps a failure while logging from escaping loginWeibo.
            try {
                Log.i(th);
            } catch (Throwable e) {
                Log.i(e);
            }
        }
    }

}
