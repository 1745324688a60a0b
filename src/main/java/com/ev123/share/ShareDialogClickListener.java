/*
 * Callback for share-dialog actions other than sharing itself, each identified by an int code.
 */
package com.ev123.share;

/**
 * 分享弹窗的其它操作（0 = 关闭弹窗）
 */
public interface ShareDialogClickListener {

    void otherAction(int action);

}
