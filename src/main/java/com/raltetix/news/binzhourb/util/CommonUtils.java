/*
 * Reports whether an active, connected network exists. It returns false when getActiveNetworkInfo
 * gives null. Callers must still handle the declared SocketException.
 */
package com.raltetix.news.binzhourb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.SocketException;

public class CommonUtils {

    // 检查网络是否可用
    public static boolean checkNetworkState(Context context) throws SocketException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
