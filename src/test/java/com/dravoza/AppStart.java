/*
 * Walks through up to six screens. Each round waits for okhttp callbacks, runs the main looper and
 * prints any new dialog, toast or WebView URL. It then either grants a pending permission request
 * and feeds the result back, or opens the next activity the screen started. The fields remember
 * what was already printed or answered, so each round reports only changes.
 */
package com.dravoza;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android does (the application from the manifest, then the launcher
 * activity) and prints what a user would see. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * These fields hold what report() and start() have already handled, compared by identity, so a
     * dialog, request or URL from an earlier round is not printed or answered twice.
     */
    private Dialog lastDialog;
    private int toastCount;
    private String lastUrl;
    private ShadowActivity.PermissionsRequest handledRequest;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        // Six rounds bound the walk; it stops early once a screen starts no further activity.
        for (int step = 0; step < 6 && screen != null; step++) {
            Thread.sleep(500); // server answers come on okhttp's threads
            // Advancing the main looper four seconds lets delayed main-thread posts fire before
            // the screen is reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            report(screen);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && request != handledRequest) {
                handledRequest = request;
                String[] asked = request.requestedPermissions;
                System.out.println("permissions asked (user allows): " + Arrays.toString(asked));
                // Every asked permission is granted. The zero-filled array reads as
                // PERMISSION_GRANTED for each entry, since that constant is 0. continue re-reports
                // the same screen next round instead of moving on.
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                screen.onRequestPermissionsResult(request.requestCode, asked, granted);
                continue;
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // open() builds a class name from the intent's component, so intents without a
            // component would throw there and are skipped.
            while (next != null && next.getComponent() == null) { // the system's permission dialog, answered above
                next = shadowOf(screen).getNextStartedActivity();
            }
            screen = next == null ? null : open(next);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen opened: " + type.getSimpleName());
        // setup() runs create, start, post-create, resume and makes the window visible, so the
        // screen is in the state a user would see.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        report(activity);
        return activity;
    }

    private void report(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog still showing and not yet handled is reported. If it has the right-hand
        // button, clicking it plays the user agreeing.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            TextView title = dialog.findViewById(R.id.tv_title);
            System.out.println("dialog shown: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
            TextView agree = dialog.findViewById(R.id.btn_right);
            if (agree != null) {
                System.out.println("user taps: " + agree.getText());
                agree.performClick();
            }
        }
        // Toasts are counted rather than compared by text, so a repeat of the same text is still
        // noticed. If several toasts come in one round, only the latest is printed.
        if (ShadowToast.shownToastCount() > toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Screens without the webView id give null here and print nothing.
        WebView webView = activity.findViewById(R.id.webView);
        String url = webView == null ? null : shadowOf(webView).getLastLoadedUrl();
        if (url != null && !url.equals(lastUrl)) {
            lastUrl = url;
            System.out.println("main WebView loads: " + url);
        }
    }
}
