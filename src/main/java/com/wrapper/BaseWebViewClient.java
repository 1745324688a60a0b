package com.wrapper;

import android.webkit.WebViewClient;

/**
 * 应用的 WebViewClient 基类，页面各自重写需要的回调
 */
public class BaseWebViewClient extends WebViewClient {

}
