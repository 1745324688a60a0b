/*
 * Builds a full-screen share popup whose grid shows only the share channels that are switched on
 * in the app config. QQ, the three WeChat entries and Weibo also need a non-blank key read through
 * ActionManager. readEnabledShareChannels turns the comma-separated "share" config value into a
 * set of trimmed channel codes, and createSharePopup checks each SHARE_ constant's decimal string
 * against that set. Tapping a grid cell passes that item's share type to a new ShareDispatcher,
 * and tapping the rl_share layout calls the listener's otherAction with 0.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dravoza.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xt.crm.mobi.c.base.ActionManager;

/**
 * 分享弹出框管理类
 */
public class SharePopupHelper {
    /** QQ分享 */
    public static final int SHARE_QQ = 1;
    /** 微信朋友圈分享 */
    public static final int SHARE_WECHAT_MOMENTS = 2;
    /** 微信收藏 */
    public static final int SHARE_WECHAT_FAVORITE = 3;
    /** 微信好友分享 */
    public static final int SHARE_WECHAT_FRIEND = 4;
    /** 微博 */
    public static final int SHARE_SINA_WEIBO = 5;
    /** 复制链接 */
    public static final int SHARE_COPY_LINK = 6;
    
    /**
     * 读取配置的分享渠道设置，配置的分享渠道是以逗号分割的，<br>
     * 需要过滤出设置的渠道
     * @param context 上下文
     * @return 读取分享渠道，返回分享渠道集合
     */
    private static Set<String> readEnabledShareChannels(Context context) {
        Set<String> enabledShareSet = new HashSet<String>();
        // Any Throwable raised while reading the config is logged and swallowed, so the caller
        // gets the codes collected up to that point, or an empty set if the read itself failed.
        try {
            String enabledString = ActionManager.getConfig(context)
                    .getString("share");
            if (!TextUtils.isEmpty(enabledString)) {
                // Example: " 1, 2,,6 " splits into " 1", " 2", "" and "6 ", and trimming and
                // dropping the empty part gives {"1","2","6"}. Because the result is a set, "1,1"
                // counts once.
                String[] strArr = enabledString.split(",");
                for (String item : strArr) {
                    String shareItem = item == null ? null : item.trim();
                    if (!TextUtils.isEmpty(shareItem)) {
                        enabledShareSet.add(shareItem);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return enabledShareSet;
    }
    /**
     * 生成分享的Popup窗口
     *
     * @param activity 主Activity
     * @param content  分享的内容，请参考<code>ShareContent</code>
     * @param listener 按钮点击后的监听器
     * @return 返回分享的Popup窗口
     */
    public static PopupWindow createSharePopup(final Activity activity, final ShareContent content, ShareDialogClickListener listener) {
		View contentView = ((LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_share_dialog, null);

        GridView gridView = contentView.findViewById(R.id.gridview);
        String appid = ActionManager.getInstance(activity).getString("APPID");
        String qqAppid = ActionManager.getInstance(activity).getString("QQAPPID");
        String wbAppKey=ActionManager.getInstance(activity).getString("WBAPPKEY");
        
        /**获取配置的分享渠道信息,过滤并设置可以显示的分享按钮*/
        ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        
        // Codes are matched as strings, so a config entry like "01" does not match SHARE_QQ, whose
        // string form is "1".
        Set<String> enabledShareSet = readEnabledShareChannels(activity);
        /**QQ分享，仅当配置AppID时，且QQ分享可用的时候才添加到列表中*/
        if (enabledShareSet.contains(String.valueOf(SHARE_QQ)) && qqAppid!=null && !TextUtils.isEmpty(qqAppid.trim())) {
            // The order of these adds fixes each button's grid position: QQ, WeChat moments,
            // favorite, friend, Weibo, then copy link.
            items.add(new ShareItem(
                    R.drawable.share_qq_icon, "QQ", SHARE_QQ));
        }
        /**微信分享，仅当配置AppID时，才添加到列表中*/
        if (appid!=null && !TextUtils.isEmpty(appid.trim())) {
        	
            // All three WeChat buttons depend on appid, but each one still needs its own code in
            // the config to appear.
            if (enabledShareSet.contains(String.valueOf(SHARE_WECHAT_MOMENTS))) {
                items.add(new ShareItem(
                        R.drawable.share_wechat_icon, "微信朋友圈",
                        SHARE_WECHAT_MOMENTS));
            }
            if (enabledShareSet.contains(String.valueOf(SHARE_WECHAT_FAVORITE))) {
                items.add(new ShareItem(
                        R.drawable.share_wechat_collect_icon, "微信收藏", SHARE_WECHAT_FAVORITE));
            }
            if (enabledShareSet.contains(String.valueOf(SHARE_WECHAT_FRIEND))) {
                items.add(new ShareItem(
                        R.drawable.share_wechat_friend_icon, "微信好友", 
                        SHARE_WECHAT_FRIEND));
            }
            
        }
        // Weibo needs wbAppKey to be non-null and not blank after trimming, like the QQ check.
        if (enabledShareSet.contains(String.valueOf(SHARE_SINA_WEIBO)) && wbAppKey!=null && !TextUtils.isEmpty(wbAppKey.trim())) {
            items.add(new ShareItem(
                    R.drawable.share_sina_icon, "新浪微博", SHARE_SINA_WEIBO));
        }
        /**复制链接，配置启用时显示*/
        if (enabledShareSet.contains(String.valueOf(SHARE_COPY_LINK))) {
            items.add(new ShareItem(
                    R.drawable.share_copy_icon, "复制链接", SHARE_COPY_LINK));
        }
        
        /**设置GridView适配器*/
        gridView.setAdapter(new ShareAdapter(activity, items));
        
        /**设置GridView中Item的点击事件监听*/
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh dispatcher is made on each tap from the activity, content and listener
                // captured when the popup was built. items.get(position) assumes the adapter shows
                // the items in list order.
                ShareDispatcher dispatcher = new ShareDispatcher(activity, content, listener);
                dispatcher.dispatchAction(items.get(position).shareType);
            }
        });

        /**设置Popup窗体中点击事件监听*/
       RelativeLayout rlShare = contentView.findViewById(R.id.rl_share);
       rlShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This handler only reports otherAction(0) to the listener and does not dismiss
				// the popup itself.
				listener.otherAction(0);
			}
		});

        /**设置PopupWindow窗体的属性*/
       final PopupWindow pop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.setFocusable(true);
        pop.update();
        // A background drawable, even one wrapping a null bitmap, lets the focusable,
        // outside-touchable PopupWindow handle back presses and outside touches.
        pop.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        pop.setOutsideTouchable(true);

        // The popup is returned without being shown, so the caller must display it.
        return pop;
    }
}
