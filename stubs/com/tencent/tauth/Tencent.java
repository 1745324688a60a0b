// Plain stand-in for the QQ sign-in/share SDK (not served by any registry): no network and no SDK screens. Sign-in
// starts nothing; its result comes back through onActivityResultData. Sharing hands the text to the QQ app with the
// system share intent, or reports onError at once when the QQ app is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {

    // 登录的请求码
    private static final int REQUEST_LOGIN = 11101;

    // 分享到QQ的请求码
    private static final int REQUEST_QQ_SHARE = 10103;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        if (appId == null || context == null) {
            return null;
        }
        return new Tencent(appId, context);
    }

    /**
     * 登录: 不启动任何界面, 结果经 onActivityResultData 返回
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The listener is ignored and 0 comes back without opening anything, unlike the QQ SDK,
        // whose login opens the QQ app or a web sign-in page.
        return 0;
    }

    /**
     * 分享到QQ: 已安装QQ时用系统分享把标题、摘要和链接交给QQ, 否则 onError
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (!checkQqInstalled(listener)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "summary", "targetUrl"}) {
            String value = params == null ? null : params.getString(key);
            if (value != null && !value.isEmpty()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(value);
            }
        }
        // Only title, summary and targetUrl reach QQ, as plain text joined by newlines; other
        // params such as an image URL are dropped, unlike the QQ SDK.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(intent);
    }

    private boolean checkQqInstalled(IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", appId));
            }
            return false;
        }
    }

    /**
     * 处理登录(11101)/分享(10103)的返回: 带错误码 -> onError; 取消 -> onCancel;
     * RESULT_OK 带数据 -> onComplete(JSONObject: "key_response" 或全部extras)
     */
    @SuppressWarnings("deprecation")
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE)) {
            return false;
        }
        if (data != null && data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onError(new UiError(-1, "no result", String.valueOf(resultCode)));
            return true;
        }
        try {
            JSONObject json;
            String response = data.getStringExtra("key_response");
            if (response != null) {
                json = new JSONObject(response);
            } else {
                json = new JSONObject();
                Bundle extras = data.getExtras();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        json.put(key, JSONObject.wrap(extras.get(key)));
                    }
                }
            }
            listener.onComplete(json);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", String.valueOf(e.getMessage())));
        }
        return true;
    }
}
