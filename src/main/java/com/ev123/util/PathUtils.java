/*
 * Helpers for storage paths, for file names taken from URLs, and for shrinking an image into a
 * JPEG file. compressImage reads the source twice. The first read gets only its size, to choose a
 * power-of-two sample factor. The second read gets the reduced pixels, which are written at
 * quality 70.
 */
package com.ev123.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.controller.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 路径与图片压缩.
 */
public final class PathUtils {

    /** 压缩后图片的最长边 */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 70;

    private PathUtils() {
    }

    /** @return 外部存储根目录路径 */
    public static String getStorageRoot() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** 创建目录 (含上级目录) */
    public static boolean createDirs(String path) {
        return FileUtils.makeDir(path);
    }

    /**
     * @return 地址的最后一段 (去掉 ? 与 # 之后的部分); 没有时用当前毫秒数
     */
    public static String getFileName(String url) {
        String path = url == null ? "" : url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // lastIndexOf returns -1 when there is no slash, so the whole string is kept; a trailing
        // slash leaves an empty name, and the current milliseconds are used instead.
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = String.valueOf(System.currentTimeMillis());
        }
        return name;
    }

    /**
     * 按采样缩小 src 图片 (最长边约 1280), 以 JPEG (质量 70) 写到 dest.
     *
     * @return dest 文件 (失败时也返回它, 内容不变)
     */
    public static File compressImage(String src, String dest) {
        File out = new File(dest);
        OutputStream os = null;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills outWidth and outHeight without allocating any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            int sample = 1;
            int longest = Math.max(options.outWidth, options.outHeight);
            // The factor doubles as long as halving again keeps the longest side at 1280 or more.
            // A 4000×3000 image gets sample 2 and decodes at 2000×1500, while a 1000-pixel image
            // keeps sample 1.
            while (longest / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            // Fresh options clear inJustDecodeBounds, so the second decode returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(src, options);
            if (bitmap == null) {
                Log.i("compressImage: cannot decode", src);
                return out;
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            os.flush();
        } catch (Throwable e) {
            Log.i(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ignored) {
                }
            }
            if (bitmap != null) {
                // Recycling frees the decoded pixels at once, since this bitmap is never handed
                // out.
                bitmap.recycle();
            }
        }
        return out;
    }
}
