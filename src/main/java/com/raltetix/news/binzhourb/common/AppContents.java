/*
 * Process-wide static state: the application context set by BaseActivity and the current UserInfo.
 * The user info starts as an empty UserInfo rather than null, so getSessionId can be read before
 * login.
 */
package com.raltetix.news.binzhourb.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetix.news.binzhourb.data.UserInfo;

public class AppContents {

    private static Context context;
    private static UserInfo userInfo = new UserInfo();

    public static void setContext(Context _context) {
        context = _context;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo _userInfo) {
        userInfo = _userInfo;
    }

    /**
     * Needs setContext to have run first, or context is null and this throws. Each call wraps the
     * same "PrefsFile" file that SinaLogin reads directly.
     */
    public static Preferences getPreferences() {
        return new Preferences(context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE));
    }

    public static class Preferences {
        private final SharedPreferences settings;

        Preferences(SharedPreferences settings) {
            this.settings = settings;
        }

        public boolean isGuideInteraAddFlg() {
            // Defaults to true, so the flag reads as set until false is written.
            return settings.getBoolean("GuideInteraAddFlg", true);
        }

        public void setGuideInteraAddFlg(boolean flg) {
            settings.edit().putBoolean("GuideInteraAddFlg", flg).commit();
        }
    }
}
