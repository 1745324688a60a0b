/*
 * A started service that, on its first start, schedules a repeating wakeup alarm broadcasting the
 * GetMessageReceiver action every three minutes, and cancels that alarm on destroy. The alarm
 * manager sits in a static field that doubles as the "already scheduled" flag. While it is
 * non-null, further start commands do not reschedule, and onDestroy clears it so the next start
 * schedules again. launch starts the service through the application context.
 */
package com.ev123.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ev123.broadcast.GetMessageReceiver;

import xt.crm.mobi.c.base.ActionManager;

public class MainService extends Service {
    TelephonyManager telephonyManager;
    ActionManager actionManager;
    static AlarmManager alarmManager;

    public static void launch(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MainService.class);
        intent.setAction("com.xtoolscrm.zzb.service.MainService");
        context.getApplicationContext().startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alarmManager != null) {
            Log.i("", "");
            Intent messageIntent = new Intent("com.ev123.broadcast.GetMessageReceiver");
            // Rebuilds a PendingIntent equal to the scheduled one (same action, request code 0),
            // so cancel finds and removes that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0,
                    messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
            alarmManager = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Fetched lazily on the first start command and kept for the life of this instance.
        if (actionManager == null) {
            actionManager = ActionManager.getInstance(getApplicationContext());
        }
        if (alarmManager == null) {
            Log.i("###MainService", "");
            alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            Intent messageIntent = new Intent("com.ev123.broadcast.GetMessageReceiver");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), 0,
                    messageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            // With ELAPSED_REALTIME_WAKEUP the trigger is elapsed time since boot, so 60 * 1000 =
            // 60000 ms is already past on any device up longer than a minute and the first
            // broadcast fires at once; repeats follow every 3 * 60 * 1000 = 180000 ms.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 60 * 1000,
                    3 * 60 * 1000, pendingIntent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
