/*
 * Stand-in for UMeng's social SDK, a sign-in service that is not rebuilt here. It authorises at once with a
 * made-up access_token and openid, keeps in memory which platforms are authorised, and answers the delete of
 * one that isn't with onError.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {

    public static final int ACTION_AUTHORIZE = 0;
    public static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;
    private final Set<SHARE_MEDIA> authorised = EnumSet.noneOf(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorised.add(platform);
        Map<String, String> data = new HashMap<String, String>();
        data.put("access_token", UUID.randomUUID().toString());
        data.put("openid", UUID.randomUUID().toString());
        listener.onComplete(platform, ACTION_AUTHORIZE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (authorised.remove(platform)) {
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        } else {
            listener.onError(platform, ACTION_DELETE, new IllegalStateException(platform + " is not authorised"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
