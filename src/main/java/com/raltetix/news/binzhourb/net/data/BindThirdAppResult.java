/*
 * Bind reply; SinaLogin treats Code 0 as success and shows Message otherwise.
 */
package com.raltetix.news.binzhourb.net.data;

public class BindThirdAppResult {

    private int Code;
    private String Message;

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
