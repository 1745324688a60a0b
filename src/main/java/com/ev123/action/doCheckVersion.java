/*
 * Asks UpdateHelper to check the "updateUrl" config address for an update, and posts its result as
 * the obj of a message to the manager's main handler.
 */
package com.ev123.action;

import android.os.Message;

import common.net.http.UpdateHelper;

import xt.crm.mobi.c.base.BaseAction;

public class doCheckVersion extends BaseAction {

    @Override
    public void actionRun(Object... params) {

        Message msg = manager.mainHandler.obtainMessage();
        msg.obj = UpdateHelper.checkUpdate(manager.getConfig("updateUrl"));
        msg.sendToTarget();

    }
}
