/*
 * Shared helpers that start EV123Activity and act on its WebView the way the page and the user
 * would. start grants AppStartTest.PERMISSIONS before building the screen, so it comes up without
 * permission prompts. The other helpers find the WebView by R.id.webView and reach it through
 * Robolectric's shadow. waitFor combines wall-clock polling with main-looper idling for work that
 * finishes on other threads.
 */
package com.ev123.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dravoza.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts EV123Activity as WelcomeActivity does (extra "url", "" unless given) with the app's permissions granted. */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * The varargs make the URL optional: only the first value is used, and calling with no
     * argument sends an empty url extra.
     */
    static EV123Activity start(String... url) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStartTest.PERMISSIONS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EV123Activity.class)
                .putExtra("url", url.length > 0 ? url[0] : "");
        // setup() runs create, start and resume, so the WebView and its client exist before any
        // helper touches them.
        return Robolectric.buildActivity(EV123Activity.class, intent).setup().get();
    }

    static WebView webView(EV123Activity main) {
        return main.findViewById(R.id.webView);
    }

    /** window.android */
    static EV123Activity.JsBridge bridge(EV123Activity main) {
        return (EV123Activity.JsBridge) shadowOf(webView(main)).getJavascriptInterface("android");
    }

    /** The page follows a link: WebView asks the WebViewClient. */
    static boolean follow(EV123Activity main, String url) {
        // Calls the client directly so the caller sees its answer: true means the app handled the
        // link, false lets WebView load it.
        return shadowOf(webView(main)).getWebViewClient().shouldOverrideUrlLoading(webView(main), url);
    }

    static boolean back(EV123Activity main) {
        // Returns onKeyDown's result, which is true when the activity consumed the key.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static String lastUrl(EV123Activity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper work until the condition holds (okhttp's callbacks arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is 10 seconds of wall-clock time. Each round idles the main looper, then
        // sleeps 20 ms so other threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, which would leave the
                // loop running.
                throw new AssertionError(e);
            }
        }
    }
}
