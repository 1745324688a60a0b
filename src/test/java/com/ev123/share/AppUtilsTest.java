/*
 * Robolectric tests of AppUtils at hdpi with native graphics, so density values, bitmap pixels and
 * JPEG encoding behave as on a device. They pin down dp, px and sp conversion with its rounding,
 * the relative time text, the minute-level date comparison, the 80x80 thumbnail cut from the top
 * left, the sampled decode near 500 px, and that BaseUiListener's onComplete passes its JSON to
 * doComplete.
 */
package com.ev123.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dpPxSpConvertAtTheScreenDensityRounded() {
        Context context = RuntimeEnvironment.getApplication();
        // hdpi: density 1.5, font scale 1
        assertEquals(15, AppUtils.dpToPx(context, 10));
        // 3 dp is 4.5 px and must give 5, so halves round up.
        assertEquals(5, AppUtils.dpToPx(context, 3));
        assertEquals(10, AppUtils.pxToDp(context, 15));
        // 4 px is about 2.67 dp and must give 3.
        assertEquals(3, AppUtils.pxToDp(context, 4));
        // 14 sp at density 1.5 and font scale 1 is 21 px.
        assertEquals(21, AppUtils.spToPx(context, 14));
        assertEquals(14, AppUtils.pxToSp(context, 21));
    }

    @Test
    public void formatTimeAgoTakesTheInputAsEightHoursAhead() {
        assertEquals("刚刚", AppUtils.formatTimeAgo(ago(10)));
        assertEquals("5分钟前", AppUtils.formatTimeAgo(ago(5 * 60 + 10)));
        assertEquals("3小时前", AppUtils.formatTimeAgo(ago(3 * 3600 + 60)));
        assertEquals("2天前", AppUtils.formatTimeAgo(ago(2 * 86400 + 3600)));
        // 65 days must read as two months.
        assertEquals("2月前", AppUtils.formatTimeAgo(ago(65 * 86400L)));
        assertEquals("1年前", AppUtils.formatTimeAgo(ago(400 * 86400L)));
        // A time in the future must still fall in the first bucket.
        assertEquals("刚刚", AppUtils.formatTimeAgo(ago(-3600)));
    }

    /**
     * Formats a time the given seconds in the past and a further eight hours back, since
     * formatTimeAgo reads its input as eight hours ahead of the device clock; for example ago(10)
     * is now minus 28810 s.
     */
    private static String ago(long seconds) {
        long millis = System.currentTimeMillis() - (seconds + 8 * 3600) * 1000;
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(millis);
    }

    @Test
    public void isDateBeforeOrEqualByMinute() {
        assertTrue(AppUtils.isDateBeforeOrEqual("2020-01-01 10:00", "2020-01-01 10:00"));
        assertTrue(AppUtils.isDateBeforeOrEqual("2020-01-01 23:59", "2020-01-02 00:00"));
        assertFalse(AppUtils.isDateBeforeOrEqual("2020-01-01 10:01", "2020-01-01 10:00"));
        // An input without a time of day must give false rather than be compared by day.
        assertFalse(AppUtils.isDateBeforeOrEqual("2020-01-01", "2020-01-02 00:00"));
    }

    @Test
    public void thumbnailIsTheTopLeftSquareAs80x80Jpeg() {
        Bitmap from = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        from.eraseColor(Color.BLUE);
        // The left 100x100 square is red and the right half stays blue.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                from.setPixel(x, y, Color.RED);
            }
        }
        // Passing true must recycle the source bitmap, checked next.
        byte[] jpeg = AppUtils.compressToJpegThumbnail(from, true);
        assertTrue(from.isRecycled());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        Bitmap thumb = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        // x = 70 of 80 lies near the right edge of the red square; had the whole 200x100 image
        // been scaled, it would map to x = 175 in the blue half.
        int pixel = thumb.getPixel(70, 40);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void decodeSampledBitmapAimsAt500pxOnTheLongSide() throws Exception {
        // 2000x1200 must come out 500x300, a quarter of each side.
        assertSampled(2000, 1200, 500, 300);
        assertSampled(1200, 2000, 300, 500);
        // 2000x400 must be decoded at full size, so a long side above 500 alone does not trigger
        // sampling.
        assertSampled(2000, 400, 2000, 400);
        assertSampled(400, 300, 400, 300);
    }

    private void assertSampled(int width, int height, int expectedWidth, int expectedHeight) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the size matters, so a blank RGB_565 bitmap written as PNG is enough.
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bitmap = AppUtils.decodeSampledBitmap(file.getPath());
        assertEquals(expectedWidth, bitmap.getWidth());
        assertEquals(expectedHeight, bitmap.getHeight());
    }

    @Test
    public void qqListenerHandsTheCompletedResultToDoComplete() throws Exception {
        JSONObject[] done = new JSONObject[1];
        // The anonymous subclass catches what onComplete hands on.
        new BaseUiListener(RuntimeEnvironment.getApplication()) {
            @Override
            protected void doComplete(JSONObject values) {
                done[0] = values;
            }
        }.onComplete(new JSONObject("{\"ret\":0}"));
        assertEquals(0, done[0].getInt("ret"));
    }
}
