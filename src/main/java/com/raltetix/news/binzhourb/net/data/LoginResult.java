/*
 * Login reply that extends UserInfo, so a successful one can be stored directly as the current
 * user.
 */
package com.raltetix.news.binzhourb.net.data;

import com.raltetix.news.binzhourb.data.UserInfo;

public class LoginResult extends UserInfo {

    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
