/*
 * Exercises the share popup that the page opens through the bridge, and the share-image-list flow,
 * on a main screen from SignInPayTest.startMain. The tests edit the ActionManager properties to
 * choose channels and ids. setUp snapshots them and tearDown restores them and stops the
 * MockWebServer. openShare sets the channel list, queues a failing picture, calls share on its own
 * thread, idles the main looper and returns the popup's grid. titles and tap find channels by
 * their shown title. Output is caught where it leaves the app: a proxy WeChat API, started
 * intents, files and the clipboard.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dravoza.R;
import com.ev123.customview.LoadingDialog;
import com.ev123.share.ShareItem;
import com.ev123.share.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import xt.crm.mobi.c.base.ActionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's share(...) popup and its channels, and shareImgList(...). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes have no stack maps: instrumenting writes them
public class ShareTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy of the settings taken before a test edits them. The properties object is the one the
     * app reads, so edits would leak into later tests without it.
     */
    private final Properties saved = new Properties();
    private Properties settings;
    private EV123Activity main;
    private EV123Activity.JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        main = SignInPayTest.startMain();
        WebView webView = main.findViewById(R.id.webView);
        bridge = (EV123Activity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
        settings = ActionManager.getInstance(main).properties;
        saved.putAll(settings);
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Clearing before putAll also removes keys a test added, not only the ones it changed.
        settings.clear();
        settings.putAll(saved);
        server.shutdown();
    }

    static Intent awaitStarted(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda keep what it polled. getNextStartedActivity consumes
        // the intent, so the same call that saw it non-null must store it.
        Intent[] started = new Intent[1];
        MainScreen.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private GridView openShare(String channels) throws InterruptedException {
        settings.setProperty("share", channels);
        server.enqueue(new MockResponse().setResponseCode(404)); // the picture fails: the app icon is used
        Thread page = new Thread(() -> bridge.share("T", "M", "http://127.0.0.1/page", server.url("/icon.png").toString()));
        page.start(); // the bridge runs on the WebView's own thread
        // join waits for the bridge call to return. Idling then runs what it posted to the main
        // thread, where the popup is shown.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.gridview);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a ShareItem. Its title is the text the popup shows and the key
            // tap searches for.
            titles.add(((ShareItem) grid.getAdapter().getItem(i)).title);
        }
        return titles;
    }

    private static void tap(GridView grid, String title) {
        int position = titles(grid).indexOf(title);
        // The same index is passed as position and id, with no view, so only the grid's item-click
        // listener is exercised.
        grid.performItemClick(null, position, position);
    }

    private static void install(String packageName) {
        // A PackageInfo with just a package name, which the shadow package manager then lists as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void popupShowsConfiguredChannelsWithTheirIdsAndCopyLinkCopiesThePageUrl() throws Exception {
        // A blank QQ id drops QQ. From channels 1, 3, 5 and 6, only WeChat favourites, Weibo and
        // copy link remain, and the space before 5 is accepted.
        settings.setProperty("QQAPPID", " ");
        GridView grid = openShare("1,3, 5,6");
        assertEquals("[微信收藏, 新浪微博, 复制链接]", titles(grid).toString());
        tap(grid, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/page", clipboard.getText().toString());
        // Tapping a channel closes the popup as well as copying.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // An empty APPID removes every channel of 2, 3 and 4, so the grid is empty.
        settings.setProperty("APPID", "");
        grid = openShare("2,3,4");
        assertEquals(0, grid.getAdapter().getCount());
        ((View) grid.getParent()).performClick(); // a tap outside the grid
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void weChatChannelsSendAWebPageWithAnEightyPixelThumbnail() throws Exception {
        List<BaseReq> sent = new ArrayList<>();
        // A dynamic proxy takes the WeChat API's place. sendReq calls are recorded, any method
        // returning boolean answers true, and the rest return null.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]); // what the app hands to WeChat
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // Replaces the private wxApi on the ShareManager instance this screen uses.
        SignInPayTest.field(ShareManager.class, "wxApi").set(ShareManager.getInstance(main), api);

        tap(openShare("2,3,4"), "微信朋友圈");
        // The request is not sent during the tap itself, so waitFor runs the main looper until one
        // arrives.
        MainScreen.waitFor(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://127.0.0.1/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T/M", req.message.title + "/" + req.message.description);
        // The picture fetch fails, so the thumbnail is made from the app icon; its bytes decode
        // back to an 80 by 80 bitmap.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals("80x80", thumb.getWidth() + "x" + thumb.getHeight());
        // checkArgs is the SDK's own validation of the request before sending.
        assertTrue(req.checkArgs());
    }

    @Test
    public void qqSharesWithThePictureFileAndWeiboSignsInBeforeSharing() throws Exception {
        install("com.tencent.mobileqq");
        install("com.sina.weibo");
        tap(openShare("1,5"), "QQ");
        // The QQ share is started asynchronously, so awaitStarted polls for the intent.
        Intent toQq = awaitStarted(main);
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("T\nM\nhttp://127.0.0.1/page", toQq.getStringExtra(Intent.EXTRA_TEXT));
        // A PNG of the picture is written under the app's external files directory for the QQ
        // share.
        assertTrue(main.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".png")).length > 0);

        tap(openShare("1,5"), "新浪微博");
        // Weibo starts nothing on the tap; the share waits until the sign-in result below brings
        // an access token.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onActivityResult(32973, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
        Intent toWeibo = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        // Weibo text puts the title in brackets before the message: T and M give [T]M.
        assertEquals("[T]M", toWeibo.getStringExtra(Intent.EXTRA_TEXT));
        // Weibo's answer arrives as a new intent; error code 0 gives the success toast.
        main.onNewIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareImgListDownloadsEachImageThenOpensWeChatMoments() throws Exception {
        // The two bodies are served in queue order, one per image URL.
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        bridge.shareImgList("{\"imageUrls\":[\"" + server.url("/a.jpg") + "\",\"" + server.url("/b.jpg")
                + "\"],\"description\":\"D\"}");
        // The started intent carries the real share intent as EXTRA_INTENT. That inner intent
        // targets the timeline screen with both downloaded files as streams.
        Intent share = awaitStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("D", share.getStringExtra("Kdescription"));
        Object dialog = SignInPayTest.field(EV123Activity.class, "loadingDialog").get(main);
        // The private loading dialog's text shows the count after the last download: 2 of 2.
        assertEquals("处理中2/2", SignInPayTest.field(LoadingDialog.class, "loadingText").get(dialog));
    }

    @Test
    public void shareImgListToastsAFailedDownloadAndAllowsANewTry() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        String json = "{\"imageUrls\":[\"" + server.url("/c.jpg") + "\"],\"description\":\"D\"}";
        bridge.shareImgList("{\"imageUrls\":[]}"); // nothing to download: the share ends at once
        // Malformed JSON must not stop the next call from running.
        bridge.shareImgList("{");
        bridge.shareImgList(json);
        // The queued 404 fails the only download, which shows the retry toast.
        MainScreen.waitFor(() -> "加载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh body lets the same JSON succeed, so a failed run does not block the next try.
        server.enqueue(new MockResponse().setBody("c"));
        bridge.shareImgList(json);
        assertNotNull(awaitStarted(main).getParcelableExtra(Intent.EXTRA_INTENT));
    }
}
