/*
 * ORMLite row for a submitted picture. The database assigns Id on insert, PhotoUid and ImageSrc
 * are set before saving, and only ImageSrc can be read back.
 */
package com.raltetix.news.binzhourb.data;

import com.j256.ormlite.field.DatabaseField;

// 已提交的爆料图片
public class NewsPhoto {

    @DatabaseField(generatedId = true)
    private int Id;
    @DatabaseField
    private String PhotoUid;
    @DatabaseField
    private String ImageSrc;

    public void setPhotoUid(String photoUid) {
        PhotoUid = photoUid;
    }

    public String getImageSrc() {
        return ImageSrc;
    }

    public void setImageSrc(String imageSrc) {
        ImageSrc = imageSrc;
    }
}
