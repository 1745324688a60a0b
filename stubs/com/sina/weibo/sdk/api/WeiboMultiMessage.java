// Plain stand-in for the Weibo SDK (not served by any registry): a share of text and/or an image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;

    public ImageObject mediaObject;
}
