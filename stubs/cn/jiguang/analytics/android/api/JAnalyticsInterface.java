// Plain stand-in for the JAnalytics statistics SDK (not served by any registry): no network; keeps its settings and
// logs uncaught crashes before passing them on to the previous handler.
package cn.jiguang.analytics.android.api;

import android.content.Context;

/**
 * setChannel and setAnalyticsReportPeriod ignore their Context, and the stored report period is
 * never read, whereas the real SDK uses it to time its uploads.
 */
public class JAnalyticsInterface {

    private static final String TAG = "JAnalytics";

    private static boolean debugMode;

    private static Context appContext;

    private static String channel;

    // 上报周期(秒)
    private static int reportPeriod;

    private static boolean crashHandlerInstalled;

    private static void debug(String text) {
        if (debugMode) {
            android.util.Log.d(TAG, text);
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        debug("init -> " + appContext.getPackageName());
    }

    /**
     * 记录未捕获的崩溃, 然后交给原来的处理者
     */
    public static synchronized void initCrashHandler(Context context) {
        if (crashHandlerInstalled) {
            return;
        }
        crashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            android.util.Log.e(TAG, "crash in " + thread.getName() + " (channel " + channel + ")", e);
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void setChannel(Context context, String value) {
        channel = value;
        debug("channel -> " + value);
    }

    public static void setAnalyticsReportPeriod(Context context, int period) {
        reportPeriod = period;
        debug("report period -> " + period);
    }
}
