/*
 * Static helpers that describe the device and app and steer navigation. The device description,
 * identifier and language feed HttpHeaders. The identifier is cached in PreferenceStore, so later
 * calls skip the system lookups. Many helpers catch every Throwable and fall back to a default
 * such as an empty string, false or a supplied value. openEntryActivity relies on isActivityValid,
 * which in turn calls isActionPresent.
 */
package com.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sellebex.Constant;
import com.ev123.activity.EV123Activity;
import com.ev123.activity.MainApplication;
import com.ev123.activity.WelcomeActivity;
import com.ev123.util.PreferenceStore;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class AppHelper {

    private AppHelper() {
        // Blank
    }

    /**
     * Joins manufacturer, brand and board with "|"; isDeviceMatch searches this string.
     */
    public static String getDeviceInfo() {
        String info;
        try {
            info = String.format("%s|%s|%s", android.os.Build.MANUFACTURER, Build.BRAND, Build.BOARD);
        } catch (Throwable e) {
            info = "";
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the cached ID when the preference holds anything other than the NULL_ANDROID_ID
     * default. Otherwise it tries Settings.Secure.ANDROID_ID, then the telephony device ID. It
     * hashes the first usable value into a name-based UUID, or makes a random UUID if there is
     * none, and stores the result. The same hardware ID therefore yields the same UUID string.
     */
    public static String getDeviceId() {
        String devId;
        Context context = MainApplication.getInstance();
        // These are the preference key and its missing-value default. A stored or system value
        // equal to the default is treated as absent.
        String NULL_ANDROID_ID = "8888888888888888";
        String ANDROID_ID = "9999999999999999";
        devId = PreferenceStore.getOrDefault(ANDROID_ID, NULL_ANDROID_ID);
        if (TextUtils.isEmpty(devId) || TextUtils.equals(devId, NULL_ANDROID_ID)) {
            devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(devId) || TextUtils.equals(devId, NULL_ANDROID_ID)) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    devId = tm.getDeviceId();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                UUID uuid;
                if (TextUtils.isEmpty(devId) || TextUtils.equals(devId, NULL_ANDROID_ID)) {
                    uuid = UUID.randomUUID();
                } else {
                    uuid = UUID.nameUUIDFromBytes(devId.getBytes("UTF8"));
                }
                devId = uuid.toString();
                PreferenceStore.put(ANDROID_ID, devId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return devId;
    }

    /**
     * Falls back to "undefined" if the application or its configuration is unavailable.
     */
    public static String getLanguage() {
        String language;
        try {
            Context context = MainApplication.getInstance();
            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.getLanguage();
        } catch (Throwable e) {
            language = "undefined";
            e.printStackTrace();
        }
        return language;
    }

    /**
     * The first vararg, if any, is the default. It is replaced by whatever the manifest meta-data
     * bundle holds for name, including null when the bundle lacks the key. The cast to T is
     * unchecked, so a type mismatch surfaces at the caller.
     */
    public static <T> T getMetaData(Context context, String name, T... defVal) {
        T result = null;
        if (defVal != null && defVal.length > 0) {
            result = defVal[0];
        }
        try {
            if (context != null && !TextUtils.isEmpty(name)) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (ai != null) {
                        Bundle bundle = ai.metaData;
                        if (bundle != null) {
                            result = (T) bundle.get(name);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getStatusBarHeight() {
        int statusHeight;
        Context context;
        Resources resources;
        int resId;
        context = MainApplication.getInstance();
        resources = context.getResources();
        // This is the fallback used when the system dimension is not found: 20dp rounded up, so
        // density 1.5 gives 30px.
        statusHeight = (int) Math.ceil(20 * resources.getDisplayMetrics().density);
        try {
            resId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                statusHeight = resources.getDimensionPixelSize(resId);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return statusHeight;
    }

    /**
     * Case-insensitive substring test against getDeviceInfo. Because the fields are joined by "|",
     * params such as "A|B" can match across manufacturer and brand. Empty params never match.
     */
    public static boolean isDeviceMatch(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                return toUpper(getDeviceInfo()).contains(toUpper(params));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Scans the running tasks and moves to the front the first one whose base activity's
     * "package/class" string contains this app's package name. Returns whether a task was moved.
     */
    public static boolean bringAppToFront() {
        boolean result = false;
        try {
            Context context = MainApplication.getInstance();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
                if (runningTasks != null && !runningTasks.isEmpty()) {
                    String packageName = context.getPackageName();
                    for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
                        if (runningTaskInfo != null) {
                            try {
                                ComponentName cn = runningTaskInfo.baseActivity;
                                if (cn != null) {
                                    String taskInfo = StringUtils.format("%s/%s", cn.getPackageName(), cn.getClassName());
                                    if (taskInfo.contains(packageName)) {
                                        activityManager.moveTaskToFront(runningTaskInfo.id, 0);
                                        result = true;
                                        break;
                                    }
                                }
                            } catch (Throwable e) {
                                Log.i(e);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return result;
    }

    /**
     * Does nothing if the given activity has an intent with an action. Otherwise it starts
     * EV123Activity when a token is stored, or WelcomeActivity when none is. If activity is null
     * it uses the application context instead. Returns true even when launching fails.
     */
    public static boolean openEntryActivity(Activity activity) {
        try {
            if (!isActivityValid(activity, true)) {
                Context context = activity;
                if (context == null) {
                    context = MainApplication.getInstance();
                }
                String token = PreferenceStore.get(Constant.TOKEN);
                Class<?> activityClass = WelcomeActivity.class;
                if (!token.isEmpty()) {
                    activityClass = EV123Activity.class;
                }
                Intent intent = new Intent(context, activityClass);
                if (!(context instanceof Activity)) { // 从 Application 启动界面要新建任务栈
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return true;
    }

    /**
     * Returns true only when needAction is set and the intent has an action. A null activity or a
     * null intent gives false. When activity is non-null, the arguments are logged.
     */
    public static boolean isActionPresent(final Activity activity, Intent intent, final boolean needAction) {
        String layout = "%s -> %s -> %s";
        boolean result = false;
        if (null != activity) {
            try {
                if (needAction) {
                    result = intent.getAction() != null;
                }
                Log.i(StringUtils.format(layout, needAction, intent, activity));
            } catch (Throwable e) {
                Log.i(e);
            }
        }
        return result;
    }

    public static boolean isActivityValid(final Activity activity, final boolean needAction) {
        return isActionPresent(activity, activity == null ? null : activity.getIntent(), needAction);
    }

    /**
     * Uses the default locale. Null or empty input is returned unchanged.
     */
    public static String toUpper(String s) {
        if (!TextUtils.isEmpty(s)) {
            s = s.toUpperCase(Locale.getDefault());
        }
        return s;
    }

}
