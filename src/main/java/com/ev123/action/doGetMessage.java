/*
 * Fetches a JSON reply from the "MessUrl" config address, with a device identifier added as the
 * imei parameter, and posts it to the manager's main handler. An empty or failed reply posts an
 * empty JSONObject.
 */
package com.ev123.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ev123.activity.MainApplication;

import common.net.http.HttpHelper;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;

public class doGetMessage extends BaseAction {

    /**
     * Later sources win. The value starts as a random number string, is replaced by ANDROID_ID,
     * and then by the telephony device id when one is returned. Any exception, such as a missing
     * phone permission, leaves the value that was last assigned.
     */
    @SuppressLint("HardwareIds")
    public static String getSerial(){

        String serial = String.valueOf(Math.random());

        try{

            Context context = MainApplication.getInstance();

            serial = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null && telephonyManager.getDeviceId() != null){
                serial = telephonyManager.getDeviceId();
            }
        }
        catch (Throwable e){

        }


        return serial;
    }
    @Override
    public void actionRun(Object... params) {

        JSONObject json = new JSONObject();
        Message msg = manager.mainHandler.obtainMessage();
        try{
            String imei =  getSerial();
            // "MessUrl" must already hold a query string, because the format appends "&imei="
            // rather than "?". For example, a value ending "?a=1" becomes "?a=1&imei=" followed by
            // the id.
            String api = String.format("%s&imei=%s", manager.getConfig("MessUrl"), imei);
            String str = HttpHelper.get(api);
            if(!TextUtils.isEmpty(str)){
                json = new JSONObject(str);
            }
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        msg.obj = json;
        msg.sendToTarget();
    }
}
