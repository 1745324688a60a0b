/*
 * Uploads the file named by the String in params[0] to the "upcamerafile" config address, and
 * posts {"name":"upfile","result":...} to the manager's upload handler.
 */
package com.ev123.action;

import android.os.Message;

import common.net.http.UploadHelper;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

public class doUpFile extends BaseAction {

    @Override
    public void actionRun(Object... params)  {
        Message msg = manager.uploadHandler.obtainMessage();
        JSONObject json = new JSONObject();
        try {

            json.put("name", "upfile");
            // "name" is put first, so if the reply is not JSON the posted object still holds name
            // alone.
            json.put("result", new JSONObject(UploadHelper.upload(manager.getConfig("upcamerafile"), (String)params[0])));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();

    }
}
