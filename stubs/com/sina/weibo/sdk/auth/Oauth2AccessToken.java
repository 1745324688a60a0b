// Plain stand-in for the Weibo SDK (not served by any registry): a sign-in token read from the result extras.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String uid;

    private String token;

    private String refreshToken;

    // 过期时间(毫秒时间戳), 0 = 未知
    private long expiresTime;

    /**
     * 从结果extras读取 uid, access_token, refresh_token, expires_in(秒); 没有access_token时返回null
     */
    @SuppressWarnings("deprecation")
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null || values.getString("access_token") == null || values.getString("access_token").isEmpty()) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.uid = values.getString("uid", "");
        accessToken.token = values.getString("access_token");
        accessToken.refreshToken = values.getString("refresh_token", "");
        Object expiresIn = values.get("expires_in");
        if (expiresIn != null) {
            try {
                long seconds = Long.parseLong(String.valueOf(expiresIn).trim());
                if (seconds > 0) {
                    accessToken.expiresTime = System.currentTimeMillis() + seconds * 1000;
                }
            } catch (NumberFormatException ignored) {
                // 无效的有效期: 视为未知
            }
        }
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
