/* Stand-in for the WeChat SDK, a sign-in service that is not rebuilt here. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
