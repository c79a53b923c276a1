package com.raltetix.news.binzhourb.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.raltetix.news.binzhourb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

public class VideoTest extends ScreenTest {

    private byte[] video = new byte[700 * 1024];

    private static File file() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "story.mp4");
    }

    /** Picks the video file with the picture dialog's video button. */
    private void pick(InteractiveActivity story) {
        Intent pick = StoryTest.choose(story, R.id.button4).intent;
        shadowOf(story).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file())));
        assertEquals(View.VISIBLE, story.findViewById(R.id.loadVideoRelate).getVisibility());
    }

    /** Logs in, opens the story screen, fills it and picks a video file of random bytes. */
    private InteractiveActivity pickVideo() throws Exception {
        login(new Intent(), "13812345678", "secret");
        InteractiveActivity story = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
        StoryTest.fill(story, "张三", "13812345678", "积水", "渤海七路积水");
        new Random(7).nextBytes(video);
        Files.write(file().toPath(), video);
        pick(story);
        return story;
    }

    @Test
    public void submitStoryWithVideoThroughQiniu() throws Exception {
        InteractiveActivity story = pickVideo();
        // the thumbnail's dialog deletes the video; pick it again
        tap(story.findViewById(R.id.loadVideo));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.warn_cell));
        assertEquals(View.GONE, story.findViewById(R.id.loadVideoRelate).getVisibility());
        pick(story);
        tap(story.findViewById(R.id.loadVideo));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.warn_sure));
        assertEquals(Uri.fromFile(file()), shadowOf(story).getNextStartedActivity().getData());

        tap(story.findViewById(R.id.interactive_submit));
        waitFor(story::isFinishing);
        assertEquals(1, server.files.size());
        String key = server.files.keySet().iterator().next();
        assertTrue(key, key.startsWith("13812345678.1247.") && key.endsWith(".mp4"));
        assertArrayEquals(video, server.files.get(key));
        Map<String, Object> sent = server.stories.get(0);
        assertEquals(key, sent.get("QiniuFileKey"));
        assertFalse(sent.containsKey("ZipFile"));
    }

    /** The gallery's row for a video of 3 GB. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE});
            cursor.addRow(new Object[] {"/sdcard/DCIM/long.mp4", "3221225472"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoOver300MBIsRefused() {
        InteractiveActivity story = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Intent pick = StoryTest.choose(story, R.id.button4).intent;
        Uri row = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(story).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        assertEquals("请上传300M以内的视频文件!", toast());
        assertEquals(View.GONE, story.findViewById(R.id.loadVideoRelate).getVisibility());
    }

    @Test
    public void unknownSessionGetsNoUploadToken() throws Exception {
        InteractiveActivity story = pickVideo();
        server.sessions.clear();
        tap(story.findViewById(R.id.interactive_submit));
        waitFor(() -> "登录已失效，请重新登录".equals(toast()));
        assertTrue(server.files.isEmpty());
        assertTrue(server.stories.isEmpty());
        assertFalse(story.isFinishing());
    }
}
