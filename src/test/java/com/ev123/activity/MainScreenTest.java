/*
 * Checks two paths out of the main screen: losing the network opens NetActivity, and the page's
 * sign-in bridge fills the HTTP headers. setUp grants AppStartTest.PERMISSIONS, builds
 * EV123Activity and keeps its WebView for shadow checks. The network test empties the shadow
 * ConnectivityManager and broadcasts CONNECTIVITY_ACTION. It then builds NetActivity by hand from
 * the intent the main screen asked to start and delivers its result back to the main screen. The
 * sign-in test calls the bridge directly and reads HttpHeaders.getHeaders.
 */
package com.ev123.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.controller.HttpHeaders;
import com.dravoza.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** From the main screen: the no-network screen (NetActivity) and the user the page signs in (MainApplication). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private EV123Activity main;
    private WebView webView;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(AppStartTest.PERMISSIONS);
        main = Robolectric.buildActivity(EV123Activity.class).setup().get();
        webView = main.findViewById(R.id.webView);
    }

    @Test
    public void netScreenWaitsForNetworkThenMainScreenReloads() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // The default network and its info are saved here so they can be added back later in the
        // test.
        Network net = cm.getActiveNetwork();
        NetworkInfo info = cm.getActiveNetworkInfo();
        network.clearAllNetworks();
        // With no networks and a null active info, the broadcast lets the app see no connection at
        // all.
        network.setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so it must be idled before the started intent can
        // be read.
        shadowOf(Looper.getMainLooper()).idle();

        // It was started for a result, so the main screen later gets NetActivity's answer through
        // its result callback.
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NetActivity.class.getName(), opened.intent.getComponent().getClassName());
        NetActivity netActivity = Robolectric.buildActivity(NetActivity.class, opened.intent).setup().get();
        // While still offline, the button only shows the weak-network toast and keeps NetActivity
        // open.
        netActivity.findViewById(R.id.net_btn).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(netActivity.isFinishing());

        network.addNetwork(net, info);
        network.setActiveNetworkInfo(info);
        netActivity.findViewById(R.id.net_btn).performClick();
        assertTrue(netActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(netActivity).getResultCode());
        // Reloads are counted before the result arrives, so exactly one more can be asserted; for
        // example, 1 before means 2 after.
        int reloads = shadowOf(webView).getReloadInvocations();
        // Hands RESULT_OK and NetActivity's result intent to the main screen as the answer to the
        // request it made.
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(netActivity).getResultIntent());
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void bridgeLoginStoresUserAndTokenForTheHeadersAndLogoutClears() {
        EV123Activity.JsBridge bridge = (EV123Activity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
        bridge.login("u42", "tk42");
        assertEquals("u42", HttpHeaders.getHeaders().get("user_id"));
        assertEquals("tk42", HttpHeaders.getHeaders().get("token"));
        bridge.logout();
        // Logout leaves both headers present with empty values, so get returns "" rather than
        // null.
        assertEquals("", HttpHeaders.getHeaders().get("user_id"));
        assertEquals("", HttpHeaders.getHeaders().get("token"));
    }
}
