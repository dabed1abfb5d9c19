/*
 * Plays the picked file and keeps the current start and end of the range bar in startMs and endMs,
 * which are milliseconds of the video's duration. A repeating runnable polls the player and pauses
 * it once it passes endMs, so the preview loops only over the chosen part. Save runs cut on a
 * worker thread, which rebuilds the MP4 from the chosen samples with mp4parser. The result goes
 * back on the UI thread to getResult or onError.
 */
package com.solsarix.app.VideoModule;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.CustomViews.RangeSeekBarView;
import com.solsarix.app.VideoModule.callback.OnK4LVideoListener;
import com.solsarix.app.VideoModule.callback.OnProgressVideoListener;
import com.solsarix.app.VideoModule.callback.OnRangeSeekBarListener;
import com.solsarix.app.VideoModule.callback.OnTrimVideoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Cuts the range picked on the bar out of the video at EXTRA_VIDEO_PATH (a file path) and hands
 * the cut to the video editor.
 */
public class VideoTrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener,
        OnProgressVideoListener, OnRangeSeekBarListener {

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    private VideoView videoView;
    private RangeSeekBarView rangeSeekBarView;
    private TextView rangeText;
    private String path;
    /**
     * Duration in ms from the file's metadata, or 0 when it cannot be read. At 0, every bar
     * position maps to 0 ms.
     */
    private int duration;
    private int startMs, endMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 100 ms from the first onVideoPrepared until onDestroy removes it, and
     * it checks position only while playing.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int time = videoView.getCurrentPosition();
                updateProgress(time, duration, duration > 0 ? time * 100f / duration : 0f);
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        path = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        duration = videoDuration(path);
        // Starts with the whole video selected, from 0 to the full duration.
        endMs = duration;
        videoView = findViewById(R.id.videoview);
        rangeText = findViewById(R.id.trim_range);
        rangeSeekBarView = findViewById(R.id.range_seek_bar);
        rangeSeekBarView.addOnRangeSeekBarListener(this);
        videoView.setOnPreparedListener(mp -> onVideoPrepared());
        videoView.setVideoURI(Uri.fromFile(new File(path)));
        findViewById(R.id.trim_save).setOnClickListener(v -> trim());
        findViewById(R.id.trim_cancel).setOnClickListener(v -> cancelAction());
        showRange();
    }

    private int videoDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds, for example "60000" for
            // one minute.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showRange() {
        // Integer division drops the fraction, so 15999 ms shows as 15.
        rangeText.setText(startMs / 1000 + " - " + endMs / 1000 + " s");
    }

    @Override
    public void onVideoPrepared() {
        videoView.seekTo(startMs);
        videoView.start();
        handler.post(progress);
    }

    @Override
    public void updateProgress(int time, int max, float scale) {
        // Stops the preview at the end of the range. Nothing here restarts it until the bar is
        // released again.
        if (time >= endMs) {
            videoView.pause();
        }
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        if (index == 0) {
            // The bar reports a percentage, and index 0 is the start thumb. For a 60000 ms video,
            // value 25 gives 60000 × 25 / 100 = 15000 ms.
            startMs = (int) (duration * value / 100);
        } else {
            endMs = (int) (duration * value / 100);
        }
        showRange();
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        videoView.pause();
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        // Takes the final thumb position before replaying from the new start.
        onSeek(rangeSeekBarView, index, value);
        videoView.seekTo(startMs);
        videoView.start();
    }

    private void trim() {
        // Turns off Save until the trim ends, so a second tap cannot start a parallel cut.
        onTrimStarted();
        File folder = new File(getExternalFilesDir(null), "Pods");
        folder.mkdirs();
        File out = new File(folder, "Trim_" + System.currentTimeMillis() + ".mp4");
        // Parsing and writing the MP4 blocks, so it runs off the UI thread. Every view change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                cut(path, out, startMs / 1000.0, endMs / 1000.0);
                runOnUiThread(() -> getResult(Uri.fromFile(out)));
            } catch (Exception e) {
                Log.d("VideoTrimmerActivity", "trim failed " + e.getMessage());
                runOnUiThread(() -> onError("Trimming failed, please try again."));
            }
        }).start();
    }

    /**
     * Keeps the samples from start to end seconds of every track. The start moves back to the
     * video's key frame before it, so the cut begins with a whole picture.
     */
    private static void cut(String source, File out, double start, double end) throws Exception {
        try (FileDataSourceImpl data = new FileDataSourceImpl(new File(source))) {
            Movie movie = MovieCreator.build(data);
            List<Track> tracks = movie.getTracks();
            // Keeps the original tracks in the local list and empties the movie, so only the
            // cropped copies are written out.
            movie.setTracks(new LinkedList<>());
            for (Track track : tracks) {
                // The first track with sync samples, usually the video, decides the shifted start.
                // That one start then applies to all tracks so they stay aligned.
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = keyFrameTimeBefore(track, start);
                    break;
                }
            }
            for (Track track : tracks) {
                long sample = 0, startSample = 0, endSample = 0;
                double time = 0;
                for (long delta : track.getSampleDurations()) {
                    // startSample ends as the 0-based index of the first sample that starts at or
                    // after start, and endSample as the count of samples that start before end.
                    // With 0.5 s samples, start 2.0 and end 3.1 give 4 and 7, keeping the samples
                    // at 2.0, 2.5 and 3.0.
                    if (time < start) startSample = sample + 1;
                    if (time < end) endSample = sample + 1;
                    time += (double) delta / track.getTrackMetaData().getTimescale();
                    sample++;
                }
                // CroppedTrack takes a from index and an exclusive to index. Math.min turns a
                // start past the end into an empty crop instead of a reversed range.
                movie.addTrack(new CroppedTrack(track, Math.min(startSample, endSample), endSample));
            }
            Container container = new DefaultMp4Builder().build(movie);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                container.writeContainer(stream.getChannel());
            }
        }
    }

    /**
     * Walks the samples in order, tracking each one's start time in seconds, and keeps the last
     * key-frame time not after time. Sync sample numbers count from 1. With 0.5 s samples and key
     * frames 1 and 5 (times 0 and 2.0), time 3.1 gives 2.0. If no key frame lies at or before
     * time, it returns 0.
     */
    private static double keyFrameTimeBefore(Track track, double time) {
        double result = 0, current = 0;
        long[] syncSamples = track.getSyncSamples();
        int next = 0;
        long sample = 1;
        for (long delta : track.getSampleDurations()) {
            if (next < syncSamples.length && syncSamples[next] == sample) {
                if (current <= time) result = current;
                next++;
            }
            current += (double) delta / track.getTrackMetaData().getTimescale();
            sample++;
        }
        return result;
    }

    @Override
    public void onTrimStarted() {
        findViewById(R.id.trim_save).setEnabled(false);
        Toast.makeText(this, "Trimming...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getResult(Uri uri) {
        Intent intent = new Intent(this, TranscoderActivity.class);
        // The editor gets a plain file path, and edit set to 1 as a long.
        intent.putExtra("filePath", uri.getPath());
        intent.putExtra("edit", 1L);
        startActivity(intent);
        // Closes the trimmer so going back does not return to it.
        finish();
    }

    @Override
    public void cancelAction() {
        finish();
    }

    @Override
    public void onError(String message) {
        // Turns Save back on so the user can try again.
        findViewById(R.id.trim_save).setEnabled(true);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Without this, the runnable would keep posting itself through the main-thread handler
        // after the screen is gone.
        handler.removeCallbacks(progress);
        super.onDestroy();
    }
}
