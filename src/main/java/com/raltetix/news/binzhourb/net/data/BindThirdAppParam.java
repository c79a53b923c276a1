/*
 * Request body for binding or unbinding a third-party account. IsBind is a string flag, and
 * SinaLogin sends "1" with platform "weibo" to bind.
 */
package com.raltetix.news.binzhourb.net.data;

public class BindThirdAppParam {

    private String SessionId;
    private String IsBind;
    private String Platform;
    private String AccessToken;
    private String OpenId;

    public BindThirdAppParam(String sessionId, String isBind, String platform, String accessToken, String openId) {
        this.SessionId = sessionId;
        this.IsBind = isBind;
        this.Platform = platform;
        this.AccessToken = accessToken;
        this.OpenId = openId;
    }
}
