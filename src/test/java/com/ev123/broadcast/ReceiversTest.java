/*
 * Robolectric tests of the broadcast receivers and the version check, with a MockWebServer as
 * backend. setUp points the MessUrl, updateUrl and getNewVersion properties of the ActionManager
 * singleton at the server, each with an app=a query, and the dispatcher records every path and
 * answers from answers by prefix. A polled message must become notification 1, whose intent opens
 * EV123Activity at the message URL and clears the notification; a failed poll shows nothing. An
 * update answer of 7 leads to an offer, an apk download with a ProgressDialog and an install
 * intent, while 6 offers nothing. countActionsDone swaps the manager's handler so a test can wait
 * for actions to finish.
 */
package com.ev123.broadcast;

import com.ev123.activity.MainScreen;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.webkit.WebView;

import com.dravoza.R;
import com.ev123.activity.EV123Activity;
import com.quaneren.Manifests;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import xt.crm.mobi.c.base.ActionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * The message JSON the server returns; its url is where the opened app's WebView must land.
     */
    static final String MESSAGE = "{\"title\":\"T\",\"content\":\"C\",\"url\":\"http://127.0.0.1/news/1\"}";

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so
     * server.url() already works in setUp.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    /** answers by path prefix, first match wins; anything else is 404 */
    final Map<String, MockResponse> answers = new LinkedHashMap<>();
    /**
     * Written on the server's threads and read on the test thread, hence the copy-on-write list.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    final AtomicInteger actionsDone = new AtomicInteger();
    Application app;
    ActionManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A singleton, so the properties and handler set here are what every action in this test
        // uses.
        manager = ActionManager.getInstance(app);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Insertion order is kept, so a longer prefix must be put before a shorter one it
                // begins with, as the failed-message test does.
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    if (request.getPath().startsWith(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        for (String key : new String[]{"MessUrl", "updateUrl", "getNewVersion"}) {
            manager.properties.setProperty(key, server.url("/" + key + "?app=a").toString());
        }
    }

    EV123Activity start() {
        // Granted before the activity is built.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(EV123Activity.class).setup().get();
    }

    /** counts the 93 each action sends after its result */
    void countActionsDone() {
        // Replacing the handler means results go to this counter instead of any screen while a
        // test counts.
        manager.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 93) {
                    actionsDone.incrementAndGet();
                }
            }
        };
    }

    @Test
    public void polledMessageIsNotificationOneWhichOpensTheAppAtItsUrl() throws Exception {
        answers.put("/MessUrl", new MockResponse().setBody(MESSAGE));
        // Gives the poll's imei parameter a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        start();
        app.sendBroadcast(new Intent(Manifests.permission.GetMessageReceiver)); // as MainService's alarm does
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Polling and the notification happen on other threads, so this waits until notification
        // id 1 exists.
        MainScreen.waitFor(() -> notifications.getNotification(1) != null);

        assertTrue(paths.toString(), paths.contains("/MessUrl?app=a&imei=device-1"));
        Notification notification = notifications.getNotification(1);
        assertEquals("T", shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        // Building the activity from the notification's saved intent stands in for tapping it.
        EV123Activity opened = Robolectric.buildActivity(EV123Activity.class, open).setup().get();
        WebView webView = opened.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/news/1", shadowOf(webView).getLastLoadedUrl());
        // Opening the message must cancel notification 1.
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void failedMessageShowsNothingWhileTheLocationAnswerIsShownLikeAMessage() throws Exception {
        // The longer prefix comes first, so a poll with an imei parameter gets 500 while the bare
        // one gets the message.
        answers.put("/MessUrl?app=a&imei=", new MockResponse().setResponseCode(500));
        answers.put("/MessUrl?app=a", new MockResponse().setBody(MESSAGE));
        countActionsDone();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        new GetMessageReceiver().onReceive(app, new Intent(Manifests.permission.GetMessageReceiver));
        // One 93 means the failed poll has finished, and a 500 must leave no notification.
        MainScreen.waitFor(() -> actionsDone.get() == 1);
        assertEquals(0, notifications.size());

        new GetLocationReceiver().onReceive(app, new Intent(Manifests.permission.GetLocationReceiver));
        MainScreen.waitFor(() -> notifications.getNotification(1) != null);
        // The location receiver's request, the second one recorded, goes to MessUrl with no imei
        // parameter, and its answer becomes notification 1 like a message.
        assertEquals("/MessUrl?app=a", paths.get(1));
    }

    @Test
    public void newerVersionAtStartIsOfferedThenTheApkIsDownloadedWithProgressAndInstalled() throws Exception {
        // A plain body of 7 must count as newer than the installed version.
        answers.put("/updateUrl", new MockResponse().setBody("7"));
        // The download URL points back at this server.
        answers.put("/getNewVersion", new MockResponse().setBody("{\"url\":\"" + server.url("/new.apk") + "\"}"));
        answers.put("/new.apk", new MockResponse().setBody("APK"));
        start();
        MainScreen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the offer starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // Started activities are drained until one has ACTION_VIEW, since other starts may come
        // first.
        MainScreen.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // The file under download/ on external storage must hold exactly the served bytes.
        File apk = new File(Environment.getExternalStorageDirectory() + "/download/", "dravoza.apk");
        assertEquals("APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        answers.put("/updateUrl", new MockResponse().setBody("{\"version\":6}"));
        start();
        // Set after start(), so counting covers the activity's own check and the one the broadcast
        // triggers.
        countActionsDone();
        app.sendBroadcast(new Intent(Manifests.permission.VersionCheckReceiver));
        // each 93 comes after the answer of its own check; both checks are answered 6
        MainScreen.waitFor(() -> actionsDone.get() >= 1);
        // Neither check may show an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
