/*
 * Receives WeChat payment callbacks. onCreate, and onNewIntent when the activity is reused, pass
 * the intent to the IWXAPI, which calls onReq or onResp. onResp turns a pay result into a toast
 * and broadcasts wxPayAction on success, then closes the activity. It then dumps every field of
 * the response by reflection into an error.log file through save, and the same text also goes to
 * Log.f.
 */
package com.dravoza.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.FullScreenActivity;
import com.controller.Log;
import com.dravoza.BuildConfig;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import xt.crm.mobi.c.base.ActionManager;
import xt.crm.mobi.pinyin.util.CrashApplication;

/**
 * 微信客户端回调activity示例
 */
public class WXPayEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {

    public static final String wxPayAction = "wx_pay_success";

    /**
     * Set only in onCreate. If creation throws there, this stays null, so handleIntent in
     * onNewIntent throws into its own catch and is only logged.
     */
    private IWXAPI wxApi;

    /**
     * Collects name=value pairs from the response's own class and then each superclass, stopping
     * before Object, so subclass fields come first. The trailing comma is cut, so fields errCode 0
     * and errStr null give "errCode=0,errStr=null". A field that cannot be read is skipped after
     * printing its stack trace.
     */
    private void logResponse(BaseResp baseResp) {
        try {
            Class cls = baseResp.getClass();
            StringBuilder sb = new StringBuilder();
            Field[] fields;
            do {
                fields = cls.getDeclaredFields();
                for(Field field : fields) {
                    try {
                        field.setAccessible(true);
                        sb.append(String.format("%s=%s,", field.getName(), field.get(baseResp)));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                cls = cls.getSuperclass();
            } while(cls != null && Object.class != cls);
            if(sb.length() > 0){
                sb.setLength(sb.length() - 1);
            }
            Log.f(save(sb).toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes to the file named error.log through save(String, Object) and returns contents
     * unchanged, so a call can be wrapped inline as in logResponse.
     */
    public static <T> T save(T contents) {
        return save("error.log", contents);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            wxApi = WXAPIFactory.createWXAPI(this, ActionManager.getInstance(this).getConfig("APPID"));
            wxApi.handleIntent(getIntent(), this);
        }catch (Throwable e) {
            Log.i(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);

            // setIntent makes later getIntent calls return the new intent instead of the one that
            // first started the activity.
            setIntent(intent);
            wxApi.handleIntent(intent, this);
        }catch (Throwable e) {
            Log.i(e);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        try {
            Log.i(new Gson().toJson(req));

        }catch (Throwable e) {
            Log.i(e);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Codes 0, -1 and -2 are the SDK's OK, common error and user cancel codes. Other codes,
        // and other response types, show no toast.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    //支付成功，发送广播
                    Intent intent = new Intent();
                    intent.setAction(wxPayAction);
                    // Components registered for wxPayAction learn of the success; the intent
                    // carries no extras.
                    sendBroadcast(intent);



                    Toast.makeText(this,"微信支付成功", Toast.LENGTH_LONG).show();

                    break;
                case -1:
                    Toast.makeText(this,"微信支付失败", Toast.LENGTH_LONG).show();

                    break;
                case -2:
                    Toast.makeText(this,"微信支付取消", Toast.LENGTH_LONG).show();
                    break;
            }
        }

        // finish only schedules the close, so logResponse still runs on this object afterwards.
        finish();

        logResponse(resp);
    }


    /**
     * The file goes in the app's files directory, under a subfolder built from APPLICATION_ID with
     * each dot turned into a separator. So "com.dravoza" gives filesDir/com/dravoza/error.log. The
     * stream opens without append, so each call replaces the earlier contents. Nothing is written
     * unless the external storage state is MEDIA_MOUNTED. content is returned whether or not the
     * write succeeds.
     */
    public static <T> T save(String name, T content) {
        try {

            if(TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
                String path = BuildConfig.APPLICATION_ID.replace(".", File.separator);
                // 写在应用私有目录里, 其他应用读不到
                File outputFile = new File(CrashApplication.getContext().getFilesDir(), String.format("%s/%s", path, name));
                File parent = outputFile.getParentFile();
                try {
                    // A plain file sitting at the folder's path is deleted first, so that mkdirs
                    // can create the folder there.
                    if(parent.isFile()) {
                        parent.delete();
                    }
                    if(!parent.exists()) {
                        parent.mkdirs();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {

                    fos.write(String.valueOf(content).getBytes());

                    fos.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(e);
        }
        return content;
    }

}
