/*
 * Turns a tap on a share target into the matching platform call. For QQ and the three WeChat
 * scenes, dispatchAction loads the content's image URL asynchronously with Universal Image Loader
 * and shares from the load callback, using the app icon when loading fails. QQ receives a file
 * path, because the image is saved as a PNG, while WeChat receives the bitmap itself. Weibo goes
 * through login first, and copy link puts the target URL on the clipboard. The ShareContent is
 * changed in place, so a second share with the same object starts from the image fields set by the
 * first.
 */
package com.ev123.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dravoza.R;
import com.ev123.util.BitmapFileSaver;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ShareDispatcher {

    private Activity activity;

    private ShareContent content;

    private ShareDialogClickListener listener;

    public ShareDispatcher(Activity activity, ShareContent content, ShareDialogClickListener listener) {
        this.activity = activity;
        this.content = content;
        this.listener = listener;
    }

    public void dispatchAction(int itemId) {

        // A tap on the share container only notifies the listener; no share is made.
        if (itemId == R.id.rl_share) {
            listener.otherAction(0);
            return;
        }

        switch (itemId) {
            case SharePopupHelper.SHARE_QQ:
                // to qq friend
                listener.otherAction(0);
                // Loading is asynchronous, so dispatchAction returns before sharing starts; the
                // share runs from whichever callback fires.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(content.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Saves the image as a PNG named by the current millisecond time plus
                        // ".png", and that saved path replaces imageUrl so QQ is given a local
                        // file.
                        String path = BitmapFileSaver
                                .saveBitmap("", System.currentTimeMillis() + ".png", loadedImage);
                        content.setImageUrl(path);
                        ShareManager.getInstance(activity).shareToQq(activity, content);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        // On failure the app icon is decoded and saved the same way, so the QQ
                        // share still goes ahead.
                        Bitmap loadedImage = BitmapFactory
                                .decodeResource(activity.getResources(), R.drawable.icon);
                        String path = BitmapFileSaver
                                .saveBitmap("", System.currentTimeMillis() + ".png", loadedImage);
                        content.setImageUrl(path);

                        ShareManager.getInstance(activity).shareToQq(activity, content);
                    }
                });
                break;
            case SharePopupHelper.SHARE_WECHAT_MOMENTS:
                // to wx timeline
                listener.otherAction(0);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(content.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // WeChat takes the bitmap directly; ShareManager compresses it into the
                        // message thumbnail.
                        content.setBitmap(loadedImage);
                        ShareManager.getInstance(activity)
                                .shareToWxTimeline(activity, content);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        // The app icon replaces the failed image so the timeline share still
                        // happens.
                        Bitmap loadedImage = BitmapFactory
                                .decodeResource(activity.getResources(), R.drawable.icon);
                        content.setBitmap(loadedImage);

                        ShareManager.getInstance(activity)
                                .shareToWxTimeline(activity, content);
                    }
                });
                break;
            case SharePopupHelper.SHARE_WECHAT_FAVORITE:
                // to wx favorite
                listener.otherAction(0);
                // Same load-then-share flow as the timeline case, sent to the favorite scene.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(content.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        content.setBitmap(loadedImage);
                        ShareManager.getInstance(activity)
                                .shareToWxFavorite(activity, content);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        Bitmap loadedImage = BitmapFactory
                                .decodeResource(activity.getResources(), R.drawable.icon);
                        content.setBitmap(loadedImage);

                        ShareManager.getInstance(activity)
                                .shareToWxFavorite(activity, content);
                    }
                });
                break;
            case SharePopupHelper.SHARE_WECHAT_FRIEND:
                // to wx session
                listener.otherAction(0);
                // Same load-then-share flow, sent to a chat session.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(content.getImageUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        content.setBitmap(loadedImage);
                        ShareManager.getInstance(activity)
                                .shareToWxSession(activity, content);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);

                        Bitmap loadedImage = BitmapFactory
                                .decodeResource(activity.getResources(), R.drawable.icon);
                        content.setBitmap(loadedImage);

                        ShareManager.getInstance(activity)
                                .shareToWxSession(activity, content);
                    }
                });
                break;
            case SharePopupHelper.SHARE_SINA_WEIBO:
                // to sina
                listener.otherAction(0);
                // No image is loaded here; after authorisation loginWeibo shares whatever bitmap
                // the content already holds, which may be null.
                ShareManager.getInstance(activity).loginWeibo(activity, content);
                break;
            case SharePopupHelper.SHARE_COPY_LINK:
                Log.d("TAG", "ss");
                Log.d("TAG", "ss" + content.toString());
                // This ClipboardManager's setText stores the target URL as plain clipboard text.
                ClipboardManager clipboardManager = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(content.getTargetUrl());
                // Unlike the share targets, the listener is told only after the copy.
                listener.otherAction(0);
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                break;
            // Unknown ids do nothing and do not notify the listener.
            default:
                break;
        }
    }
}
