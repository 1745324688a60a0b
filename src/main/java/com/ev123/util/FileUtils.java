/*
 * Small File wrappers that check for and create directories and files, returning false instead of
 * throwing.
 */
package com.ev123.util;

import com.controller.Log;

import java.io.File;

/**
 * 文件与目录.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean dirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** 创建目录 (含上级目录) */
    public static boolean makeDir(String path) {
        try {
            File dir = new File(path);
            // True when the directory already existed or was just created along with its parents;
            // false when the path is an existing file.
            return dir.isDirectory() || dir.mkdirs();
        } catch (Throwable e) {
            Log.i(e);
            return false;
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** 创建空文件 (需要时先建上级目录) */
    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file counts as success; createNewFile returns false when the path exists
            // as a directory.
            return file.isFile() || file.createNewFile();
        } catch (Throwable e) {
            Log.i(e);
            return false;
        }
    }
}
