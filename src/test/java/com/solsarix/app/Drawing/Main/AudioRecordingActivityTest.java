/*
 * Tests the screen that records the microphone while a clip plays, returning the recording's path
 * when playback ends. start() grants the audio and storage permissions, writes a WAV clip and
 * opens the screen with that clip's path. The tests then tap the mic button and poll the main
 * looper until the activity finishes. They check the result code and the returned path after
 * playback ends, after the back button, after a pause, and when the recorder's stop fails.
 */
package com.solsarix.app.Drawing.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.solsarix.app.MediaFiles;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordingActivityTest {

    /**
     * Both fields are set by start(); the controller is kept so that a test can pause and resume
     * the same activity.
     */
    private File video;
    private org.robolectric.android.controller.ActivityController<AudioRecordingActivity> controller;

    /** Started as TranscoderActivity starts it, with the video's path. */
    private AudioRecordingActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the permissions already granted, the screen goes straight to its controls instead
        // of asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        video = MediaFiles.wav(app.getCacheDir(), "clip.wav");
        Intent intent = new Intent(app, AudioRecordingActivity.class).putExtra("file_path", video.getAbsolutePath());
        controller = Robolectric.buildActivity(AudioRecordingActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void recordingRunsWhileTheVideoPlaysAndItsPathReturnsWhenTheVideoEnds() throws Exception {
        AudioRecordingActivity activity = start();

        // The mic tap starts the recording and the clip's playback together.
        activity.findViewById(R.id.micButton).performClick();

        // The blocking layer is hidden once recording starts.
        assertEquals(View.GONE, activity.findViewById(R.id.blockLin).getVisibility());
        PlayerView playerView = activity.findViewById(R.id.recordVideoView);
        assertEquals(Uri.fromFile(video), playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri);
        // The player runs on its own thread; its end comes back through the main looper.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            // At most 250 rounds: each sleeps 20 ms of real time for the player thread and
            // advances the looper by 100 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.isFinishing());
        // A recording that ran to the end of the clip is returned as RESULT_OK with the path of
        // new.3gp in external storage.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "new.3gp").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("audio_path"));
    }

    @Test
    public void backDuringARecordingDiscardsIt() throws Exception {
        AudioRecordingActivity activity = start();
        activity.findViewById(R.id.micButton).performClick();
        File recording = new File(Environment.getExternalStorageDirectory(), "new.3gp");
        // An empty new.3gp stands in for the partial recording, so the test can see whether back
        // deletes it.
        assertTrue(recording.getParentFile().isDirectory() || recording.getParentFile().mkdirs());
        assertTrue(recording.createNewFile()); // what the recorder has written so far

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertFalse(recording.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRecordingStoppedByLeavingStartsAgainOnTheNextTap() throws Exception {
        AudioRecordingActivity activity = start();
        activity.findViewById(R.id.micButton).performClick();
        // Pausing stops the recording; after resume, the next tap must start it again rather than
        // finish the screen.
        controller.pause().resume();

        activity.findViewById(R.id.micButton).performClick();

        assertFalse(activity.isFinishing());
        PlayerView playerView = activity.findViewById(R.id.recordVideoView);
        assertEquals(Uri.fromFile(video), playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    /** A recorder that received no audio: the platform's stop() throws then. */
    @Implements(MediaRecorder.class)
    public static class ShadowEmptyRecorder extends ShadowMediaRecorder {
        /**
         * Makes every MediaRecorder.stop() call throw while this shadow is installed.
         */
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = ShadowEmptyRecorder.class)
    public void aRecordingThatCannotBeStoppedWhenTheVideoEndsIsCancelled() throws Exception {
        AudioRecordingActivity activity = start();

        activity.findViewById(R.id.micButton).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The result intent is still set, but it carries no audio path.
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("audio_path"));
    }

    @Test
    @Config(shadows = ShadowEmptyRecorder.class)
    public void aTapRightAfterTheStartThatCannotStopTheRecordingCancelsIt() throws Exception {
        AudioRecordingActivity activity = start();
        activity.findViewById(R.id.micButton).performClick();

        // The second tap tries to stop a recording that has barely started; when stop throws, the
        // screen cancels instead of returning a path.
        activity.findViewById(R.id.micButton).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
