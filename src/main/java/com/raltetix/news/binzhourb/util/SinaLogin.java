/*
 * Runs the Weibo SDK single sign-on and reacts to its callback. A valid token is saved through
 * AccessTokenKeeper. When the "SinaFlag" preference is 2, BindTask sends the token with the
 * current session to the bind endpoint and records "IsBindWeiBo" = 1 on success. Every failure
 * path dismisses the popup passed in and shows a toast, so the caller must hand over a popup it
 * has already created.
 */
package com.raltetix.news.binzhourb.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.raltetix.news.binzhourb.common.AccessTokenKeeper;
import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.net.data.BindThirdAppParam;
import com.raltetix.news.binzhourb.net.data.BindThirdAppResult;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.totyu.lib.communication.http.JSONAccessor;

// 新浪微博授权；SinaFlag 为 2 时把授权绑定到当前用户
public class SinaLogin {

    private Activity activity;
    private SsoHandler ssoHandler;
    /**
     * Popup the caller shows during the flow; in this class only the failure paths dismiss it.
     */
    private PopupWindow popupWindow;

    public SinaLogin(Activity activity, SsoHandler ssoHandler, PopupWindow popupWindow) {
        this.activity = activity;
        this.ssoHandler = ssoHandler;
        this.popupWindow = popupWindow;
    }

    public void loginToSina() {
        // The outcome arrives asynchronously in AuthListener, through one of its three callbacks.
        ssoHandler.authorize(new AuthListener());
    }

    private void fail(String message) {
        popupWindow.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
            // A parsed token may not be usable, so it is checked before anything is stored.
            if (!token.isSessionValid()) {
                fail("授权失败");
                return;
            }
            AccessTokenKeeper.writeAccessToken(activity, token);
            // The token is stored before this check. With any other SinaFlag value the flow ends
            // with the token saved and nothing more done.
            if (activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getInt("SinaFlag", 0) == 2) {
                new BindTask().execute(token);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            fail("授权失败：" + e.getMessage());
        }

        @Override
        public void onCancel() {
            fail("授权取消");
        }
    }

    private class BindTask extends AsyncTask<Oauth2AccessToken, Void, BindThirdAppResult> {
        @Override
        protected BindThirdAppResult doInBackground(Oauth2AccessToken... tokens) {
            // Uses the session id current when the task runs, and "1" asks for a bind rather than
            // an unbind.
            BindThirdAppParam param = new BindThirdAppParam(AppContents.getUserInfo().getSessionId(), "1", "weibo",
                    tokens[0].getToken(), tokens[0].getUid());
            return new JSONAccessor(activity, 2).execute("http://newsapi.example/api/Auth/BindThirdApp", param,
                    BindThirdAppResult.class);
        }

        @Override
        protected void onPostExecute(BindThirdAppResult result) {
            if (result == null) {
                fail("绑定失败");
            } else if (result.getCode() != 0) {
                fail("weibo" + result.getMessage());
            } else {
                // Records the binding in "PrefsFile", the same file that
                // AppContents.getPreferences wraps.
                SharedPreferences.Editor editor = activity.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit();
                editor.putInt("IsBindWeiBo", 1);
                editor.commit();
            }
        }
    }
}
