/* Replacement for com.totyu.lib's log helper, which no package registry serves. */
package com.totyu.lib.util;

import android.util.Log;

public class LogHelper {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
