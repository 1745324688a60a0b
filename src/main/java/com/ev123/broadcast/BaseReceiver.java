package com.ev123.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.controller.Log;

import xt.crm.mobi.c.base.ActionManager;

/**
 * 应用内广播接收者的基类：每个接收者给出自己要注册的 IntentFilter
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * @return 注册此接收者时使用的过滤器
     */
    public abstract IntentFilter getIntentFilter();

    /**
     * 把 ActionManager 的 mainHandler 指向一个主线程 Handler，再执行 action；action 的结果交给 onResult
     *
     * @param context  上下文
     * @param name     action 名称，如 "action.doGetMessage"
     * @param onResult 在主线程处理结果消息
     */
    protected static void runAction(Context context, String name, Handler.Callback onResult) {
        ActionManager manager = ActionManager.getInstance(context);
        // Replaces any handler an earlier call set on the same manager. Results of an action still
        // running then go to this newer callback.
        manager.mainHandler = new Handler(Looper.getMainLooper(), msg -> {
            try {
                onResult.handleMessage(msg);
            } catch (Throwable e) {
                Log.i(e);
            }
            // The message always counts as handled. An exception from onResult is logged and does
            // not reach the looper.
            return true;
        });
        manager.doAction(name);
    }

}
