/*
 * Screen with one button that rechecks connectivity. Once any network reports connected, it
 * returns RESULT_OK with its own starting intent and closes; otherwise a toast asks the user to
 * check the network settings.
 */
package com.ev123.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.controller.ToastUtils;
import com.dravoza.R;

public class NetActivity extends com.base.FullScreenActivity {
    TextView netButton;

    /**
     * 判断手机是否有网络
     */

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connectivity service there is no network info, so the device counts as offline.
        if (connectivityManager == null) {

            Log.i("TAG","false");
            return false;

        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            if (networkInfo != null && networkInfo.length > 0) {
                // Returns true at the first network in CONNECTED state; for example, Wi-Fi down
                // but mobile connected still counts. A null or empty array gives false.
                for (int i = 0; i < networkInfo.length; i++) {

                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.i("TAG","true");
                        return true;
                    }
                }
            }
        }
        return false;

    }
    @Override
    protected void setContent() {
        super.setContent();
        this.setContentView(R.layout.activity_net);

        // The layout must contain net_btn. The lookup comes after setContentView, so the view
        // already exists.
        netButton = this.findViewById(R.id.net_btn);

        netButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isNet = isNetworkConnected(mContext);

                if(!isNet) {

                    ToastUtils.showToast("网络不给力，请检查网络设置");

                } else {

                    // Because this is the same intent the activity started with, the caller gets
                    // those extras back in onActivityResult.
                    Intent intent = getIntent();
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }
}
