/*
 * Robolectric tests of ActionManager and BaseTabActivity. The first test holds the server's answer
 * with a latch to catch an action in flight: doAction on action.doUpFile must send 92 from a
 * worker thread before the upload and 93 after it, and the result reaches the handler as JSON with
 * name upfile and the server's answer under result. TabScreen subclasses BaseTabActivity to record
 * handleData and refreshView calls, and the second test drives its message handling and its
 * back-key exit, which needs two presses within two seconds.
 */
package xt.crm.mobi.c.base;

import com.ev123.activity.MainScreen;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionManagerTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /** A screen on BaseTabActivity (the app itself has no subclass of it). */
    public static class TabScreen extends BaseTabActivity {
        /**
         * Filled by handleData on the main looper.
         */
        final List<Object> data = new ArrayList<>();
        int refreshed;

        @Override
        public void handleData(Object d) {
            data.add(d);
        }

        @Override
        public void refreshView() {
            refreshed++;
        }
    }

    @Test
    public void actionRunsOffTheMainThreadBetween92And93AndItsResultReachesTheScreenHandler() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Holds the answer until the test has seen that only 92 was sent; the 10 s cap
                // keeps a failing test from hanging the server thread.
                answer.await(10, TimeUnit.SECONDS);
                return new MockResponse().setBody("{\"res\":1,\"url\":\"http://127.0.0.1/p.jpg\"}");
            }
        });
        ActionManager manager = ActionManager.getInstance(RuntimeEnvironment.getApplication());
        // Points the upload at the server; the request is later checked to arrive at /up.
        manager.properties.setProperty("upcamerafile", server.url("/up").toString());
        File photo = File.createTempFile("photo", ".jpg");
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        Object[] result = new Object[1];
        manager.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                sent.add(msg.what + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " worker"));
                return super.sendMessageAtTime(msg, uptimeMillis);
            }

            @Override
            public void handleMessage(Message msg) {
                // Only a message carrying an object is taken as the result.
                if (msg.obj != null) {
                    result[0] = msg.obj;
                }
            }
        };

        manager.doAction("action.doUpFile", photo.getPath());
        MainScreen.waitFor(() -> server.getRequestCount() == 1);
        // The request is already at the server, so only 92 may have been sent, and from a worker
        // thread.
        assertEquals(Arrays.asList("92 worker"), sent);
        answer.countDown();
        MainScreen.waitFor(() -> sent.contains("93 worker") && result[0] != null);

        JSONObject json = (JSONObject) result[0];
        assertEquals("upfile", json.getString("name"));
        assertEquals("http://127.0.0.1/p.jpg", json.getJSONObject("result").getString("url"));
        assertEquals("/up", server.takeRequest().getPath());
    }

    @Test
    public void tabScreenHandlesDataMessagesAndExitsOnASecondBackWithinTwoSeconds() {
        TabScreen screen = Robolectric.buildActivity(TabScreen.class).setup().get();
        screen.exitState = 1;
        // 92 comes first, then a message with what 0 carrying "data"; after idle the screen must
        // have that data once and one refresh.
        screen.manager.sendMessage(92);
        screen.manager.handler.obtainMessage(0, "data").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("data"), screen.data);
        assertEquals(1, screen.refreshed);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Moving lastBackTime back 2500 ms makes the next press too late, so it toasts again
        // instead of exiting.
        screen.lastBackTime -= 2500; // the first press was 2.5 s ago
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());

        // This press is within two seconds of the previous one, so the screen finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
