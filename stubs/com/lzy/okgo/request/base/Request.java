// Small working replacement for the OkGo http library (not served by any registry): the request builder; execute() runs
// the call on okhttp3 and delivers the callback on the Android main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Only a tag and string params can be set, with no headers, cache mode or retry, and execute ends
 * with onSuccess or onError, lacking the real library's closing onFinish call.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;

    protected Object tag;

    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    /**
     * 生成okhttp请求 (地址、方法、参数)
     */
    protected abstract okhttp3.Request.Builder createRequest();

    /**
     * 异步执行: onStart, 然后 onSuccess 或 onError, 都在主线程
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler delivery = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart(this);
        } else {
            delivery.post(() -> callback.onStart(this));
        }

        final Call call;
        try {
            call = OkGo.getInstance().getOkHttpClient().newCall(createRequest().tag(tag).build());
        } catch (Throwable e) {
            delivery.post(() -> callback.onError(Response.<T>error(-1, e)));
            return;
        }

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, () -> callback.onError(Response.<T>error(-1, e)));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    final int code = raw.code();
                    if (!raw.isSuccessful()) {
                        final IOException e = new IOException("HTTP " + code + " " + raw.message());
                        deliver(c, () -> callback.onError(Response.<T>error(code, e)));
                        return;
                    }
                    final T body = callback.convertResponse(raw);
                    deliver(c, () -> callback.onSuccess(Response.success(code, body)));
                } catch (Throwable e) {
                    deliver(c, () -> callback.onError(Response.<T>error(raw.code(), e)));
                } finally {
                    raw.close();
                }
            }

            private void deliver(final Call c, final Runnable runnable) {
                if (c.isCanceled()) {
                    return;
                }
                delivery.post(() -> {
                    if (!c.isCanceled()) {
                        runnable.run();
                    }
                });
            }
        });
    }
}
