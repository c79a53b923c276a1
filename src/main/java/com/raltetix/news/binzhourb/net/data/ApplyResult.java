/*
 * Reply to a story submission, carrying only the server's message.
 */
package com.raltetix.news.binzhourb.net.data;

public class ApplyResult {

    private String Message;

    public String getMessage() {
        return Message;
    }
}
