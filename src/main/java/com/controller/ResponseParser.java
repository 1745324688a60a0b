/*
 * Helpers for reading OkHttp responses: choosing the charset and decoding with Gson.
 */
package com.controller;

import com.google.gson.Gson;

import java.nio.charset.Charset;

import okhttp3.MediaType;

public final class ResponseParser {

    /**
     * Uses UTF-8 when the media type is null or names no charset.
     */
    public static Charset getCharset(MediaType contentType) {
        Charset charset = Charset.forName("UTF-8");
        try {
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return charset;
    }

    /**
     * Returns null for blank input or for JSON that Gson cannot map to classOfT. A new Gson
     * instance is created on each call.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        T result = null;
        try {
            if (!StringUtils.isBlank(json)) {
                Gson gson = new Gson();
                result = gson.fromJson(json, classOfT);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return result;
    }

}
