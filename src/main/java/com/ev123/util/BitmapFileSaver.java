/*
 * Writes a Bitmap to a file, choosing the folder and the compression format from its arguments,
 * and returns the absolute path or null.
 */
package com.ev123.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.controller.Log;
import com.ev123.activity.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 把 Bitmap 存成文件.
 */
public final class BitmapFileSaver {

    private BitmapFileSaver() {
    }

    /**
     * @param dir  目录; 为空时用应用的外部文件目录 (没有时用缓存目录)
     * @param name 文件名; ".png" 存 PNG, ".webp" 存 WEBP, 其它存 JPEG
     * @return 文件的绝对路径, 失败时为 null
     */
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(name)) {
            return null;
        }
        OutputStream os = null;
        try {
            File folder;
            // A blank dir such as "  " also falls back to the app's external files folder, and to
            // the cache folder when external storage is unavailable.
            if (TextUtils.isEmpty(dir) || dir.trim().isEmpty()) {
                Context context = MainApplication.getContext();
                folder = context.getExternalFilesDir(null);
                if (folder == null) {
                    folder = context.getCacheDir();
                }
            } else {
                folder = new File(dir);
            }
            // If the folders cannot be created, opening the stream below throws and the method
            // returns null.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, name);
            // The extension test ignores case: "a.PNG" saves PNG, "a.webp" saves WEBP, and "a.jpg"
            // or "a" saves JPEG.
            String lower = name.toLowerCase();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (lower.endsWith(".png")) {
                format = Bitmap.CompressFormat.PNG;
            } else if (lower.endsWith(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            }
            os = new FileOutputStream(file);
            // Quality 100 is the highest setting for JPEG and WEBP; PNG is lossless and ignores
            // it.
            bitmap.compress(format, 100, os);
            os.flush();
            return file.getAbsolutePath();
        } catch (Throwable e) {
            Log.i(e);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
