/*
 * Tests the video editor screen: speed change, trimming, soundtrack choice, and the publish form
 * opened on save. open() writes a described three-second clip under DCIM and starts the editor
 * with it. Each edit is applied by touching the editor's controls. shownWhenDone() then waits for
 * the loading view to hide and returns the file the player shows. Durations are checked with
 * Mp4Media, and song rows come from Audio_Input documents written before the editor opens.
 */
package com.solsarix.app.Drawing.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.android.material.slider.Slider;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Clips;
import com.solsarix.app.VideoModule.Mp4Media;
import com.solsarix.app.videoTrimmer.HgLVideoTrimmer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Mp4Media.Extractor.class, Mp4Media.Muxer.class})
public class TranscoderActivityTest {

    /** Opened as the home opens a picked video, before any of the editor's folders exist. */
    private TranscoderActivity open() throws Exception {
        // The clip sits in DCIM on external storage, and the editor's own folders are not created
        // beforehand.
        Application app = RuntimeEnvironment.getApplication();
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM");
        picked.mkdirs();
        File video = Clips.video(new File(picked, "clip.mp4"), 3);
        Clips.describe(video, 3000);
        Mp4Media.install();
        // The "edit" extra is set to 1L when the editor is opened.
        Intent intent = new Intent(app, TranscoderActivity.class).putExtra("filePath", video.getAbsolutePath()).putExtra("edit", 1L);
        TranscoderActivity activity = Robolectric.buildActivity(TranscoderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the edit running on Transcoder's threads to come back and show its file. */
    private static File shownWhenDone(TranscoderActivity activity) throws InterruptedException {
        // Polls at most 1000 rounds, sleeping 20 ms and advancing the looper by 50 ms each time,
        // while the loading view is visible.
        View loader = activity.findViewById(R.id.loadingVideoDialog);
        for (int i = 0; i < 1000 && loader.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The edit's output file is read from the media item the player was given.
        Uri shown = ((PlayerView) activity.findViewById(R.id.transcodedVideo)).getPlayer().getCurrentMediaItem().playbackProperties.uri;
        return new File(shown.getPath());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void theSpeedPickedOnTheSliderRebuildsTheVideo() throws Exception {
        TranscoderActivity activity = open();

        // This control opens the speed slider; a press and release at its right end picks the
        // highest speed.
        activity.findViewById(R.id.linear3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Slider slider = activity.findViewById(R.id.speed_slider);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        File edited = shownWhenDone(activity);

        // The highest speed is 2.0, and the output file is named with the transcodedVideo prefix.
        assertEquals(2.0f, activity.speed, 0f);
        assertTrue(edited.getName().startsWith("transcodedVideo"));
        // Three seconds at double speed.
        assertEquals(1.5, Mp4Media.videoDurationUs(edited) / 1e6, 0.15);
        // Saved, the edit goes to the publish form.
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
        activity.findViewById(R.id.saveAndGoBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment title = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertEquals(edited.getAbsolutePath(), title.requireArguments().getString("path"));
        // The form receives the edited file's path and the media type "3".
        assertEquals("3", title.requireArguments().getString("mediatype"));
    }

    @Test
    public void savingAgainAfterClosingThePublishFormOpensItAgain() throws Exception {
        TranscoderActivity activity = open();
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
        // Saving with no edit made passes the original file to the form.
        activity.findViewById(R.id.saveAndGoBack_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("titledialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // After the first form is dismissed, a second save must show the form again, still with
        // the original path.
        activity.findViewById(R.id.saveAndGoBack_second).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment title = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertEquals(activity.getIntent().getStringExtra("filePath"), title.requireArguments().getString("path"));
    }

    /**
     * The range from the picked start to the end is cut off, through Transcoder to the editor's
     * completion path. (A range inside the video leaves two parts, which Transcoder joins by
     * drawing them again on the GPU: Robolectric has no OpenGL, so that join stops there.)
     */
    @Test
    public void theRangePickedOnTheTimelineIsCutOff() throws Exception {
        TranscoderActivity activity = open();

        // This control opens the trimming timeline; the strip view is the second child of the
        // timeline's first child.
        activity.findViewById(R.id.linear1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup trimmer = activity.findViewById(R.id.timeLine);
        View strip = ((ViewGroup) trimmer.getChildAt(0)).getChildAt(1);
        // The start handle to the second second; the end handle stays at the end.
        touch(strip, MotionEvent.ACTION_DOWN, 0);
        // Press at 0 and release at two thirds of the width, which on a three-second clip is the
        // two-second mark.
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() * 2 / 3f);
        activity.findViewById(R.id.img_add_trim_filter).performClick();
        File edited = shownWhenDone(activity);

        // The edit is written to a new file in the Pods folder under the app's external files dir,
        // not over the picked clip.
        assertEquals(new File(activity.getExternalFilesDir(null), "Pods"), edited.getParentFile());
        assertNotEquals("clip.mp4", edited.getName());
        // Two of the three seconds remain.
        assertEquals(2.0, Mp4Media.videoDurationUs(edited) / 1e6, 0.15);
    }

    @Test
    public void aSongPickedAfterTrimmingASpedUpVideoKeepsItsSpeed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The song file is placed at a path under firebase-storage in the app's files dir that
        // matches the object named in the song's URL.
        File stored = new File(app.getFilesDir(), "firebase-storage/0000Audio/beat.m4a");
        stored.getParentFile().mkdirs();
        Clips.video(stored, 2);
        FirebaseFirestore.getInstance().collection("Audio_Input").add(song("Beat", "https://firebasestorage.googleapis.com/v0/b/app/o/0000Audio%2Fbeat.m4a?alt=media", 1, 1));
        TranscoderActivity activity = open();
        activity.findViewById(R.id.linear3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Slider slider = activity.findViewById(R.id.speed_slider);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() - 1);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() - 1);
        // After doubling the speed, the output is described as 1.5 s long, and the timeline's
        // maximum is set to match.
        Clips.describe(shownWhenDone(activity), 1500);
        // The length a device reads from the sped-up file as it is shown.
        ((HgLVideoTrimmer) activity.findViewById(R.id.timeLine)).setMaxDuration(1500);
        // All but the first third of the sped-up second and a half is cut off.
        activity.findViewById(R.id.linear1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View strip = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.timeLine)).getChildAt(0)).getChildAt(1);
        touch(strip, MotionEvent.ACTION_DOWN, 0);
        // Releasing at one third of the strip keeps 1.5 / 3 = 0.5 s.
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 3f);
        activity.findViewById(R.id.img_add_trim_filter).performClick();
        File trimmed = shownWhenDone(activity);
        assertEquals(0.5, Mp4Media.videoDurationUs(trimmed) / 1e6, 0.1);
        Clips.describe(trimmed, 500);

        // Picking a song after the trim must keep the trimmed file's speed; doubling again would
        // give 0.25 s.
        activity.findViewById(R.id.linear2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.songsRecycler);
        // Measuring with spec 0 (UNSPECIFIED) and laying the list out makes it create its row
        // views, which getChildAt reads.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).findViewById(R.id.selectSong).performClick();
        // Still the first second at double speed, not sped up once more.
        assertEquals(0.5, Mp4Media.videoDurationUs(shownWhenDone(activity)) / 1e6, 0.1);
    }

    // Builds the fields of one Audio_Input document: name, URL, sort order and status.
    private static Map<String, Object> song(String name, String url, long order, long status) {
        Map<String, Object> song = new HashMap<>();
        song.put("name", name);
        song.put("url", url);
        song.put("order", order);
        song.put("status", status);
        return song;
    }

    @Test
    public void aSongFromTheCatalogBecomesTheSoundtrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The song as the moderators' upload stores it; only songs with status 1 are offered.
        File stored = new File(app.getFilesDir(), "firebase-storage/0000Audio/beat.m4a");
        stored.getParentFile().mkdirs();
        Clips.video(stored, 2);
        String url = "https://firebasestorage.googleapis.com/v0/b/app/o/0000Audio%2Fbeat.m4a?alt=media";
        CollectionReference songs = FirebaseFirestore.getInstance().collection("Audio_Input");
        songs.add(song("Beat", url, 2, 1));
        songs.add(song("Intro", url, 1, 1));
        // With status 0, this song is left out, so only two rows are offered.
        songs.add(song("Withdrawn", url, 0, 0));
        TranscoderActivity activity = open();

        activity.findViewById(R.id.linear2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.songsRecycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The rows are shown by ascending order, so the order-1 song comes first and the second
        // row is Beat.
        assertEquals("Intro", ((TextView) rows.getChildAt(0).findViewById(R.id.songName)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.selectSong).performClick();
        File edited = shownWhenDone(activity);

        assertEquals("Beat", ((TextView) activity.findViewById(R.id.songName)).getText().toString());
        // The two seconds of the song, not the video's own three.
        assertEquals(2.0, Mp4Media.audioDurationUs(edited) / 1e6, 0.15);
    }
}
