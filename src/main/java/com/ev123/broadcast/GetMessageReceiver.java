/*
 * Receives a broadcast, runs a named server action through the ActionManager, and turns a
 * JSONObject result into a status-bar notification. getAction() chooses the broadcast that the
 * filter matches and getActionName() chooses the action to run, so subclasses override both and
 * reuse the rest. The result arrives on the main thread through the handler that runAction
 * installs. showMessage then creates the channel, builds a tap intent for EV123Activity that
 * carries the message url, and posts the notification.
 */
package com.ev123.broadcast;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.controller.Log;
import com.dravoza.R;
import com.ev123.activity.EV123Activity;
import com.quaneren.Manifests;

import org.json.JSONObject;

/**
 * 消息广播：MainService 的定时器每 3 分钟发出一次，取服务器消息（doGetMessage），
 * 有消息时显示为通知 1，点击通知打开 EV123Activity 并加载消息的 url
 */
public class GetMessageReceiver extends BaseReceiver {

    /**
     * Serves both as the notification id and as the PendingIntent request code, so each new
     * message replaces the previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    static final String CHANNEL_ID = "message";
    static final String CHANNEL_NAME = "消息通知";

    /**
     * @return 广播的 action
     */
    protected String getAction() {
        return Manifests.permission.GetMessageReceiver;
    }

    /**
     * @return 收到广播时执行的 action 名称
     */
    protected String getActionName() {
        return "action.doGetMessage";
    }

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(getAction());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The callback runs after onReceive has returned, so it keeps the application context
            // rather than the receiver's short-lived one.
            final Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            // action 的结果送到 mainHandler
            runAction(context, getActionName(), msg -> {
                if (msg.obj instanceof JSONObject) {
                    showMessage(appContext, (JSONObject) msg.obj);
                }
                return true;
            });
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * 把消息 {"title","content","url"} 显示为通知，空消息不显示
     *
     * @param context 上下文
     * @param message 消息
     */
    protected void showMessage(Context context, JSONObject message) {
        if (message == null || message.length() == 0) {
            return;
        }

        String title = message.optString("title", "");
        String content = message.optString("content", "");
        String url = message.optString("url", "");
        // A message that has a url but no title and no content shows nothing.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists does nothing, so repeating this for every
            // message still leaves one channel.
            notificationManager.createNotificationChannel(channel);
        }

        // 点击通知打开应用并加载消息地址
        Intent target = new Intent(context, EV123Activity.class);
        target.putExtra("url", url);
        // NEW_TASK is required to start an activity from a context that is not an activity;
        // CLEAR_TOP clears anything stacked above an existing EV123Activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
        // code, so a tap opens the newest message's url.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // IMMUTABLE exists only from API 23, hence the version check.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, target, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
        Log.i("Message notification", title, url);
    }

}
