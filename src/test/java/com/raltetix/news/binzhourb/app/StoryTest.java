/*
 * End-to-end tests of the story form, InteractiveActivity: login, picking and viewing pictures,
 * validation, the one-time guide and the launcher setup. Photos are real JPEG files written where
 * the app's camera intent asks, and activity results are fed back through Robolectric. A
 * submission is checked both at the server and in the local DisposeNewsDao table.
 */
package com.raltetix.news.binzhourb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.raltetix.news.binzhourb.R;
import com.raltetix.news.binzhourb.db.dao.DisposeNewsDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StoryTest extends ScreenTest {

    private InteractiveActivity open() {
        return Robolectric.buildActivity(InteractiveActivity.class).setup().get();
    }

    /**
     * Sets the four form fields by id; an empty string leaves a field blank for the validation
     * checks.
     */
    static void fill(Activity activity, String name, String tel, String topic, String content) {
        type(activity, R.id.input_name, name);
        type(activity, R.id.phone_number, tel);
        type(activity, R.id.input_topic, topic);
        type(activity, R.id.input_story_content_hid, content);
    }

    /**
     * Writes a blank 64 by 48 RGB JPEG, creating any missing parent directories first, and returns
     * the same file.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Chooses a button of the picture dialog; returns the intent that it started. */
    static ShadowActivity.IntentForResult choose(Activity activity, int button) {
        tap(activity.findViewById(R.id.interactive_camera));
        tap(ShadowDialog.getLatestDialog().findViewById(button));
        // The dialog button starts the camera or the gallery for a result, which the caller then
        // answers with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Takes a photo with the camera: writes a JPEG where the camera intent asked for it. */
    private static void takePhoto(Activity activity) throws Exception {
        Intent camera = choose(activity, R.id.button1).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The file must exist at the EXTRA_OUTPUT path before the result comes back, because the
        // app reads the photo from there.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void loginAndSubmitStoryWithPhotos() throws Exception {
        InteractiveActivity story = open();
        fill(story, "张三", "13812345678", "路灯坏了", "黄河五路的路灯坏了一周");
        // Submitting while logged out opens the login screen instead of sending. Logging in there
        // finishes that screen and returns to the form.
        tap(story.findViewById(R.id.interactive_submit));
        assertTrue(login(shadowOf(story).getNextStartedActivity(), "13812345678", "secret").isFinishing());

        takePhoto(story);
        // button4 is refused while a photo is already chosen; the toast is checked below.
        choose(story, R.id.button4);
        assertEquals("不能同时上传图片和视频", toast());
        Intent album = choose(story, R.id.button2).intent;
        File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        // The gallery result carries the picked file as a file Uri in its data.
        shadowOf(story).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        GridView grid = story.findViewById(R.id.gridView);
        // One camera photo plus one picked picture make two grid items.
        assertEquals(2, grid.getAdapter().getCount());

        // look at the first photo and delete it, then take it again
        tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1));
        Intent show = shadowOf(story).getNextStartedActivityForResult().intent;
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, show).setup().get();
        tap(pager.findViewById(R.id.pager_delete));
        // Code 5 with the position tells the form to drop that photo. After it is delivered the
        // grid holds 1 item, and 2 again after the retake.
        assertEquals(5, shadowOf(pager).getResultCode());
        shadowOf(story).receiveResult(show, 5, shadowOf(pager).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        takePhoto(story);

        tap(story.findViewById(R.id.interactive_submit));
        // Submission runs in the background, and the form finishes only after the server has
        // accepted it.
        waitFor(story::isFinishing);
        assertEquals(story.getString(R.string.submit_success), toast());
        Map<String, Object> sent = server.stories.get(0);
        assertEquals("张三", sent.get("UserName"));
        assertEquals("路灯坏了", sent.get("Subject"));
        assertEquals("黄河五路的路灯坏了一周", sent.get("Detail"));
        // The server must have recorded Uid "1" and a ZIP holding exactly the two remaining
        // photos.
        assertEquals("1", sent.get("Uid"));
        assertEquals(2, ((List<?>) sent.get("ZipEntries")).size());
        // The submitted story is also cached locally, with its topic as Title.
        assertEquals(1, new DisposeNewsDao(story.getHelper()).queryForEq("Title", "路灯坏了").size());
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyField() throws Exception {
        // After one successful login, a second attempt with another password is refused: the
        // screen stays open and shows the server's message.
        login(new Intent(), "13812345678", "secret");
        LoginActivity second = login(new Intent(), "13812345678", "wrong");
        assertFalse(second.isFinishing());
        assertEquals("密码错误", toast());
        type(second, R.id.login_password, "");
        // With the password cleared, the screen refuses before any request is made, so no wait is
        // needed.
        tap(second.findViewById(R.id.login_submit));
        assertEquals(second.getString(R.string.login_empty), toast());
    }

    @Test
    public void formChecks() {
        InteractiveActivity story = open();
        // The checks run in the order name, phone, topic, network. Each fill breaks only one
        // field, and the last fill is valid, so only the missing network remains.
        fill(story, "", "13812345678", "路灯坏了", "内容");
        tap(story.findViewById(R.id.interactive_submit));
        assertEquals(story.getString(R.string.input_name), toast());
        // A five-digit number fails the phone check.
        fill(story, "张三", "12345", "路灯坏了", "内容");
        tap(story.findViewById(R.id.interactive_submit));
        assertEquals(story.getString(R.string.error_phone_number), toast());
        fill(story, "张三", "13812345678", "", "内容");
        tap(story.findViewById(R.id.interactive_submit));
        assertEquals(story.getString(R.string.input_story_topic), toast());
        shadowOf((ConnectivityManager) story.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(story.findViewById(R.id.interactive_submit));
        assertEquals(story.getString(R.string.err_network), toast());
    }

    @Test
    public void failedSubmissionKeepsTheForm() throws Exception {
        login(new Intent(), "13812345678", "secret");
        InteractiveActivity story = open();
        fill(story, "张三", "13812345678", "路灯坏了", "内容");
        // With the server stopped the upload cannot connect, and the form must stay open with its
        // input intact.
        server.stop();
        tap(story.findViewById(R.id.interactive_submit));
        waitFor(() -> story.getString(R.string.submit_failed).equals(toast()));
        assertFalse(story.isFinishing());
        assertEquals("张三", ((EditText) story.findViewById(R.id.input_name)).getText().toString());
    }

    @Test
    public void guideShowsOnceUntilTapped() {
        InteractiveActivity story = open();
        // The guide overlay is found by its tag 1247. Tapping its parent removes it, and a newly
        // opened form no longer shows it, so the dismissal persists.
        View guide = ((ViewGroup) story.findViewById(android.R.id.content)).findViewWithTag(1247);
        assertNotNull(guide);
        ((View) guide.getParent()).performClick();
        assertNull(((ViewGroup) story.findViewById(android.R.id.content)).findViewWithTag(1247));
        assertNull(((ViewGroup) open().findViewById(android.R.id.content)).findViewWithTag(1247));
    }

    @Test
    public void launchersOpenAndBackClosesThem() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Set<String> launchers = new HashSet<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        // Exactly two activities are launchers: the story form and the binding screen.
        assertEquals(Set.of(InteractiveActivity.class.getName(), SettingBindPlatform.class.getName()), launchers);

        InteractiveActivity story = open();
        tap(story.findViewById(R.id.interactive_delete));
        assertTrue(story.isFinishing());
        // Closing through the delete button also sets the push_down_in enter animation.
        assertEquals(R.anim.push_down_in, shadowOf(story).getPendingTransitionEnterAnimationResourceId());
        story = open();
        story.onBackPressed();
        assertTrue(story.isFinishing());
        SettingBindPlatform bind = Robolectric.buildActivity(SettingBindPlatform.class).setup().get();
        for (int row : new int[] {R.id.bind_WX, R.id.bind_QQ, R.id.bind_Sina}) {
            // With no binding saved, each platform row starts as "未绑定".
            assertEquals("未绑定", ((TextView) bind.findViewById(row)).getText().toString());
        }
        bind.findViewById(R.id.back_bind).performClick();
        assertTrue(bind.isFinishing());
    }
}
