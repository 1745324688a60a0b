/*
 * Fetches the "MessUrl" config address with no extra parameters and posts the parsed JSON to the
 * main handler. If parsing fails, it posts an empty JSONObject.
 */
package com.ev123.action;

import android.os.Message;

import common.net.http.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

public class doUpLocation extends BaseAction {

    @Override
    public void actionRun(Object... params) {
        Message msg = manager.mainHandler.obtainMessage();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(HttpHelper.get(manager.getConfig("MessUrl")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();

    }
}
