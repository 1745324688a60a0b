/*
 * Checks QQ and WeChat sign-in, WeChat pay and the Alipay result. Each is started from the main
 * screen's bridge and answered by calling the SDK callbacks directly. startMain opens the app from
 * WelcomeActivity and is also used by ShareTest. field gives reflective access to private members,
 * and installWeChat registers a package the WeChat SDK accepts. Requests to outside hosts go
 * through an OkGo client whose interceptor records them and returns canned replies. Results reach
 * the page as the WebView's last loaded URL or appear as toasts.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.dravoza.R;
import com.dravoza.wxapi.WXEntryActivity;
import com.dravoza.wxapi.WXPayEntryActivity;
import com.ev123.share.ShareManager;
import com.ev123.util.PayResult;
import com.ev123.util.PreferenceStore;
import com.lzy.okgo.OkGo;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.ActionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QQ and WeChat sign-in, WeChat pay and Alipay, each from the main screen's page bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk") // its classes have no stack maps: instrumenting writes them
public class SignInPayTest {

    private EV123Activity main;
    private WebView webView;
    private EV123Activity.JsBridge bridge;

    /** Opens the app as AppStartTest does and returns the main screen. */
    static EV123Activity startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStartTest.PERMISSIONS);
        PreferenceStore.putString("reader", "true");
        field(ShareManager.class, "instance").set(null, null); // the singleton would keep an earlier test's application and SDK clients
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three seconds on the main looper's clock let the welcome screen start the main screen.
        // Its started intent is reused, so the extras match a real start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(EV123Activity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class, not inherited ones. For
        // static fields, callers pass null as the target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A WeChat app as the WeChat SDK recognises it: its package with WeChat's signature and pay entry. */
    static void installWeChat() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // The signature comes from the SDK's own constant, so the installed package passes the
        // SDK's check.
        Object signature = field(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE").get(null);
        info.signatures = new Signature[]{new Signature((String) signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        main = startMain();
        webView = main.findViewById(R.id.webView);
        bridge = (EV123Activity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void qqLoginResultCallsThePageAndCancelAndErrorToast() {
        bridge.qqLogin("");
        // QQ's reply is delivered straight through onActivityResult, with the profile JSON under
        // key_response.
        main.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"openid\":\"Q1\"}"));
        // The page call is posted to the main thread, so it must be idled before the last URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loginQQ('{\"openid\":\"Q1\"}')", shadowOf(webView).getLastLoadedUrl());

        // A cancel with null data only shows the user-cancelled toast.
        main.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        main.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -3).putExtra("key_error_msg", "bad"));
        // startsWith is used because more text may follow the code and message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Code:-3 Message:bad"));
    }

    @Test
    public void wxLoginAsksWeChatAndTheAnswerStartsTheTokenRequest() throws Exception {
        bridge.wxLogin("http://127.0.0.1/p");
        // Without the WeChat package, the bridge only shows the install prompt.
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        installWeChat();
        bridge.wxLogin("http://127.0.0.1/p");
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The auth request asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));

        // the receiver's requests go to WeChat's host: record them and answer as it would
        List<okhttp3.Request> requests = Collections.synchronizedList(new ArrayList<>());
        Field client = field(OkGo.class, "okHttpClient");
        client.set(OkGo.getInstance(), OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            requests.add(chain.request());
            // The first request gets the token reply and any later one the profile. The nickname
            // and city contain &, # and spaces, so their encoding can be checked.
            String body = requests.size() == 1 ? "{\"access_token\":\"AT\",\"openid\":\"O1\"}"
                    : "{\"openid\":\"O1\",\"nickname\":\"A&B #1\",\"city\":\"X Y\"}";
            return new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, body)).build();
        }).build());
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = "C0DE";
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp); // broadcasts the code
            // String.valueOf turns a null last URL into "null", so polling before any load does
            // not throw.
            MainScreen.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("openid=O1"));
        } finally {
            // The reset runs even when waiting fails, so later tests do not keep the interceptor.
            client.set(OkGo.getInstance(), null);
        }
        HttpUrl url = requests.get(0).url();
        // The query is removed to compare only the endpoint; the next assertion checks the query
        // itself.
        assertEquals("https://api.weixin.qq.com/sns/oauth2/access_token", url.newBuilder().query(null).build().toString());
        ActionManager settings = ActionManager.getInstance(main);
        // The app id and secret come from the ActionManager settings, so the test compares against
        // whatever values they hold.
        assertEquals("appid=" + settings.getValue("APPID") + "&secret=" + settings.getValue("SECRET")
                + "&code=C0DE&grant_type=authorization_code", url.query());
        String login = shadowOf(webView).getLastLoadedUrl(); // the profile's text is encoded into the sign-in address
        // A&B #1 becomes A%26B%20%231, with spaces encoded as %20 rather than +.
        assertTrue(login, login.contains("&nickname=A%26B%20%231&token=AT&") && login.contains("&city=X%20Y&"));
    }

    @Test
    public void weChatEntryToastsShareResultsAndSignInRefusals() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(shared);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A refused sign-in gives a different toast from a cancelled share.
        entry.onResp(denied);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPaySendsThePayRequestAndSuccessLoadsTheNotifyUrl() throws Exception {
        // The pay JSON is URL-encoded, and its timestamp is a number, not a string.
        String json = URLEncoder.encode("{\"appid\":\"wxA\",\"partnerid\":\"P\",\"prepayid\":\"PRE\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"N\",\"timestamp\":1700000000,\"sign\":\"S\",\"notify_url\":\"http://127.0.0.1/notify\"}", "UTF-8");
        bridge.wxPay(json);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        installWeChat();
        bridge.wxPay(json);
        // The prepay id from the JSON is forwarded in the intent sent to WeChat.
        assertEquals("PRE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_wxapi_payreq_prepayid"));

        PayResp resp = new PayResp();
        // External storage is reported mounted, so the checks below show the pay log goes to
        // internal files even when external storage is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp); // errCode 0: paid
        assertTrue(new File(main.getFilesDir(), "com/dravoza/error.log").exists()); // the pay log stays private
        assertFalse(new File(Environment.getExternalStoragePublicDirectory("Android"), "com").exists());
        // The notify URL load is posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/notify", shadowOf(webView).getLastLoadedUrl());
        // Error code -2 leads to the cancel toast instead of a page load.
        resp.errCode = -2;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        assertEquals("微信支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayResultLoadsTheReturnUrlOrToasts() throws Exception {
        // The private handler is taken so a PayResult can be posted to it the way the pay thread
        // would.
        Handler payHandler = (Handler) field(EV123Activity.class, "payHandler").get(main); // PayTask cannot pay here
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // The result holds &-joined pairs. The return URL is split off and the other pairs form
        // its query.
        result.put("result", "success=true&out_trade_no=T1&total_fee=9.90&sign=c2ln==&return_url=http://127.0.0.1/ret");
        payHandler.sendMessage(Message.obtain(payHandler, EV123Activity.SDK_PAY_FLAG, new PayResult(result)));
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // success is renamed is_success, and the remaining pairs follow it.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1/ret?is_success=true&"));
        assertTrue(loaded, loaded.contains("&out_trade_no=T1&") && loaded.contains("&sign=c2ln==&"));
        assertTrue(loaded, loaded.endsWith("&come_main=app&come_code=" + MD5.hexdigest("http://127.0.0.1/ret9.90")));

        // Status 6001 shows the cancel toast instead of loading a page.
        result.put("resultStatus", "6001");
        payHandler.sendMessage(Message.obtain(payHandler, EV123Activity.SDK_PAY_FLAG, new PayResult(result)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
    }
}
