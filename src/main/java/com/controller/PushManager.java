/*
 * Sets up JPush and JAnalytics and applies push settings fetched from a server, where a JSON body
 * such as {"aliases":[...],"labels":[...]} becomes alias and tag operations. requestPushSettings
 * parses the response and routes "aliases" to bindAliases and "labels" to subscribeTags. Before
 * setting new values, each of those first enqueues removal of the values saved in PreferenceStore
 * under aliasKey or tagKey. Every SDK call runs inside a TaskManager.QueuedTask with a random UUID
 * id and taskTimeout. Every method catches Throwable and prints it, so callers never see an
 * exception.
 */
package com.controller;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.ev123.activity.MainApplication;
import com.ev123.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import xt.crm.mobi.c.base.AppConfig;

//消息推送
public final class PushManager {

    /**
     * Tag used by the android.util.Log.e calls that record each queued task's id and delay.
     */
    public static final String logTag;

    static {
        logTag = "d";
    }

    //默认的超时毫秒数
    private static final int defaultTimeout = 3000;

    //任务的默认超时毫秒数
    private static final int taskTimeout = defaultTimeout;

    /**
     * PreferenceStore key whose string list unbindSavedAlias reads; only its emptiness decides
     * whether an unbind task is queued.
     */
    public static final String aliasKey = "unique_alias";

    /**
     * PreferenceStore key whose string list unsubscribeSavedTags reads and passes on to
     * deleteTags.
     */
    public static final String tagKey = "unique_label";

    /**
     * Holds only static members, so it is never instantiated.
     */
    private PushManager() {
    }

    /**
     * Enables analytics debug mode, initialises the SDK and its crash handler, then applies the
     * optional channel and report period read from app metadata.
     */
    public static void initAnalytics(final Context context) {
        try {
            JAnalyticsInterface.setDebugMode(true);
            JAnalyticsInterface.init(context);
            JAnalyticsInterface.initCrashHandler(context);
            // Each metadata read has its own try, so a failure reading the channel does not stop
            // the report period from being applied.
            try {
                String channel = AppHelper.getMetaData(context, "JPUSH_CHANNEL");
                if (channel != null) {
                    JAnalyticsInterface.setChannel(context, channel);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            try {
                Integer logTimeMS = AppHelper.getMetaData(context, "JPUSH_TIME");
                if (logTimeMS != null) {
                    JAnalyticsInterface.setAnalyticsReportPeriod(context, logTimeMS);
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one setAlias task per alias in the list; a null or empty list returns early and
     * leaves the saved aliases bound.
     */
    private static void bindAliases(final List<String> aliases) {
        try {
            if (aliases != null && !aliases.isEmpty()) {
                // The unbind task is enqueued before any setAlias task, so it sits ahead of them
                // in the queue.
                unbindSavedAlias();
                final Context context = MainApplication.getContext();
                for (final String alias : aliases) {
                    TaskManager.enqueue(new TaskManager.QueuedTask(new TaskManager.Task() {
                        @Override
                        public void call(String taskId, long delay) {
                            try {
                                // Uses the same sequence number -1 as deleteAlias in unbindAlias.
                                JPushInterface.setAlias(context, -1, alias);
                                android.util.Log.e(logTag, String.format("Alias -> %s -> %s", taskId, delay));
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, UUID.randomUUID().toString(), taskTimeout));
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Analytics is initialised before JPush, and the tag query is only queued once a registration
     * id exists.
     */
    public static void initPush(final Context context) {
        try {
            //初始化统计服务
            initAnalytics(context);
            //debug模式
            JPushInterface.setDebugMode(true);
            //初始化极光推送SDK
            JPushInterface.init(context);
            //当前推送Id
            final String registrationId = JPushInterface.getRegistrationID(context);
            // An empty registration id means nothing is queued, so getAllTags is skipped on this
            // call.
            if (!TextUtils.isEmpty(registrationId)) {
                //获取所有Tag
                TaskManager.enqueue(new TaskManager.QueuedTask(new TaskManager.Task() {
                    @Override
                    public void call(String taskId, long delay) {
                        try {
                            JPushInterface.getAllTags(context, 0);
                            android.util.Log.e(logTag, String.format("AllTags -> %s -> %s", taskId, delay));
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, UUID.randomUUID().toString(), taskTimeout));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    //同步推送的配置信息
    public static void syncPushConfig() {
        try {
            // The URL comes from the "pushUrl" config entry; if it is empty, requestPushSettings
            // sends nothing.
            String url = AppConfig.getInstance(MainApplication.getContext()).getString("pushUrl");
            requestPushSettings(url);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a POST with no body parameters; only onSuccess is handled, so a failed request changes
     * nothing.
     */
    public static void requestPushSettings(final String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                OkGo.<String>post(url).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String text = response.body();
                            Gson gson = new Gson();
                            // The TypeToken keeps the generic Map<String, List<String>> type for
                            // Gson, which a plain Map.class could not express.
                            Type typeOfT = new TypeToken<Map<String, List<String>>>() {
                            }.getType();
                            Map<String, List<String>> map = gson.fromJson(text, typeOfT);
                            // A null or empty map skips all work, so existing aliases and tags
                            // stay as they are.
                            if (map != null && !map.isEmpty()) {
                                for (java.util.Map.Entry<String, List<String>> entry : map.entrySet()) {
                                    // Each entry has its own try, so a failure while handling
                                    // "aliases" does not stop "labels".
                                    try {
                                        String key = entry.getKey();
                                        // Only the keys "aliases" and "labels" are acted on; for
                                        // example {"aliases":["a1"],"labels":["t1","t2"]} calls
                                        // bindAliases(["a1"]) and subscribeTags(["t1","t2"]), and
                                        // any other key is ignored.
                                        switch (key) {
                                            case "aliases":
                                                bindAliases(entry.getValue());
                                                break;
                                            case "labels":
                                                subscribeTags(entry.getValue());
                                                break;
                                        }
                                    } catch (Throwable ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues removal of the saved tags, then one setTags task with all new tags; a null or empty
     * list does nothing.
     */
    private static void subscribeTags(final List<String> tags) {
        try {
            if (tags != null && !tags.isEmpty()) {
                unsubscribeSavedTags();
                final Context context = MainApplication.getContext();
                //订阅标签
                TaskManager.enqueue(new TaskManager.QueuedTask(new TaskManager.Task() {
                    @Override
                    public void call(String taskId, long delay) {
                        try {
                            // Copying into a HashSet collapses duplicates, so ["t1","t1"] becomes
                            // one tag.
                            JPushInterface.setTags(context, 0, new HashSet<String>(tags));
                            android.util.Log.e(logTag, String.format("Subscribe -> %s -> %s", taskId, delay));
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, UUID.randomUUID().toString(), taskTimeout));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    //取消未解绑的alias
    public static void unbindSavedAlias() {
        try {
            List<String> aliases = PreferenceStore.getList(aliasKey, Collections.<String>emptyList());
            unbindAlias(aliases);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list's contents are not passed on; any non-empty list queues exactly one deleteAlias
     * task.
     */
    private static void unbindAlias(final List<String> aliases) {
        try {
            if (aliases != null && !aliases.isEmpty()) {
                final Context context = MainApplication.getContext();
                TaskManager.enqueue(new TaskManager.QueuedTask(new TaskManager.Task() {
                    @Override
                    public void call(String taskId, long delay) {
                        try {
                            JPushInterface.deleteAlias(context, -1);
                            android.util.Log.e(logTag, String.format("UnbindAlias -> %s -> %s", taskId, delay));
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, UUID.randomUUID().toString(), taskTimeout));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    //取消未取消的Tag
    public static void unsubscribeSavedTags() {
        try {
            List<String> tags = PreferenceStore.getList(tagKey, Collections.<String>emptyList());
            unsubscribeTags(tags);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one deleteTags task for the given tags; a null or empty list queues nothing.
     */
    private static void unsubscribeTags(final List<String> tags) {
        try {
            if (tags != null && !tags.isEmpty()) {
                final Context context = MainApplication.getContext();
                TaskManager.enqueue(new TaskManager.QueuedTask(new TaskManager.Task() {
                    @Override
                    public void call(String taskId, long delay) {
                        try {
                            JPushInterface.deleteTags(context, 0, new HashSet<>(tags));
                            android.util.Log.e(logTag, String.format("Unsubscribe -> %s -> %s", taskId, delay));
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                }, UUID.randomUUID().toString(), taskTimeout));
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
