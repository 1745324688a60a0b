// Small working replacement for the OkGo http library (not served by any registry): saves the body to a file, with
// download progress on the Android main thread.
package com.lzy.okgo.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.ResponseBody;

/**
 * Progress reports carry only the fraction, whereas the real library's Progress also holds sizes
 * and speed.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;

    private final String destFileName;

    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * 保存到应用缓存目录 (未初始化时为系统临时目录), 文件名取自url
     */
    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = resolveDir();
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        // The name comes only from the last non-empty URL path segment, while the real library
        // first checks the Content-Disposition header.
        String name = isEmpty(destFileName) ? fileNameOf(response.request().url()) : destFileName;
        File file = new File(dir, name);

        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        long total = body.contentLength();
        long current = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        boolean done = false;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                if (total > 0) {
                    int percent = (int) (current * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(current / (float) total);
                    }
                }
            }
            out.flush();
            done = true;
        } finally {
            if (!done) {
                file.delete();
            }
        }
        if (lastPercent != 100) {
            postProgress(1f);
        }
        return file;
    }

    private void postProgress(float fraction) {
        final Progress progress = new Progress();
        progress.fraction = Math.min(1f, fraction);
        delivery.post(() -> downloadProgress(progress));
    }

    /**
     * Without a directory it uses the app cache or the JVM temp directory, not the real library's
     * external-storage download folder.
     */
    private File resolveDir() {
        if (!isEmpty(destFileDir)) {
            return new File(destFileDir);
        }
        Context context = OkGo.getInstance().getContext();
        if (context != null && context.getCacheDir() != null) {
            return context.getCacheDir();
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }

    private static String fileNameOf(HttpUrl url) {
        List<String> segments = url.pathSegments();
        for (int i = segments.size() - 1; i >= 0; i--) {
            String segment = segments.get(i);
            if (!isEmpty(segment)) {
                return segment.replace('/', '_').replace('\\', '_');
            }
        }
        return "download_" + System.currentTimeMillis();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
