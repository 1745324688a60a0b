package com.ev123.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * 应用内广播接收者的基类：每个接收者给出自己要注册的 IntentFilter
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * @return 注册此接收者时使用的过滤器
     */
    public abstract IntentFilter getIntentFilter();

}
