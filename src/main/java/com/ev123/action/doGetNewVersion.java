/*
 * Fetches the "getNewVersion" config address through UpdateHelper and posts the parsed JSON to the
 * main handler. A reply that is not valid JSON posts an empty JSONObject.
 */
package com.ev123.action;

import android.os.Message;
import android.util.Log;

import common.net.http.UpdateHelper;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

public class doGetNewVersion extends BaseAction {

    @Override
    public void actionRun(Object... params) {
        Log.i("##doGetNewVersion","获取新版本APK");

        Message msg = manager.mainHandler.obtainMessage();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject( UpdateHelper.getString(manager.getConfig("getNewVersion")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();

    }
}
