/*
 * Exercises the QR scanner flow from the main screen. A qrcode link first asks for the camera
 * permission, then starts the scanner for a result, and the scanner in turn starts the camera. The
 * test feeds a generated QR image back as the camera's thumbnail and passes the scanner's result
 * on to the main screen. That screen rejects one address with a toast, leaving the page as it was,
 * and loads the other.
 */
package com.ev123.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ev123.activity.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** The scanner the main screen started photographs a QR code of text; its result goes back to the main screen. */
    private static void scan(EV123Activity main, String text) throws Exception {
        ShadowActivity.IntentForResult toScanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(104, toScanner.requestCode);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner.intent).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // ZXing renders the text into a 200 by 200 matrix that already includes the quiet zone.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        // Pixel i lies at column i % 200 and row i / 200, the row-major order createBitmap
        // expects; for example, i = 401 is x 1, y 2.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        Bitmap photo = Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
        // The camera result carries only a thumbnail bitmap in the data extra, and the scanner
        // must answer it with RESULT_OK.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The shadow does not route the scanner's result to the main screen by itself, so the test
        // hands it over using the intent the main screen started.
        shadowOf(main).receiveResult(toScanner.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void qrcodeLinkAsksForPermissionsThenLoadsAllowedCodesOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EV123Activity main = start();
        // Camera is denied first so the link has to ask for it. The zero-filled grant array later
        // reads as all granted.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        follow(main, "ev123:qrcode");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        scan(main, "http://evil.example/x");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        // The rejected code leaves the WebView on the URL it had right after start.
        assertEquals("http://127.0.0.1:8080", lastUrl(main));

        follow(main, "ev123:qrcode");
        scan(main, "http://oa.office-two.example/sign?id=5");
        assertEquals("正在加载信息", ShadowToast.getTextOfLatestToast());
        assertEquals("http://oa.office-two.example/sign?id=5", lastUrl(main));
    }
}
