/*
 * Checks two steps of picking a video. A tap on the first cell of the picker's grid must start
 * VideoTrimmerActivity with that video's path and finish the picker. The trimmer, after its
 * range's right end is dragged to two thirds of the bar, must hand a cut of about two seconds to
 * TranscoderActivity with "edit" set to 1. Videos stands in as the MediaStore provider and answers
 * every query with one row whose path is a clip written to the cache.
 */
package com.solsarix.app.VideoModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The recorder's "pick a video": the device's videos, the trimmer, then the editor. */
@RunWith(RobolectricTestRunner.class)
public class VideoPickerTest {

    /** The device's video store, holding one video. */
    public static class Videos extends ContentProvider {
        /**
         * Set by the test before the provider is registered; it fills the path column of the one
         * row.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The five values fill the caller's projection in order, so the projection must name
            // exactly five columns or MatrixCursor.addRow throws IllegalArgumentException.
            cursor.addRow(new Object[]{"Camera", path, "7", "1700000000", "3000"});
            return cursor;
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

    private static File video() throws Exception {
        // A three-second clip; the trimmer test relies on that length, since two thirds of it
        // gives the expected two seconds.
        return Clips.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_1.mp4"), 3);
    }

    @Test
    public void aVideoTakenFromTheGridGoesToTheTrimmer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, because setup() runs its creation and resume at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Videos.path = video().getAbsolutePath();
        // Registered under MediaStore's authority, so media queries made in this process reach
        // Videos.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = picker.findViewById(R.id.galleryView);
        // Position 0 is the only row; the view passed is null and the id is 0.
        grid.performItemClick(null, 0, 0);

        Intent trim = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(Videos.path, trim.getStringExtra(VideoTrimmerActivity.EXTRA_VIDEO_PATH));
        assertTrue(picker.isFinishing());
    }

    /**
     * One event at the given x, vertically centred on the view, with its down time and event time
     * both set to now.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theTrimmerCutsThePickedRangeForTheEditor() throws Exception {
        File video = video();
        Clips.describe(video, 3000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTrimmerActivity.class)
                .putExtra(VideoTrimmerActivity.EXTRA_VIDEO_PATH, video.getAbsolutePath());
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View bar = trimmer.findViewById(R.id.range_seek_bar);
        // The press lands on the bar's right edge and the release at two thirds of the width,
        // which should leave 3 s × 2/3 = 2 s kept.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 2 / 3f);
        trimmer.findViewById(R.id.trim_save).performClick();
        Intent edit = null;
        // The cut finishes off the main thread, so this polls: up to 1500 rounds of 20 ms (about
        // 30 s), each idling the looper so that posted results run. If nothing starts, edit stays
        // null and the next line throws.
        for (int i = 0; i < 1500 && edit == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            edit = shadowOf(trimmer).getNextStartedActivity();
        }

        assertEquals(TranscoderActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("edit", 0));
        // The kept length must be 2 s, give or take 0.15 s.
        assertEquals(2.0, Clips.seconds(new File(edit.getStringExtra("filePath"))), 0.15);
    }
}
