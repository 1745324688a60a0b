/*
 * Static string helpers for null-safe transforms, int parsing with a fallback, hex encoding and
 * decoding, MD5 digests, date formatting and zero-padding. defaultIfEmpty treats null, "" and the
 * literal text "null" alike. emptyIfNull, isBlank, trimToEmpty, equalsNonEmpty, anyBlank and
 * removeAll are all built on that rule.
 */
package com.controller;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//字符串操作相关类
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns null or "" unchanged instead of calling replace on it.
     */
    public static String replaceSafe(String text, CharSequence target, CharSequence replacement) {
        return TextUtils.isEmpty(text) ? text : text.replace(target, replacement);
    }

    public static int parseInt(final String text) {
        return parseIntOrDefault(text, 0);
    }

    /**
     * Any parse failure is logged and defaultValue is returned; for example "12a" or " 5"
     * (parseInt does not trim) both give the default.
     */
    public static int parseIntOrDefault(final String text, int defaultValue) {
        int value = defaultValue;
        if (!TextUtils.isEmpty(text)) {
            try {
                value = Integer.parseInt(text);
            } catch (Throwable ex) {
                Log.i(ex.toString());
            }
        }
        return value;
    }

    //拼接所有元素
    public static <T> String concat(List<T> items) {
        // A null list gives null, an empty list gives "", and each element is appended via its
        // string form, so a null element adds "null".
        String text = null;
        if (items != null) {
            StringBuilder strBuilder = new StringBuilder();
            for (T item : items) {
                strBuilder.append(item);
            }
            text = strBuilder.toString();
        }
        return text;
    }

    /**
     * null and the text "null" both become "" before trimming, so this never returns null.
     */
    public static String trimToEmpty(CharSequence value) {
        return emptyIfNull(value).trim();
    }

    //转大写字母
    public static String toUpperSafe(String text) {
        return TextUtils.isEmpty(text) ? text : text.toUpperCase(Locale.getDefault());
    }

    //将字节数组转为十六进制字符串
    public static String toHex(byte[] buf) {
        // A null array gives "".
        StringBuilder strBuilder = new StringBuilder();
        if (buf != null) {
            int bb;
            for (byte aBuf : buf) {
                // Masking with 0xFF maps a negative byte to 0..255; for example byte -1 gives 255,
                // which is "ff".
                bb = (0xFF & aBuf);
                String text = Integer.toHexString(bb);
                // Single-digit values get a leading zero so each byte takes two characters; 10
                // gives "a", which becomes "0a". Output is lowercase.
                if (1 == text.length()) {
                    text = "0" + text;
                }
                strBuilder.append(text);
            }
        }
        return strBuilder.toString();
    }


    //取十六进制字符的数值
    private static byte hexDigitValue(char v) {
        // Only uppercase digits are recognised; any other character, lowercase included, yields
        // -1.
        final String validHex = "0123456789ABCDEF";
        return (byte) validHex.indexOf(v);
    }

    //当字符串为空时,返回空字符串
    public static String emptyIfNull(CharSequence value) {
        return defaultIfEmpty(value, "");
    }

    //当字符串为空时,返回默认值
    public static String defaultIfEmpty(CharSequence value, Object defaultValue) {
        // A null defaultValue comes back as the string "null" because of String.valueOf.
        return (TextUtils.isEmpty(value) || TextUtils.equals("null", value)) ? String.valueOf(defaultValue) : value.toString();
    }

    //比较两个非空字符串是否相等
    public static boolean equalsNonEmpty(CharSequence a, CharSequence b) {
        // A blank a (null, "" or "null") always gives false, so two nulls do not count as equal.
        return !isBlank(a) && TextUtils.equals(a, b);
    }

    //格式化字符串
    public static String format(String format, Object... args) {
        return formatWithLocale(Locale.getDefault(), format, args);
    }

    public static String formatWithLocale(Locale locale, String format, Object... args) {
        return String.format(locale, format, args);
    }

    //格式化时间
    public static String formatFileTimestamp(long timestamp) {
        // A new SimpleDateFormat is built on each call, so no formatter is shared between threads;
        // the default locale and time zone apply.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatShortDate(long timestamp) {
        return new SimpleDateFormat("yy-MM-dd", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatSlashDateTime(long timestamp) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatSlashDate(long timestamp) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(timestamp));
    }

    //读取指定文件到字节数组
    public static byte[] readFileBytes(File file) {
        // Returns an empty array for a null file or when opening the file fails.
        byte[] buf = new byte[0];
        if (file != null) {
            try (FileInputStream fs = new FileInputStream(file)) {
                buf = new byte[fs.available()];
                fs.read(buf);
            } catch (Throwable ex) {
                Log.i(ex.toString());
                ex.printStackTrace();
            }
        }
        return buf;
    }

    //十六进制字符串转为字节数组
    public static byte[] hexToBytes(String hex) {
        // Uppercased first because hexDigitValue matches only uppercase; a null hex throws
        // NullPointerException.
        hex = hex.toUpperCase();
        // An odd length drops the last character; for example "0aFf" gives {0x0A, (byte)0xFF}.
        int itemLen = hex.length() / 2;
        char[] items = hex.toCharArray();
        byte[] result = new byte[itemLen];
        for (int i = 0; i < itemLen; i++) {
            result[i] = (byte) ((hexDigitValue(items[i * 2]) << 4) | hexDigitValue(items[i * 2 + 1]));
        }
        return result;
    }

    //首字母大写
    public static String capitalize(String s) {
        // Empty strings and those already starting uppercase are returned unchanged; "a" becomes
        // "A" with an empty tail.
        if (!TextUtils.isEmpty(s) && !Character.isUpperCase(s.charAt(0))) {
            char c = Character.toUpperCase(s.charAt(0));
            String tail = (1 >= s.length() ? "" : s.substring(1));
            return format("%s%s", c, tail);
        }
        return s;
    }

    //左侧填充字符到指定长度
    public static <T> String padLeft(String originalString, int targetLength, T insertion) {
        // The padding is always "0" and insertion is inserted after the padding. For example
        // padLeft("5", 3, "-") gives "005-".
        return padAndInsert(originalString, targetLength, "0", insertion);
    }

    //左侧填充到指定长度后,在指定位置插入内容
    public static <T> String padAndInsert(String value, int targetLength, T padding, T insertion) {
        // A target length of zero or less pads to 3 characters; the insert position is 1 for 0,
        // |n| for negative n, and n otherwise.
        int length = (0 >= targetLength) ? 3 : targetLength;
        StringBuilder sb = new StringBuilder(value);
        // For example padAndInsert("7", -2, "0", ":") pads to "007" and inserts at 2, giving
        // "00:7".
        int index = (0 == targetLength) ? 1 : ((0 > targetLength) ? Math.abs(targetLength) : targetLength);
        while (length > sb.length()) {
            sb.insert(0, padding);
        }
        return sb.insert(index, insertion).toString();
    }

    //是否为空字符串
    public static boolean isBlank(CharSequence text) {
        // null, "" and "null" are blank; whitespace-only text such as "  " is not, since nothing
        // is trimmed.
        return TextUtils.isEmpty(emptyIfNull(text));
    }

    //是否存在为空的字符串
    public static <T> boolean anyBlank(T... texts) {
        // A null element becomes "null" and so counts as blank.
        boolean result = false;
        try {
            for (T text : texts) {
                if (isBlank(String.valueOf(text))) {
                    result = true;
                    break;
                }
            }
        } catch (Throwable ex) {
            // A null array throws inside the loop and is reported as false.
            Log.i(ex);
            result = false;
        }
        return result;
    }

    public static String toLowerSafe(String text) {
        return TextUtils.isEmpty(text) ? text : text.toLowerCase(Locale.getDefault());
    }

    /**
     * Mirrors capitalize: lowercases the first character only when it is uppercase.
     */
    public static String uncapitalize(String s) {
        return (TextUtils.isEmpty(s) || !Character.isUpperCase(s.charAt(0))) ? s : format("%s%s", Character.toLowerCase(s.charAt(0)), (1 >= s.length() ? "" : s.substring(1)));
    }

    /**
     * Hashes the whole file via readFileBytes, so a null or unreadable file gives the digest of
     * empty content; the result is 32 lowercase hex characters or null on error.
     */
    public static String md5File(File file) {
        String result = null;
        try {
            MessageDigest ms = MessageDigest.getInstance("MD5");
            byte[] content = readFileBytes(file);
            ms.update(content);
            result = toHex(ms.digest());
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.i(ex.toString());
        }
        return result;
    }

    //md5加密
    public static String md5(CharSequence text) {
        String result = null;
        try {
            MessageDigest ms = MessageDigest.getInstance("MD5");
            // A null text is hashed as the four characters "null".
            byte[] content = String.valueOf(text).getBytes(Charset.forName("UTF-8"));
            ms.update(content);
            result = toHex(ms.digest());
        } catch (Throwable ex) {
            Log.i(ex.toString());
        }
        return result;
    }

    public static String md5Short(CharSequence text) {
        String result = null;
        try {
            // Keeps characters 8 to 23 of the 32-character digest, 16 in all; a null from md5
            // throws here and gives null.
            result = md5(text).substring(8, 24);
        } catch (Throwable ex) {
            Log.i(ex.toString());
        }
        return result;
    }

    //批量移除指定的子字符串
    public static String removeAll(CharSequence source, String... targets) {
        // A null source becomes "null" and then "", so the result is never null.
        String s = emptyIfNull(String.valueOf(source));
        if (!isBlank(s) && (null != targets && 0 != targets.length)) {
            for (String target : targets) {
                // Null and blank targets, "null" included, are skipped.
                if (!StringUtils.isBlank(target)) {
                    s = s.replace(target, "");
                }
            }
        }
        return s;
    }

    //移除指定的子字符串
    public static String remove(String source, CharSequence target) {
        // null or "" is returned unchanged, as in replaceSafe.
        return replaceSafe(source, target, "");
    }
}
