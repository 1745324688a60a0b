/*
 * A modal dialog with a title, a message and either one middle button or a left/right pair,
 * inflated once when it is built. Callers pick a layout with showSingleButton or showTitledButtons
 * (showTwoButtons forwards to the latter with a null title). Each of these sets the texts and
 * visibilities, stores the callback and shows the dialog. A click on any of the three buttons goes
 * to the stored callback. The back key is swallowed unless backAllowed is true, and both show
 * methods reset it to false, so setBackAllowed(true) only counts when called after showing.
 */
package com.ev123.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.controller.Log;
import com.dravoza.R;

public class MultipleDialog extends Dialog implements View.OnClickListener {
    TextView title, tips;
    Button leftButton, middleButton, rightButton;
    View lineView, twoLineView;

    /**
     * Read by onKeyDown; reset to false by both show methods, so a true value set before a show
     * call is lost.
     */
    private boolean backAllowed;
    /**
     * Replaced on each show call; onClick skips it while it is null.
     */
    private DialogCallback callback;

    public MultipleDialog(@NonNull Context context) {
        this(context, R.style.MultipleDialog);
    }

    public MultipleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected MultipleDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    /**
     * Runs from every constructor, so the view fields exist before any show method; the layout
     * must contain all seven ids or the following setTag and setOnClickListener calls fail on a
     * null view.
     */
    private void initView(Context context) {
        View contentView = View.inflate(context, R.layout.dialog_multiple_layout, null);
        setContentView(contentView);
        title = contentView.findViewById(R.id.tv_title);
        tips = contentView.findViewById(R.id.tv_tips);
        leftButton = contentView.findViewById(R.id.btn_left);
        rightButton = contentView.findViewById(R.id.btn_right);
        middleButton = contentView.findViewById(R.id.btn_middle);
        lineView = contentView.findViewById(R.id.view_line);
        twoLineView = contentView.findViewById(R.id.view_two_line);

        // Keeps the constructor's context on the right button, keyed by the button's own id, so
        // getTagContext can return it later.
        rightButton.setTag(R.id.btn_right, context);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);

        // Neither an outside touch nor the back key cancels the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Returns the context stored in initView, falling back to the dialog's own context when the
     * tag is absent or not a Context; any Throwable is logged, not thrown.
     */
    public Context getTagContext() {
        try {
            Object o = rightButton.getTag(R.id.btn_right);
            if (o instanceof Context) {
                return (Context) o;
            }
        } catch (Throwable e) {
            Log.i(e);
        }
        return getContext();
    }

    public MultipleDialog setBackAllowed(boolean backAllowed) {
        this.backAllowed = backAllowed;
        return this;
    }

    /**
     * Any failure from the window is logged and the dialog is returned unchanged, so the call can
     * still be chained.
     */
    public MultipleDialog setWindowType(int type) {
        try {
            Window window = getWindow();
            if (window != null) {
                window.setType(type);
            }
        } catch (Throwable th) {
            Log.i(th);
        }
        return this;
    }

    public MultipleDialog showTwoButtons(DialogCallback callback, CharSequence message, CharSequence leftText, CharSequence rightText) {
        return showTitledButtons(null, message, leftText, rightText, callback);
    }

    /**
     * Hides both separators and the left/right pair, leaving only the middle button.
     */
    public MultipleDialog showSingleButton(CharSequence titleText, CharSequence message, CharSequence middleText, DialogCallback callback) {
        setBackAllowed(false);
        title.setText(titleText);
        tips.setText(message);
        lineView.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        twoLineView.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        middleButton.setText(middleText);
        middleButton.setVisibility(View.VISIBLE);
        this.callback = callback;
        show();
        return this;
    }

    /**
     * Shows the left/right pair and the first separator but never touches twoLineView, so after
     * showSingleButton it stays hidden.
     */
    public MultipleDialog showTitledButtons(CharSequence titleText, CharSequence message, CharSequence leftText, CharSequence rightText, DialogCallback callback) {
        setBackAllowed(false);
        title.setText(titleText);
        tips.setText(message);
        lineView.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        middleButton.setVisibility(View.GONE);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        this.callback = callback;
        show();
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left || id == R.id.btn_right || id == R.id.btn_middle) {
            if (callback != null) {
                // The right button maps to 1 and both left and middle map to 0, so a caller that
                // must tell those two apart has to check the passed view.
                callback.onClick(R.id.btn_right == v.getId() ? 1 : 0, v, this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consumes back before Dialog's own handling while backAllowed is false; every other key
        // falls through to the base class.
        if (!backAllowed) {
            // 返回键
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
