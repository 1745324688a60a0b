/*
 * Writes app log lines to logcat under one tag and does nothing when the build's LOG_ENABLED flag
 * is off. i() joins its arguments into one line and attaches the first Throwable's stack trace.
 * f() splits long text into pieces that fit in a logcat entry. Both methods swallow their own
 * errors.
 */
package com.controller;

import com.dravoza.BuildConfig;

/**
 * 应用日志: 写到 logcat (tag "dravoza"), 受 BuildConfig.LOG_ENABLED 控制.
 */
public final class Log {

    public static final String TAG = "dravoza";

    // logcat 单条约 4K 字符, 长文本分段输出
    private static final int CHUNK = 3000;

    private Log() {
    }

    /**
     * 一个 Throwable: 以 warn 级别带堆栈输出; 一个值: 输出它的文本;
     * 多个值: 用空格连成一行输出 (其中的第一个 Throwable 附带堆栈).
     */
    public static void i(Object... args) {
        if (!BuildConfig.LOG_ENABLED) {
            return;
        }
        try {
            // Reached when a null array is passed in place of the varargs.
            if (args == null) {
                android.util.Log.i(TAG, "null");
                return;
            }
            if (args.length == 1 && args[0] instanceof Throwable) {
                Throwable e = (Throwable) args[0];
                android.util.Log.w(TAG, String.valueOf(e), e);
                return;
            }
            StringBuilder sb = new StringBuilder();
            Throwable error = null;
            // For example, i("Version check", 12, 11) logs "Version check 12 11" at info level;
            // any Throwable among the arguments switches the line to warn.
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                sb.append(String.valueOf(args[i]));
                if (error == null && args[i] instanceof Throwable) {
                    error = (Throwable) args[i];
                }
            }
            if (error != null) {
                android.util.Log.w(TAG, sb.toString(), error);
            } else {
                android.util.Log.i(TAG, sb.toString());
            }
        } catch (Throwable ignored) {
            // 日志本身不能让调用方出错
        }
    }

    /**
     * 输出一段完整的 (可能很长的) 文本, 超出 logcat 单条长度时分段输出.
     */
    public static void f(String text) {
        if (!BuildConfig.LOG_ENABLED) {
            return;
        }
        try {
            String value = String.valueOf(text);
            if (value.length() <= CHUNK) {
                android.util.Log.i(TAG, value);
                return;
            }
            // A 7000-character text is written as the pieces 0–3000, 3000–6000 and 6000–7000.
            for (int start = 0; start < value.length(); start += CHUNK) {
                int end = Math.min(value.length(), start + CHUNK);
                android.util.Log.i(TAG, value.substring(start, end));
            }
        } catch (Throwable ignored) {
            // 日志本身不能让调用方出错
        }
    }
}
