/*
 * Robolectric tests for WebActivity, each built through open(), which passes the uri, visible and
 * title extras and runs the activity to resumed. The first test inspects what the shadow WebView
 * was asked to load: the URL carries device-os and token as query parameters, and the token also
 * goes as an extra HTTP header. It then drives the page client by hand to check the loading
 * dialog, and calls the JavaScript bridge registered as "android" directly to check its reply. The
 * second test covers the ways the activity finishes itself: the bridge's finish call, an empty
 * uri, and no active network.
 */
package com.ev123.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.controller.AppHelper;
import com.dravoza.R;
import com.ev123.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** WebActivity: a linked page (service agreement, privacy policy) opened with the app's headers. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * No server runs in this test; the shadow WebView only records the URL it is asked to load.
     */
    private static final String URI = "http://127.0.0.1:8080/use";

    /**
     * A null visible keeps the title bar hidden and "1" shows it, as the two tests check. setup()
     * runs create, start and resume, so a finish decided during creation already shows in
     * isFinishing().
     */
    private static WebActivity open(String uri, String visible) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        return Robolectric.buildActivity(WebActivity.class, intent.putExtra("uri", uri).putExtra("visible", visible)
                .putExtra("title", "协议")).setup().get();
    }

    @Test
    public void opensUriWithHeadersTitleLoadingStatusHeightAndBackArrow() {
        // Stored before the activity starts, because the URL and headers are built while the page
        // is loaded at creation.
        PreferenceStore.put("token", "tk1");
        WebActivity web = open(URI, "1");
        WebView webView = web.findViewById(R.id.wv_container);
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The parameters must be joined to the bare URI with a single '?' and no empty first
        // parameter; the loaded URL is the failure message so it is printed.
        assertTrue(loaded, loaded.startsWith(URI + "?") && !loaded.contains("?&"));
        assertEquals("Android", Uri.parse(loaded).getQueryParameter("device-os"));
        assertEquals("tk1", Uri.parse(loaded).getQueryParameter("token"));
        assertEquals("tk1", shadowOf(webView).getLastAdditionalHttpHeaders().get("token"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.title_container).getVisibility());
        assertEquals("协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // no http scripts on an https page beside the bridge
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());

        // Calling the client by hand stands in for a real page load, which the shadow never
        // performs.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, loaded, null);
        assertTrue(web.loadingDialog.isShowing());
        client.onPageFinished(webView, loaded);
        assertFalse(web.loadingDialog.isShowing());

        // The object registered under "android" is the activity itself, so its bridge methods can
        // be called directly.
        WebActivity bridge = (WebActivity) shadowOf(webView).getJavascriptInterface("android");
        // The argument is JSON naming the page function to call back; the reply must be loaded as
        // javascript:onHeight(h); with h the status bar height.
        bridge.getStatusHeight("{\"callback\":\"onHeight\"}");
        assertEquals("javascript:onHeight(" + AppHelper.getStatusBarHeight() + ");", shadowOf(webView).getLastLoadedUrl());
        // iv_image is the back arrow in the title bar, and clicking it finishes the activity.
        web.findViewById(R.id.iv_image).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void closesOnPageFinishBlankUriOrNoNetwork() {
        // A null visible must leave the title container GONE.
        WebActivity web = open(URI, null);
        assertEquals(View.GONE, web.findViewById(R.id.title_container).getVisibility());
        WebView webView = web.findViewById(R.id.wv_container);
        ((WebActivity) shadowOf(webView).getJavascriptInterface("android")).finish("{}");
        assertTrue(web.isFinishing());

        // An empty uri must finish during setup and show the page error toast.
        assertTrue(open("", "1").isFinishing());
        assertEquals("网页错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network makes the connectivity check fail for the next activity; it
        // comes last because it stays cleared for the rest of this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(open(URI, "1").isFinishing());
        assertEquals("网络错误，请检查后重试！", ShadowToast.getTextOfLatestToast());
    }
}
