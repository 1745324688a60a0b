/*
 * Drives the main screen's page bridge and chrome client against a MockWebServer. It covers file
 * downloads with a progress dialog, a saved-location dialog and a media-scan broadcast, and toasts
 * for blank or failing downloads. It also covers saving an image into downimg, the page's file
 * chooser, and camera photos uploaded as multipart with the answered URL then loaded. Each test
 * queues its server replies before triggering the action, and uses waitFor because the network
 * work finishes off the test thread.
 */
package com.ev123.activity;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import xt.crm.mobi.c.base.ActionManager;

import static com.ev123.activity.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndUploadTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own server, and stopServer
     * shuts it down afterwards.
     */
    private final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Turns a path into an absolute URL on the server's host and port, e.g. for /img/photo.jpg.
     */
    private String url(String path) {
        return server.url(path).toString();
    }

    /** Waits for the 提示 dialog telling where the download was saved; checks the media scan of the file. */
    private void assertSavedAndScanned(String path) throws InterruptedException {
        // The expected message is a fixed prefix, a newline and a slash, then the path under
        // external storage, e.g. DCIM/Camera/photo.jpg. The check repeats until that exact message
        // shows.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ("文件下载完成,文件保存在\n/" + path)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), path));
        // A scan-file broadcast is also required, and its data must be the file Uri of that same
        // path.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && file.equals(intent.getData())));
    }

    @Test
    public void downloadsShowProgressThenWhereTheyAreSaved() throws Exception {
        server.enqueue(new MockResponse().setBody("JPEG"));
        server.enqueue(new MockResponse().setBody("%PDF-1.4"));
        EV123Activity main = start();
        // The progress dialog is already showing right after the call returns, before the body has
        // arrived.
        bridge(main).downLoadFile(url("/img/photo.jpg"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // A jpg lands under DCIM/Camera. Once pdf is registered through addMediaFormat, the pdf
        // lands in the other folder checked below.
        assertSavedAndScanned("DCIM/Camera/photo.jpg");
        // The progress dialog must be dismissed by the time the save is reported.
        assertFalse(progress.isShowing());

        bridge(main).addMediaFormat("pdf, doc");
        bridge(main).downLoadFile(url("/files/report.pdf"));
        assertSavedAndScanned("dravoza/report.pdf");
    }

    @Test
    public void blankOrFailingDownloadToasts() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        EV123Activity main = start();
        // An empty address is answered straight away with a toast, so no waiting is needed. The
        // 404 queued above serves the second call, whose error toast arrives later.
        bridge(main).downLoadFile("");
        assertEquals("地址不正确，请检查后重试", ShadowToast.getTextOfLatestToast());
        bridge(main).downLoadFile(url("/files/gone.zip"));
        waitFor(() -> "下载出错,请重试!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onImgDownSavesThePictureIntoDownimg() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 PNG gives the server a real image body to return.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        bridge(start()).onImgDown(url("/img/a.png"));
        waitFor(() -> "图片已保存在相册中".equals(ShadowToast.getTextOfLatestToast()));
        // listFiles returns null if the folder was never created, which fails the test with an
        // exception rather than an assertion.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "downimg").listFiles();
        assertTrue(saved.length == 1 && saved[0].length() > 0);
    }

    @Test
    public void pagesFileChooserGetsThePickedFile() {
        EV123Activity main = start();
        // A one-cell array holds the result, because the lambda can only capture effectively final
        // locals.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // onShowFileChooser must return true, taking ownership of the callback, and start a
        // chooser intent.
        assertTrue(shadowOf(webView(main)).getWebChromeClient().onShowFileChooser(webView(main), callback, null));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        // The picked file comes back as the result's data Uri and reaches the callback as the
        // first array element.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void cameraPhotoIsUploadedAndTheAnsweredUrlLoaded() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"res\":1,\"url\":\"http://127.0.0.1:8080/photo/1.jpg\"}"));
        ActionManager manager = ActionManager.getInstance(app);
        // The upload endpoint is read from the shared settings and pointed at the mock server. The
        // finally block restores it so later tests see the original value.
        String upload = manager.getValue("upcamerafile");
        manager.properties.setProperty("upcamerafile", url("/api/upload"));
        // Mounted external storage and a registered media store let the photo be written and
        // inserted before the upload.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        try {
            EV123Activity main = start();
            follow(main, "ev123:camera");
            Intent camera = shadowOf(main).getNextStartedActivity();
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // First path: the camera returns a thumbnail bitmap in the data extra. The posted
            // multipart must carry it as compress.jpg, and the URL in the JSON reply is then
            // loaded.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            waitFor(() -> "http://127.0.0.1:8080/photo/1.jpg".equals(lastUrl(main)));
            assertTrue(server.takeRequest().getBody().readUtf8().contains("name=\"file\"; filename=\"compress.jpg\""));

            // the camera wrote the photo to the output Uri's file and returns no intent
            server.enqueue(new MockResponse().setBody("{\"res\":1,\"url\":\"http://127.0.0.1:8080/photo/2.jpg\"}"));
            follow(main, "ev123:camera");
            camera = shadowOf(main).getNextStartedActivity();
            // Second path: the test writes the JPEG to the activity's temp image path itself, then
            // returns a null intent.
            try (FileOutputStream out = new FileOutputStream(main.tempImagePath)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            waitFor(() -> "http://127.0.0.1:8080/photo/2.jpg".equals(lastUrl(main)));
        } finally {
            manager.properties.setProperty("upcamerafile", upload);
        }
    }

    /** The media store as Android shows it to an app that targets SDK 28: it takes a file path (_data). */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * insert hands back the given Uri with id 1 appended, while query returns null. Callers
         * get a row Uri but can read nothing back.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
