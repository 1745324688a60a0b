package com.ev123.share;

/**
 * 分享面板中的一个按钮
 */
public class ShareItem {

    public final int iconResId;
    public final String title;
    /**
     * One of SharePopupHelper's SHARE_* values. All fields are final, so an item never changes
     * after construction.
     */
    public final int shareType;

    /**
     * @param iconResId 图标资源
     * @param title     标题
     * @param shareType 分享渠道（SharePopupHelper 的 SHARE_* 值）
     */
    public ShareItem(int iconResId, String title, int shareType) {
        this.iconResId = iconResId;
        this.title = title;
        this.shareType = shareType;
    }

}
