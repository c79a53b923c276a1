/*
 * Robolectric tests of the platform-binding screen against the local server. Each test taps a row,
 * answers its confirm dialog and checks the row text. It also checks the binding the server
 * recorded under a phone/platform key and the local preferences.
 */
package com.raltetix.news.binzhourb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.raltetix.news.binzhourb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends ScreenTest {

    private SettingBindPlatform screen;

    private void open() {
        screen = Robolectric.buildActivity(SettingBindPlatform.class).setup().get();
    }

    /** Taps a row, answers its dialog and waits until the row shows the expected state. */
    private void answer(int row, int button, String expected) throws InterruptedException {
        TextView text = screen.findViewById(row);
        tap(text);
        tap(ShadowDialog.getLatestDialog().findViewById(button));
        // The bind or unbind runs in an AsyncTask, so the label changes only after the looper has
        // delivered its result.
        waitFor(() -> expected.equals(text.getText().toString()));
    }

    private String weiboToken() {
        // Reads the token straight from the file that AccessTokenKeeper writes, so null means it
        // was cleared.
        return screen.getSharedPreferences("com_weibo_sdk_android", 0).getString("access_token", null);
    }

    @Test
    public void bindAndUnbindWeChat() throws Exception {
        login(new Intent(), "13812345678", "secret");
        open();
        // warn_cell closes the dialog without a request, so the row stays unbound; the next
        // answer, with warn_sure, binds.
        answer(R.id.bind_WX, R.id.warn_cell, "未绑定");
        answer(R.id.bind_WX, R.id.warn_sure, "取消绑定");
        assertEquals("1", server.bindings.get("13812345678/wechat"));
        assertEquals(1, screen.getSharedPreferences("PrefsFile", 0).getInt("IsBindWeChat", 0));
        answer(R.id.bind_WX, R.id.warn_sure, "未绑定");
        assertEquals("0", server.bindings.get("13812345678/wechat"));
    }

    @Test
    public void bindAndUnbindWeibo() throws Exception {
        login(new Intent(), "13812345678", "secret");
        open();
        answer(R.id.bind_Sina, R.id.warn_sure, "取消绑定");
        assertEquals("1", server.bindings.get("13812345678/weibo"));
        // Binding Weibo goes through authorization, which leaves a saved token; unbinding must
        // clear it again.
        assertFalse(weiboToken().isEmpty());
        answer(R.id.bind_Sina, R.id.warn_sure, "未绑定");
        assertEquals("0", server.bindings.get("13812345678/weibo"));
        assertNull(weiboToken());
    }

    @Test
    public void refusedSessionDeletesTheAuthorisation() throws Exception {
        // No login precedes this bind, so the request carries no session id and the server refuses
        // it.
        open();
        tap(screen.findViewById(R.id.bind_QQ));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.warn_sure));
        // the refused bind deletes the authorisation and unbinds; the refused unbind starts nothing more
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("qq登录已失效，请重新登录", toast());
        // The clearing that follows the refusal must not report a failure.
        assertFalse(ShadowToast.showedToast("清除授权失败"));
        assertEquals("未绑定", ((TextView) screen.findViewById(R.id.bind_QQ)).getText().toString());
        assertEquals(0, screen.getSharedPreferences("PrefsFile", 0).getInt("IsBindQQ", 0));
    }
}
