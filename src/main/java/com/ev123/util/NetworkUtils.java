/*
 * Reports the active network's type, or NETWORK_NONE when nothing is connected or the lookup
 * fails.
 */
package com.ev123.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.controller.Log;
import com.ev123.activity.MainApplication;

/**
 * 网络状态.
 */
public final class NetworkUtils {

    public static final int NETWORK_NONE = -1;

    private NetworkUtils() {
    }

    /**
     * @return -1 没有连接的网络; 否则当前网络的类型 (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE ...)
     */
    public static int getNetworkState(Context context) {
        try {
            if (context == null) {
                return NETWORK_NONE;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return NETWORK_NONE;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network can be active but not yet connected; only a connected one returns its
            // type, such as ConnectivityManager.TYPE_WIFI.
            if (info != null && info.isConnected()) {
                return info.getType();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return NETWORK_NONE;
    }

    public static boolean isNetworkAvailable() {
        // Uses the application context, so callers need no Context of their own.
        return getNetworkState(MainApplication.getContext()) != NETWORK_NONE;
    }
}
