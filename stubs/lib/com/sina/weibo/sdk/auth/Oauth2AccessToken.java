/* Stand-in for the Sina Weibo SDK, a sign-in service that is not rebuilt here: the token that it answers. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token;
    private String uid;
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        accessToken.token = values.getString("access_token", "");
        accessToken.uid = values.getString("uid", "");
        accessToken.expiresTime = System.currentTimeMillis()
                + Long.parseLong(values.getString("expires_in", "0")) * 1000;
        return accessToken;
    }

    public boolean isSessionValid() {
        return token.length() > 0 && expiresTime > System.currentTimeMillis();
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
