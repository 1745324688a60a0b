/*
 * Reuses the message receiver's flow under its own broadcast action: it runs the location upload
 * action and shows any message that comes back as a notification.
 */
package com.ev123.broadcast;

import com.quaneren.Manifests;

/**
 * 位置广播：执行 doUpLocation，服务器的回答与消息广播一样处理（有内容时显示为通知）
 */
public class GetLocationReceiver extends GetMessageReceiver {

    @Override
    protected String getAction() {
        return Manifests.permission.GetLocationReceiver;
    }

    @Override
    protected String getActionName() {
        return "action.doUpLocation";
    }

}
