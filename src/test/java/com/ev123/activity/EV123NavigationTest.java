/*
 * Drives EV123Activity under Robolectric to check how it answers links the page follows and the
 * back key. Each test builds a fresh screen with MainScreen.start, so no state carries over
 * between tests. follow calls the WebViewClient's shouldOverrideUrlLoading directly. The results
 * are read from the next started intent, the latest toast, or the WebView's last loaded URL. The
 * back-key tests also move the main looper's clock forward to step past the window in which a
 * second press counts.
 */
package com.ev123.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dravoza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.ev123.activity.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Links the page follows (shouldOverrideUrlLoading, loadUrlOrIntent) and the back key. */
@RunWith(RobolectricTestRunner.class)
public class EV123NavigationTest {

    /**
     * Asserts that follow returns true, meaning the app handled the link and WebView will not load
     * it. The next started activity must be an ACTION_VIEW intent for exactly this URL. Joining
     * action and data into one string shows both in a single failure message.
     */
    private static void assertOpensApp(EV123Activity main, String url) {
        assertTrue(follow(main, url));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + url, intent.getAction() + " " + intent.getDataString());
    }

    @Test
    public void systemAndAppLinksOpenTheirAppsAndTenpayLoadsInPlace() {
        EV123Activity main = start();
        assertOpensApp(main, "tel:10086");
        assertOpensApp(main, "mqqwpa://im/chat?chat_type=wpa&uin=10000");
        assertOpensApp(main, "tbopen://m.taobao.com/item?id=1");
        assertOpensApp(main, "weixin://wap/pay?prepayid=1");
        // False hands the https pay page back to WebView. No loadUrl is recorded, so the last
        // loaded URL is still the one the screen loaded at start.
        assertFalse(follow(main, "https://wx.tenpay.com/cgi-bin/pay?prepay_id=1"));
        assertEquals("http://127.0.0.1:8080", lastUrl(main));
    }

    @Test
    public void apkAndMapLinksToastWhenNoAppTakesThem() {
        EV123Activity main = start();
        // Both links return true, so the app takes them, but the test expects a toast instead of a
        // started app.
        assertTrue(follow(main, "http://127.0.0.1:8080/app/new.apk"));
        assertEquals("请使用浏览器下载", ShadowToast.getTextOfLatestToast());
        assertTrue(follow(main, "qqmap://map/marker?coord=39.9,116.3"));
        assertEquals("请先安装腾讯地图", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:8080", lastUrl(main));
    }

    @Test
    public void backKeyCallsThePagesCallbackElseASecondPressWithinThePagesDelayCloses() {
        EV123Activity main = start();
        // The 5000 ms delay matters later: the second press four seconds after the first must
        // still fall inside it.
        bridge(main).updateDelayed("5000");
        // With type true, back does not close the screen; it runs the callback as a javascript:
        // URL.
        bridge(main).updateBackupType("{\"callback\":\"onBack()\",\"type\":true}");
        assertTrue(back(main));
        assertEquals("javascript:onBack()", lastUrl(main));
        // With type false, the first press only arms the exit and leaves the screen open.
        bridge(main).updateBackupType("{\"type\":false}");
        back(main);
        // Four seconds is below the 5000 ms set above, so the next press still counts as the
        // second of a pair.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(main.isFinishing());
        assertTrue(back(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesBackOnOtherPagesAndExitsOnTheHomePage() {
        EV123Activity main = start();
        // With history reported, back on a page other than home goes back in the WebView instead
        // of exiting.
        shadowOf(webView(main)).setCanGoBack(true);
        follow(main, "http://other.example/a");
        assertTrue(back(main));
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertEquals(View.GONE, main.findViewById(R.id.web_top).getVisibility());
        assertFalse(main.isFinishing());

        follow(main, "http://127.0.0.1:8080/mx/#!/c=home&a=index");
        // Following the home URL makes the next press a single press on the home page, which still
        // finishes the screen and destroys the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // no double press
        back(main);
        assertTrue(main.isFinishing() && shadowOf(webView(main)).wasDestroyCalled());
    }

    @Test
    public void backPressedAsksBeforeExiting() {
        EV123Activity main = start();
        // The first onBackPressed only shows the press-again prompt; only the second finishes.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
