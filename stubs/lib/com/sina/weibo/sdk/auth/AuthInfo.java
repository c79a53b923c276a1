/* Stand-in for the Sina Weibo SDK, a sign-in service that is not rebuilt here: the app's key and scope. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
