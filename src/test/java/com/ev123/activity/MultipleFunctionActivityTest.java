/*
 * Tests MultipleFunctionActivity, which takes a "data" JSON from a link's query or from an intent
 * extra, opens the main screen and finishes at once. open builds the activity through create only
 * and asserts it is already finishing. WelcomeActivityTest.next then reads the intent the activity
 * started. The push test swaps OkGo's private okHttpClient by reflection to catch the request
 * before it leaves. tearDown sets that field to null after each test, so the replaced client does
 * not outlive its test.
 */
package com.ev123.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.controller.AppHelper;
import com.ev123.util.PreferenceStore;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Buffer;

import static org.junit.Assert.*;
import static com.ev123.activity.WelcomeActivityTest.next;
import static org.robolectric.Shadows.shadowOf;

/** MultipleFunctionActivity: the entry of a push or a link with a "data" parameter (PushBean JSON). */
@RunWith(RobolectricTestRunner.class)
public class MultipleFunctionActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static void setClient(OkHttpClient client) throws Exception {
        // The field is private, so reflection is needed. OkGo.getInstance() supplies the object
        // whose client is replaced.
        Field field = OkGo.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        field.set(OkGo.getInstance(), client);
    }

    @After
    public void tearDown() throws Exception {
        setClient(null);
    }

    private static MultipleFunctionActivity open(Intent intent) {
        MultipleFunctionActivity activity = Robolectric.buildActivity(MultipleFunctionActivity.class, intent).create().get();
        // The activity already finishes inside onCreate, so create() alone is enough and it is
        // never resumed.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void linkOpensTheMainScreenAtTheUrlWithoutTheEntry() {
        String data = "{\"type\":0,\"url\":\"http://127.0.0.1:8080/news\"}";
        // The JSON is URI-encoded into the data query parameter of an ACTION_VIEW link.
        MultipleFunctionActivity activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("dravoza://open?data=" + Uri.encode(data))));
        assertEquals("http://127.0.0.1:8080/news", next(activity, EV123Activity.class).getStringExtra("url"));
        assertNull(shadowOf(activity).getNextStartedActivity()); // a link (it has an action) is an entry itself

        AppHelper.openEntryActivity(null); // no screen at hand: the application opens the entry in a new task
        assertEquals(WelcomeActivity.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushWithTokenOpensMainScreenAndPostsTheCode() throws Exception {
        // the push endpoint is an outside host: the request is taken before it leaves
        BlockingQueue<Request> sent = new LinkedBlockingQueue<>();
        // Every request is added to the queue, then failed with an IOException, so the call ends
        // without a network round trip.
        setClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            sent.add(chain.request());
            throw new java.io.IOException("not sent");
        }).build());
        // A stored token is what sends this push down the path that posts its code.
        PreferenceStore.put("token", "tk1");

        MultipleFunctionActivity activity = open(new Intent(app, MultipleFunctionActivity.class).putExtra("data", "{\"type\":1,\"code\":\"c9\"}"));
        next(activity, EV123Activity.class);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The post is made off the test thread, so the queue waits up to 10 seconds; a timeout
        // leaves null and fails on the next line.
        Request request = sent.poll(10, TimeUnit.SECONDS);
        assertEquals("POST https://www.baidu.com/push", request.method() + " " + request.url());
        Buffer body = new Buffer();
        // The form body is written into an okio Buffer so its text can be read back; the code c9
        // from the push JSON becomes code=c9.
        request.body().writeTo(body);
        assertEquals("code=c9", body.readUtf8());
    }

    @Test
    public void openMainScreenLoadsTheUrlOfANewIntent() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStartTest.PERMISSIONS);
        // The screen starts with no url extra. newIntent then delivers one, and the same screen
        // loads it into its WebView.
        ActivityController<EV123Activity> main = Robolectric.buildActivity(EV123Activity.class, new Intent(app, EV123Activity.class)).setup();
        main.newIntent(new Intent(app, EV123Activity.class).putExtra("url", "http://127.0.0.1:8080/orders/7"));
        assertEquals("http://127.0.0.1:8080/orders/7", MainScreen.lastUrl(main.get()));
    }

    @Test
    public void runningAppIsBroughtToFrontInsteadOfOpened() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, EV123Activity.class);
        // The shadow ActivityManager reports one task whose base activity is EV123Activity. The
        // link then finishes without starting anything.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertNull(shadowOf(open(new Intent(Intent.ACTION_VIEW, Uri.parse("dravoza://open")))).getNextStartedActivity());
    }
}
