/*
 * A mutable holder for one share: title, summary, target link, an image URL and an optional
 * bitmap. ShareDispatcher fills the image fields after loading the image (a saved file path for
 * QQ, the bitmap for WeChat), and ShareManager reads them to build each platform's message.
 */
package com.ev123.share;

import android.graphics.Bitmap;

public class ShareContent {

    private String title;

    private String summary;

    private String imageUrl;

    /**
     * Stays null until set; the WeChat paths set it just before ShareManager turns it into a
     * thumbnail.
     */
    private Bitmap bitmap;

    private String targetUrl;

    public ShareContent(String title, String summary, String imageUrl, Bitmap bitmap, String targetUrl) {
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
        this.targetUrl = targetUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
