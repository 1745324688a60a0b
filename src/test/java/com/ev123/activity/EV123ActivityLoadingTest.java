/*
 * Checks how the main screen loads pages and reacts to the WebView. An intent URL is loaded and
 * the posted notification is cleared, and the progress bar, title and top bar follow the chrome
 * client and navigation. A missing network shows a tips dialog whose button retries, and a load
 * error shows a mask and opens the network screen. The pull-to-refresh switches follow the setting
 * and then the bridge calls. Callbacks are invoked directly on the clients taken from the shadow
 * WebView.
 */
package com.ev123.activity;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.dravoza.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.ev123.activity.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EV123ActivityLoadingTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void intentUrlIsLoadedAndProgressTitleAndTopBarFollowThePage() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is posted before start so that its removal can be observed.
        nm.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.icon).build());
        EV123Activity main = start("http://127.0.0.1:8080/news/1");
        assertEquals("http://127.0.0.1:8080/news/1", lastUrl(main));
        assertNull(shadowOf(nm).getNotification(1));
        WebChromeClient chrome = shadowOf(webView(main)).getWebChromeClient();
        ProgressBar bar = main.findViewById(R.id.pb);
        // Progress 40 shows the bar at that value. Progress 100 hides it as INVISIBLE rather than
        // GONE, so the layout keeps the bar's space.
        chrome.onProgressChanged(webView(main), 40);
        idle();
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.getProgress() == 40);
        chrome.onProgressChanged(webView(main), 100);
        idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());

        TextView title = main.findViewById(R.id.head_title);
        chrome.onReceivedTitle(webView(main), "Shop");
        assertEquals("Shop", title.getText().toString());
        // A title that reads like the page's own address without the scheme is blanked instead of
        // shown.
        chrome.onReceivedTitle(webView(main), "127.0.0.1:8080/index.php");
        assertEquals("", title.getText().toString());

        View top = main.findViewById(R.id.web_top);
        assertTrue(follow(main, "http://other.example/a"));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertTrue(follow(main, "http://127.0.0.1:8080/b"));
        assertEquals(View.GONE, top.getVisibility());
        assertEquals("http://127.0.0.1:8080/b", lastUrl(main));
    }

    @Test
    public void withoutNetworkTheTipsDialogRetriesTheLoad() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports no connection as a null active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        EV123Activity main = start();
        // Nothing is loaded while offline.
        assertNull(lastUrl(main));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());

        // The network comes back before the tap, so the negative button's retry loads the setting
        // URL.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:8080", lastUrl(main));
    }

    @Test
    public void loadErrorShowsTheMaskAndNetActivityAndImagesWaitForThePage() {
        EV123Activity main = start();
        WebView webView = webView(main);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Network images are blocked while a page is starting and unblocked once it finishes.
        client.onPageStarted(webView, "http://127.0.0.1:8080", null);
        assertTrue(webView.getSettings().getBlockNetworkImage());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:8080");
        View mask = main.findViewById(R.id.mask_container);
        assertEquals(View.VISIBLE, mask.getVisibility());
        Intent net = shadowOf(main).getNextStartedActivity();
        assertEquals(NetActivity.class.getName(), net.getComponent().getClassName());
        // The started intent itself is handed back as the result data.
        shadowOf(main).receiveResult(net, Activity.RESULT_OK, net);
        mask.performClick();
        // By the time the mask is tapped, the shadow must have counted two reload calls in all.
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        // A later successful start and finish hides the mask again.
        client.onPageStarted(webView, "http://127.0.0.1:8080", null);
        client.onPageFinished(webView, "http://127.0.0.1:8080");
        assertEquals(View.GONE, mask.getVisibility());
        assertFalse(webView.getSettings().getBlockNetworkImage());
    }

    @Test
    public void pullActionsFollowTheSettingThenTheBridge() throws Exception {
        EV123Activity main = start(); // setting refresh=0
        SmartRefreshLayout layout = main.findViewById(R.id.srl_container);
        // Type 0 allows both pulls. updateRefreshType 2 turns off refresh only, setRefreshType(1,
        // false) leaves refresh on but load-more off, and type 3 turns both off.
        assertEquals("true true", pulls(layout));
        bridge(main).updateRefreshType(2);
        assertEquals("false true", pulls(layout));
        bridge(main).setRefreshType(1, false);
        assertEquals("true false", pulls(layout));
        bridge(main).updateRefreshType(3);
        assertEquals("false false", pulls(layout));
    }

    /** Pulls the refresh layout allows: "refresh loadMore" (the stand-in's own switches). */
    private static String pulls(SmartRefreshLayout layout) throws Exception {
        // Reads the layout's private enableRefresh and enableLoadMore fields by reflection and
        // joins them with a space, e.g. "false true". Renaming either field breaks this with
        // NoSuchFieldException.
        String result = "";
        for (String name : new String[]{"enableRefresh", "enableLoadMore"}) {
            java.lang.reflect.Field field = SmartRefreshLayout.class.getDeclaredField(name);
            field.setAccessible(true);
            result += (result.isEmpty() ? "" : " ") + field.getBoolean(layout);
        }
        return result;
    }
}
