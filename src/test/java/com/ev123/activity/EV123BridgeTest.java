/*
 * Calls the main screen's JavaScript bridge directly and checks what the user or page would see.
 * That covers toasts, header JSON passed to a page callback, stored local values scoped to the
 * setting URL's site, orientation, the title bar and back navigation. It also covers document
 * viewing, closing, and a one-shot location fix delivered to the page. Changes of page are
 * simulated by calling onPageStarted on the WebView's client.
 */
package com.ev123.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.dravoza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import static com.ev123.activity.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EV123BridgeTest {

    @Test
    public void toastsHeadersLocalInfoAndExit() {
        EV123Activity main = start();
        bridge(main).loginTips("请先登录");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        bridge(main).show("{\"content\":\"保存成功\"}");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // getHeader reads the callback name from its JSON argument and calls that function with
        // the headers as one quoted JSON object.
        bridge(main).getHeader("{\"callback\":\"setHeaders\"}");
        assertTrue(lastUrl(main).matches("javascript:setHeaders\\('\\{.*\"device-os\":\"Android\".*\\}'\\);"));

        WebViewClient client = shadowOf(webView(main)).getWebViewClient();
        client.onPageStarted(webView(main), "http://127.0.0.1:8080/me", null); // the site of the setting URL
        // Values stored on the setting URL's site come back joined by a comma. On another site the
        // same call gives just the comma, i.e. two empty values.
        bridge(main).setLocalInfo("tom", "secret");
        assertEquals("tom,secret", bridge(main).getLocalInfo());
        client.onPageStarted(webView(main), "http://127.0.0.2:8080/", null); // another site in the same WebView
        assertEquals(",", bridge(main).getLocalInfo());
        // Mixed content stays in compatibility mode after the change of site.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView(main).getSettings().getMixedContentMode());
        client.onPageStarted(webView(main), "http://127.0.0.1:8080/me", null);
        // exit clears the stored values even back on the setting's site.
        bridge(main).exit();
        assertEquals(",", bridge(main).getLocalInfo());
        back(main); // exit() lets the back key close the screen
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenControls() {
        EV123Activity main = start();
        // setSceenLand toggles: the first call turns to landscape, the second back to portrait.
        bridge(main).setSceenLand();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        bridge(main).setSceenLand();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        bridge(main).showTitle(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_top).getVisibility());
        shadowOf(webView(main)).setCanGoBack(true);
        // With a history entry, goBack calls the WebView's goBack once and hides the top bar that
        // showTitle revealed.
        bridge(main).goBack();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertEquals(View.GONE, main.findViewById(R.id.web_top).getVisibility());

        // openDoc hands the address to the system as an ACTION_VIEW intent carrying it as data.
        bridge(main).openDoc("http://127.0.0.1:8080/doc/a.pdf");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8080/doc/a.pdf", intent.getDataString());
        // close destroys the WebView and finishes the activity; the JSON argument is empty here.
        bridge(main).close("{}");
        assertTrue(shadowOf(webView(main)).wasDestroyCalled() && main.isFinishing());
    }

    @Test
    public void getMapPositionHandsOneFixToQddkAndStopLocationStops() {
        EV123Activity main = start();
        ShadowLocationManager locations = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        // Each getMapPosition call registers a location listener. The first fix goes to qddk as
        // the tag plus "latitude,longitude", and the listener is then removed, so one call yields
        // one fix.
        bridge(main).getMapPosition("sign");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        locations.simulateLocation(fix);
        idle();
        assertEquals("javascript:qddk('sign','30.5,114.25')", lastUrl(main));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // A second request registers again, and stopLocation removes that listener without any fix
        // arriving.
        bridge(main).getMapPosition("sign");
        assertFalse(locations.getLocationUpdateListeners().isEmpty());
        bridge(main).stopLocation();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }
}
