/*
 * Scans a QR code from a single photo. onCreate launches the camera app for a result,
 * onActivityResult takes the Bitmap it returns under the "data" extra, and decode() runs that
 * Bitmap through ZXing. A matching result ends the activity with RESULT_OK and the text under
 * SCAN_RESULT. It ends with RESULT_CANCELED when the camera was cancelled, returned no image, or
 * no code was found.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.controller.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描：打开相机拍一张照片，用 zxing 识别其中的二维码，
 * 结果以 extra "SCAN_RESULT" 返回（识别不到时 RESULT_CANCELED）
 */
public class CaptureActivity extends AppCompatActivity {

    private static final int REQUEST_CAPTURE = 1;
    public static final String SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the camera request made by the first instance is still pending and its
        // result reaches this instance, so launching again would open a second camera.
        if (savedInstanceState != null) {
            return; // 重建时相机已经打开，等它的结果
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (Throwable e) {
            Log.i(e);
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }

        String text = null;
        try {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                // With no output location given, the camera app returns only a small thumbnail
                // under this key.
                Object photo = data.getExtras().get("data");
                if (photo instanceof Bitmap) {
                    text = decode((Bitmap) photo);
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }

        if (text != null) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 识别图片中的二维码
     *
     * @param bitmap 图片
     * @return 二维码文字，识别不到时为 null
     */
    static String decode(Bitmap bitmap) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // With a stride equal to the width, getPixels fills the array row by row with packed
            // ARGB ints, the layout that RGBLuminanceSource reads.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER trades speed for accuracy on a single still image; CHARACTER_SET guides
            // how byte-mode content is turned into text.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

            // MultiFormatReader throws when it finds no code; the catch below turns that into a
            // null result for the caller.
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result == null ? null : result.getText();
        } catch (Throwable e) {
            Log.i(e);
            return null;
        }
    }

}
