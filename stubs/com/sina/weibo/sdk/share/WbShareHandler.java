// Plain stand-in for the Weibo SDK (not served by any registry): shareMessage hands the text to the Weibo app with the
// system share intent when it is installed; doResultIntent reports the result extra "_weibo_resp_errcode"
// (0 success, 1 cancel, other fail) of an intent that carries one.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static final String RESULT_CODE = "_weibo_resp_errcode";

    private final Activity activity;

    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    /**
     * This stub sends only the text and ignores clientOnly; the Weibo SDK also shares the image.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message == null || message.textObject == null || message.textObject.text == null) {
            return;
        }
        if (!WbSdk.isWbInstall(activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, message.textObject.text);
        activity.startActivity(intent);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(RESULT_CODE)) {
            return;
        }
        switch (intent.getIntExtra(RESULT_CODE, -1)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
