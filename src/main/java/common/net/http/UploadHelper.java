/*
 * Uploads one local file as the multipart form part named file, in a blocking POST that uses the
 * shared HttpHelper client and headers. Every failure returns the text {}: a missing file, a
 * network error, a non-2xx status or a blank body. Callers therefore never receive null or empty
 * text.
 */
package common.net.http;

import com.controller.Log;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件上传 (阻塞, 在工作线程调用).
 */
public final class UploadHelper {

    private UploadHelper() {
    }

    /**
     * multipart POST, 文件放在 "file" 部分.
     *
     * @return 响应内容; 失败 (文件不存在, 网络错误, 非 2xx, 空响应) 时为 "{}"
     */
    public static String upload(String url, String filePath) {
        try {
            // A null filePath makes new File throw NullPointerException, which the outer catch
            // turns into {}.
            File file = new File(filePath);
            if (!file.isFile()) {
                Log.i("UploadHelper: no file", filePath);
                return "{}";
            }
            // The MIME type is guessed only from the file extension, so photo.jpg gives image/jpeg
            // and unknown extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(type), file))
                    .build();
            Request request = HttpHelper.newRequest(url).post(body).build();
            try (Response response = HttpHelper.client().newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                if (!response.isSuccessful() || responseBody == null) {
                    Log.i("UploadHelper failed", response.code(), url);
                    return "{}";
                }
                String text = responseBody.string();
                // A body that is only whitespace becomes {}; any other text is returned untrimmed.
                return text.trim().isEmpty() ? "{}" : text;
            }
        } catch (Throwable e) {
            Log.i(e);
            return "{}";
        }
    }
}
