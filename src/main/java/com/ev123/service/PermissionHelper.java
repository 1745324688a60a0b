/*
 * Static helpers for runtime permissions. checkAndRequest is the entry point: it reports success
 * through the listener at once when every permission is held or the SDK is below M, and otherwise
 * calls requestPermissions. That method either shows a rationale dialog first, when any permission
 * warrants one, or asks the system directly. The system's answer reaches the activity's
 * onRequestPermissionsResult with the same requestCode, where allGranted can test the result
 * array. The listener is called here only for the already-granted case and for a declined
 * rationale.
 */
package com.ev123.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravoza.R;

/**
 * 6.0运行时权限申请工具
 */
public final class PermissionHelper {
    public static final int GRANTED = PackageManager.PERMISSION_GRANTED;

    private PermissionHelper() {}

    /**
     * 判断是否已全部授权
     */
    public static boolean allGranted(int... grantResults) {
        if (grantResults.length == 0) { // 请求被打断时结果为空, 不算授权
            return false;
        }
        // A single non-granted entry fails the whole set.
        for (int grantResult : grantResults) {
            if (grantResult != GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断是否含有被拒绝的权限
     */
    public static boolean hasDenied(Activity context, String... permissions) {
        // Returns true at the first permission not held; an empty list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != GRANTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Activity context, String message, int requestCode, OnPermissionsListener listener, String... permissions) {
        // The full array is passed on, including any permissions already held.
        if (shouldShowRationale(context, permissions)) {
            showRationaleDialog(context, message, requestCode, listener, permissions);
        } else {
            ActivityCompat.requestPermissions(context, permissions, requestCode);
        }
    }

    /**
     * 权限检查
     */
    public static void checkAndRequest(Activity context, String message, int requestCode, OnPermissionsListener listener, String... permissions) {
        // Null or empty input returns without calling the listener at all.
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        // Below M, permissions are granted at install time, so the listener succeeds without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasDenied(context, permissions)) {
                requestPermissions(context, message, requestCode, listener, permissions);
            } else {
                if (listener != null) {
                    listener.onPermissionGranted();
                }
            }
        } else {
            if (listener != null) {
                listener.onPermissionGranted();
            }
        }
    }

    /**
     * 是否应该显示权限申请说明
     */
    public static boolean shouldShowRationale(Activity context, String... permissions) {
        // True if any single permission needs an explanation, for example one the user denied
        // before without choosing not to be asked again.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 显示授权申请说明
     */
    public static void showRationaleDialog(final Activity context, String message, final int requestCode, final OnPermissionsListener listener, final String... permissions) {
        final Resources r = context.getResources();

        // The dialog is not cancelable, so the user must press one of its two buttons.
        new AlertDialog.Builder(context)
                .setTitle(r.getString(R.string.tips))
                .setMessage(message)
                .setPositiveButton(r.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm goes straight to the system request; its result returns to the
                        // activity, not to the listener.
                        ActivityCompat.requestPermissions(context, permissions, requestCode);
                    }
                })
                .setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // With no listener, a toast with the permission string is the only
                        // feedback on cancel.
                        if (listener == null) {
                            Toast.makeText(context, r.getString(R.string.permission), Toast.LENGTH_LONG).show();
                        } else {
                            listener.onPermissionDenied();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

}
