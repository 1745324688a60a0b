/*
 * Builds the common request headers from device, app and session data, and adds them to OkHttp
 * requests. Each call builds a new map, so values such as the token are read at call time.
 */
package com.controller;

import androidx.annotation.NonNull;

import com.dravoza.BuildConfig;
import com.sellebex.Constant;
import com.ev123.activity.MainApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

public class HttpHeaders {

    private HttpHeaders() {
        // Blank
    }

    public static Request.Builder addHeaders(@NonNull Request.Builder builder) {
        // addHeader appends rather than replaces, so any headers already on the builder with the
        // same names remain.
        Set<Map.Entry<String, String>> headers = buildHeaders().entrySet();
        for (Map.Entry<String, String> header : headers) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        return builder;
    }

    public static Map<String, String> buildHeaders() {
        // This is a HashMap, so header order is unspecified. If any step throws, the map keeps
        // only the entries put before it, so a failure in the session lookups still leaves the
        // device and app headers in place.
        Map<String, String> headers = new HashMap<>();
        try {
            MainApplication application = MainApplication.getInstance();
            headers.put("device-name", AppHelper.getDeviceInfo());
            headers.put("device-alias", android.os.Build.USER);
            headers.put("sdk-version", android.os.Build.VERSION.RELEASE);
            headers.put("device-id", AppHelper.getDeviceId());
            headers.put("device-os", "Android");
            headers.put("app-official", "ok");
            String pName = "com.dravoza";
            headers.put("signature", StringUtils.md5Short(pName));
            headers.put("app-version-code", String.valueOf(BuildConfig.VERSION_CODE));
            headers.put("app-version-name", BuildConfig.VERSION_NAME);
            headers.put("language", AppHelper.getLanguage());
            headers.put(Constant.USER_ID, application.getUserIdString());
            headers.put(Constant.TOKEN, application.getToken());
        } catch (Throwable e) {
            Log.i(e);
        }
        return headers;
    }

    public static Map<String, String> getHeaders() {
        return HttpHeaders.buildHeaders();
    }

}
