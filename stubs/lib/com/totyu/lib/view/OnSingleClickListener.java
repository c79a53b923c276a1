/* Replacement for com.totyu.lib's click listener, which no package registry serves. */
package com.totyu.lib.view;

import android.os.SystemClock;
import android.view.View;

// Passes a click on to doOnClick, dropping a second one that comes within a second.
public abstract class OnSingleClickListener implements View.OnClickListener {

    private long lastClick = -1000;

    public abstract void doOnClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= 1000) {
            lastClick = now;
            doOnClick(v);
        }
    }
}
