/*
 * Lets pages in a WebView pick a file for an input of type file by launching the system content
 * chooser for any MIME type. onShowFileChooser stores the page's callback and starts the chooser
 * with REQUEST_FILE_CHOOSER. The hosting activity must then forward its onActivityResult here, and
 * that call answers the stored callback with the picked Uri, or null, and then clears it. Only one
 * pending callback is held at a time.
 */
package com.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.controller.Log;
import com.melsatia.RCallback;

/**
 * 支持网页选择文件（input type=file）的 WebChromeClient：打开系统文件选择，
 * activity 把 onActivityResult 转交给本类后，选中的文件交回网页
 */
public class SimpleWebChromeClient extends WebChromeClient implements RCallback {

    /**
     * 文件选择的请求码
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5C;

    private final transient Activity activity;
    private transient ValueCallback<Uri[]> filePathCallback;

    public SimpleWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // 上一次选择还没有结果时先结束它，否则网页不会再次打开选择
        if (this.filePathCallback != null) {
            try {
                this.filePathCallback.onReceiveValue(null);
            } catch (Throwable e) {
                Log.i(e);
            }
        }
        this.filePathCallback = filePathCallback;

        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // Returning true tells the WebView that this client now owns the callback. On failure
            // the stored callback is dropped and false is returned, so it is not answered later.
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
            return true;
        } catch (Throwable e) {
            Log.i(e);
            this.filePathCallback = null;
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }

        Uri[] result = null;
        // At most one Uri is returned, taken from getData. A cancel, a null intent, or a result
        // with no data Uri gives null, which tells the page that no file was chosen.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }

        ValueCallback<Uri[]> callback = filePathCallback;
        // The field is cleared before the callback runs, so a callback that throws or opens a new
        // chooser cannot be answered twice.
        filePathCallback = null;
        try {
            callback.onReceiveValue(result);
        } catch (Throwable e) {
            Log.i(e);
        }
    }

}
