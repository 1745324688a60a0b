// Plain stand-in for the Weibo SDK (not served by any registry): sign-in starts nothing; it keeps the listener, and
// authorizeCallBack hands it the result (request code 32973).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    // 授权的请求码
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private WbAuthListener authListener;

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        authListener = listener;
    }

    /**
     * 授权结果: 带error -> onFailure; 取消 -> cancel; 带access_token -> onSuccess
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || authListener == null) {
            return;
        }
        WbAuthListener listener = authListener;
        authListener = null;

        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            String description = data.getStringExtra("error_description");
            listener.onFailure(new WbConnectErrorMessage(description == null ? error : description));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
            return;
        }
        Oauth2AccessToken token = resultCode == Activity.RESULT_OK && data != null
                ? Oauth2AccessToken.parseAccessToken(data.getExtras()) : null;
        if (token == null) {
            listener.onFailure(new WbConnectErrorMessage("no access token"));
        } else {
            listener.onSuccess(token);
        }
    }
}
