// Small working replacement for the OkGo http library (not served by any registry): the body as a String.
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        // No body gives "", unlike OkGo's null.
        return body == null ? "" : body.string();
    }
}
