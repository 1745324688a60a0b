/*
 * Closes every showing dialog found among a callback's arguments and skips everything else.
 */
package com.ev123.customview;

import android.app.Dialog;

import com.controller.Log;

/**
 * 对话框工具
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * 关闭参数中每一个正在显示的对话框
     *
     * @param objects 回调带回的对象
     */
    public static void dismissDialog(Object[] objects) {
        if (objects == null) {
            return;
        }
        for (Object object : objects) {
            // Each item gets its own try, so one dialog that fails to dismiss does not stop the
            // rest.
            try {
                if (object instanceof Dialog) {
                    Dialog dialog = (Dialog) object;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Throwable e) {
                Log.i(e);
            }
        }
    }

}
