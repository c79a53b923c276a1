/*
 * Keeps the Weibo uid and access token in the private "com_weibo_sdk_android" preferences, and
 * clear wipes that whole file. commit writes synchronously, so a read right afterwards sees the
 * change.
 */
package com.raltetix.news.binzhourb.common;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

// 保存新浪微博的授权信息
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid()).putString("access_token", token.getToken()).commit();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
