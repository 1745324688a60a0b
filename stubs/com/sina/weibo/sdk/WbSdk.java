// Plain stand-in for the Weibo SDK (not served by any registry): keeps the app's AuthInfo, checks for the Weibo app.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /**
     * 是否安装了微博客户端
     */
    public static boolean isWbInstall(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
