/*
 * Checks that MainService.launch starts the service and that, once created and started, the
 * service schedules a repeating alarm every three minutes whose PendingIntent broadcasts the
 * GetMessageReceiver action, and that destroying it leaves no alarms scheduled.
 */
package com.ev123.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.quaneren.Manifests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    @Test
    public void launchRepeatsMessageBroadcastEveryThreeMinutesUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        MainService.launch(app);
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services itself, so the service is built from the
        // intent launch() sent and given start id 1.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, started).create()
                .startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 3 * 60 * 1000 = 180000 ms.
        assertEquals(3 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(Manifests.permission.GetMessageReceiver, shadowOf(alarm.operation).getSavedIntent().getAction());

        service.destroy();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
