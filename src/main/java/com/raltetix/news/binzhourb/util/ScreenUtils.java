/*
 * Static screen-styling helper for laying a colored view under a translucent status bar.
 */
package com.raltetix.news.binzhourb.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {

    // 沉浸式状态栏：状态栏透明，由 view 以主题色填充状态栏的高度
    public static void setTranslucentStatus(Activity activity, View view, String color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing, and then no padding is set.
        // Otherwise the top padding becomes the bar height and every other side is reset to 0.
        if (id > 0) {
            view.setPadding(0, activity.getResources().getDimensionPixelSize(id), 0, 0);
        }
        // parseColor throws IllegalArgumentException on a color string it cannot parse.
        view.setBackgroundColor(Color.parseColor(color));
    }
}
