/*
 * Builds and shows a centered, wrap-content popup from the loading layout, with its text set to
 * the given message. It returns the popup so the caller can dismiss it when the work ends.
 */
package com.raltetix.news.binzhourb.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltetix.news.binzhourb.R;

// 加载中的弹出框
public class LoadPopWindow {

    private Activity activity;
    private View parent;
    private String text;

    public LoadPopWindow(Activity activity, View parent, String text) {
        this.activity = activity;
        this.parent = parent;
        this.text = text;
    }

    public PopupWindow showPop() {
        View view = activity.getLayoutInflater().inflate(R.layout.loading, null);
        ((TextView) view.findViewById(R.id.uploadPercent)).setText(text);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // parent must already be attached to a window, or showing the popup fails.
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        return popupWindow;
    }
}
