/*
 * Checks the launch path. With every listed permission granted and the reader preference set, the
 * welcome screen starts the main screen after three seconds of main-looper time. The main screen
 * then loads the value stored under the URL key of the action manager's settings.
 */
package com.ev123.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravoza.R;
import com.ev123.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import xt.crm.mobi.c.base.ActionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The permissions the test grants before the welcome screen is built.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA};

    @Test
    public void welcomeReachesMainScreenWhichLoadsTheSettingUrl() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The preference is stored before the welcome screen is built, so it is in place from the
        // screen's first lifecycle call.
        PreferenceStore.putString("reader", "true");

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing the main looper's clock by three seconds runs tasks the welcome screen posted
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(EV123Activity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the very intent the welcome screen started, so any extras
        // that intent carried reach it.
        EV123Activity main = Robolectric.buildActivity(EV123Activity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        assertEquals(ActionManager.getInstance(app).getValue("URL"), shadowOf(webView).getLastLoadedUrl());
    }
}
