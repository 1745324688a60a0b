/*
 * Starts an APK download through UpdateHelper. It expects a Handler in params[0] and a String in
 * params[1]. The file goes to the external storage root plus the "apkpath" config value, under the
 * "apkname" config name.
 */
package com.ev123.action;

import android.os.Environment;
import android.os.Handler;

import common.net.http.UpdateHelper;

import xt.crm.mobi.c.base.BaseAction;

public class doDownApk extends BaseAction {
    @Override
    public void actionRun(Object... params) {

        UpdateHelper.downloadApk( (Handler) params[0], (String) params[1], Environment.getExternalStorageDirectory() + manager.getConfig("apkpath"), manager.getConfig("apkname"));

    }
}
