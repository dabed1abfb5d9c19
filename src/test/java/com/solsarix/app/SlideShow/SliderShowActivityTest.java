/*
 * Drives the slide-show screen as the home screen starts it, with picked image paths. The first
 * test writes three solid-colour JPEGs and drags the length seek bar to 16 by tapping at the
 * matching x position. It then taps next and polls until the screen starts the editor. Last, it
 * reads the produced movie with mp4parser to check its video length. The second test feeds one
 * decodable image and one text file and checks the screen keeps running instead of finishing.
 */
package com.solsarix.app.SlideShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.R;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SliderShowActivityTest {

    @Test
    public void threePickedImagesBecomeAMovieOfTheChosenLengthThatGoesToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> images = new ArrayList<>();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            // Each image is 90 by 160 and filled with one colour, so the three frames differ.
            Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            File file = new File(app.getCacheDir(), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            images.add(file.getAbsolutePath());
        }
        // As the home screen starts it with the images picked for a slide show.
        Intent intent = new Intent(app, SliderShowActivity.class).putExtra("images", images);
        SliderShowActivity activity = Robolectric.buildActivity(SliderShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The length bar (0 to 60 s) dragged to 16 s.
        SeekBar length = activity.findViewById(R.id.seekBar);
        // x lies 16/60 of the way along the track between the paddings; a 600 px bar with 20 px
        // padding each side gives 20 + 560 × 16 / 60 ≈ 169.3.
        float x = length.getPaddingLeft() + (length.getWidth() - length.getPaddingLeft() - length.getPaddingRight()) * 16 / 60f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap, which moves the seek bar to
        // the touched position.
        length.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, length.getHeight() / 2f, 0));
        length.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, length.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, length.getProgress());

        // The loop both sleeps in real time and idles the main looper, so work on another thread
        // can advance and its results posted to the main thread get delivered; after 3000 rounds,
        // at least 150 s of sleep, it gives up with edit still null.
        activity.findViewById(R.id.btn_next).performClick();
        Intent edit = null;
        for (int i = 0; i < 3000 && edit == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            edit = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(TranscoderActivity.class.getName(), edit.getComponent().getClassName());
        // slide_show must be 1; the default 0 would mean the extra was missing.
        assertEquals(1, edit.getIntExtra("slide_show", 0));
        File movie = new File(edit.getStringExtra("filePath"));
        // The movie must be written straight into the Files folder under the app's external files
        // dir.
        assertEquals(new File(activity.getExternalFilesDir(null), "Files"), movie.getParentFile());
        Track video = MovieCreator.build(movie.getAbsolutePath()).getTracks().get(0);
        // Duration divided by the track timescale gives seconds; 16 within 0.1 matches the bar
        // setting, whatever the number of images.
        assertEquals(16.0, video.getDuration() / (double) video.getTrackMetaData().getTimescale(), 0.1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickThatIsNoImageIsLeftOutAndTheRestPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank bitmap is enough; this test only needs one file that decodes.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File notes = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(picked.getAbsolutePath());
        images.add(notes.getAbsolutePath());

        Intent intent = new Intent(app, SliderShowActivity.class).putExtra("images", images);
        SliderShowActivity activity = Robolectric.buildActivity(SliderShowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Not finishing shows the screen went on with the one valid image instead of closing.
        assertFalse(activity.isFinishing());
    }
}
