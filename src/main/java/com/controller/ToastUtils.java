/*
 * Shows toasts through the application context, taking either a string resource id or any object's
 * string form, and centers the text inside the toast. centerToastMessage looks up the framework
 * "message" TextView in the toast's view. Errors are logged and never thrown to callers.
 */
package com.controller;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ev123.activity.MainApplication;

//提示框相关类
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Context getAppContext() {
        return MainApplication.getContext();
    }

    /**
     * Returns the same toast, changed or not, so a call can be chained with show(); a null toast
     * or view is passed through.
     */
    private static Toast centerToastMessage(Toast toast) {
        if (null != toast) {
            try {
                View v = toast.getView();
                if (null != v) {
                    // Looks up the framework "message" id at runtime; if no such view is found,
                    // the text keeps its default gravity.
                    int messageResId = Resources.getSystem().getIdentifier("message", "id", "android");
                    TextView tv = v.findViewById(messageResId);
                    if (null != tv) {
                        tv.setGravity(Gravity.CENTER);
                    }
                }
            } catch (Throwable ex) {
                Log.i(ex);
            }
        }
        return toast;
    }

    //显示默认则按长时间显示的提示框
    public static <T> void showToast(T message) {
        // Always uses Toast.LENGTH_LONG.
        try {
            showToastWithDuration(message, Toast.LENGTH_LONG);
        } catch (Throwable ex) {
            Log.i(ex);
        }
    }

    public static <T> void showToastWithDuration(T message, int duration) {
        if (null != message) {
            try {
                Context context = getAppContext();
                String text;
                // An Integer is treated as a resource id, so showToast(5) looks up resource 5
                // rather than showing "5".
                if (message instanceof Integer) {
                    text = context.getResources().getString((Integer) message);
                } else {
                    text = String.valueOf(message);
                }
                // Empty text shows no toast, and a null message returns before reaching the
                // context.
                if (!TextUtils.isEmpty(text)) {
                    Toast toast = Toast.makeText(context, text, duration);
                    centerToastMessage(toast).show();
                }
            } catch (Throwable ex) {
                Log.i(ex);
            }
        }
    }

}
