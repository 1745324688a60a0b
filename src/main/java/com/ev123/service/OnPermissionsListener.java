package com.ev123.service;

/**
 * 动态权限请求结果的监听
 */
public interface OnPermissionsListener {

    /**
     * 请求的权限全部授予
     */
    void onPermissionGranted();

    /**
     * 有权限被拒绝
     */
    void onPermissionDenied();

}
