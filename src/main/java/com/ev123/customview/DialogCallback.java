package com.ev123.customview;

/**
 * 对话框按钮点击回调
 */
public interface DialogCallback {

    /**
     * @param which   点击的按钮（MultipleDialog：右边按钮为 1，其余为 0）
     * @param objects 附带的对象（被点击的 View、对话框本身等）
     */
    void onClick(int which, Object... objects);

}
