// Plain stand-in for the Weibo SDK (not served by any registry): the app only declares a field of this type.
package com.sina.weibo.sdk;

public class WeiboAppManager {
}
