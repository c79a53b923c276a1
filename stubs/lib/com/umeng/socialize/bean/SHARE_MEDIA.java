/* Stand-in for UMeng's social SDK, a sign-in service that is not rebuilt here: the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ
}
