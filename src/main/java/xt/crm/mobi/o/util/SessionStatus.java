/*
 * Reports connectivity as the text ok or offline by asking ConnectivityManager for the active
 * network. Any failure, such as a null context or a missing network-state permission, is logged
 * and reported as offline.
 */
package xt.crm.mobi.o.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.controller.Log;

/**
 * 网络会话状态.
 */
public final class SessionStatus {

    public static final String OK = "ok";
    public static final String OFFLINE = "offline";

    private SessionStatus() {
    }

    /** @return "ok" 有可用网络时, 否则 "offline" */
    public static String getStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // isConnected is false for a network that exists but is still connecting, so that
                // case reports offline.
                if (info != null && info.isConnected()) {
                    return OK;
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return OFFLINE;
    }
}
