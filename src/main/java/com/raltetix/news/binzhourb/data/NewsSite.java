/*
 * FileServiceUrl has no setter, so only reflection can fill it.
 */
package com.raltetix.news.binzhourb.data;

// Site.xml 中的站点信息
public class NewsSite {

    private String FileServiceUrl;

    public String getFileServiceUrl() {
        return FileServiceUrl;
    }
}
