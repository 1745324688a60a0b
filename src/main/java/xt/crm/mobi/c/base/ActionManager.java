/*
 * Holds the app-wide controller as a lazily created singleton. It loads configuration from
 * AppConfig, remembers the foreground activity in a static field, and exposes handlers that
 * receive action results. doAction turns a short name into a class under com.ev123.action, creates
 * it by reflection through its no-argument constructor, and runs its execute method with the given
 * arguments. uploadHandler forwards each message to whatever handler the UI has set at that
 * moment, while mainHandler only logs until it is replaced. exitApp broadcasts an ExitApp intent
 * limited to this package.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.controller.Log;
import com.ev123.activity.MainApplication;

import java.util.Properties;

/**
 * 应用的控制器: 配置读取, 当前 Activity, 消息 Handler, 以 "action.doX" 名字运行 com.ev123.action.doX.
 */
public class ActionManager {

    public static final String ACTION_PACKAGE = "com.ev123.action.";
    public static final String EXIT_ACTION = "ExitApp";

    /** 当前在前台的 Activity (bindActivity 设置) */
    public static Activity activity;

    private static ActionManager instance;

    /**
     * Holds the application context when one is available, so the long-lived singleton does not
     * keep an activity in memory.
     */
    private Context context;

    /** 配置 (= AppConfig 的 properties) */
    public Properties properties;

    /** 界面设置的 Handler; 为空时 createHandler() 建一个主线程 Handler */
    public Handler handler;

    /** doCheckVersion, doGetMessage, doUpLocation, doGetNewVersion 的结果发到这里 (广播接收者会换成自己的 Handler) */
    public Handler mainHandler;

    /** doUpFile 的结果发到这里, 再原样转给 handler */
    public Handler uploadHandler;

    private ActionManager(Context ctx) {
        attach(ctx);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i("ActionManager.mainHandler", msg.what, msg.obj);
            }
        };
        // Message.obtain(msg) makes a copy because the looper recycles the original after
        // handleMessage returns, so the original cannot be sent again.
        uploadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Handler target = handler;
                if (target != null) {
                    target.sendMessage(Message.obtain(msg));
                } else {
                    Log.i("ActionManager.uploadHandler: no handler", msg.what, msg.obj);
                }
            }
        };
    }

    private void attach(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Falls back to ctx itself only when getApplicationContext returns null.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        // This is the AppConfig singleton's own Properties object, so setProperty through either
        // class is visible through both.
        properties = AppConfig.getInstance(context).properties;
    }

    /**
     * ctx 为空时使用 MainApplication.getContext(); 第一个实例一直保留.
     */
    public static synchronized ActionManager getInstance(Context ctx) {
        Context c = ctx != null ? ctx : MainApplication.getContext();
        if (instance == null) {
            instance = new ActionManager(c);
        } else if (instance.context == null) {
            instance.attach(c);
        }
        // Guarantees callers a non-null Properties even when no context was ever available; in
        // that case the object is not shared with AppConfig.
        if (instance.properties == null) {
            instance.properties = new Properties();
        }
        return instance;
    }

    public static ActionManager from(Activity a) {
        return getInstance(a);
    }

    public static AppConfig getConfig(Context c) {
        return AppConfig.getInstance(c != null ? c : MainApplication.getContext());
    }

    /** @return 配置值, 没有时为 null */
    public String getValue(String key) {
        return key == null || properties == null ? null : properties.getProperty(key);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public String getConfig(String key) {
        return getValue(key);
    }

    public void bindActivity(Activity a) {
        activity = a;
    }

    public Handler createHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** 给 handler 发一个空消息 (没有 handler 时不发) */
    public void sendMessage(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }

    /**
     * "action.doUpFile" -> new com.ev123.action.doUpFile().execute(args)
     */
    public void doAction(String name, Object... args) {
        try {
            String className;
            // Three name forms map to the same class: action.doUpFile, com.ev123.action.doUpFile
            // and doUpFile all give com.ev123.action.doUpFile.
            if (name.startsWith("action.")) {
                className = ACTION_PACKAGE + name.substring("action.".length());
            } else if (name.startsWith(ACTION_PACKAGE)) {
                className = name;
            } else {
                className = ACTION_PACKAGE + name;
            }
            // The class must extend BaseAction and have an accessible no-argument constructor. A
            // missing class, a wrong type, or an exception from execute is logged and not thrown,
            // and a null name also ends here as a NullPointerException.
            BaseAction action = (BaseAction) Class.forName(className).getDeclaredConstructor().newInstance();
            action.execute(args);
        } catch (Throwable e) {
            Log.i("doAction " + name, e);
        }
    }

    /** 广播 "ExitApp", 各界面收到后关闭 */
    public void exitApp() {
        try {
            // Prefers the attached application context; the static activity is used only when none
            // was attached.
            Context c = context != null ? context : activity;
            if (c == null) {
                return;
            }
            Intent intent = new Intent(EXIT_ACTION);
            // setPackage limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(c.getPackageName());
            c.sendBroadcast(intent);
        } catch (Throwable e) {
            Log.i(e);
        }
    }
}
