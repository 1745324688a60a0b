/*
 * Receives the WeChat SDK callback for this app. onCreate builds an IWXAPI from the "APPID" config
 * value and hands it the launching intent, and the SDK then calls back onReq or onResp. A share
 * result becomes a toast. A successful login authorization is passed to the rest of the app as a
 * broadcast, limited to this package, that carries the auth code.
 */
package com.dravoza.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.base.FullScreenActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import xt.crm.mobi.c.base.ActionManager;

public class WXEntryActivity extends FullScreenActivity implements IWXAPIEventHandler {

    public static final String wxCodeKEY = "code";
    public static final String wxAction = "com.ev123.wxLogin";

    IWXAPI mWxapi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object must exist before handleIntent, because handleIntent is what dispatches
        // the callback to this activity's onReq or onResp.
        mWxapi = WXAPIFactory.createWXAPI(this, ActionManager.getInstance(this).getConfig("APPID"));
        mWxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Share responses are handled first and return early, so they never reach the
        // authorization branch below. Any error code other than OK or user cancel keeps the
        // default failure message.
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            String result = "分享失败";

            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = "分享成功";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "取消分享";
                    break;
                default:
                    break;
            }

            Toast.makeText(this,result,Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String code = sendAuthResp.code;

                    // Receivers registered for wxAction read the code under wxCodeKEY. setPackage
                    // limits delivery to components of this app's own package.
                    Intent intent = new Intent();
                    intent.setAction(wxAction);
                    intent.setPackage(getPackageName());
                    intent.putExtra(wxCodeKEY,code);
                    sendBroadcast(intent);

                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this,"授权取消",Toast.LENGTH_LONG).show();
                    break;

                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this,"取消微信登录",Toast.LENGTH_LONG).show();
                    break;
            }

            // Runs for every authorization result, including error codes the switch does not list;
            // those close the activity without a toast.
            finish();
        }

    }
}
