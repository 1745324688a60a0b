// Plain stand-in for the Weibo SDK (not served by any registry): MD5 of a string's UTF-8 bytes, lower-case hex.
package com.sina.weibo.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String hexdigest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            return null;
        }
    }
}
