/*
 * Robolectric tests for the push settings flow, reached through the JavaScript bridge that
 * EV123Activity registers on its WebView under the name android. Each test queues responses on a
 * MockWebServer and calls push, with or without a settings URL. It then waits until the stub push
 * preferences file jpush_stub gains a tags entry, or until the server records requests, before
 * checking the saved alias and tags, the log lines or the request paths.
 */
package com.controller;

import com.ev123.activity.MainScreen;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import com.dravoza.R;
import com.ev123.activity.EV123Activity;
import com.ev123.activity.MainApplication;
import com.ev123.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import xt.crm.mobi.c.base.ActionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    final Application app = RuntimeEnvironment.getApplication();

    EV123Activity.JsBridge bridge() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        EV123Activity main = Robolectric.buildActivity(EV123Activity.class).setup().get();
        WebView webView = main.findViewById(R.id.webView);
        // Returns the object registered with addJavascriptInterface under the name android, read
        // through the WebView shadow.
        return (EV123Activity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void pushWithUriBindsEachAliasInOrderAndSubscribesTheLabels() throws Exception {
        // The labels list repeats vip, and the aliases come in the order u1 then u2.
        server.enqueue(new MockResponse().setBody("{\"aliases\":[\"u1\",\"u2\"],\"labels\":[\"vip\",\"news\",\"vip\"]}"));
        bridge().push("{\"uri\":\"" + server.url("/push/user") + "\"}");

        SharedPreferences jpush = app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
        // each queued task waits 3000 ms on the SystemClock, which Robolectric advances at once
        MainScreen.waitFor(() -> jpush.contains("tags"));
        // The repeated vip label appears only once in the saved tag set.
        assertEquals(new HashSet<>(Arrays.asList("vip", "news")), jpush.getStringSet("tags", null));
        // u2 is the last alias in the response, so the saved alias shows the binds were applied in
        // list order.
        assertEquals("u2", jpush.getString("alias", null));
        RecordedRequest request = server.takeRequest();
        // The settings request is expected as a POST to the path given in uri.
        assertEquals("POST /push/user", request.getMethod() + " " + request.getPath());
    }

    @Test
    public void newAliasesUnbindTheSavedAliasesAndNewLabelsDropOnlyTheSavedTags() {
        // The saved value uses the JSON array form that PreferenceStore.getList reads back.
        PreferenceStore.put(PushManager.aliasKey, "[\"u0\"]"); // aliases were saved, no tags
        server.enqueue(new MockResponse().setBody("{\"aliases\":[\"u1\"],\"labels\":[\"vip\"]}"));
        bridge().push("{\"uri\":\"" + server.url("/push/user") + "\"}");
        SharedPreferences jpush = app.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
        MainScreen.waitFor(() -> jpush.contains("tags"));
        String log = ShadowLog.getLogsForTag(PushManager.logTag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
        // Only aliases were saved, so the log must show an unbind of the old aliases and no
        // unsubscribe of old tags. The joined log is passed as the failure message so a mismatch
        // shows what was logged.
        assertTrue(log, log.contains("UnbindAlias ->") && !log.contains("Unsubscribe ->"));
    }

    @Test
    public void pushWithoutUriAndANewTokenSyncFromThePushUrlSetting() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        // Putting pushUrl into the shared ActionManager properties supplies the URL used when push
        // is called without one.
        ActionManager.getInstance(app).properties.setProperty("pushUrl", server.url("/push/settings").toString());

        bridge().push("{}"); // no "uri": "null", which StringUtils.isBlank counts as blank
        // The bounded wait makes the test fail, instead of hanging, when no request arrives.
        assertEquals("/push/settings", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // A new token must trigger a second fetch of the same settings URL, which uses the second
        // queued response.
        MainApplication.getInstance().setToken("token-1");
        assertEquals("/push/settings", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }
}
