/*
 * Runs a three-step update flow on the main thread. A broadcast triggers a version-check action,
 * and an Integer newer than the build's VERSION_CODE opens a confirm dialog on the current
 * activity. Accepting fetches the APK address and starts the download action with a handler that
 * moves a progress dialog. When the download completes, the system installer opens the file
 * through a FileProvider URI. Failures along the way are logged or shown as a toast.
 */
package com.ev123.broadcast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.controller.Log;
import com.controller.ToastUtils;
import com.dravoza.BuildConfig;
import com.quaneren.Manifests;

import org.json.JSONObject;

import common.net.http.UpdateHelper;

import java.io.File;

import xt.crm.mobi.c.base.ActionManager;

/**
 * 版本检查广播：EV123Activity 启动时发出。执行 doCheckVersion，服务器版本比当前版本新时
 * 询问用户，同意后取新版本地址（doGetNewVersion），带进度框下载（doDownApk），完成后打开安装界面
 */
public class VersionCheckReceiver extends BaseReceiver {

    /**
     * Must match the authority of the FileProvider declared in the manifest; otherwise
     * getUriForFile throws and the install failure toast appears.
     */
    static final String FILE_PROVIDER_AUTHORITY = BuildConfig.APPLICATION_ID + ".fileprovider";
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Manifests.permission.VersionCheckReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            runAction(context, "action.doCheckVersion", msg -> {
                if (msg.obj instanceof Integer) {
                    onServerVersion(context, (Integer) msg.obj);
                }
                return true;
            });
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * 服务器版本比当前新时询问是否更新
     *
     * @param context       上下文
     * @param serverVersion 服务器的版本号（-1 表示检查失败）
     */
    private void onServerVersion(Context context, int serverVersion) {
        Log.i("Version check", serverVersion, BuildConfig.VERSION_CODE);
        // For example, server version 12 against build 11 shows the dialog, while a failed check
        // that reports -1 never does.
        if (serverVersion <= BuildConfig.VERSION_CODE) {
            return;
        }

        // The static activity kept by ActionManager is preferred; the broadcast context is used
        // only when that is null and the context is itself an Activity.
        Activity activity = ActionManager.activity;
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        // A dialog needs the window of an activity that is still alive; without one, the update
        // offer is dropped for this broadcast.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        final Activity host = activity;
        new AlertDialog.Builder(host)
                .setTitle("发现新版本")
                .setMessage("有新版本可以更新，是否现在下载安装？")
                .setCancelable(false)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    try {
                        dialog.dismiss();
                        requestNewVersion(host);
                    } catch (Throwable e) {
                        Log.i(e);
                    }
                })
                .setNegativeButton("以后再说", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 取新版本的下载地址 {"url": apkUrl}
     *
     * @param activity 前台 activity
     */
    private void requestNewVersion(Activity activity) {
        runAction(activity, "action.doGetNewVersion", msg -> {
            if (msg.obj instanceof JSONObject) {
                // The expected reply is {"url": apkUrl}; a missing or empty url ends the flow with
                // a toast.
                String apkUrl = ((JSONObject) msg.obj).optString("url", "");
                if (TextUtils.isEmpty(apkUrl)) {
                    ToastUtils.showToast("下载失败");
                } else {
                    downloadApk(activity, apkUrl);
                }
            }
            return true;
        });
    }

    /**
     * 带进度框下载安装包
     *
     * @param activity 前台 activity
     * @param apkUrl   安装包地址
     */
    private void downloadApk(Activity activity, String apkUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("版本更新");
        progressDialog.setMessage("正在下载中,请稍后...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        // The bar runs from 0 to 100, so each progress message is read as a percentage in arg1.
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // When the activity is finishing, the dialog is still built so the handler can call it,
        // but it is never shown.
        if (!activity.isFinishing()) {
            progressDialog.show();
        }

        // Bound to the main Looper, so the download action's messages update the dialog on the UI
        // thread whichever thread sends them.
        Handler progressHandler = new Handler(Looper.getMainLooper(), msg -> {
            try {
                switch (msg.what) {
                    case UpdateHelper.MSG_PROGRESS: // 下载进度
                        progressDialog.setProgress(msg.arg1);
                        break;
                    case UpdateHelper.MSG_DONE: // 下载完成
                        dismiss(progressDialog);
                        if (msg.obj instanceof File) {
                            installApk(activity, (File) msg.obj);
                        }
                        break;
                    case UpdateHelper.MSG_FAILED: // 下载失败
                        dismiss(progressDialog);
                        ToastUtils.showToast("下载失败");
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                Log.i(e);
            }
            return true;
        });

        // The progress handler is passed in directly rather than through mainHandler, so these
        // messages do not go through runAction's callback.
        ActionManager.getInstance(activity).doAction("action.doDownApk", progressHandler, apkUrl);
    }

    /**
     * The catch keeps a failed dismiss, for example after the window is gone, from escaping the
     * handler.
     */
    private static void dismiss(ProgressDialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    /**
     * 打开安装界面
     *
     * @param context 上下文
     * @param apk     下载好的安装包
     */
    private static void installApk(Context context, File apk) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
            } else {
                // Android 7.0 以前的安装程序只认 file:// 地址
                uri = Uri.fromFile(apk);
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, APK_MIME_TYPE);
            // The read grant lets the installer open the content URI, and NEW_TASK allows starting
            // it from a context that is not an activity.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        } catch (Throwable e) {
            Log.i(e);
            ToastUtils.showToast("安装失败");
        }
    }

}
