/*
 * Wraps the loading dialog in a DialogFragment. The text is stored and given to the builder when
 * the dialog is created; a change after that is pushed to the live dialog.
 */
package com.ev123.customview;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.controller.Log;

/**
 * 加载中对话框（com.wrapper.LoadingDialog 的 DialogFragment），文字可在显示前后随时更新
 */
public class LoadingDialog extends DialogFragment {

    private String loadingText = "";
    private com.wrapper.LoadingDialog dialog;

    public LoadingDialog() {
    }

    /**
     * 设置显示的文字
     *
     * @param text 文字
     */
    public void setLoadingText(String text) {
        loadingText = text == null ? "" : text;
        // The inner dialog exists only after onCreateDialog, so earlier calls only store the text.
        if (dialog != null) {
            dialog.updateContent(loadingText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new com.wrapper.LoadingDialog.Builder(getActivity())
                .setMessage(loadingText)
                .setCancelable(isCancelable())
                .create();
        return dialog;
    }

    @Override
    public void dismiss() {
        try {
            if (getFragmentManager() != null) {
                // Dismissing with state loss avoids the exception thrown once the host's state is
                // saved; without a fragment manager the fragment is not attached and nothing is
                // dismissed.
                dismissAllowingStateLoss();
            }
        } catch (Throwable e) {
            Log.i(e);
        }
    }

}
