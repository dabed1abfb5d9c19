/*
 * Records microphone audio while a media file, named by the "file_path" extra, plays back, and
 * returns the recording's path to the caller. The record button toggles between two states. The
 * first tap starts ExoPlayer on the file and a MediaRecorder that writes AMR-NB 3GP audio to
 * new.3gp in external storage. A second tap, or the end of playback, stops recording and finishes
 * with RESULT_OK and an "audio_path" extra. Player state changes call updateProgressBar, which
 * reschedules itself through the handler to update the glowing button's progress and countdown,
 * while back, pause and stop end an active recording and delete its output file instead of
 * returning it.
 */
package com.solsarix.app.Drawing.Main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.solsarix.app.Drawing.CustomGlowingImageView;
import com.solsarix.app.R;

import java.io.File;
import java.io.IOException;

public class AudioRecordingActivity extends AppCompatActivity implements Player.EventListener {
    /**
     * A non-null recorder marks a recording in progress; every exit path releases it and sets it
     * back to null.
     */
    private MediaRecorder myAudioRecorder;
    private ImageView recordButton;
    private CustomGlowingImageView customImg;
    /**
     * Absolute path of out; it is the value returned as "audio_path" on success.
     */
    private String outputFile;
    private LinearLayout blockLin;
    private File file;
    private String file_path;
    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * Output file of the current recording, set when recording starts, so it is null until the
     * first tap.
     */
    private File out;


    /**
     * Handler bound to the main thread's looper, so progress updates run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * One shared Runnable instance, so removeCallbacks can cancel a pending progress update before
     * a new one is posted.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgressBar();
        }
    };

    @Override
    public void onBackPressed() {
        // Only an active recording needs stopping; otherwise the screen just cancels.
        if (myAudioRecorder != null) {
            try {
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                // A recording abandoned by going back is not kept, so its file is removed.
                if (out.isFile()) {
                    out.delete();
                }
            } catch (Exception e) {
                Log.d("AudioRecording",e.getMessage());
                myAudioRecorder.release();
                myAudioRecorder = null;
                setResult(RESULT_CANCELED,new Intent());
                finish();
            }
            if (out.isFile()) {
                out.delete();
            }

        }
        // The caller gets RESULT_CANCELED with an empty intent whenever the user leaves by going
        // back.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recording);
        recordButton=findViewById(R.id.micButton);
        // The extra must be present, because new File(file_path) on the next lines requires a
        // non-null path.
        file_path=getIntent().getStringExtra("file_path");

        playerView = findViewById(R.id.recordVideoView);
        customImg=findViewById(R.id.animateButton);
        blockLin=findViewById(R.id.blockLin);

        // Shows a zero countdown until playback starts feeding real times.
        customImg.updateTimer(0);
        file=new File(file_path);
        // Audio permission is asked first. The storage request follows only if audio is already
        // granted; otherwise it follows from onRequestPermissionsResult once request 303 is
        // granted.
        if (checkRecordPermission2())
            checkStoragePermission2();

        setOnClicks();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Chains the storage request after the microphone grant. A denial, or the result of the
        // storage request 404, triggers nothing further.
        if (requestCode == 303 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            checkStoragePermission2();
    }
    /**
     * Returns true when storage writing is already allowed or the device is older than Android 6,
     * where permissions are granted at install. Otherwise it asks for write and read access under
     * request code 404 and returns false.
     */
    private boolean checkStoragePermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 404);
                return false;
            }
            else
            {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Same pattern for the microphone, using request code 303, which onRequestPermissionsResult
     * checks.
     */
    private boolean checkRecordPermission2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions( new String[]{Manifest.permission.RECORD_AUDIO}, 303);
                return false;
            }
            else
            {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Safe to call more than once: after the first call player is null and later calls do nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
    @Override
    protected void onPause() {
        // Leaving the foreground ends an active recording and deletes its file. If stopping
        // throws, the recorder stays non-null, so onStop makes a second attempt.
        if (myAudioRecorder != null) {
            try {
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                if (out.isFile()) {
                    out.delete();
                }
                releasePlayer();
            } catch (Exception e) {
                Log.d("AudioRecording",e.getMessage());
                releasePlayer();
            }
            // Turns off the button animation, which also serves as the "recording" flag in the
            // click handler.
            customImg.animateButton(false);
        }

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Normally onPause has already cleared the recorder and this block is skipped. It runs
        // when onPause's stop attempt threw.
        if (myAudioRecorder != null) {
            try {
                myAudioRecorder.stop();
                myAudioRecorder.release();
                myAudioRecorder = null;
                if (out.isFile()) {
                    out.delete();
                }
                releasePlayer();
            } catch (Exception e) {
                Log.d("AudioRecording",e.getMessage());
                releasePlayer();
            }
        }
        super.onStop();
    }

    private void updateProgressBar()
    {
        // A null player is treated as having zero duration and position.
        long duration = player == null ? 0 : player.getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();

        // Progress is a percentage. For example, position 3000 ms of duration 12000 ms gives 25.
        customImg.updateProgress((position/(float) duration)*100);

        // The timer shows the remaining milliseconds plus one. For example, 12000 - 3000 + 1 =
        // 9001.
        if(duration>=position)
        customImg.updateTimer(duration - position+1);
        // Cancels any pending update first, so calls from both the runnable and
        // onPlayerStateChanged never leave two updates queued.
        handler.removeCallbacks(updateProgressAction);
        // Without a player this counts as idle, so no further update is scheduled.
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        // At the end of playback the recording is completed automatically, just as a second tap
        // would complete it.
        if (playbackState == Player.STATE_ENDED) {
            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recordd));

            // A non-null recorder means the user has not stopped the recording by tapping, so it
            // is stopped here and its path is returned. If stopping fails, nothing usable was
            // recorded and the screen is cancelled instead.
            if (myAudioRecorder != null) {
                try {
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                } catch (Exception e) {
                    Log.d("AudioRecording",e.getMessage());
                    myAudioRecorder.release();
                    myAudioRecorder = null;
                    releasePlayer();
                    setResult(RESULT_CANCELED,new Intent());
                    finish();
                    return;
                }
                releasePlayer();
                Intent intent=new Intent();
                intent.putExtra("audio_path",outputFile);
                setResult(RESULT_OK,intent);
                finish();
            }
        } else if (playbackState != Player.STATE_IDLE) {
            long delayMs;
            // While playing, schedule the next update close to the next 100 ms boundary
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                // Example: at position 1234 the delay is 100 - 34 = 66 ms. At position 1285 it
                // would be 15, under the 20 ms floor, so it becomes 115 ms.
                delayMs = 100 - position % 100;
                if (delayMs < 20) {
                    delayMs += 100;
                }
            } else
            {
                // When paused or buffering, updating once a second is enough.
                delayMs = 1000;
            }
            handler.postDelayed(updateProgressAction, delayMs);
        }
    }

    private void setOnClicks()
    {

        recordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The animation flag tells whether a recording is running: when it is on, this tap
                // ends the recording, and when it is off, this tap starts one.
                if(customImg.mAnimationOn)
                {
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_recordd));
                    handler.removeCallbacks(updateProgressAction);
                    // Pauses playback before the recorder is stopped.
                    player.setPlayWhenReady(false);
                    try {
                        myAudioRecorder.stop();
                    } catch (RuntimeException e) {
                        // Stopping fails when no audio was received, e.g. a tap right after the start.
                        Log.d("AudioRecording",e.getMessage());
                        myAudioRecorder.release();
                        myAudioRecorder = null;
                        releasePlayer();
                        setResult(RESULT_CANCELED,new Intent());
                        finish();
                        return;
                    }
                    myAudioRecorder.release();
                    myAudioRecorder  = null;
                    releasePlayer();
                    Intent intent=new Intent();
                    intent.putExtra("audio_path",outputFile);
                    setResult(RESULT_OK,intent);
                    finish();
                }
                else
                {
                    // Hides blockLin once recording begins.
                    blockLin.setVisibility(View.GONE);

                    // The file is turned into a Uri string here and parsed back into a Uri in
                    // initializePlayer.
                    initializePlayer(String.valueOf(Uri.fromFile(file)));
                    // MediaRecorder settings must be applied in this order: source, then format,
                    // then encoder, then output file, before prepare.
                    myAudioRecorder=new MediaRecorder();
                    myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    // Each recording reuses the same path new.3gp in the external storage root, so
                    // a new recording replaces the previous one.
                    String extstoragedir = Environment.getExternalStorageDirectory() +File.separator;
                    out = new File(extstoragedir, "new.3gp");
                    outputFile = out.getAbsolutePath();
                    myAudioRecorder.setOutputFile(outputFile);
                    // If prepare or start fails, the method returns before the animation toggle,
                    // so the button stays in the "not recording" state and the player that was
                    // just started is released.
                    try {
                        myAudioRecorder.prepare();
                        myAudioRecorder.start();
                    } catch (IllegalStateException | IOException ise) {
                        System.err.println(ise.getMessage());
                        myAudioRecorder.release();
                        myAudioRecorder = null;
                        releasePlayer();
                        return;
                    }
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_radio_button_unchecked_24));
                }

                // Flips the state for both branches. After a successful stop the activity is
                // already finishing, and after a start the button now animates as recording.
                customImg.animateButton(!customImg.mAnimationOn);

            }
        });
    }

    /**
     * Builds a new player for each recording session. The caller must release the previous player,
     * and every exit path does so through releasePlayer.
     */
    private void initializePlayer(String uriString) {
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                new DefaultTrackSelector(), new DefaultLoadControl());

        playerView.setPlayer(player);


        // Registers this activity so that onPlayerStateChanged starts the progress updates.
        player.addListener(this);

        // Set before prepare so playback starts as soon as the media is ready, in step with the
        // recorder started just after.
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(Uri.parse(uriString));
        // Resets the position to the start and keeps no earlier player state.
        player.prepare(mediaSource, true, false);
    }
    /**
     * Uses an extractor-based source, which reads a single media file directly from the file Uri.
     */
    private MediaSource buildMediaSource(Uri uri) {

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "Exoplayer-local");
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * The only listener callback used here; every state change, including the end of playback,
     * goes through updateProgressBar.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateProgressBar();

    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
