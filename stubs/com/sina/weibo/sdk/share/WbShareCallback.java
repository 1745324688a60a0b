// Plain stand-in for the Weibo SDK (not served by any registry): the share result listener.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
