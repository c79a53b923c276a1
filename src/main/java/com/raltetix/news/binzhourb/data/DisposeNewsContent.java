/*
 * ORMLite row for a submitted story, keyed by the string Id. No column names are given, so the
 * field names become column names and queries use "Title" and the like.
 */
package com.raltetix.news.binzhourb.data;

import com.j256.ormlite.field.DatabaseField;

// 已提交爆料的缓存
public class DisposeNewsContent {

    @DatabaseField(id = true)
    private String Id;
    @DatabaseField
    private String Title;
    @DatabaseField
    private String Content;
    @DatabaseField
    private String PublishDateTime;

    public void setId(String id) {
        Id = id;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setPublishDateTime(String publishDateTime) {
        PublishDateTime = publishDateTime;
    }
}
