// Plain stand-in for the QQ sign-in/share SDK (not served by any registry): the result listener.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
