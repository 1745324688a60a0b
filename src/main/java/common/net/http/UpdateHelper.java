/*
 * Checks the version number published by a server and downloads an APK to disk, both blocking the
 * calling thread. checkUpdate uses HttpHelper.get and accepts either a bare number or a JSON
 * object with a version field. downloadApk builds a client from the shared one with a longer read
 * timeout and streams the body to dir/name. It reports to a Handler with progress percentages
 * while writing, then a done or failed message, and a failed download deletes the partial file.
 */
package common.net.http;

import android.os.Handler;
import android.os.Message;

import com.controller.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 版本检查与 APK 下载 (阻塞, 在工作线程调用).
 */
public final class UpdateHelper {

    /** 下载中: arg1 = 百分比 */
    public static final int MSG_PROGRESS = 1;
    /** 下载完成: obj = File */
    public static final int MSG_DONE = 2;
    /** 下载失败 */
    public static final int MSG_FAILED = -1;

    private UpdateHelper() {
    }

    /** @return 响应内容; 失败时为 "" */
    public static String getString(String url) {
        return HttpHelper.get(url);
    }

    /**
     * @return 服务器上的版本号: 响应是一个数字, 或 JSON 对象 {"version": N}; 失败时为 -1
     */
    public static int checkUpdate(String url) {
        // HttpHelper.get returns empty text on any failure, which is reported here as -1.
        String text = HttpHelper.get(url).trim();
        if (text.isEmpty()) {
            return -1;
        }
        try {
            // A body of " 12 " followed by a newline trims to "12" and returns 12.
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            // 不是数字, 按 JSON 读
        }
        try {
            // A JSON object without a version field, or with a value that cannot be converted to a
            // number, gives -1. Text that is neither a number nor a JSON object is logged and also
            // gives -1.
            return new JSONObject(text).optInt("version", -1);
        } catch (Throwable e) {
            Log.i(e);
            return -1;
        }
    }

    /**
     * 下载到 dir/name. handler 收到: what=1 arg1=百分比 (下载中), what=2 obj=File (完成), what=-1 (失败).
     */
    public static void downloadApk(Handler handler, String url, String dir, String name) {
        File file = null;
        try {
            File folder = new File(dir);
            // mkdirs also creates missing parent folders. The directory check comes first because
            // mkdirs returns false when the folder already exists.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IllegalStateException("cannot create " + dir);
            }
            file = new File(folder, name);
            // newBuilder reuses the base client's connection pool and dispatcher, and only the
            // read timeout is raised to 60 s for large bodies.
            OkHttpClient client = HttpHelper.client().newBuilder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            Request request = HttpHelper.newRequest(url).get().build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IllegalStateException("download failed: " + response.code());
                }
                // contentLength is -1 when the server sends no length. In that case no progress
                // messages are sent and only the final message arrives.
                long total = body.contentLength();
                long done = 0;
                int lastPercent = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            // Multiplying before dividing, in long arithmetic, keeps whole
                            // percents exact: 1,500 of 6,000 bytes gives 25. A message is sent
                            // only when the whole percent changes, so there is at most one per
                            // percent.
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                send(handler, MSG_PROGRESS, percent, null);
                            }
                        }
                    }
                    out.flush();
                }
            }
            // arg1 is 100 on completion even when no progress could be computed.
            send(handler, MSG_DONE, 100, file);
        } catch (Throwable e) {
            Log.i(e);
            // file is still null only when the folder step failed, so there is nothing to delete.
            if (file != null && file.exists()) {
                file.delete();
            }
            send(handler, MSG_FAILED, 0, null);
        }
    }

    /**
     * With a null handler the download runs and reports nothing.
     */
    private static void send(Handler handler, int what, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, 0, obj);
        handler.sendMessage(msg);
    }
}
