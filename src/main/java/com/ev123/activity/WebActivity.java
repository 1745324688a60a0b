/*
 * Shows one web page, taken from the "uri" intent extra, in a WebView with an optional title bar
 * whose close icon finishes the activity. onCreate checks the URL and the network, sets up the
 * title bar when "visible" is "1", then calls initWebView, which configures settings, installs the
 * chrome and page clients and loads the page. The activity registers itself with page scripts as
 * "android", so scripts can call finish(String) and getStatusHeight(String); the second replies
 * through a named JavaScript callback on the UI thread. Callers usually open it through start,
 * which always asks for the title bar and divider.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.controller.AppHelper;
import com.controller.Log;
import com.controller.StringUtils;
import com.controller.ToastUtils;
import com.controller.WebViewHandler;
import com.dravoza.R;
import com.ev123.util.NetworkUtils;
import com.google.gson.Gson;
import com.wrapper.BaseWebViewClient;
import com.wrapper.SimpleWebChromeClient;

import java.util.Map;

/**
 * 加载webview
 *
 */

public class WebActivity extends BlankActivity {

    /**
     * Read from the "uri" extra in onCreate before initWebView runs; initWebView loads it only
     * when it is not blank.
     */
    private String url;
    /**
     * Set from the "title" extra first, then replaced by the page's own title in onReceivedTitle.
     */
    private TextView titleView;
    /**
     * Also read by the JavaScript bridge methods, which is why getStatusHeight checks it for null
     * before posting work to the UI thread.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each step is wrapped so a failure is logged instead of crashing the launch; the activity
        // then stays open with whatever was already set up.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();

            setContentView(R.layout.activity_web);
            url = intent.getStringExtra("uri");
            webView = findViewById(R.id.wv_container);
            titleView = findViewById(R.id.tv_title);

            // A blank URL or no network shows a toast and finishes at once; the return keeps
            // initWebView from running on a finishing activity.
            if (StringUtils.isBlank(url)) {
                ToastUtils.showToast("网页错误，请检查后重试！");
                finish();
                return;
            }
            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.showToast("网络错误，请检查后重试！");
                finish();
                return;
            }
            // The title bar setup has its own try, so a missing view here does not stop the page
            // from loading below.
            try {
                String visible = intent.getStringExtra("visible");
                // Only the exact text "1" shows the title bar; any other value or a missing extra
                // leaves it hidden.
                if (StringUtils.equalsNonEmpty(String.valueOf(1), visible)) {
                    String title = intent.getStringExtra("title");
                    String divider = intent.getStringExtra("divider");
                    View titleContainer = findViewById(R.id.title_container);
                    ImageView iv = findViewById(R.id.iv_image);
                    View rootContainer = findViewById(R.id.root_container);
                    View dividerView = findViewById(R.id.view_line);

                    // set divider visibility
                    dividerView.setVisibility(StringUtils.equalsNonEmpty("1", divider) ? View.VISIBLE : View.GONE);

                    // modify root container paddingTop
                    int paddingTop = (int) (AppHelper.getStatusBarHeight() * 0.85f);
                    // The top padding is 85% of the status bar height, e.g. a 100 px status bar
                    // gives 85 px. This keeps the title bar clear of the transparent status bar
                    // set later. Left, right and bottom padding are kept as they were.
                    rootContainer.setPadding(rootContainer.getPaddingLeft(), paddingTop,
                            rootContainer.getPaddingRight(), rootContainer.getPaddingBottom());

                    titleView.setText(StringUtils.emptyIfNull(title));
                    titleContainer.setVisibility(View.VISIBLE);

                    // The back icon closes the page, returning to the caller's onActivityResult
                    // with the request code passed to start.
                    iv.setOnClickListener(view -> {
                        try {
                            finish();
                        } catch (Throwable e) {
                            Log.i(e);
                        }
                    });
                }
            } catch (Throwable e) {
                Log.i(e);
            }

            // 设置状态栏颜色透明效果
            setStatusBar("#00000000");

            // 初始化基础webview
            initWebView();

        } catch (Throwable e) {
            Log.i(e);
        }

    }

    /**
     * 初始化webview
     *
     */
    private void initWebView() {
        try {
            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(false);
            settings.setJavaScriptEnabled(true);
            // Exposes this activity to page scripts as the object "android"; only the methods
            // marked @JavascriptInterface below can be called from the page.
            webView.addJavascriptInterface(this, "android");
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);

            // https页面只允许兼容模式的http混合内容(图片等, 不含脚本)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // 设置webview的视图
            webView.setWebChromeClient(new SimpleWebChromeClient(this) {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    try {
                        ToastUtils.showToast(message);
                        result.confirm();
                    } catch (Throwable e) {
                        Log.i(e);
                    }
                    return true;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The page title replaces the one from the intent each time the WebView
                    // reports a new title.
                    try {
                        if (titleView != null) {
                            titleView.setText(title);
                        }
                    } catch (Throwable e) {
                        Log.i(e);
                    }
                    Log.i(title);
                }
            });

            // 设置webview的客户端
            webView.setWebViewClient(new BaseWebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every finished page, so the loading view is dismissed even after
                    // later navigations.
                    dismissLoading();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // The view tag keyed by R.id.wv_container marks that the loading view was
                    // already shown. Only the first page start shows it; redirects and later links
                    // leave it hidden.
                    Object tag = view.getTag(R.id.wv_container);
                    if (tag == null) {
                        view.setTag(R.id.wv_container, 0);
                        showLoading();
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Newer-API error callback; the error object is serialised to JSON only for
                    // the log.
                    Log.i(new Gson().toJson(error));
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Older-API form of the error callback; like the other overload it only logs
                    // after the superclass handles it.
                    Log.i(errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL certificate error cancels that load rather than proceeding.
                    if (handler != null) {
                        try {
                            handler.cancel();
                        } catch (Throwable throwable) {
                            Log.i(throwable);
                        }
                    }
                }
            });

            // The URL was already checked in onCreate; the extra check keeps initWebView from
            // loading a blank address if called on its own.
            if (!StringUtils.isBlank(url)) {
                WebViewHandler.loadUrl(url, webView);
            }
        } catch (Throwable e) {
            Log.i(e);
        }

    }

    /**
     * Start activity
     *
     * @param activity activity
     * @param url      url
     * @param requestCode 请求码
     * @return boolean
     */
    public static boolean start(Activity activity, String url, int requestCode) {
        // Returns true when startActivityForResult throws nothing, false after logging the
        // exception.
        boolean started = true;
        try {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            // Both extras are "1", so pages opened this way always show the title bar and the
            // divider line.
            intent.putExtra("uri", url).putExtra("visible", "1").putExtra("divider", "1");
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            Log.i(e);
            started = false;
        }
        return started;
    }

    @JavascriptInterface
    public void finish(String data) {
        try {
            Log.i(data);
            this.finish();
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * h5获取状态栏高度
     * @param data 参数
     */
    @JavascriptInterface
    public void getStatusHeight(String data) {
        try {
            Log.i(data);
            // The data must be a JSON object with a "callback" key naming a JavaScript function. A
            // missing key becomes the text "null" through String.valueOf.
            Map<String, Object> map = WebViewHandler.parseJsonMap(data);
            if (map != null && !map.isEmpty()) {
                String callback = String.valueOf(map.get("callback"));
                if (!StringUtils.isBlank(callback) && webView != null) {
                    // Bridge methods are not called on the UI thread, so the WebView call is
                    // posted to it; the status bar height is passed as the callback's argument.
                    this.runOnUiThread(() -> {
                        try {
                            int statusBarHeight = AppHelper.getStatusBarHeight();
                            WebViewHandler.callJavascript(webView, callback, statusBarHeight);
                        } catch (Throwable err) {
                            Log.i(err);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }
}
