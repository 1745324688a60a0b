/*
 * Robolectric tests for the splash screen WelcomeActivity, backed by a MockWebServer on port 8080
 * that answers /api/upo with the field upo and anything else with 404. On a first start the
 * activity fetches the two policy links and shows a MultipleDialog: each link starts WebActivity
 * with its URL, agreeing stores reader as "true" and requests permissions, and disagreeing toasts
 * and finishes. Once reader is stored, a later start shows only the splash and moves on to
 * EV123Activity after the main looper has run three seconds, without fetching again. A 500, a code
 * other than 200 or a blank policy URL skips the dialog, and perm_state marks that the permissions
 * were checked so the rationale is shown once.
 */
package com.ev123.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravoza.R;
import com.ev123.customview.MultipleDialog;
import com.ev123.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Splash: consent to the service agreement and privacy policy (UPO_URL), then the permissions. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * The server returns these as the use and policy links; the tests compare the uri extra of
     * each started WebActivity with them.
     */
    private static final String USE = "http://127.0.0.1:8080/use", POLICY = "http://127.0.0.1:8080/policy";
    /**
     * The success body; the failing answers are made from it by text replacement, so "200" and
     * POLICY each appear in it only where they are meant to change.
     */
    private static final String POLICY_JSON = "{\"code\":200,\"data\":{\"use\":\"" + USE + "\",\"policy\":\"" + POLICY + "\"}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on the server's threads while the test thread swaps
     * it between rounds.
     */
    private volatile MockResponse upo = new MockResponse().setBody(POLICY_JSON);
    /**
     * Counts only /api/upo requests, so a test can check that the policy was fetched just once.
     */
    private final AtomicInteger upoRequests = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // by path: a late request of an earlier test cannot take the answer
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any other path gets 404 and is not counted.
                if (!"/api/upo".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                upoRequests.incrementAndGet();
                return upo;
            }
        });
        server.start(8080); // UPO_URL is read straight from the assets file
    }

    @After
    public void tearDown() throws Exception {
        // Frees port 8080 so the next test's start(8080) can bind it again.
        server.shutdown();
    }

    @Test
    public void consentDialogLinksAndAgreeGoOnAtOnce() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The dialog appears only after the server's answer comes back, so this waits for it.
        Dialog dialog = policyDialog();
        assertEquals("服务协议和隐私政策", text(dialog.findViewById(R.id.tv_title)));
        assertEquals("暂不使用", text(dialog.findViewById(R.id.btn_left)));
        assertEquals("同意", text(dialog.findViewById(R.id.btn_right)));
        View container = dialog.findViewById(R.id.container);
        // find() matches by visible text, so the link texts in the dialog must stay exactly these.
        find(container, "《服务协议》").performClick();
        // next() consumes the started intent, so each click is checked on its own.
        assertEquals(USE, next(welcome, WebActivity.class).getStringExtra("uri"));
        find(container, "《隐私政策》").performClick();
        assertEquals(POLICY, next(welcome, WebActivity.class).getStringExtra("uri"));

        dialog.findViewById(R.id.btn_right).performClick();
        assertFalse(dialog.isShowing());
        // Consent persists as the string "true" under reader, which later starts read to skip the
        // dialog.
        assertEquals("true", PreferenceStore.getString("reader"));
        PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(WelcomeActivity.PERMISSION_REQUEST_CODE, asked.requestCode);
        // Every permission is answered -1, PackageManager.PERMISSION_DENIED; even then the
        // activity has to go straight on to EV123Activity without the splash delay.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, -1);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        next(welcome, EV123Activity.class); // denied all the same, and at once

        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get(); // no dialog: the splash only
        // The three seconds let the splash delay run out on the paused main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(later, EV123Activity.class);
        // One fetch for both activities: the second start did not ask the server again.
        assertEquals(1, upoRequests.get());
    }

    @Test
    public void disagreeToastsAndCloses() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        policyDialog().findViewById(R.id.btn_left).performClick();
        assertEquals("同意条款才能下一步操作", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void noDialogOnServerErrorOtherCodeOrBlankPolicy() {
        // Granted up front so the only step left in each round is handling the policy answer.
        shadowOf(app).grantPermissions(AppStartTest.PERMISSIONS);
        // The three failing answers are an HTTP 500, a code of 201 in place of 200, and an empty
        // policy URL.
        for (MockResponse answer : new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody(POLICY_JSON.replace("200", "201")),
                new MockResponse().setBody(POLICY_JSON.replace(POLICY, ""))}) {
            upo = answer;
            // Cleared each round so perm_state turning "true" marks this round's handling rather
            // than an earlier one.
            PreferenceStore.remove("perm_state");
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // the answer has been handled once the permissions were checked
            MainScreen.waitFor(() -> "true".equals(PreferenceStore.getString("perm_state")));
            // Neither a dialog nor an early start of the next screen may come of a failed answer.
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(welcome).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            next(welcome, EV123Activity.class);
        }
    }

    @Test
    public void permissionsAskedOnceWithRationaleWhenAndroidSaysSo() {
        PreferenceStore.putString("reader", "true");
        // Robolectric then reports that a rationale should be shown for fine location, so the
        // activity shows its explanation dialog before requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tips_permission), shadowOf(rationale).getMessage());
        // The positive button leads on to the real request; idle() lets that posted step run.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        // A new int array is all zeros, PackageManager.PERMISSION_GRANTED for every permission.
        first.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(first, EV123Activity.class);

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get(); // asked once
        // No new alert dialog was made: the latest one is still the first rationale.
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(second, EV123Activity.class);

        // Forgetting perm_state brings the rationale back; this time the negative button must
        // still lead on to EV123Activity.
        PreferenceStore.remove("perm_state");
        WelcomeActivity third = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(third, EV123Activity.class);
    }

    /**
     * Waits for the consent dialog to come from the network answer, then checks that it is
     * showing.
     */
    private static Dialog policyDialog() {
        MainScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MultipleDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Package-visible so other tests can use it. It consumes the started intent and fails with a
     * NullPointerException when nothing was started.
     */
    static Intent next(Activity from, Class<?> target) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns the first view whose text contains the given text, and throws
     * IndexOutOfBoundsException when there is none.
     */
    private static View find(View container, String text) {
        ArrayList<View> found = new ArrayList<>();
        container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** OkGo answers on the main looper from okhttp's threads: run the looper until the condition holds. */
}
