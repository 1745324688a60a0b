/*
 * A Tencent SDK UI callback that toasts each outcome on the given context: the full response on
 * completion, the word onCancel, or the error code, message and detail. Subclasses override
 * doComplete to act on a completion whose response is a JSONObject; any other response type only
 * gets the toast.
 */
package com.ev123.share;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    /**
     * No-op hook, called only after the toast and only when the response is a JSONObject.
     */
    protected void doComplete(JSONObject values) {
    }

    private Context context;

    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(this.context, "result = " + response.toString(), Toast.LENGTH_LONG).show();
        if (response instanceof JSONObject) {
            doComplete((JSONObject) response);
        }
    }

    @Override
    public void onCancel() {
        Toast.makeText(this.context, "onCancel", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(this.context,
                "onError:code:" + error.errorCode + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail, Toast.LENGTH_LONG).show();
    }
}
