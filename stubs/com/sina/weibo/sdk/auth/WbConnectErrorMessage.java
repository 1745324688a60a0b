// Plain stand-in for the Weibo SDK (not served by any registry): a sign-in failure.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
