/*
 * Base for the app's screens. Every onCreate first hands the application context to AppContents,
 * so its static helpers work once any screen has started. getHelper gives subclasses the shared
 * ORMLite database helper.
 */
package com.raltetix.news.binzhourb.app;

import android.app.Activity;
import android.os.Bundle;

import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContents.setContext(getApplicationContext());
    }

    public DatabaseHelper getHelper() {
        return OpenHelperManager.getHelper(this, DatabaseHelper.class);
    }
}
