/*
 * Login screen: submit checks that both fields have text, then LoginTask posts the phone and
 * password as a LoginParam off the main thread. Back on the main thread it either shows an error
 * toast or stores the reply as the current user and closes. Because LoginResult extends UserInfo,
 * the whole reply, code and message included, becomes AppContents' user info.
 */
package com.raltetix.news.binzhourb.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.raltetix.news.binzhourb.R;
import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.net.data.LoginParam;
import com.raltetix.news.binzhourb.net.data.LoginResult;
import com.totyu.lib.communication.http.JSONAccessor;
import com.totyu.lib.view.OnSingleClickListener;

public class LoginActivity extends BaseActivity {

    private EditText mTel;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mTel = findViewById(R.id.login_tel);
        mPassword = findViewById(R.id.login_password);
        findViewById(R.id.login_submit).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Empty fields are caught here without a network call; a request starts only when
                // both have text.
                if (mTel.getText().length() == 0 || mPassword.getText().length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.login_empty, Toast.LENGTH_SHORT).show();
                } else {
                    new LoginTask().execute(new LoginParam(mTel.getText().toString(), mPassword.getText().toString()));
                }
            }
        });
    }

    private class LoginTask extends AsyncTask<LoginParam, Void, LoginResult> {
        @Override
        protected LoginResult doInBackground(LoginParam... params) {
            JSONAccessor accessor = new JSONAccessor(LoginActivity.this, 2);
            return accessor.execute("http://newsapi.example/api/Auth/Login", params[0], LoginResult.class);
        }

        @Override
        protected void onPostExecute(LoginResult result) {
            // Null means the request or its parsing failed. A nonzero Code is a refusal whose
            // server message is shown, as for a wrong password. Only Code 0 logs in.
            if (result == null) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            } else if (result.getCode() != 0) {
                Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                AppContents.setUserInfo(result);
                finish();
            }
        }
    }
}
