/*
 * Performs blocking HTTP GET requests through one lazily created OkHttpClient with a 15 s connect
 * timeout and 30 s read and write timeouts. client() and newRequest() are package-level building
 * blocks that UpdateHelper and UploadHelper also use, so their requests share the same client and
 * carry the headers added by HttpHeaders.addHeaders.
 */
package common.net.http;

import com.controller.HttpHeaders;
import com.controller.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 阻塞的 GET 请求 (在工作线程调用).
 */
public final class HttpHelper {

    private static OkHttpClient client;

    private HttpHelper() {
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * 新建请求, 带上应用的请求头
     */
    static Request.Builder newRequest(String url) {
        return HttpHeaders.addHeaders(new Request.Builder().url(url));
    }

    /**
     * @return 响应内容; 失败 (网络错误, 非 2xx, 地址无效) 时为 ""
     */
    public static String get(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            Request request = newRequest(url).get().build();
            // Try-with-resources closes the response on every path, including the early failure
            // return, which releases its connection.
            try (Response response = client().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    Log.i("HttpHelper.get failed", response.code(), url);
                    return "";
                }
                // body.string() reads the whole body into memory, so this fits short responses
                // such as text or JSON.
                return body.string();
            }
        } catch (Throwable e) {
            Log.i(e);
            return "";
        }
    }
}
