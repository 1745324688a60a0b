// Plain stand-in for the Weibo SDK (not served by any registry): the sign-in result listener.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
