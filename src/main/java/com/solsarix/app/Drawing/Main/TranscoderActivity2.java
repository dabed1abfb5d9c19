/*
 * Plays a local video picked through the "filePath" extra, shows up to nine thumbnail frames in a
 * horizontal list, and lets the user choose a time range on a strip view; saving copies that range
 * into a new MP4 file. A background thread reads the duration and thumbnails, then hands them to
 * the UI thread. The strip reports pixel positions, and these are converted to milliseconds
 * against the display width. A handler loop polls the player every 10 ms to move the progress
 * marker and pause at the range end. The trim copies compressed samples straight from
 * MediaExtractor to MediaMuxer, then either returns the new path as the activity result or opens a
 * title dialog with it.
 */
package com.solsarix.app.Drawing.Main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Drawing.CropStripView;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TranscoderActivity2 extends AppCompatActivity {

    /**
     * Starts as an empty list from the constructor and is replaced by the background thread once
     * getFrames finishes.
     */
    private List<Bitmap> frames;
    private FramesAdapter adapter;
    private RecyclerView recyclerView;
    private PlayerView playerView;
    /**
     * Stays 0 until the background thread sets it; until then, point/millisecond conversions
     * divide by zero and fall back to 1.
     */
    private long video_duration_mili_sec = 0;
    private TextView tvTime;
    private SimpleExoPlayer player;
    private String file_path;
    /**
     * Selected range in milliseconds; the end starts at 60000 and is capped to the video length
     * once the duration is known, e.g. a 30000 ms video shows "0-30".
     */
    private long start_mili_sec = 0, last_mili_sec = 60000, strip_length;
    private CropStripView stripView;
    /**
     * Width of the strip in pixels: the screen width minus 40, e.g. 1080 becomes 1040. Both
     * conversion methods scale against it.
     */
    private static long DISPLAY_WIDTH;
    private Runnable runnable;
    /**
     * Read from the "result" extra; when true, the trimmed path goes back to the caller instead of
     * opening the title dialog.
     */
    private boolean result = false;
    String questionSetId="abc";
    TemplateModel questionSet = new TemplateModel();
    String userId;
    private TextView saveAndGoBack;

    public TranscoderActivity2() {
        frames = new ArrayList<>();
    }

    public interface OnDurationListener {
        /**
         * The only implementation here treats both values as pixel positions on the strip, not
         * milliseconds.
         */
        void onDurationLinstener(int start_mili_sec, int last_mili_sec);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcoder2);
        playerView = findViewById(R.id.exo_player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        recyclerView = findViewById(R.id.recycler_view);
        stripView = findViewById(R.id.strip_view);
        tvTime = findViewById(R.id.tv_time);
        file_path = getIntent().getStringExtra("filePath");
        // Must run before startTrimVideo2 or get_TemplateModel read the extras it copies into
        // fields.
        get_Intents();
        File file = new File(file_path);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        strip_length = displayMetrics.widthPixels - 40;
        DISPLAY_WIDTH = displayMetrics.widthPixels - 40;

        // Duration and thumbnail reads block, so they run off the UI thread; views are touched
        // only inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                video_duration_mili_sec = getVideoDuration(file_path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Range values depend on the duration, so they are capped only after it
                        // has been read.
                        strip_length = Math.min(strip_length, getPointFromMiliSec(video_duration_mili_sec));
                        last_mili_sec = Math.min(last_mili_sec, video_duration_mili_sec);
                        tvTime.setText(start_mili_sec / 1000 + "-" + last_mili_sec / 1000);
                    }
                });
                // Slowest step, done after the range label is set so the label appears before the
                // thumbnails.
                frames = getFrames(file_path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new FramesAdapter(frames);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

        initializePlayer(String.valueOf(Uri.fromFile(file)));

        saveAndGoBack=findViewById(R.id.saveAndGoBack);
        saveAndGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is released before trimming, so the progress loop and strip callbacks
                // stop acting on it.
                releasePlayer();
                startTrimVideo2();
            }
        });

        stripView.setCallBack(new OnDurationListener() {
            @Override
            public void onDurationLinstener(int start_point, int last_point) {
                // Converts the dragged handle positions back to milliseconds and restarts playback
                // from the new start.
                start_mili_sec = getMiliSecFromPoint(start_point);
                last_mili_sec = getMiliSecFromPoint(last_point);
                if (player == null) return;
                player.seekTo(start_mili_sec);
                player.setPlayWhenReady(true);
            }
        });

        stripView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) return;
                player.setPlayWhenReady(false);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        final Handler handler = new Handler();
        // Repeats every 10 ms while a player exists; once releasePlayer sets player to null, the
        // loop returns without reposting and so stops.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (player == null) return;
                stripView.setProgress(getPointFromMiliSec(player.getCurrentPosition()));
                tvTime.setText(player.getCurrentPosition() / 1000 + "-" + last_mili_sec / 1000);
                // Pausing here, rather than seeking, leaves the position just past the range end
                // until the user drags the strip again.
                if (player.getCurrentPosition() > last_mili_sec) player.setPlayWhenReady(false);
                handler.postDelayed(this, 10);
            }
        };
        handler.postDelayed(runnable, 0);
    }


    /**
     * Maps a time onto the strip: with a width of 1040 and a 30000 ms video, 15000 ms gives
     * 1040*15000/30000 = 520. Integer division by a zero duration throws ArithmeticException,
     * which returns 1.
     */
    private long getPointFromMiliSec(long mili_second) {
        try {
            return DISPLAY_WIDTH * mili_second / video_duration_mili_sec;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Inverse of getPointFromMiliSec: with the same numbers, point 260 gives 30000*260/1040 = 7500
     * ms.
     */
    private long getMiliSecFromPoint(int point) {
        try {
            return video_duration_mili_sec * point / DISPLAY_WIDTH;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Runs on the UI thread from the save click, so the whole sample copy blocks the interface
     * until it finishes.
     */
    private void startTrimVideo2() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "MP4_" + timeStamp + ".mp4";

        // Names the file from the current time to the second inside the app-specific external
        // files folder; two saves within the same second map to the same path.
        String output_filePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + imageFileName;
        File output_file = new File(output_filePath);
        try {

            // Copies both audio and video tracks between the chosen start and end, narrowed from
            // long to int milliseconds.
            new AudioExtractor().genVideoUsingMuxer(file_path, output_filePath, (int) start_mili_sec,
                    (int) last_mili_sec, true, true);

           if(result){
               Intent i = getIntent();
               i.putExtra("filePath", output_filePath);
               setResult(RESULT_OK, i);
               finish();
           }else {
               UplaodFile(output_filePath);
           }

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("TAG","ex"+e.getMessage());
            // Removes any partly written output so a failed trim leaves no file behind.
            output_file.delete();
            Toast.makeText(this, "Could not trim the video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each field keeps its default ("abc", an empty TemplateModel, null, false) when its extra is
     * missing.
     */
    public void get_Intents() {
        if (getIntent().hasExtra("questionSetId")) {
            questionSetId = getIntent().getStringExtra("questionSetId");
        }
        if (getIntent().hasExtra("questionset")) {
            // getSerializableExtra may return null, so questionSet can be null afterwards;
            // get_TemplateModel checks for that.
            questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        }

        if (getIntent().hasExtra("userId")) {
            userId = getIntent().getStringExtra("userId");
        }
        if (getIntent().hasExtra("result")) {
            result = getIntent().getBooleanExtra("result",false);
        }

    }

    /**
     * Builds the argument bundle for TitleDialog and shows it with the trimmed file path.
     */
    private void UplaodFile(String path) {
        {
            TemplateModel tm = get_TemplateModel();
            TitleDialog dialog = new TitleDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("boardtype", 1);
            bundle.putString("path", path);
            // get_TemplateModel always sets the subtype to "d01", so this branch is always taken
            // and the "1" branch is never taken.
            if (tm.getSubtype().equals("d31") || tm.getSubtype().equals("d01") || tm.getSubtype().equals("d11") || tm.getSubtype().equals("d41")) {
                bundle.putString("mediatype", "3");
                bundle.putString("cameraview", "0");
            } else {
                bundle.putString("mediatype", "1");
            }
            bundle.putString("oldBoardId", null);
            bundle.putString("oldTitle", null);
            bundle.putSerializable("questionset", tm);
            bundle.putLong("orientation", 0);

            // With the "d01" subtype from get_TemplateModel, neither "e" nor "f" matches, so "a"
            // is stored.
            if (tm.getSubtype().equals("e")) {
                bundle.putString("subtype", "e");
            } else if (tm.getSubtype().equals("f")) {
                bundle.putString("subtype", "f");
            } else {
                bundle.putString("subtype", "a");
            }
            bundle.putString("from", "audiomodule");
            dialog.setArguments(bundle);
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
            dialog.show(getSupportFragmentManager(), "titledialog");
        }
    }

    public class FramesViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public FramesViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_view);
        }
    }

    public class FramesAdapter extends RecyclerView.Adapter<FramesViewHolder> {
        /**
         * Holds the list passed in, without copying it; the activity creates the adapter only
         * after the full list is ready.
         */
        List<Bitmap> bitmaps;

        public FramesAdapter(List<Bitmap> bitmaps) {
            this.bitmaps = bitmaps;
        }

        @NonNull
        @Override
        public FramesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frames_layout, parent, false);
            return new FramesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FramesViewHolder holder, int position) {
            holder.imageView.setImageBitmap(bitmaps.get(position));
        }

        @Override
        public int getItemCount() {
            return bitmaps.size();
        }
    }

    /**
     * Samples evenly spaced thumbnails: a 30000 ms video gives steps of 3000 ms at 0, 3000, …
     * 24000, which stops at nine frames.
     */
    private List<Bitmap> getFrames(String path) {
        List<Bitmap> bitmaps = new ArrayList<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        int min = 100;

        try {
            // Dividing by 10 while keeping at most nine frames leaves the last tenth of the video
            // unsampled.
            long chuck_time = video_duration_mili_sec / 10;
            long time = 0;
            retriever.setDataSource(path);

            while (bitmaps.size() < 9 && time < video_duration_mili_sec) {

                // getFrameAtTime takes microseconds, hence the multiplication by 1000.
                Bitmap bitmap = retriever.getFrameAtTime(time * 1000L);
                // When no frame decodes at a time, retries in 100 ms steps until one does or the
                // end of the video is reached.
                while (bitmap == null && time < video_duration_mili_sec) {
                    bitmap = retriever.getFrameAtTime(time * 1000L);
                    time += min;
                }
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
                time += chuck_time;
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the native retriever is freed on both the normal path and
                // the error path.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }

    /**
     * Returns the container's duration metadata in milliseconds, 0 for a null path, and 60000 when
     * the metadata is absent or reading fails.
     */
    private int getVideoDuration(String path) {
        if (path == null) return 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int mili_sec = 1 * 60 * 1000;
            if (duration != null) {
                mili_sec = Integer.parseInt(duration);
            }
            retriever.release();
            return mili_sec;
        } catch (Exception e) {
            Log.d("TAG","e"+e.getMessage());
        }
        return 1 * 60 * 1000;
    }

    private void initializePlayer(String url) {
        // Builds a player with default renderers, track selection and buffering, then attaches it
        // to the view so frames render there.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);
        Uri uri = Uri.parse(url);
        MediaSource mediaSource = buildMediaSource(uri);
        // resetPosition true starts from the beginning; playback then begins as soon as it is
        // ready.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
    }

    /**
     * Builds a fresh model each time from the extras plus fixed defaults, rather than reusing the
     * questionSet field.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel t = new TemplateModel();
        String id = "abc";
        if (getIntent().hasExtra("questionSetId")) {
            id = getIntent().getStringExtra("questionSetId");
        }
        t.setId(id);

        Calendar cal = Calendar.getInstance(Locale.US);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        // Calendar months start at 0, so 1 is added to get 1 to 12.
        int month = cal.get(Calendar.MONTH) + 1;
        t.setWeek(week);
        t.setMonth(month);
        t.setName("");
        t.setPrivacy(0);
        t.setSubtype("d01");
        t.setUrl(null);
        t.setIntrourl(null);
        t.setDescription("");
        t.setTime(0);
        long priority = 12;
        t.setOrder(priority);
        t.setUserid(getIntent().getStringExtra("userId"));

        // Copies only the challenge value from the passed question set; every other field takes a
        // fixed default.
        if (questionSet != null) {
            t.setChallenge(questionSet.getChallenge());
            Log.d("TAG","chall"+questionSet.getChallenge());
        } else {
            t.setChallenge(0);
        }

        t.setUsers(null);
        t.setCategory("Drawing");
        t.setLastmodified(0);
        t.setType("drawing");
        t.setTime(0);
        t.setEndtime(0);
        t.setPoints(0);
        t.setSponsorimage(null);
        t.setSponsordescription(null);
        t.setSponsorname(null);
        t.setTemplates(null);

        return t;
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Reads the local file URI through the default data source stack, using the given
        // user-agent string.
        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "Exoplayer-local")).createMediaSource(uri);
    }

    /**
     * Setting player to null is what the progress loop and strip callbacks check before using it,
     * so release is safe to call more than once.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        releasePlayer();
        finish();
    }

    @Override
    protected void onResume() {
        // Resumes playback only if the player has not been released, e.g. after a save or a back
        // press.
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Frees the player's codecs if the activity ends without save or back having released it
        // first.
        releasePlayer();
        super.onDestroy();
    }
    public class AudioExtractor {

        private static final String TAG = "AudioExtractorDecoder";
        /**
         * Fallback read buffer of 1 MiB, used when no selected track reports a maximum input size.
         */
        private static final int DEFAULT_BUFFER_SIZE = 1 * 1024 * 1024;

        /**
         * Trims the video input file between the time range specified in the parameters
         * The audio/video can be split.
         */
        @SuppressLint("WrongConstant")
        public void genVideoUsingMuxer(String srcPath, String dstPath, int startMs, int endMs,
                                       boolean withAudio, boolean withVideo ) throws IOException {

            // Set up MediaExtractor to read from the source.
            MediaExtractor extractor = new MediaExtractor();
            // Tracks are added and the orientation hint is set before muxer.start(), as MediaMuxer
            // requires; the finally block frees both native objects on success or failure.
            MediaMuxer muxer = null;
            try {
            extractor.setDataSource(srcPath);
            int trackCount = extractor.getTrackCount();

            // Set up MediaMuxer for the destination.
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Set up the tracks and retrieve the max buffer size for selected tracks.
            HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);
            int bufferSize = -1;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean selectCurrentTrack = false;
                if (mime.startsWith("audio/") && withAudio) {
                    selectCurrentTrack = true;
                } else if (mime.startsWith("video/") && withVideo) {
                    selectCurrentTrack = true;
                }
                if (selectCurrentTrack) {
                    extractor.selectTrack(i);
                    int dstIndex = muxer.addTrack(format);
                    indexMap.put(i, dstIndex);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                        // Keeps the largest maximum input size among selected tracks so one buffer
                        // fits a sample from any of them.
                        bufferSize = newSize > bufferSize ? newSize : bufferSize;
                    }
                }
            }
            if (bufferSize < 0) {
                bufferSize = DEFAULT_BUFFER_SIZE;
            }


            // Copy the file's rotation value to the output
            MediaMetadataRetriever retrieverSrc = new MediaMetadataRetriever();
            retrieverSrc.setDataSource(srcPath);

            // Copies the source rotation so the trimmed file displays with the same orientation; a
            // null value leaves the hint unset.
            String degreesString  = retrieverSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retrieverSrc.release();
            if (degreesString  != null) {
                int degrees = Integer.parseInt(degreesString );
                if (degrees >= 0) {
                    muxer.setOrientationHint(degrees);
                }
            }


            // Set up the starting time for extractor.
            if (startMs > 0) {
                // Seeking to the closest sync frame means the output can begin somewhat before
                // startMs so it starts on a keyframe; with startMs 0 the extractor reads from the
                // beginning.
                extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }

            // Copy the samples from MediaExtractor to MediaMuxer. We will loop
            // for copying each sample and stop when we get to the end of the source
            // file or exceed the end time of the trimming.
            ByteBuffer inputBuffer = ByteBuffer.allocate(bufferSize);

            // One BufferInfo is reused for every sample, so offset, size, time and flags are reset
            // each pass.
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(inputBuffer, bufferInfo.offset);
                // A negative size from readSampleData means the extractor has no samples left.
                if (bufferInfo.size < 0) {

                    Log.d(TAG, "Saw input EOS.");
                    bufferInfo.size = 0;
                    break;
                } else {
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    // Stops on the first sample from any track past the end time, e.g. endMs 10000
                    // stops at the first sample after 10000000 microseconds; an endMs of 0 or less
                    // disables the check.
                    if (endMs > 0 && bufferInfo.presentationTimeUs > (endMs * 1000L)) {
                        Log.d(TAG, "The current sample is over the trim end time.");
                        break;
                    } else {
                        // Copies the keyframe and other sample flags so the muxer keeps sync
                        // frames marked in the output.
                        bufferInfo.flags = extractor.getSampleFlags();
                        int trackIndex = extractor.getSampleTrackIndex();
                        muxer.writeSampleData(indexMap.get(trackIndex), inputBuffer,
                                bufferInfo);
                        // Moves to the next sample across all selected tracks in timestamp order.
                        extractor.advance();
                    }
                }
            }

            // Stopping finalizes the MP4 container; without it the output file cannot be played.
            muxer.stop();
            } finally {
                extractor.release();
                if (muxer != null) muxer.release();
            }

        }

    }
}
