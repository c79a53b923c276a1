/*
 * Reply to an upload-token request: a Result flag, the Token and a server Message.
 */
package com.raltetix.news.binzhourb.net.data;

public class GetQiniuTokenResult {

    private boolean Result;
    private String Token;
    private String Message;

    public boolean isResult() {
        return Result;
    }

    public String getToken() {
        return Token;
    }

    public String getMessage() {
        return Message;
    }
}
