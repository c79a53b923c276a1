/*
 * Base for the Robolectric screen tests. Before each test a fresh StandInServer starts and the
 * JVM's HTTP proxy points at it, so the app's API requests reach that server. The user info is
 * reset because AppContents is static and would otherwise carry a login into the next test. The
 * helpers tap, type, run the main looper until a condition holds, and log in.
 */
package com.raltetix.news.binzhourb.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.raltetix.news.binzhourb.R;
import com.raltetix.news.binzhourb.common.AppContents;
import com.raltetix.news.binzhourb.data.UserInfo;
import com.raltetix.news.binzhourb.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server as the app's HTTP proxy and gives the steps that a user takes on every screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        AppContents.setUserInfo(new UserInfo());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a view a second after the last tap, as OnSingleClickListener drops quicker ones. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper while the AsyncTasks and uploads work, until the condition holds (at most 20 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition and fails once 20 s of real time have passed. It then
        // runs main-looper tasks for 100 ms of virtual time and sleeps 20 ms so background threads
        // can progress.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the login screen that the intent opens; returns that screen. */
    protected static LoginActivity login(Intent intent, String tel, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.login_tel, tel);
        type(login, R.id.login_password, password);
        // Recording the count first lets the wait spot a new toast, since a failed login shows one
        // without finishing.
        int toasts = ShadowToast.shownToastCount();
        tap(login.findViewById(R.id.login_submit));
        waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return login;
    }
}
