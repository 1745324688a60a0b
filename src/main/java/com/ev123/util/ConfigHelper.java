/*
 * Stores the ActionManager passed to its constructor for the screen's configuration.
 */
package com.ev123.util;

import xt.crm.mobi.c.base.ActionManager;

/**
 * 保存界面所用的 ActionManager (其配置即 manager.properties).
 */
public class ConfigHelper {

    private final ActionManager manager;

    public ConfigHelper(ActionManager manager) {
        this.manager = manager;
    }
}
