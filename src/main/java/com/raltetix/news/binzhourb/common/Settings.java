/*
 * Both paths are fixed once, when the class loads, from the external storage directory at that
 * moment.
 */
package com.raltetix.news.binzhourb.common;

import android.os.Environment;

public class Settings {

    // 本次爆料的图片目录，压缩包为 TEMP_PATH + ".zip"
    public static final String TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + "/binzhourb/photo";

    // 上次提交留下的压缩包所在目录
    public static final String RESERVE_PATH = TEMP_PATH;
}
