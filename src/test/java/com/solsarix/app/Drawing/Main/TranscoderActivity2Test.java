/*
 * Tests the range picker that cuts a background video and returns the cut file. The test builds
 * and describes a three-second clip, opens the screen with the clip's path and waits until the
 * length label fills in. It then drags the strip's end handle to x = 160 and saves. The cut file's
 * duration is compared with the time that x maps to on the strip.
 */
package com.solsarix.app.Drawing.Main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Clips;
import com.solsarix.app.VideoModule.Mp4Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Mp4Media.Extractor.class, Mp4Media.Muxer.class})
public class TranscoderActivity2Test {

    // Sends a single-pointer touch at x, halfway down the view, with the same down time and event
    // time.
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theRangePickedOnTheStripIsCutAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = Clips.video(new File(app.getCacheDir(), "background.mp4"), 3);
        // The 3000 given here is the clip length in ms that the expected end is computed from
        // below.
        Clips.describe(video, 3000);
        // As the drawing screen opens it for a video picked as background.
        Intent intent = new Intent(app, TranscoderActivity2.class).putExtra("filePath", video.getAbsolutePath()).putExtra("result", true);
        TranscoderActivity2 activity = Robolectric.buildActivity(TranscoderActivity2.class, intent).setup().get();
        TextView time = activity.findViewById(R.id.tv_time);
        // The video's length is read on a thread of its own; the range shows once it is known.
        for (int i = 0; i < 1500 && time.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View strip = activity.findViewById(R.id.strip_view);
        // Draws the strip once onto an off-screen bitmap before any touch reaches it.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        // The end handle dragged to the middle of the strip.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() - 30);
        touch(strip, MotionEvent.ACTION_MOVE, 160);
        touch(strip, MotionEvent.ACTION_UP, 160);
        activity.findViewById(R.id.saveAndGoBack).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File cut = new File(shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        // The strip spans the screen less 40 px and stands for the whole video.
        long endMs = 3000L * 160 / (app.getResources().getDisplayMetrics().widthPixels - 40);
        assertEquals(endMs, Mp4Media.videoDurationUs(cut) / 1000, 100);
    }
}
