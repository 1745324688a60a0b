/*
 * Connects app code with WebView pages: it decodes JSON into maps, calls page JavaScript through
 * javascript: URLs, and loads pages with the common HttpHeaders. For http and https URLs,
 * loadUrlWithHeaders first runs appendMissingParams. That method uses parseQueryParams to find
 * header names that are missing or blank in the query and appends them, so the same values travel
 * both as headers and in the URL. Failures are logged and fall back to empty results or the input
 * URL.
 */
package com.controller;

import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WebViewHandler {

    private WebViewHandler() {
        // Blank
    }

    /**
     * Gson decodes JSON numbers inside an Object map as Double. Blank or malformed input gives an
     * immutable empty map, while the literal null gives null.
     */
    public static Map<String, Object> parseJsonMap(String json) {
        try {
            if (!StringUtils.isBlank(json)) {
                return new Gson().fromJson(json, new TypeToken<Map<String, Object>>(){
                }.getType());
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return Collections.emptyMap();
    }

    /**
     * Strings and characters are quoted and escaped, other values use their toString, and the
     * trailing comma is trimmed. For example, function "show" with "it's" and 3 loads
     * javascript:show('it\'s',3);, and with no params the call is show();. Returns true once the
     * URL is handed to the WebView.
     */
    public static boolean callJavascript(WebView webView, String function, Object... params) {
        boolean result = false;
        try {
            if (webView != null && !StringUtils.isBlank(function)) {
                StringBuilder parameterString = new StringBuilder();
                if (params != null && params.length > 0) {
                    for (Object object : params) {
                        String format;
                        if (object instanceof CharSequence || object instanceof Character) {
                            format = "'%s',";
                            // 转义成 JS 字符串字面量; javascript: 地址会先做 URL 解码, 所以 % 也要转义
                            object = String.valueOf(object).replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25")
                                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                        } else {
                            format = "%s,";
                        }
                        parameterString.append(String.format(format, object));
                    }
                    int length = parameterString.length();
                    if (length > 0) {
                        parameterString.setLength(length - 1);
                    }
                }
                webView.loadUrl(String.format("javascript:%s(%s);", function, parameterString));
                result = true;
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return result;
    }

    /**
     * Passes a fresh header map to loadUrlWithHeaders. The unchecked cast lets callers take the
     * map back as any type.
     */
    public static <T> T loadUrl(String url, WebView webView) {
        return (T) loadUrlWithHeaders(url, webView, HttpHeaders.getHeaders());
    }

    public static <T> T loadUrlWithHeaders(String url, WebView webView, T headers) {
        try {
            String realUrl;
            if (webView != null) {
                // Only a Map of headers enables parameter appending. Any other value, including
                // null, is replaced by freshly built headers, and the URL is loaded as given.
                if (headers instanceof Map) {
                    if (url != null && url.startsWith("http")) {
                        realUrl = appendMissingParams(url);
                        webView.loadUrl(realUrl, (Map) headers);
                    } else {
                        webView.loadUrl(url, (Map) headers);
                        realUrl = url;
                    }
                } else {
                    webView.loadUrl(url, HttpHeaders.buildHeaders());
                    realUrl = url;
                }
                Log.i(StringUtils.format("Verify Url And Header:\nBegin -> %s\nAfter -> %s", url, realUrl));
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return headers;
    }


    /**
     * Each parameter maps to its first decoded value. When that value is blank, all values are
     * joined with commas, so ?a=&a=x gives a=",x" and a bare ?a gives a="". Opaque URIs make Uri
     * throw, so the map comes back empty.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> result = new HashMap<>();
        try {
            if (!StringUtils.isBlank(url)) {
                Uri uri = Uri.parse(url);
                Set<String> parameterNames = uri.getQueryParameterNames();
                for (String paramName : parameterNames) {
                    try {
                        String value = "";
                        String single = null;
                        try {
                            single = uri.getQueryParameter(paramName);
                            if (StringUtils.isBlank(single)) {
                                List<String> values = uri.getQueryParameters(paramName);
                                if (values != null) {
                                    StringBuilder sb = new StringBuilder();
                                    for (String item : values) {
                                        sb.append(item);
                                        sb.append(",");
                                    }
                                    int length = sb.length();
                                    if (length > 0) {
                                        sb.setLength(length - 1);
                                        value = String.valueOf(sb);
                                    }
                                }
                            } else {
                                value = single;
                            }
                        } catch (Throwable e) {
                            Log.i(e);
                        }
                        result.put(paramName, value);
                    } catch (Throwable e) {
                        Log.i(e);
                    }
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return result;
    }

    /**
     * A header counts as missing when its name is absent from the query or has a blank value. Each
     * missing header is appended as &name=value.
     */
    public static String appendMissingParams(String url) {
        String result = url;
        try {
            if (!StringUtils.isBlank(url)) {
                StringBuilder sb = new StringBuilder();
                Map<String, String> currentParams = WebViewHandler.parseQueryParams(url);
                Map<String, String> destParams = new HashMap<String, String>() {

                    {

                        putAll(HttpHeaders.getHeaders());
                    }

                };
                Iterator<Map.Entry<String, String>> iterator = destParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    String key = next.getKey();
                    String currentValue = currentParams.get(key);
                    if (StringUtils.isBlank(currentValue)) {
                        if (currentValue != null) {
                            // remove invalid param. eg. abc=null
                            try {
                                result = result.replaceAll(String.format("&*(?<![^?&])%s=(null)*", key), "");
                                result = result.replaceAll("\\?&", "?");
                            } catch (Throwable e) {
                                Log.i(e);
                            }
                        }
                        String destValue = next.getValue();
                        sb.append(StringUtils.format("&%s=%s", key, destValue));
                    }
                }
                // Fixes the first separator by reversing the builder, dropping the trailing & (the
                // leading one before reversal), appending ? when the URL has none, and reversing
                // back. So &k=v becomes ?k=v, or k=v after a URL that ends in ?. If nothing was
                // appended, shortening the empty builder throws, and the catch returns url
                // unchanged.
                if (!url.contains("?") || url.endsWith("?")) {
                    sb.reverse();
                    sb.setLength(sb.length() - 1);
                    if (!url.contains("?")) {
                        sb.append("?");
                    }
                    sb.reverse();
                }
                return StringUtils.format("%s%s", result, sb);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return url;
    }

}
