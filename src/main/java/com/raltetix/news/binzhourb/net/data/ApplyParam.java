/*
 * Holds one story submission. Its field names are the keys the server receives, as StoryTest
 * checks for UserName, Subject, Detail and Uid, so renaming a field changes the request.
 */
package com.raltetix.news.binzhourb.net.data;

import java.io.File;

// 爆料提交参数，ZipFile 以文件上传
public class ApplyParam {

    private String Nid;
    private String UserName;
    private String Tel;
    private String Subject;
    private String Detail;
    private String Uid;
    private File ZipFile;
    private String QiniuFileKey;

    public void setNid(String nid) {
        Nid = nid;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public void setZipFile(File zipFile) {
        ZipFile = zipFile;
    }

    public void setQiniuFileKey(String qiniuFileKey) {
        QiniuFileKey = qiniuFileKey;
    }
}
