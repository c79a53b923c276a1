/*
 * Read-only session data; a fresh instance has null SessionId and Tel and UserId 0.
 */
package com.raltetix.news.binzhourb.data;

public class UserInfo {

    private String SessionId;
    private int UserId;
    private String Tel;

    public String getSessionId() {
        return SessionId;
    }

    public int getUserId() {
        return UserId;
    }

    public String getTel() {
        return Tel;
    }
}
