// Small working replacement for the OkGo http library (not served by any registry): the callback base; every method
// runs on the Android main thread except convertResponse, which reads the body on okhttp's thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable e = response == null ? null : response.getException();
        android.util.Log.w("OkGo", "request failed: " + response, e);
    }

    public void downloadProgress(Progress progress) {
    }

    /**
     * 把http响应转成结果 (在okhttp的线程里执行)
     */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
