/*
 * Builds a progress dialog entirely in code: a vertical, centred panel holding a spinner and a
 * white message on semi-transparent black. The constructor is private and is reached only through
 * Builder, which collects the activity, the message (default empty) and the cancelable flag
 * (default true) before create(). After creation, updateContent can replace the message text. The
 * dialog is shown and dismissed with the normal Dialog methods.
 */
package com.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.controller.Log;

/**
 * 加载中对话框（进度圈 + 提示文字），由 Builder 创建
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    private LoadingDialog(Activity activity, String message, boolean cancelable) {
        super(activity);
        Context context = getContext();

        // The no-title feature has to be requested before setContentView is called, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes are given in dp and converted to pixels so the panel looks the same across screen
        // densities; 20 dp becomes 40 px at density 2.0.
        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(dp(context, 120));
        // The alpha byte CC makes the black panel about 80% opaque.
        layout.setBackgroundColor(Color.parseColor("#CC000000"));

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // A null message, which the Builder passes through unchanged, is turned into empty text
        // here.
        messageView.setText(message == null ? "" : message);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 10);
        layout.addView(messageView, textParams);

        setContentView(layout);
        try {
            Window window = getWindow();
            if (window != null) {
                // A transparent window background removes the default dialog frame so only the
                // dark panel shows. If this fails, the error is logged and the dialog keeps its
                // default background.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        setCancelable(cancelable);
        // Touches outside the dialog never close it, so only the back key can, and only when
        // cancelable is true.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 更新提示文字：第一个参数不为空时替换文字，否则保持原文字
     *
     * @param params 参数
     */
    @SafeVarargs
    public final <T> void updateContent(T... params) {
        try {
            // Only the first argument is used. A null or missing argument, or one whose text is
            // empty, keeps the current message: updateContent(42) shows 42, while
            // updateContent("") changes nothing.
            if (params != null && params.length > 0 && params[0] != null) {
                String text = String.valueOf(params[0]);
                if (!text.isEmpty()) {
                    messageView.setText(text);
                }
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

    private static int dp(Context context, int value) {
        // The cast truncates the converted value, so 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Collects the dialog settings, and each setter returns the builder for chaining. A null
     * message given to setMessage reaches the constructor and is shown as empty text.
     */
    public static class Builder {

        private final Activity activity;
        private String message = "";
        private boolean cancelable = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public LoadingDialog create() {
            return new LoadingDialog(activity, message, cancelable);
        }
    }

}
