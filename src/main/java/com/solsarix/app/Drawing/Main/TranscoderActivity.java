/*
 * Edits one recorded video: the user can swap its soundtrack (a catalog song, a picked mp3, a
 * voice recording or the video's own audio), change its speed, cut a range out and apply a GL
 * filter. Edits are encoded into new MP4 files with Transcoder or GPUMp4Composer, and the
 * ExoPlayer preview and the trimmer timeline are then pointed at the result. Shared fields tie the
 * steps together: trimmed_file is the base that speed and sound changes start from, transcodedFile
 * is the newest output the save buttons pass on, and three flags pick the audio source. onCreate
 * extracts the original audio before any encode can run.
 */
package com.solsarix.app.Drawing.Main;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.boxes.Container;
import com.daasuu.gpuv.composer.FillMode;
import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.composer.Rotation;
import com.daasuu.gpuv.egl.filter.GlBilateralFilter;
import com.daasuu.gpuv.egl.filter.GlBoxBlurFilter;
import com.daasuu.gpuv.egl.filter.GlBrightnessFilter;
import com.daasuu.gpuv.egl.filter.GlBulgeDistortionFilter;
import com.daasuu.gpuv.egl.filter.GlCGAColorspaceFilter;
import com.daasuu.gpuv.egl.filter.GlContrastFilter;
import com.daasuu.gpuv.egl.filter.GlCrosshatchFilter;
import com.daasuu.gpuv.egl.filter.GlExposureFilter;
import com.daasuu.gpuv.egl.filter.GlFilter;
import com.daasuu.gpuv.egl.filter.GlFilterGroup;
import com.daasuu.gpuv.egl.filter.GlGammaFilter;
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter;
import com.daasuu.gpuv.egl.filter.GlGrayScaleFilter;
import com.daasuu.gpuv.egl.filter.GlHalftoneFilter;
import com.daasuu.gpuv.egl.filter.GlHazeFilter;
import com.daasuu.gpuv.egl.filter.GlHighlightShadowFilter;
import com.daasuu.gpuv.egl.filter.GlHueFilter;
import com.daasuu.gpuv.egl.filter.GlInvertFilter;
import com.daasuu.gpuv.egl.filter.GlLuminanceFilter;
import com.daasuu.gpuv.egl.filter.GlLuminanceThresholdFilter;
import com.daasuu.gpuv.egl.filter.GlMonochromeFilter;
import com.daasuu.gpuv.egl.filter.GlOpacityFilter;
import com.daasuu.gpuv.egl.filter.GlPixelationFilter;
import com.daasuu.gpuv.egl.filter.GlPosterizeFilter;
import com.daasuu.gpuv.egl.filter.GlRGBFilter;
import com.daasuu.gpuv.egl.filter.GlSaturationFilter;
import com.daasuu.gpuv.egl.filter.GlSepiaFilter;
import com.daasuu.gpuv.egl.filter.GlSharpenFilter;
import com.daasuu.gpuv.egl.filter.GlSolarizeFilter;
import com.daasuu.gpuv.egl.filter.GlSphereRefractionFilter;
import com.daasuu.gpuv.egl.filter.GlSwirlFilter;
import com.daasuu.gpuv.egl.filter.GlToneFilter;
import com.daasuu.gpuv.egl.filter.GlVibranceFilter;
import com.daasuu.gpuv.egl.filter.GlVignetteFilter;
import com.daasuu.gpuv.egl.filter.GlWeakPixelInclusionFilter;
import com.daasuu.gpuv.egl.filter.GlWhiteBalanceFilter;
import com.daasuu.gpuv.egl.filter.GlZoomBlurFilter;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.slider.Slider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.validator.WriteAlwaysValidator;
import com.otaliastudios.transcoder.common.TrackType;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.resize.ExactResizer;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Drawing.MediaItem;
import com.solsarix.app.Drawing.Sticker;
import com.solsarix.app.Drawing.TextAttr;
import com.solsarix.app.Filters.FilterAdapter;
import com.solsarix.app.Filters.FilterListClass;
import com.solsarix.app.Filters.OnFilterLisnter;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.videoTrimmer.HgLVideoTrimmer;
import com.solsarix.app.videoTrimmer.interfaces.OnHgLVideoListener;
import com.solsarix.app.videoTrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TranscoderActivity extends AppCompatActivity implements OnHgLVideoListener, OnFilterLisnter, OnTrimVideoListener {
    /**
     * Shortest cut, in milliseconds, that startTrimVideo accepts. A shorter selection is widened
     * to this length before the clips are built.
     */
    private static final int MIN_TIME_FRAME = 1000;
    /**
     * Main preview player. initializePlayer replaces it and releasePlayer sets it to null, so the
     * code that uses it checks for null first.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * These parts are built by SongDialogClass.onCreate to create player1. The main player builds
     * its own factories inside initializePlayer.
     */
    private RenderersFactory renderersFactory;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private TrackSelector trackSelector;
    private BandwidthMeter bandwidthMeter;
    private LoadControl loadControl;
    private LinearLayout musicBottomLayout, trimBottomLayout, speedBottomLayout, filterBottomLayout, recordButton;
    /**
     * file_path is the video passed in and is only set in onCreate. trimmed_file is the base that
     * transcode reads and that trimmingSuccess moves. last_trimmed_file is the unfiltered source
     * for filters. recordAudio is empty when there is no recording. audioFilePath becomes null
     * when the original has no usable audio track.
     */
    private String songUrl, trimmed_file, songName, file_path, recordAudio = "", audioFilePath, last_trimmed_file;
    /**
     * Catalog preview player. It is created in SongDialogClass.onCreate, so it stays null until
     * the song dialog is first shown, and onDestroy releases it.
     */
    public SimpleExoPlayer player1;
    private ProgressDialog progressDialog;
    private ImageView clear_layout, discard, imgAddFilterOrTrim, discard_second;
    ImageView clearSong;
    private TextView saveAndGoBack, seekText, saveAndGoBack_second;
    TextView selectSong, songNameTv;
    private MediaSource mediaSource;
    private RecyclerView recyclerView;
    /**
     * Scratch values, overwritten for each Firestore document while the catalog loads.
     */
    private Long status, songOrder;
    String challenge_text;
    TextAttr attr;
    /**
     * Frame that showFilters takes from the video. Its size becomes width and height for the
     * filter encoder, and FilterAdapter draws its thumbnails from it.
     */
    private Bitmap orignalBitmap = null;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private Handler mainHandler;
    RelativeLayout layout_player_music_speed_record;
    private HgLVideoTrimmer mVideoTrimmer;
    /**
     * Newest finished output. It stays null until an encode or a trim completes. While it is null,
     * the save buttons and startTrimVideo use file_path instead.
     */
    File transcodedFile;
    private Slider slider;
    private int type = 1;
    /**
     * Speed factor from the slider, handed to Transcoder.setSpeed; 1.0 leaves timing unchanged.
     * trimmingSuccess puts it back to 1.0 when a trim bakes a sped output into the base.
     */
    float speed = 1.0F;
    LinearLayout loader;
    private TextView pb_text;
    ProgressBar pb;
    View darkView;
    /**
     * Panel ids stored in PROCESS_NUMBER and switched on by setViews. The check button only acts
     * for TRIM_CLICKED and FILTER_CLICKED.
     */
    private static final int MUSIC_CLICKED = 1;
    private static final int SPEED_CLICKED = 2;
    private static final int TRIM_CLICKED = 3;
    private static final int FILTER_CLICKED = 4;
    private static final int RECORD_CLICKED = 5;
    /**
     * Panel that is open now. Because the field is static, its value outlives an activity
     * instance, so onCreate sets it to MUSIC_CLICKED on each launch.
     */
    private static int PROCESS_NUMBER = 1;
    private RelativeLayout musicSpeedRecordPlayerLayout;
    /**
     * Local silence clip in the .Pods folder. The recording branches of startTrim and addSong
     * queue it after the voice recording on the audio track.
     */
    private File silence;
    /**
     * Set once the silence clip exists on disk, either because it was found at start or because
     * its download succeeded.
     */
    private boolean isDownloadedSilence = false;
    /**
     * URL of the catalog song that was last previewed or selected. The songSelected branches
     * download from it.
     */
    private String streamUrl = "";
    /**
     * Soundtrack choice. clearSong resets all three flags, which sends later encodes back to the
     * audio extracted in onCreate, or to video alone when none was extracted.
     */
    private boolean songSelected = false, isCustom = false, isRecording = false;
    boolean custum_view, words;
    /**
     * Content Uri of the mp3 picked through the dialog's chooser. Transcoder reads it through the
     * activity's Context.
     */
    private Uri customSongUri;
    /**
     * Created in onCreate after the catalog query has started. Its own onCreate, and with it the
     * adapter and player1, runs only when the dialog is first shown.
     */
    SongDialogClass songDialog;
    /**
     * Filter encoder size, which defaults to 560 by 960 until showFilters reads a frame. postion
     * is the filter index from FilterAdapter, where 0 means the unfiltered video.
     */
    private int width = 560, height = 960, postion = 0;
    /**
     * Slides passed in by the caller, handed back to HandleDrawingActivity when leaving through
     * back or the first discard button.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    private static final int SPEED_MUSIC_PLAYER_VIEW = 2;
    /**
     * Template passed in as questionset. The back path writes subtype d01 into it, so it has to be
     * present whenever back is true.
     */
    TemplateModel questionSet;
    String questionSetId, text_add = "";
    /**
     * Catalog songs. SongsAdapter keeps this same list, so entries that the Firestore callback
     * adds appear after notifyDataSetChanged.
     */
    private List<Sticker> songsArray = new ArrayList<>();
    /**
     * Catalog order of the selected song. It is added into the file name of the downloaded copy.
     */
    private Long order;
    boolean challenge, back;
    /**
     * Where the selected catalog song is downloaded. Each song encode reassigns it before the
     * download.
     */
    File localFile = null;
    long current = System.currentTimeMillis();

    /**
     * Frees the main player and clears the field, so later null checks skip it. The song preview
     * player1 is separate and is not touched.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Plays url in the main PlayerView with a fresh player. Releasing first keeps only one main
     * player alive, and prepare starts the new source from position 0.
     */
    private void initializePlayer(String url) {
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), new DefaultTrackSelector()
                , new DefaultLoadControl());
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        player.prepare(mediaSource, true, false);
    }

    /**
     * Wraps a local file Uri as a progressive media source, read through DefaultDataSourceFactory
     * with a fixed user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(this, "Exoplayer-local")).
                createMediaSource(uri);
    }

    /**
     * Sets up the editor in a fixed order: views, intent extras, the filter list, audio extraction
     * and the preview, then the catalog load, the silence download, click handlers and the
     * trimmer. trimmed_file and last_trimmed_file start as the input, so the first encode, trim or
     * filter reads the unedited file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transcoder_dialog);
        initializeViews();
        // The input path is required: File objects, the preview and the trimmer are all built from
        // it.
        file_path = getIntent().getStringExtra("filePath");
        Log.d("TAG", "path" + file_path);
        trimmed_file = file_path;
        last_trimmed_file = file_path;
        getIntents();
        // Fills FilterListClass.filters, which showFilters later hands to FilterAdapter.
        FilterListClass.setUpFilters();
        // Names the audio output after the current time in yyyyMMdd_HHmmss form, giving
        // MP4_<stamp>.mp3 in the app's external files dir. extractAudioFromVideo writes an MP4
        // container holding the audio to that path.
        audioFilePath = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name = "MP4_" + audioFilePath + ".mp3";
        audioFilePath = getExternalFilesDir(null).getAbsolutePath() + File.separator + name;
        // Runs synchronously on the main thread before the preview starts. Afterwards
        // audioFilePath either names a written file or is null.
        extractAudioFromVideo(file_path);
        playerView = findViewById(R.id.transcodedVideo);
        // The preview starts on the unedited input.
        initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
        saveAndGoBack = findViewById(R.id.saveAndGoBack);
        saveAndGoBack_second = findViewById(R.id.saveAndGoBack_second);
        recordButton = findViewById(R.id.recordButton);
        songNameTv = findViewById(R.id.songName);
        // Loads the song catalog, keeping only documents with status 1, in ascending "order". The
        // callback runs on the main thread after onCreate returns, so songDialog is assigned by then even
        // though it is created further down.
        FirebaseFirestore.getInstance()
                .collection("Audio_Input")
                .orderBy("order", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                List<DocumentSnapshot> snapshots = task.getResult().getDocuments();
                                for (DocumentSnapshot document : snapshots) {
                                    status = document.getLong("status");
                                    if (status != null) {
                                        if (status == 1) {
                                            songName = document.getString("name");
                                            songUrl = document.getString("url");
                                            songOrder = document.getLong("order");
                                            // Each active song becomes a Sticker of name, url and
                                            // order. A document without a status field is skipped.
                                            songsArray.add(new Sticker(songName, songUrl, songOrder));
                                        }
                                    }
                                }
                                // songsAdapter exists only after the dialog has been shown once.
                                // Until then the adapter is built later from songsArray as it
                                // stands, so nothing needs notifying.
                                if (songDialog.songsAdapter != null)
                                    songDialog.songsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
        // Only the object is made here. Its list and player1 are built when showSongs first shows
        // it.
        songDialog = new SongDialogClass(TranscoderActivity.this);
        clearSong = findViewById(R.id.clearSong);
        discard = findViewById(R.id.discardVideoDialog);
        discard_second = findViewById(R.id.discardVideoDialog_second);
        slider = findViewById(R.id.speed_slider);
        // Storage location of the silence clip that is queued after voice recordings.
        String musicUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/0000Audio%2Fsilence_ten.mp3?alt=media&token=YOUR_DOWNLOAD_TOKEN";
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReferenceFromUrl(musicUrl);
        // Shared folder at the external storage root, also used for downloaded catalog songs.
        String songsDir = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
        new File(songsDir).mkdirs();
        silence = new File(songsDir, "silence.mp3");
        // Downloaded only when absent, so later launches reuse the cached file.
        if (!silence.isFile())
            storageReference.getFile(silence).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    isDownloadedSilence = true;
                }
            });
        else
            isDownloadedSilence = true;
        loader = findViewById(R.id.loadingVideoDialog);
        pb_text = findViewById(R.id.pb_text);
        pb = findViewById(R.id.transcoderLoading);
        seekText = findViewById(R.id.seekText);
        darkView = findViewById(R.id.transcoderDark);
        selectSong = findViewById(R.id.selectSongButton);
        // The screen opens on the music panel.
        PROCESS_NUMBER = MUSIC_CLICKED;
        setOnClicks();

        mVideoTrimmer = findViewById(R.id.timeLine);
        if (mVideoTrimmer != null) {
            // Trimmer range in milliseconds, or 0 when the duration can't be read.
            mVideoTrimmer.setMaxDuration(videoDuration(file_path));
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setOnHgLVideoListener(this);
            mVideoTrimmer.setVideoURI(Uri.fromFile(new File(file_path)));
            mVideoTrimmer.setTimeLine(Uri.fromFile(new File(file_path)));
            mVideoTrimmer.setVideoInformationVisibility(true);
            // The trimmer's own player and play button stay hidden; playback runs in the main
            // PlayerView.
            mVideoTrimmer.setPlayerViewButtonVisiblity(View.GONE);
            mVideoTrimmer.setPlayerViewVisiblity(View.GONE);
        }
        setViews(PROCESS_NUMBER);

    }

    // All the general views are initialized here
    private void initializeViews() {
        musicSpeedRecordPlayerLayout = findViewById(R.id.layout_player_music_speed_record);
        filterBottomLayout = findViewById(R.id.linear_layout_filter);
        musicBottomLayout = findViewById(R.id.linear_layout_music);
        speedBottomLayout = findViewById(R.id.linear_layout_speed);
        trimBottomLayout = findViewById(R.id.linear_layout_trim);
        imgAddFilterOrTrim = findViewById(R.id.img_add_trim_filter);
        clear_layout = findViewById(R.id.clear_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Horizontal strip of filter thumbnails, filled by showFilters.
        recyclerView.setLayoutManager(new LinearLayoutManager(TranscoderActivity.this, RecyclerView.HORIZONTAL, false));
    }

    // Getting Intent Values Here
    private void getIntents() {
        // Each extra is read only when present, so the fields keep their defaults otherwise; for
        // example text_add stays an empty string.
        if (getIntent().hasExtra("custum_draw")) {
            custum_view = getIntent().getBooleanExtra("custum_draw", false);
        }
        if (getIntent().hasExtra("words")) {
            words = getIntent().getBooleanExtra("words", false);
        }
        if (getIntent().hasExtra("challenge")) {
            challenge = getIntent().getBooleanExtra("challenge", false);
        }
        if (getIntent().hasExtra("challenge_text")) {
            challenge_text = getIntent().getStringExtra("challenge_text");
        }
        if (getIntent().hasExtra("text_add")) {
            text_add = getIntent().getStringExtra("text_add");
        }
        if (getIntent().hasExtra("questionSetId")) {
            questionSetId = getIntent().getStringExtra("questionSetId");
        }
        if (getIntent().hasExtra("questionset")) {
            // Needed whenever back is true, since the exit paths write a subtype into it.
            questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        }
        if (getIntent().hasExtra("back")) {
            back = getIntent().getBooleanExtra("back", false);
            Log.d("TAG", "back" + back);
        }
        if (getIntent().hasExtra("mediaItems")) {
            // Replaces the empty default list with the caller's list.
            mediaItems = getIntent().getParcelableArrayListExtra("mediaItems");
            Log.d("TAG", "s" + mediaItems.size());
        }
        if (getIntent().hasExtra("attr")) {
            attr = getIntent().getParcelableExtra("attr");
        }
    }

    /**
     * Duration in milliseconds from the file's metadata. It returns 0 for a null path, a missing
     * key or any failure, such as an unreadable file or a value that is not a number. For example,
     * a stored "8450" gives 8450.
     */
    private int videoDuration(String filePath) {
        if (filePath == null) {
            return 0;
        }

        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(filePath);
            String str = retr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            int i = 0;
            if (str != null)
                i = Integer.parseInt(str);
            retr.release();
            Log.d("TAG", "str" + i);
            return i;
        } catch (Exception e) {
            Log.d("TAG", "e" + e.getMessage());
            return 0;
        }
    }

    /**
     * Trimmer callbacks this editor does not act on. The cut itself is run by startTrimVideo when
     * the check button is tapped.
     */
    @Override
    public void getResult(Uri uri, Uri passed_uri) {

    }

    @Override
    public void cancelAction() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onVideoPrepared() {

    }

    /**
     * The trimmer reports a file here, and it becomes the base that transcode reads.
     */
    @Override
    public void setTrimmedFile(String file) {
        trimmed_file = file;
    }

    @Override
    public void onTrimStarted() {
    }

    /**
     * Leaves the same way as the first discard button: it frees the preview, deletes any voice
     * recording, then finishes in one of three ways depending on the launch extras.
     */
    @Override
    public void onBackPressed() {
        releasePlayer();
        // recordAudio is a file made for this session only. It is deleted when leaving through
        // back, discard or save, and when the soundtrack is cleared.
        if (!recordAudio.equals("")) {
            new File(recordAudio).delete();
            recordAudio = "";
        }
        // Slide show launches simply finish, with no result set.
        if (getIntent().getLongExtra("slide_show", 0) == 1) {
            Log.d("TAG", "discrad");
            finish();
        } else if (back) {
            // Returns to the drawing screen in edit mode with the original extras, attr and media
            // list, instead of returning a result.
            Intent intent = new Intent(TranscoderActivity.this, HandleDrawingActivity.class);
            questionSet.setSubtype("d01");
            Log.d("discard", "transcoder line 1590 called");
            intent.putExtra("questionset", questionSet);
            intent.putExtra("questionSetId", questionSetId);
            intent.putExtra("words", words);
            intent.putExtra("custum_draw", custum_view);
            intent.putExtra("challenge", challenge);
            intent.putExtra("text_add", text_add);
            intent.putExtra("edit_", true);
            if (attr != null)
                intent.putExtra("attr", attr);
            intent.putParcelableArrayListExtra("mediaItems", (ArrayList<? extends Parcelable>) mediaItems);
            startActivity(intent);
            finish();
        } else {
            // Default exit: hands back the unedited input path, not transcodedFile.
            Intent data = new Intent();
            data.putExtra("file_path", file_path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Pauses the preview so it doesn't play under catalog previews, then opens the song dialog
     * full screen. The first show also runs the dialog's onCreate.
     */
    private void showSongs() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        songDialog.show();
        Window window = songDialog.getWindow();
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 comes from the dialog's mp3 chooser and 113 from AudioRecordingActivity. Other codes
        // and cancelled results leave the soundtrack as it is.
        if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                try {
                    // Switches to the picked file: isCustom is set, the other two flags are
                    // cleared, and a fresh encode runs with that audio.
                    customSongUri = data.getData();
                    isCustom = true;
                    songSelected = false;
                    isRecording = false;
                    clearSong.setVisibility(View.VISIBLE);
                    // The label shows the file's display name, for example song.mp3.
                    songNameTv.setText(getFileName(customSongUri));
                    songNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_music_note_24, 0, 0, 0);
                    songDialog.dismiss();
                    transcode();
                } catch (Exception e) {
                    Log.d("TranscoderHandled", e.getMessage());
                }
            }
        } else if (requestCode == 113 && resultCode == Activity.RESULT_OK) {
            if (data != null)
                try {
                    // Path of the new recording. transcode then runs its recording branch with it.
                    recordAudio = data.getStringExtra("audio_path");
                    isCustom = false;
                    songSelected = false;
                    isRecording = true;
                    clearSong.setVisibility(View.VISIBLE);
                    songNameTv.setText("(Audio Recording)");
                    songNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_music_note_24, 0, 0, 0);
                    transcode();
                } catch (Exception e) {
                    Log.d("RecordingResultHanlded", e.getMessage());
                }
        }
    }

    /**
     * Pause and stop only clear playWhenReady, which keeps the player and its position; onResume
     * sets it again.
     */
    @Override
    protected void onPause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        super.onResume();
    }


    @Override
    protected void onStop() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onStop();
    }

    /**
     * Releases the song preview player. The main player is released by the back, discard and save
     * handlers.
     */
    @Override
    protected void onDestroy() {
        if (player1 != null) {
            player1.release();
        }
        super.onDestroy();
    }


    /**
     * Rebuilds the preview file from trimmed_file with the current speed and soundtrack. The
     * soundtrack is picked by flag order: catalog song, then picked mp3, then voice recording,
     * then the video's own extracted audio. The selection handlers set one flag and clear the
     * other two. Progress runs 0 to 100 across one or two encoder passes. The speed passes always
     * write their file: Transcoder's default validator skips a video it could copy as it is, speed
     * or not.
     */
    private void transcode() {
        // Covers the screen with the loader. Every completion and failure callback below hides it
        // again.
        loader.setVisibility(View.VISIBLE);
        darkView.setVisibility(View.VISIBLE);
        pb.setIndeterminate(true);
        // Outputs and intermediates go to a Pods folder under the app's external files dir,
        // created here if missing.
        String songsDir = getExternalFilesDir(null) + File.separator + "Pods";
        File mediaStorageDir = new File(songsDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        // transcodedFile moves to the new path only when encoding completes, so the save buttons
        // keep the last finished file until then.
        File outputFile = new File(songsDir, "transcodedVideo" + System.currentTimeMillis() + ".mp4");
        String newPath = outputFile.getAbsolutePath();
        // The size comes from the first frame of the original input, not trimmed_file.
        // ExactResizer keeps the output at that size, so a 720 by 1280 frame gives a 720 by 1280
        // encode.
        MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
        metaDataSource.setDataSource(file_path);
        Bitmap bitmap = metaDataSource.getFrameAtTime();
        try { metaDataSource.release(); } catch (Exception e) { e.printStackTrace(); }
        DefaultVideoStrategy strategy;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            strategy = new DefaultVideoStrategy.Builder()
                    .addResizer(new ExactResizer(width, height))
                    .build();
        } else {
            strategy = new DefaultVideoStrategy.Builder()
                    .build();
        }
        // Catalog song: the file is downloaded first, then mixed in.
        if (songSelected) {
            pb_text.setText("Downloading song...");
            // Fixed intermediate name. Pass two reads it and deletes it once the final file is
            // done.
            File transcodedFile1 = new File(songsDir, "transcodedVideo" + "1" + ".mp4");
            String path1 = transcodedFile1.getAbsolutePath();
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReferenceFromUrl(streamUrl);
            String songsDir1 = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            // The name is the numeric sum of the current time and order, because a long plus a
            // Long adds before the string is joined. For example, time 5000 and order 7 give
            // 5007.mp3. order has to be set, which selecting a song does.
            localFile = new File(songsDir1, System.currentTimeMillis() + order + ".mp3");
            // The name embeds the current time, so the file is normally absent and the song is
            // downloaded again.
            if (!localFile.isFile()) {
                DefaultVideoStrategy finalStrategy = strategy;
                storageReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        pb.setIndeterminate(false);
                        pb_text.setText("Adding song...");
                        pb.setProgress(0);
                        // Speed change: pass one writes trimmed_file at the new speed to the
                        // intermediate, and pass two takes video from it and audio from the song.
                        // Each pass fills half the bar, so progress 0.4 during pass one shows 20.
                        if (speed != 1f) {
                            Transcoder.into(path1)
                                    .setListener(new TranscoderListener() {
                                        @Override
                                        public void onTranscodeProgress(double progress) {
                                            pb.setProgress((int) (progress * 50));
                                        }

                                        @Override
                                        public void onTranscodeCompleted(int successCode) {
                                            pb_text.setText("Applying changes...");
                                            Transcoder.into(newPath)
                                                    .setListener(new TranscoderListener() {
                                                        @Override
                                                        public void onTranscodeProgress(double progress) {
                                                            // Pass two fills the upper half: progress 0.4 here
                                                            // shows 70.
                                                            pb.setProgress((int) (progress * 50 + 50));
                                                        }

                                                        @Override
                                                        public void onTranscodeCompleted(int successCode) {
                                                            // Only now does the output become transcodedFile.
                                                            // trimmed_file stays the base, so a later speed or
                                                            // sound change starts from it again rather than
                                                            // stacking on this output.
                                                            transcodedFile = outputFile;
                                                            transcodedFile1.delete();
                                                            loader.setVisibility(View.GONE);
                                                            darkView.setVisibility(View.GONE);
                                                            // The trimmer and the preview move to the new file,
                                                            // so the next cut is measured on it.
                                                            mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                                            mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                                            initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                                        }

                                                        @Override
                                                        public void onTranscodeCanceled() {
                                                        }

                                                        @Override
                                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                                            loader.setVisibility(View.GONE);
                                                            darkView.setVisibility(View.GONE);
                                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    })
                                                    .setVideoTrackStrategy(finalStrategy)
                                                    .addDataSource(TrackType.VIDEO, transcodedFile1.getAbsolutePath())
                                                    .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                                    .transcode();
                                        }

                                        @Override
                                        public void onTranscodeCanceled() {
                                        }

                                        @Override
                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setVideoTrackStrategy(finalStrategy)
                                    .addDataSource(trimmed_file)
                                    .setSpeed(speed)
                                    .setValidator(new WriteAlwaysValidator())
                                    .transcode();
                        } else {
                            // At speed 1 a single pass joins trimmed_file's video track with the
                            // song and fills the whole bar.
                            Transcoder.into(newPath)
                                    .setListener(new TranscoderListener() {
                                        @Override
                                        public void onTranscodeProgress(double progress) {
                                            pb.setProgress((int) (progress * 100));
                                        }

                                        @Override
                                        public void onTranscodeCompleted(int successCode) {
                                            transcodedFile = outputFile;
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                            mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                            initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                        }

                                        @Override
                                        public void onTranscodeCanceled() {
                                        }

                                        @Override
                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setVideoTrackStrategy(finalStrategy)
                                    .addDataSource(TrackType.VIDEO, trimmed_file)
                                    .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                    .transcode();
                        }

                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d("MUSIC_TEST", e.getMessage());
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Could not download the mp3 file.", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                // Song already on disk: both passes run here, even at speed 1.
                pb.setIndeterminate(false);
                pb_text.setText("Adding song...");
                pb.setProgress(0);
                DefaultVideoStrategy finalStrategy = strategy;
                Transcoder.into(path1)
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                pb.setProgress((int) (progress * 50));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                pb_text.setText("Applying changes...");
                                Transcoder.into(newPath)
                                        .setListener(new TranscoderListener() {
                                            @Override
                                            public void onTranscodeProgress(double progress) {
                                                pb.setProgress((int) (progress * 50 + 50));
                                            }

                                            @Override
                                            public void onTranscodeCompleted(int successCode) {
                                                transcodedFile = outputFile;
                                                transcodedFile1.delete();
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                                mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                                initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                            }

                                            @Override
                                            public void onTranscodeCanceled() {
                                            }

                                            @Override
                                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setVideoTrackStrategy(finalStrategy)
                                        .addDataSource(TrackType.VIDEO, transcodedFile1.getAbsolutePath())
                                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                        .transcode();
                            }

                            @Override
                            public void onTranscodeCanceled() {
                            }

                            @Override
                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setVideoTrackStrategy(finalStrategy)
                        .addDataSource(TrackType.VIDEO, trimmed_file)
                        .setSpeed(speed)
                        .setValidator(new WriteAlwaysValidator())
                        .transcode();
            }


        } else if (isCustom) {
            // Picked mp3: the same two passes, with pass two reading audio from customSongUri
            // through the activity's Context.
            File transcodedFile1 = new File(songsDir, "transcodedVideo" + "1" + ".mp4");
            String path1 = transcodedFile1.getAbsolutePath();
            pb.setIndeterminate(false);
            pb_text.setText("Adding song...");
            pb.setProgress(0);

            DefaultVideoStrategy finalStrategy = strategy;
            // Pass one takes only the video track of trimmed_file, so the old sound is dropped
            // before the new one is added in pass two.
            Transcoder.into(path1)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            pb_text.setText("Applying changes...");
                            Transcoder.into(newPath)
                                    .setListener(new TranscoderListener() {
                                        @Override
                                        public void onTranscodeProgress(double progress) {
                                            pb.setProgress((int) (progress * 50 + 50));
                                        }

                                        @Override
                                        public void onTranscodeCompleted(int successCode) {
                                            transcodedFile = outputFile;
                                            transcodedFile1.delete();
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                            mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                            initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                        }

                                        @Override
                                        public void onTranscodeCanceled() {
                                        }

                                        @Override
                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setVideoTrackStrategy(finalStrategy)
                                    .addDataSource(TrackType.VIDEO, transcodedFile1.getAbsolutePath())
                                    .addDataSource(TrackType.AUDIO, TranscoderActivity.this, customSongUri)
                                    .transcode();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(finalStrategy)
                    .addDataSource(TrackType.VIDEO, trimmed_file)
                    .setSpeed(speed)
                    .setValidator(new WriteAlwaysValidator())
                    .transcode();

        } else if (isRecording) {
            // Voice recording: the same two passes, with recordAudio as the audio source of pass
            // two.
            File transcodedFile1 = new File(songsDir, "transcodedVideo" + "1" + ".mp4");
            String path1 = transcodedFile1.getAbsolutePath();
            pb.setIndeterminate(false);
            pb_text.setText("Adding audio...");
            pb.setProgress(0);
            DefaultVideoStrategy finalStrategy = strategy;
            Transcoder.into(path1)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            pb_text.setText("Applying changes...");
                            Transcoder.into(newPath)
                                    .setListener(new TranscoderListener() {
                                        @Override
                                        public void onTranscodeProgress(double progress) {
                                            pb.setProgress((int) (progress * 50 + 50));
                                        }

                                        @Override
                                        public void onTranscodeCompleted(int successCode) {
                                            transcodedFile = outputFile;
                                            transcodedFile1.delete();
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                            mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                            initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                        }

                                        @Override
                                        public void onTranscodeCanceled() {
                                        }

                                        @Override
                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            Log.d("TAG", "exppp " + exception.getMessage());
                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setVideoTrackStrategy(finalStrategy)
                                    .addDataSource(TrackType.VIDEO, transcodedFile1.getAbsolutePath())
                                    .addDataSource(TrackType.AUDIO, recordAudio)
                                    .transcode();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Log.d("TAG", "expp " + exception.getMessage());
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(finalStrategy)
                    .addDataSource(TrackType.VIDEO, trimmed_file)
                    .setSpeed(speed)
                    .setValidator(new WriteAlwaysValidator())
                    .transcode();

        } else if (audioFilePath != null) {
            // No soundtrack chosen: pass two puts back the audio that onCreate extracted from the
            // original file. This intermediate gets a time-stamped name, unlike the other
            // branches.
            File transcodedFile1 = new File(songsDir, "MP_4_" + System.currentTimeMillis() + ".mp4");
            String path1 = transcodedFile1.getAbsolutePath();
            pb.setIndeterminate(false);
            pb_text.setText("Adding song...");
            pb.setProgress(0);
            DefaultVideoStrategy finalStrategy = strategy;
            Transcoder.into(path1)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            pb_text.setText("Applying changes...");
                            Transcoder.into(newPath)
                                    .setListener(new TranscoderListener() {
                                        @Override
                                        public void onTranscodeProgress(double progress) {
                                            pb.setProgress((int) (progress * 50 + 50));
                                        }

                                        @Override
                                        public void onTranscodeCompleted(int successCode) {
                                            transcodedFile = outputFile;
                                            transcodedFile1.delete();
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                            mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                            initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                                        }

                                        @Override
                                        public void onTranscodeCanceled() {
                                        }

                                        @Override
                                        public void onTranscodeFailed(@NonNull Throwable exception) {
                                            loader.setVisibility(View.GONE);
                                            darkView.setVisibility(View.GONE);
                                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    })
                                    .setVideoTrackStrategy(finalStrategy)
                                    .addDataSource(TrackType.VIDEO, transcodedFile1.getAbsolutePath())
                                    .addDataSource(TrackType.AUDIO, audioFilePath)
                                    .transcode();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(finalStrategy)
                    .addDataSource(TrackType.VIDEO, trimmed_file)
                    .setSpeed(speed)
                    .setValidator(new WriteAlwaysValidator())
                    .transcode();

        } else {
            // Reached only when audioFilePath is null, so the inner test passes whenever this
            // branch runs. A single pass writes the video track alone at the chosen speed.
            pb.setIndeterminate(false);
            pb.setProgress(0);
            if (audioFilePath == null) {
                Log.d("TAG", "not null");
                Transcoder.into(newPath)
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                pb.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                transcodedFile = outputFile;
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                mVideoTrimmer.setMaxDuration(videoDuration(transcodedFile.getAbsolutePath()));
                                mVideoTrimmer.setVideoURI(Uri.fromFile(transcodedFile));
                                initializePlayer(String.valueOf(Uri.fromFile(transcodedFile)));
                            }

                            @Override
                            public void onTranscodeCanceled() {
                            }

                            @Override
                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setVideoTrackStrategy(strategy)
                        .setSpeed(speed)
                        .setValidator(new WriteAlwaysValidator())
                        .addDataSource(TrackType.VIDEO, trimmed_file)
                        .transcode();

            }
        }
    }

    /**
     * Builds upload metadata. The id comes from the questionSetId extra or is "abc", userid comes
     * from the userId extra, challenge comes from questionSet or is 0, week and month come from
     * today, and the rest are fixed defaults.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel templateModel = new TemplateModel();
        String questionSetId;
        if (getIntent().hasExtra("questionSetId")) {
            questionSetId = getIntent().getStringExtra("questionSetId");
        } else
            questionSetId = "abc";
        Log.d("TAG", "id" + questionSetId);
        templateModel.setId(questionSetId);
        // Calendar.MONTH counts from 0, hence the +1: March reads as 2 and is stored as 3.
        Calendar cal = Calendar.getInstance(Locale.US);
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        templateModel.setWeek(week);
        templateModel.setMonth(month);
        templateModel.setName("");
        templateModel.setPrivacy(0L);
        templateModel.setSubtype("d01");
        templateModel.setUrl(null);
        templateModel.setIntrourl(null);
        templateModel.setDescription("");
        templateModel.setTime(0L);
        templateModel.setOrder(12L);
        templateModel.setUserid(getIntent().getStringExtra("userId"));
        if (questionSet != null) {
            templateModel.setChallenge(questionSet.getChallenge());
            Log.d("TAG", "chall" + questionSet.getChallenge());
        } else
            templateModel.setChallenge(0L);
        templateModel.setUsers(null);
        templateModel.setCategory("Drawing");
        templateModel.setLastmodified(0L);
        templateModel.setType("drawing");
        templateModel.setTime(0L);
        templateModel.setEndtime(0L);
        templateModel.setPoints(0L);

        templateModel.setSponsorimage(null);
        templateModel.setSponsordescription(null);
        templateModel.setSponsorname(null);
        templateModel.setTemplates(null);
        return templateModel;
    }

    /**
     * Opens TitleDialog for the given path with upload arguments. get_TemplateModel sets subtype
     * d01, so the bundle gets mediatype 3, cameraview 0 and subtype a.
     */
    private void UplaodFile(String file_path) {
        TemplateModel templateModel = get_TemplateModel();
        TitleDialog dialog = new TitleDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("boardtype", 1);
        bundle.putString("path", file_path);
        if (templateModel.getSubtype().equals("d31") || templateModel.getSubtype().equals("d01") ||
                templateModel.getSubtype().equals("d11") || templateModel.getSubtype().equals("d41")) {
            bundle.putString("mediatype", "3");
            bundle.putString("cameraview", "0");
        } else {
            bundle.putString("mediatype", "1");
        }
        bundle.putString("oldBoardId", null);
        bundle.putString("oldTitle", null);
        bundle.putSerializable("questionset", templateModel);
        bundle.putLong("orientation", 0);
        // Only e and f are passed on as they are; any other subtype is sent as a.
        if (templateModel.getSubtype().equals("e"))
            bundle.putString("subtype", "e");
        else if (templateModel.getSubtype().equals("f"))
            bundle.putString("subtype", "f");
        else
            bundle.putString("subtype", "a");
        bundle.putString("from", "audiomodule");
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);

        dialog.show(getSupportFragmentManager(), "titledialog");
    }

    /**
     * Display name for a picked Uri: the provider's DISPLAY_NAME for content Uris, otherwise the
     * last path segment. For example, a path ending in /Music/track.mp3 gives track.mp3, and a
     * path with no slash is returned whole.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        // This is also the fallback when the provider returns no row or no name.
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Wires the screen's controls. Several handlers end in transcode, startTrimVideo or addFilter,
     * which all work on the shared state fields.
     */
    private void setOnClicks() {
        clearSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing drops all three flags and deletes any recording, so transcode goes back
                // to the extracted original audio, or to video alone when none exists.
                songSelected = false;
                isCustom = false;
                isRecording = false;
                if (!recordAudio.equals("")) {
                    new File(recordAudio).delete();
                    recordAudio = "";
                }
                clearSong.setVisibility(View.GONE);
                songNameTv.setText("No Song Selected");
                songNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_music_off_24, 0, 0, 0);
                transcode();
            }
        });
        // Same exit as the first discard button, except the drawing screen is reopened without the
        // edit_, attr and mediaItems extras.
        discard_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                if (!recordAudio.equals("")) {
                    new File(recordAudio).delete();
                    recordAudio = "";
                }
                if (getIntent().getLongExtra("slide_show", 0) == 1) {
                    finish();
                } else if (back) {
                    Intent intent = new Intent(TranscoderActivity.this, HandleDrawingActivity.class);
                    questionSet.setSubtype("d01");
                    intent.putExtra("questionset", questionSet);
                    intent.putExtra("questionSetId", questionSetId);
                    intent.putExtra("words", words);
                    intent.putExtra("custum_draw", custum_view);
                    intent.putExtra("challenge", challenge);
                    intent.putExtra("text_add", text_add);
                    startActivity(intent);
                    finish();
                } else {
                    Log.d("TAG", "discrad11");
                    Intent data = new Intent();
                    data.putExtra("file_path", file_path);
                    setResult(RESULT_OK, data);
                    finish();
                }

            }
        });
        // Same exit steps as onBackPressed.
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("TAG", "discr11ad");
                releasePlayer();
                if (!recordAudio.equals("")) {
                    new File(recordAudio).delete();
                    recordAudio = "";
                }
                if (getIntent().getLongExtra("slide_show", 0) == 1) {
                    Log.d("TAG", "discrad");
                    finish();
                } else if (back) {
                    Intent intent = new Intent(TranscoderActivity.this, HandleDrawingActivity.class);
                    questionSet.setSubtype("d01");
                    Log.d("discard", "transcoder line 1590 called");
                    intent.putExtra("questionset", questionSet);
                    intent.putExtra("questionSetId", questionSetId);
                    intent.putExtra("words", words);
                    intent.putExtra("custum_draw", custum_view);
                    intent.putExtra("challenge", challenge);
                    intent.putExtra("text_add", text_add);
                    intent.putExtra("edit_", true);
                    if (attr != null)
                        intent.putExtra("attr", attr);
                    intent.putParcelableArrayListExtra("mediaItems", (ArrayList<? extends Parcelable>) mediaItems);
                    startActivity(intent);
                    finish();
                } else {
                    Intent data = new Intent();
                    data.putExtra("file_path", file_path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Saves and leaves. Launches marked edit, slide_show or direct upload through TitleDialog,
        // and the others return the path as the activity result. In both cases the newest output
        // is used, or the input when nothing was encoded.
        saveAndGoBack_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.stop();
                }
                releasePlayer();
                if (!recordAudio.equals("")) {
                    new File(recordAudio).delete();
                    recordAudio = "";
                }

                // The three extras are checked in order, and all three lead to the same upload
                // call.
                long is_edit = getIntent().getLongExtra("edit", 0);
                long is_slide_show = getIntent().getIntExtra("slide_show", 0);
                long direct = getIntent().getIntExtra("direct", 0);
                if (is_edit == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else if (is_slide_show == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else if (direct == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else {
                    Intent data = new Intent();
                    if (transcodedFile == null)
                        data.putExtra("file_path", file_path);
                    else
                        data.putExtra("file_path", transcodedFile.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        // Same save logic as the second save button, but without stopping the player before
        // releasing it.
        saveAndGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                if (!recordAudio.equals("")) {
                    new File(recordAudio).delete();
                    recordAudio = "";
                }

                long is_edit = getIntent().getLongExtra("edit", 0);
                long is_slide_show = getIntent().getIntExtra("slide_show", 0);
                long direct = getIntent().getIntExtra("direct", 0);
                if (is_edit == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else if (is_slide_show == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else if (direct == 1) {
                    if (transcodedFile == null) {
                        UplaodFile(file_path);
                    } else {
                        UplaodFile(transcodedFile.getAbsolutePath());
                    }
                } else {
                    Intent data = new Intent();
                    if (transcodedFile == null)
                        data.putExtra("file_path", file_path);
                    else
                        data.putExtra("file_path", transcodedFile.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        // Closes whichever bottom panel is open and brings back discard and save, which the speed,
        // trim and filter panels hide.
        clear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                musicBottomLayout.setVisibility(View.GONE);
                trimBottomLayout.setVisibility(View.GONE);
                filterBottomLayout.setVisibility(View.GONE);
                speedBottomLayout.setVisibility(View.GONE);
                discard.setVisibility(View.VISIBLE);
                saveAndGoBack.setVisibility(View.VISIBLE);
                clear_layout.setVisibility(View.GONE);
            }
        });

        // The check button applies the open panel: a filter in filter mode, a cut in trim mode,
        // and nothing in the other modes.
        imgAddFilterOrTrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PROCESS_NUMBER == FILTER_CLICKED) {
                    // New file named after the current time in Pods; mkdirs creates the folder if
                    // needed.
                    String filteredVideoPath = getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "Pods" + File.separator + System.currentTimeMillis() + ".mp4";
                    new File(filteredVideoPath).getParentFile().mkdirs();
                    // Filters read last_trimmed_file when it is set, so a new filter replaces an
                    // earlier one instead of stacking on top of it.
                    if (last_trimmed_file != null) {
                        addFilter(last_trimmed_file, filteredVideoPath, postion, height, width);
                    } else if (trimmed_file != null) {
                        addFilter(trimmed_file, filteredVideoPath, postion, height, width);
                    } else {
                        addFilter(trimmed_file, filteredVideoPath, postion, height, width);
                    }
                } else if (PROCESS_NUMBER == TRIM_CLICKED) {
                    startTrimVideo();
                }

            }
        });

        // Moving the slider updates the label; letting go of it makes its value the speed and
        // rebuilds the video at that speed.
        slider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                // For example, a value of 1.5 shows as 1.5x.
                seekText.setText(value + "x");
            }
        });
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                // The released value becomes the speed for every later encode; for example, 2.0
                // plays twice as fast.
                speed = slider.getValue();
                transcode();
            }
        });

        // Opens the trim panel. The cut runs only when the check button is tapped.
        findViewById(R.id.linear1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PROCESS_NUMBER = TRIM_CLICKED;
                setViews(PROCESS_NUMBER);
            }
        });

        // Play/pause toggle for the preview: after the end it restarts from 0, otherwise isPlaying
        // decides. The play icon shows while the preview is paused.
        findViewById(R.id.click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (player.getPlaybackState() == Player.STATE_ENDED) {
                        player.seekTo(0);
                        player.setPlayWhenReady(true);
                        findViewById(R.id.icon_video_play_second).setVisibility(View.GONE);
                    } else {
                        if (isPlaying()) {
                            player.setPlayWhenReady(false);
                            findViewById(R.id.icon_video_play_second).setVisibility(View.VISIBLE);
                        } else {
                            player.setPlayWhenReady(true);
                            findViewById(R.id.icon_video_play_second).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Shows the music panel and also opens the song dialog.
        findViewById(R.id.linear2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PROCESS_NUMBER = MUSIC_CLICKED;
                setViews(PROCESS_NUMBER);
                showSongs();
            }
        });
        findViewById(R.id.linear3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PROCESS_NUMBER = SPEED_CLICKED;
                setViews(PROCESS_NUMBER);
            }
        });

        // Records audio in a separate activity. The path comes back under request code 113.
        findViewById(R.id.recordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TranscoderActivity.this, AudioRecordingActivity.class);
                intent.putExtra("file_path", file_path);
                startActivityForResult(intent, 113);
            }
        });

        // Filter panel; setViews builds the thumbnails.
        findViewById(R.id.addFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PROCESS_NUMBER = FILTER_CLICKED;
                setViews(PROCESS_NUMBER);
            }
        });
    }

    /**
     * Cuts the trimmer's selected range out of the current video (the newest output, or else the
     * input) and keeps what lies before and after it. Times are read in milliseconds and passed to
     * ClipDataSource in microseconds. The result goes through startTrim and then trimmingSuccess.
     */
    private void startTrimVideo() {
        loader.setVisibility(View.VISIBLE);
        darkView.setVisibility(View.VISIBLE);
        pb_text.setText("Trimming...");
        String outputPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "Pods" + File.separator + System.currentTimeMillis() + ".mp4";
        new File(outputPath).getParentFile().mkdirs();
        com.otaliastudios.transcoder.source.DataSource clip2 = null;
        com.otaliastudios.transcoder.source.DataSource clip1 = null;
        long start = 0, end = 0, total_dur = 0;
        // Two separate sources over the same file, one for each ClipDataSource.
        com.otaliastudios.transcoder.source.DataSource temp = new UriDataSource(this, Uri.parse(file_path));
        com.otaliastudios.transcoder.source.DataSource temp1 = new UriDataSource(this, Uri.parse(file_path));
        if (transcodedFile != null) {
            temp = new UriDataSource(this, Uri.parse(transcodedFile.getAbsolutePath()));
            temp1 = new UriDataSource(this, Uri.parse(transcodedFile.getAbsolutePath()));
        }

        // Selection bounds, in milliseconds, from the trimmer.
        start = mVideoTrimmer.getStartPoint();
        end = mVideoTrimmer.getEndPoint();
        MediaMetadataRetriever mp = new MediaMetadataRetriever();

        // Setting up data source
        if (transcodedFile != null)
            mp.setDataSource(this, Uri.fromFile(transcodedFile));
        else
            mp.setDataSource(this, Uri.parse(file_path));

        // Getting video duration from the file uri as data source
        String mString = mp.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        try { mp.release(); } catch (Exception e) { e.printStackTrace(); }

        // Full length of the file being cut.
        long vid_duration = Long.parseLong(mString);
        long videoTime = mVideoTrimmer.getVideoTime();
        // Widen a selection shorter than the minimum, preferring to move the end point
        if (videoTime < MIN_TIME_FRAME) {
            // Example: start 2000, end 2400 and a 400 ms selection give diffrence 600. On a 10000
            // ms video rightSide is 7600, so end becomes 3000. If neither side has more than 600
            // ms to spare, the selection stays short.
            int diffrence = (MIN_TIME_FRAME - (int) videoTime);
            int leftSide = (int) start, rightSide = (int) (vid_duration - end);
            if (rightSide > diffrence) {
                end += diffrence;
            } else if (leftSide > diffrence) {
                start -= diffrence;
            }
        }

        // The frame size of the file being cut sets the exact output size.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (transcodedFile != null)
            retriever.setDataSource(transcodedFile.getAbsolutePath());
        else
            retriever.setDataSource(file_path);
        Bitmap bitmap = retriever.getFrameAtTime();
        try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        int videoWidth = bitmap.getWidth();
        int videoHeight = bitmap.getHeight();
        DefaultVideoStrategy strategy = new DefaultVideoStrategy.Builder()
                .addResizer(new ExactResizer(videoWidth, videoHeight))
                .build();


        // videoDuration returns 0 on failure. In that case end < total_dur is false and no tail
        // clip is made.
        if (transcodedFile != null) {
            total_dur = videoDuration(transcodedFile.getAbsolutePath());
        } else {
            total_dur = videoDuration(file_path);
        }
        // The selected range is cut out: keep the part before start and the part after end
        if (start > 0) {
            // Head clip from 0 to start; for example, start 3000 ms becomes 0 to 3,000,000 µs.
            clip2 = new ClipDataSource(temp, 0, start * 1000);
        }
        // The tail clip is made only when the selection ends before the file does and end is not
        // before start. For example, end 7000 of 10000 keeps 7,000,000 to 10,000,000 µs.
        if (end < total_dur) {
            if (end >= start) {
                clip1 = new ClipDataSource(temp1, end * 1000, total_dur * 1000);
            }
        }
        // The head is passed first, so the output plays the head and then the tail. With neither
        // clip, as when the whole video is selected, nothing is encoded and the loader just
        // closes.
        if (clip1 != null & clip2 != null) {
            startTrim(outputPath, clip2, clip1, strategy);
        } else if (clip1 != null) {
            startTrim(outputPath, clip1, strategy);
        } else if (clip2 != null) {
            startTrim(outputPath, clip2, strategy);
        } else {
            loader.setVisibility(View.GONE);
            darkView.setVisibility(View.GONE);
        }


    }

    /**
     * Joins two clips, in argument order, into newPath with the current soundtrack: the catalog
     * song (downloaded first), the picked mp3, the recording followed by the silence clip, the
     * extracted original audio, or no audio. Speed is not applied. Only SUCCESS_TRANSCODED reaches
     * trimmingSuccess.
     */
    private void startTrim(String newPath, final com.otaliastudios.transcoder.source.DataSource clip1,
                           final com.otaliastudios.transcoder.source.DataSource clip2, DefaultVideoStrategy strategy) {
        if (songSelected) {
            pb_text.setText("Trimming...");
            pb.setIndeterminate(false);
            pb.setProgress(0);
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReferenceFromUrl(streamUrl);
            String songsDir = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            // Same numeric name as in transcode, so a new download normally follows.
            localFile = new File(songsDir, System.currentTimeMillis() + order + ".mp3");
            if (!localFile.isFile()) {
                storageReference.getFile(localFile).
                        addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // The clips are queued on the video track in the order given.
                                Transcoder.into(newPath)
                                        .setListener(new TranscoderListener() {
                                            @Override
                                            public void onTranscodeProgress(double progress) {
                                                pb.setProgress((int) (progress * 100));
                                            }

                                            @Override
                                            public void onTranscodeCompleted(int successCode) {
                                                // Any other success code, such as a skipped write,
                                                // shows Try again and leaves the current video as it
                                                // is.
                                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                                    trimmingSuccess(newPath, true);
                                                } else {
                                                    loader.setVisibility(View.GONE);
                                                    darkView.setVisibility(View.GONE);
                                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onTranscodeCanceled() {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setVideoTrackStrategy(strategy)
                                        .addDataSource(TrackType.VIDEO, clip1)
                                        .addDataSource(TrackType.VIDEO, clip2)
                                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                        .transcode();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Could not download the mp3 file.", Toast.LENGTH_SHORT).show();
                            }
                        });


            } else {
                Transcoder.into(newPath)
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                pb.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                    trimmingSuccess(newPath, true);
                                } else {
                                    loader.setVisibility(View.GONE);
                                    darkView.setVisibility(View.GONE);
                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onTranscodeCanceled() {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setVideoTrackStrategy(strategy)
                        .addDataSource(TrackType.VIDEO, clip1)
                        .addDataSource(TrackType.VIDEO, clip2)
                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                        .transcode();
            }

        } else if (isCustom) {
            // Picked mp3 read through the activity's Context as the audio track.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.VIDEO, clip2)
                    .addDataSource(TrackType.AUDIO, TranscoderActivity.this, customSongUri)
                    .transcode();

        } else if (isRecording) {
            // The audio track is the recording, followed by the silence clip.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.VIDEO, clip2)
                    .addDataSource(TrackType.AUDIO, recordAudio)
                    .addDataSource(TrackType.AUDIO, silence.getAbsolutePath())
                    .transcode();

        } else if (audioFilePath != null) {
            // The audio track is the full audio extracted from the original input in onCreate.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);

                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.VIDEO, clip2)
                    .addDataSource(TrackType.AUDIO, audioFilePath)
                    .transcode();

        } else {
            // No audio source: the output carries only the joined video.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.VIDEO, clip2)
                    .transcode();

        }
    }

    /**
     * Single-clip form, used when only the head or only the tail remains. Its soundtrack branches
     * match the two-clip form.
     */
    private void startTrim(String newPath, final com.otaliastudios.transcoder.source.DataSource clip1, DefaultVideoStrategy strategy) {
        if (songSelected) {
            pb_text.setText("Trimming...");
            pb.setIndeterminate(false);
            pb.setProgress(0);
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReferenceFromUrl(streamUrl);
            String songsDir = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            // Same numeric file name as the other song downloads: current time plus order.
            localFile = new File(songsDir, System.currentTimeMillis() + order + ".mp3");
            if (!localFile.isFile()) {
                storageReference.getFile(localFile).
                        addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Transcoder.into(newPath)
                                        .setListener(new TranscoderListener() {
                                            @Override
                                            public void onTranscodeProgress(double progress) {
                                                pb.setProgress((int) (progress * 100));
                                            }

                                            @Override
                                            public void onTranscodeCompleted(int successCode) {
                                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                                    trimmingSuccess(newPath, true);
                                                } else {
                                                    loader.setVisibility(View.GONE);
                                                    darkView.setVisibility(View.GONE);
                                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onTranscodeCanceled() {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setVideoTrackStrategy(strategy)
                                        .addDataSource(TrackType.VIDEO, clip1)
                                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                        .transcode();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Could not download the mp3 file.", Toast.LENGTH_SHORT).show();
                            }
                        });


            } else {
                Transcoder.into(newPath)
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                pb.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                    trimmingSuccess(newPath, true);
                                } else {
                                    loader.setVisibility(View.GONE);
                                    darkView.setVisibility(View.GONE);
                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onTranscodeCanceled() {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setVideoTrackStrategy(strategy)
                        .addDataSource(TrackType.VIDEO, clip1)
                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                        .transcode();
            }

        } else if (isCustom) {
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.AUDIO, TranscoderActivity.this, customSongUri)
                    .transcode();

        } else if (isRecording) {
            // The recording branch again queues the silence clip after the recording.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.AUDIO, recordAudio)
                    .addDataSource(TrackType.AUDIO, silence.getAbsolutePath())
                    .transcode();

        } else if (audioFilePath != null) {
            // Audio from the extracted original, as in the two-clip form.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);

                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .addDataSource(TrackType.AUDIO, audioFilePath)
                    .transcode();

        } else {
            // No soundtrack: the single clip is written as video only.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, true);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, clip1)
                    .transcode();

        }
    }

    /**
     * Makes newPath the current video: it becomes both transcodedFile and trimmed_file, the
     * trimmer timeline is rebuilt and the preview restarts on it. isLast true, used by trims and
     * filter resets, also records it as last_trimmed_file. addSong passes false, so filters keep
     * reading the unfiltered cut.
     */
    private void trimmingSuccess(String newPath, boolean isLast) {
        if (isLast) {
            // A trim cuts the file on show. When that was a transcode output, it already ran at
            // the current speed, so the new base keeps it and the speed goes back to 1x.
            if (!newPath.equals(last_trimmed_file) && transcodedFile != null && !transcodedFile.getAbsolutePath().equals(trimmed_file)) {
                speed = 1.0F;
                slider.setValue(1.0F);
            }
            // With position 0, addFilter passes last_trimmed_file itself, so the speed test above
            // fails, the speed is kept and this assignment changes nothing.
            last_trimmed_file = newPath;
        }
        // From here on, transcode and the save buttons work from this file.
        transcodedFile = new File(newPath);
        trimmed_file = newPath;
        mVideoTrimmer.setCanvausClear();
        mVideoTrimmer.setMaxDuration(videoDuration(trimmed_file));
        mVideoTrimmer.setVideoURI(Uri.parse(trimmed_file));
        mVideoTrimmer.setTimeLine(Uri.parse(trimmed_file));
        mVideoTrimmer.setVideoInformationVisibility(true);
        loader.setVisibility(View.GONE);
        darkView.setVisibility(View.GONE);
        initializePlayer(String.valueOf(Uri.parse(newPath)));
    }


    /**
     * Copies the audio out of the input with mp4parser. Every track whose handler is soun is
     * joined end to end into one AppendTrack and written as an MP4 container to audioFilePath. A
     * video without audio, or any exception, sets audioFilePath to null, which later selects the
     * video-only branches.
     */
    private void extractAudioFromVideo(String finalPath) {
        FileDataSourceViaHeapImpl fileDataSource = null;
        FileOutputStream finalOut = null;
        try {
            File videoFile = new File(finalPath);
            fileDataSource = new FileDataSourceViaHeapImpl(videoFile.getAbsolutePath());
            Movie movie = MovieCreator.build(fileDataSource);

            List<Track> tracks = movie.getTracks();
            // The movie is emptied so that only the appended audio is written back.
            movie.setTracks(new LinkedList<Track>());
            List<Track> audioTracks = new LinkedList<>();

            for (Track track : tracks) {
                if (track.getHandler().equals("soun"))
                    audioTracks.add(track);
            }
            // Video without sound: nothing is written.
            if (audioTracks.size() == 0) {
                audioFilePath = null;
                return;
            }

            // A video with two sound tracks, say, gives a two-element array whose tracks play one
            // after the other.
            Track[] art = new Track[audioTracks.size()];
            int o = 0;
            while (o < art.length) {
                art[o] = audioTracks.get(o);
                o++;
            }
            AppendTrack appendedAudio = new AppendTrack(art);
            movie.addTrack(appendedAudio);
            File finalAudioFile = new File(audioFilePath);
            Container output = new DefaultMp4Builder().build(movie);
            finalOut = new FileOutputStream(finalAudioFile);
            FileChannel finalWChannel = finalOut.getChannel();
            // Closed here on success; the finally block closes again and also covers the failure
            // path.
            output.writeContainer(finalWChannel);
            finalWChannel.close();
            finalOut.close();
        } catch (
                Exception e) {
            // Any failure while parsing or writing sets the path to null, so encodes do not read a
            // partial file.
            audioFilePath = null;
        } finally {
            if (finalOut != null) {
                try { finalOut.close(); } catch (Exception e) { e.printStackTrace(); }
            }
            if (fileDataSource != null) {
                try { fileDataSource.close(); } catch (Exception e) { e.printStackTrace(); }
            }
        }

    }

    /**
     * Puts the current soundtrack onto a filtered video src in one pass, at src's frame size and
     * without speed, then calls trimmingSuccess with isLast false. The local transcodedFile
     * shadows the field, which changes only through trimmingSuccess.
     */
    private void addSong(String src) {
        MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
        metaDataSource.setDataSource(src);
        Bitmap bitmap = metaDataSource.getFrameAtTime();
        try { metaDataSource.release(); } catch (Exception e) { e.printStackTrace(); }
        Log.d("TAG", "filePath00" + file_path);
        int videoWidth = bitmap.getWidth();
        int videoHeight = bitmap.getHeight();
        DefaultVideoStrategy strategy = new DefaultVideoStrategy.Builder()
                .addResizer(new ExactResizer(videoWidth, videoHeight))
                .build();
        // The output name embeds the current time, giving transcodedVideo<millis>.mp4 in Pods.
        String songsDir = getExternalFilesDir(null) + File.separator + "Pods";
        File transcodedFile = new File(songsDir, "transcodedVideo" + System.currentTimeMillis() + ".mp4");
        String newPath = transcodedFile.getAbsolutePath();
        if (songSelected) {
            pb_text.setText("Adding...");
            pb.setIndeterminate(false);
            pb.setProgress(0);
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageReference = storage.getReferenceFromUrl(streamUrl);
            String songsDir1 = Environment.getExternalStorageDirectory() + File.separator + ".Pods";
            // Same numeric download name as in transcode.
            localFile = new File(songsDir1, System.currentTimeMillis() + order + ".mp3");
            if (!localFile.isFile()) {
                storageReference.getFile(localFile).
                        addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                Transcoder.into(newPath)
                                        .setListener(new TranscoderListener() {
                                            @Override
                                            public void onTranscodeProgress(double progress) {
                                                pb.setProgress((int) (progress * 100));
                                            }

                                            @Override
                                            public void onTranscodeCompleted(int successCode) {
                                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                                    trimmingSuccess(newPath, false);
                                                } else {
                                                    loader.setVisibility(View.GONE);
                                                    darkView.setVisibility(View.GONE);
                                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                                }
                                            }

                                            @Override
                                            public void onTranscodeCanceled() {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                                loader.setVisibility(View.GONE);
                                                darkView.setVisibility(View.GONE);
                                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setVideoTrackStrategy(strategy)
                                        .addDataSource(TrackType.VIDEO, src)
                                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                                        .transcode();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Could not download the mp3 file.", Toast.LENGTH_SHORT).show();
                            }
                        });


            } else {
                Transcoder.into(newPath)
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                pb.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                                if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                    trimmingSuccess(newPath, false);
                                } else {
                                    loader.setVisibility(View.GONE);
                                    darkView.setVisibility(View.GONE);
                                    Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onTranscodeCanceled() {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onTranscodeFailed(@NonNull Throwable exception) {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setVideoTrackStrategy(strategy)
                        .addDataSource(TrackType.VIDEO, src)
                        .addDataSource(TrackType.AUDIO, localFile.getAbsolutePath())
                        .transcode();
            }

        } else if (isCustom) {
            // Picked mp3 from customSongUri as the audio track.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, false);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, src)
                    .addDataSource(TrackType.AUDIO, TranscoderActivity.this, customSongUri)
                    .transcode();

        } else if (isRecording) {
            // The recording, then the silence clip, on the audio track.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 50));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, false);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, src)
                    .addDataSource(TrackType.AUDIO, recordAudio)
                    .addDataSource(TrackType.AUDIO, silence.getAbsolutePath())
                    .transcode();

        } else if (audioFilePath != null) {
            // Extracted original audio on the audio track.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, false);

                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, src)
                    .addDataSource(TrackType.AUDIO, audioFilePath)
                    .transcode();

        } else if (audioFilePath != null) {
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, false);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, src)
                    .addDataSource(TrackType.AUDIO, audioFilePath)
                    .transcode();

        } else {
            // No soundtrack: the filtered video is written without audio.
            Transcoder.into(newPath)
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            pb.setProgress((int) (progress * 100));

                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            if (successCode == Transcoder.SUCCESS_TRANSCODED) {
                                trimmingSuccess(newPath, false);
                            } else {
                                loader.setVisibility(View.GONE);
                                darkView.setVisibility(View.GONE);
                                Toast.makeText(TranscoderActivity.this, "Try again", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onTranscodeFailed(@NonNull Throwable exception) {
                            loader.setVisibility(View.GONE);
                            darkView.setVisibility(View.GONE);
                            Toast.makeText(TranscoderActivity.this, "Encoding failed, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setVideoTrackStrategy(strategy)
                    .addDataSource(TrackType.VIDEO, src)
                    .transcode();

        }
    }


    /**
     * Applies filter number position to finalPath and writes the result to filteredVideoPath, then
     * addSong puts the soundtrack back. -1 means nothing is chosen yet, and 0 restores the
     * unfiltered last_trimmed_file without encoding. Callers pass postion, height and width in
     * that order.
     */
    public void addFilter(String finalPath, String filteredVideoPath, int position, int height, int width) {
        if (position == -1) {
            Toast.makeText(this, "select filter first", Toast.LENGTH_LONG).show();
            return;
        }
        if (position == 0) {
            trimmingSuccess(last_trimmed_file, true);
            return;
        }
        // A non-cancelable dialog shows progress from 0 to 100 while the composer runs.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMessage("Adding...");
        dialog.setMax(100);
        dialog.show();
        int w, h;
        // Rounds the size down to even numbers: a 721 by 1281 frame becomes 720 by 1280.
        w = (width / 2) * 2;
        h = (height / 2) * 2;
        try {
            // PRESERVE_ASPECT_FIT scales the source to fit the w by h frame without stretching it.
            new GPUMp4Composer(finalPath, filteredVideoPath)
                    .rotation(Rotation.NORMAL)
                    .size(w, h)
                    .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    .filter(new GlFilterGroup(getFilter(position)))
                    .listener(new GPUMp4Composer.Listener() {
                        @Override
                        public void onProgress(double progress) {
                            dialog.setProgress((int) (progress * 100));
                        }

                        @Override
                        public void onCompleted() {
                            // Posted to the UI thread because addSong updates views and starts
                            // Transcoder.
                            TranscoderActivity.this.runOnUiThread(() -> {
                                dialog.dismiss();
                                addSong(filteredVideoPath);
                            });
                        }

                        @Override
                        public void onCanceled() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailed(Exception e) {
                            dialog.dismiss();
                        }
                    })
                    .start();
        } catch (Exception e) {
            dialog.dismiss();
        }

    }

    /**
     * Maps a filter index from 1 to 35 to a new GL filter with default settings; for example, 11
     * gives grayscale. Any other index returns null.
     */
    private GlFilter getFilter(int position) {
        switch (position) {
            case 1:
                return new GlBilateralFilter();
            case 2:
                return new GlBoxBlurFilter();
            case 3:
                return new GlBrightnessFilter();
            case 4:
                return new GlBulgeDistortionFilter();
            case 5:
                return new GlCGAColorspaceFilter();
            case 6:
                return new GlContrastFilter();
            case 7:
                return new GlCrosshatchFilter();
            case 8:
                return new GlExposureFilter();
            case 9:
                return new GlGammaFilter();
            case 10:
                return new GlGaussianBlurFilter();
            case 11:
                return new GlGrayScaleFilter();
            case 12:
                return new GlHalftoneFilter();
            case 13:
                return new GlHazeFilter();
            case 14:
                return new GlHighlightShadowFilter();
            case 15:
                return new GlHueFilter();
            case 16:
                return new GlInvertFilter();
            case 17:
                return new GlLuminanceFilter();
            case 18:
                return new GlLuminanceThresholdFilter();
            case 19:
                return new GlMonochromeFilter();
            case 20:
                return new GlOpacityFilter();
            case 21:
                return new GlPixelationFilter();
            case 22:
                return new GlPosterizeFilter();
            case 23:
                return new GlRGBFilter();
            case 24:
                return new GlSaturationFilter();
            case 25:
                return new GlSepiaFilter();
            case 26:
                return new GlSharpenFilter();
            case 27:
                return new GlSolarizeFilter();
            case 28:
                return new GlSphereRefractionFilter();
            case 29:
                return new GlSwirlFilter();
            case 30:
                return new GlToneFilter();
            case 31:
                return new GlVibranceFilter();
            case 32:
                return new GlVignetteFilter();
            case 33:
                return new GlWeakPixelInclusionFilter();
            case 34:
                return new GlWhiteBalanceFilter();
            case 35:
                return new GlZoomBlurFilter();
        }
        return null;
    }


    // this method opens up different partial views like- music view, speed view.
    // viewType maintains the state of view suppose 1 = Music View, 2 = Speed View
    private void setViews(int viewType) {
        switch (viewType) {
            // Music: every bottom panel is hidden and the preview resumes, or is rebuilt from
            // trimmed_file when it was released. Discard, save and clear_layout keep whatever
            // state they had.
            case MUSIC_CLICKED:
                musicBottomLayout.setVisibility(View.GONE);
                speedBottomLayout.setVisibility(View.GONE);
                trimBottomLayout.setVisibility(View.GONE);
                filterBottomLayout.setVisibility(View.GONE);
                imgAddFilterOrTrim.setVisibility(View.GONE);
                musicSpeedRecordPlayerLayout.setVisibility(View.VISIBLE);
                mVideoTrimmer.setTrimPlayerLayout(false);
                mVideoTrimmer.setmPlayView(false);
                if (player != null) {
                    player.setPlayWhenReady(true);
                } else {
                    if (trimmed_file == null) {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
                    } else {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(trimmed_file))));
                    }
                }
                break;
            // Speed: the slider panel is shown, and discard and save are hidden behind
            // clear_layout.
            case SPEED_CLICKED:
                musicBottomLayout.setVisibility(View.GONE);
                speedBottomLayout.setVisibility(View.VISIBLE);
                trimBottomLayout.setVisibility(View.GONE);
                filterBottomLayout.setVisibility(View.GONE);
                clear_layout.setVisibility(View.VISIBLE);
                discard.setVisibility(View.GONE);
                saveAndGoBack.setVisibility(View.GONE);
                imgAddFilterOrTrim.setVisibility(View.GONE);
                musicSpeedRecordPlayerLayout.setVisibility(View.VISIBLE);
                mVideoTrimmer.setTrimPlayerLayout(false);
                mVideoTrimmer.setmPlayView(false);
                if (player != null) {
                    player.setPlayWhenReady(true);
                } else {
                    if (trimmed_file == null) {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
                    } else {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(trimmed_file))));
                    }
                }
                break;
            // Trim: the trimmer's own player layout and play view come up, and the main preview
            // pauses.
            case TRIM_CLICKED:
                musicBottomLayout.setVisibility(View.GONE);
                speedBottomLayout.setVisibility(View.GONE);
                trimBottomLayout.setVisibility(View.VISIBLE);
                filterBottomLayout.setVisibility(View.GONE);
                clear_layout.setVisibility(View.VISIBLE);
                discard.setVisibility(View.GONE);
                saveAndGoBack.setVisibility(View.GONE);
                imgAddFilterOrTrim.setVisibility(View.VISIBLE);
                musicSpeedRecordPlayerLayout.setVisibility(View.VISIBLE);
                mVideoTrimmer.setTrimPlayerLayout(true);
                mVideoTrimmer.setmPlayView(true);
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                break;
            // Filter: the preview resumes and the thumbnails are rebuilt.
            case FILTER_CLICKED:
                musicBottomLayout.setVisibility(View.GONE);
                speedBottomLayout.setVisibility(View.GONE);
                trimBottomLayout.setVisibility(View.GONE);
                filterBottomLayout.setVisibility(View.VISIBLE);
                saveAndGoBack.setVisibility(View.GONE);
                discard.setVisibility(View.GONE);
                clear_layout.setVisibility(View.VISIBLE);
                musicSpeedRecordPlayerLayout.setVisibility(View.VISIBLE);
                mVideoTrimmer.setTrimPlayerLayout(false);
                mVideoTrimmer.setmPlayView(false);
                imgAddFilterOrTrim.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(true);
                } else {
                    if (trimmed_file == null) {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(file_path))));
                    } else {
                        initializePlayer(String.valueOf(Uri.fromFile(new File(trimmed_file))));
                    }
                }
                // The unfiltered source is preferred, so thumbnails never show an earlier filter
                // on top.
                if (last_trimmed_file != null) {
                    showFilters(Uri.fromFile(new File(last_trimmed_file)));
                } else if (trimmed_file == null) {
                    showFilters(Uri.fromFile(new File(file_path)));
                } else {
                    showFilters(Uri.fromFile(new File(trimmed_file)));
                }
                break;
        }
    }

    /**
     * Takes an early frame of the video as the thumbnail base and its size as the filter encoder
     * size. When no frame can be read, the adapter and the size stay as they were.
     */
    private void showFilters(Uri contentUri) {
        if (contentUri == null) return;
        orignalBitmap = getBitmap(contentUri);
        if (orignalBitmap != null) {
            width = orignalBitmap.getWidth();
            height = orignalBitmap.getHeight();
            FilterAdapter adapter = new FilterAdapter(FilterListClass.filters, orignalBitmap, this);
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Returns the first decodable frame near the start of the video, or null on any failure.
     * MediaPlayer only supplies the duration in milliseconds.
     */
    private Bitmap getBitmap(Uri uri) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        Bitmap bitmap = null;
        MediaPlayer mp = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this, uri);
            mp = new MediaPlayer();
            mp.setDataSource(this, uri);
            long timeInMicroSeconds = 1000000L;
            // This frame at one second is replaced by the loop whenever the loop finds any frame.
            bitmap = mediaMetadataRetriever.getFrameAtTime(timeInMicroSeconds);
            // Look for the first available frame from the start of the video
            for (int i = 0; i < mp.getDuration(); i++) {
                // The step is 1 ms (i * 1000 µs), and the call at 0 µs usually succeeds at once.
                bitmap = mediaMetadataRetriever.getFrameAtTime(i * 1000);
                if (bitmap != null) {
                    break;
                }
            }

        } catch (Exception ex) {
            return null;
        } finally {
            if (mediaMetadataRetriever != null) {
                try { mediaMetadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
            }
            if (mp != null) {
                mp.release();
            }
        }
        return bitmap;
    }

    /**
     * FilterAdapter reports the tapped thumbnail. Nothing is encoded until the check button calls
     * addFilter.
     */
    @Override
    public void setFilterOnVideo(int position) {
        postion = position;
    }

    /**
     * Counts as playing when play is requested and the player is neither idle nor ended, so
     * buffering also counts.
     */
    private boolean isPlaying() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    /**
     * Full-screen dialog listing the catalog songs, with a preview player (the activity's
     * player1), a cancel button and a chooser for a local mp3. Choosing a song here, or a file
     * through the chooser, sets the activity's soundtrack state and leads to transcode.
     */
    public class SongDialogClass extends Dialog implements Player.EventListener {
        public Activity c;
        public Dialog d;
        private RecyclerView recyclerView;
        TextView cancelSongSelection, customSongSelection;
        SongsAdapter songsAdapter;

        /**
         * Preview stops when the dialog leaves the window. By then onCreate has run on the first
         * show and set player1.
         */
        @Override
        public void onDetachedFromWindow() {
            player1.setPlayWhenReady(false);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onStop() {
            if (player1 != null)
                player1.setPlayWhenReady(false);
            super.onStop();
        }

        /**
         * Uses the mydialog style; the content is built in onCreate.
         */
        public SongDialogClass(Activity a) {
            super(a, R.style.mydialog);
            this.c = a;
        }

        /**
         * Runs on the first show. It binds the adapter to the shared songsArray and builds player1
         * with an adaptive track selector, keeping the parts in the activity's fields.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.transcoder_songs_list_dialog);
            recyclerView = (RecyclerView) findViewById(R.id.songsRecycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            cancelSongSelection = findViewById(R.id.cancelSongSelection);
            customSongSelection = findViewById(R.id.customSongSelection);
            songsAdapter = new SongsAdapter(songsArray, getContext());
            recyclerView.setAdapter(songsAdapter);
            renderersFactory = new DefaultRenderersFactory(getApplicationContext());
            bandwidthMeter = new DefaultBandwidthMeter();
            trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            loadControl = new DefaultLoadControl();

            // prepare the player used for previewing songs
            player1 = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
            // Set to play at once, so a song starts as soon as a row prepares its source.
            player1.setPlayWhenReady(true);
            player1.addListener(this);
            songsAdapter.notifyDataSetChanged();
            setOnClicks();
        }

        /**
         * Cancel just closes the dialog. The chooser asks for audio/mpeg.
         */
        private void setOnClicks() {
            cancelSongSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            customSongSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("audio/mpeg");
                    // This is the activity's startActivityForResult, so the result reaches
                    // TranscoderActivity.onActivityResult as request 112.
                    startActivityForResult(Intent.createChooser(intent, "Pick an mp3 file"), 112);
                    dismiss();
                }
            });
        }

        /**
         * Player.EventListener callbacks with no handling; the preview state is tracked by
         * SongsAdapter's lastPos instead.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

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

    /*
    SONGS ADAPTER CLASS FOR SHOWING ALL THE AVAILABLE SONGS
     */
    public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SimpleViewHolder> {
        /**
         * Lists songs with a play/pause toggle that previews through player1 and a select button
         * that makes the song the soundtrack. stickers is the activity's songsArray itself, not a
         * copy.
         */
        List<Sticker> stickers;
        Context context;
        /**
         * Row currently previewing, or -1 when none is.
         */
        private int lastPos = -1;

        public SongsAdapter(List<Sticker> stickers, Context context) {
            this.stickers = stickers;
            this.context = context;
        }

        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            TextView songName;
            ImageSwitcher playSong;
            ImageView selectSong;

            public SimpleViewHolder(View v) {
                super(v);
                songName = v.findViewById(R.id.songName);
                playSong = v.findViewById(R.id.playSong);
                // ImageSwitcher needs a factory for its ImageViews before an image can be set.
                playSong.setFactory(new ViewSwitcher.ViewFactory() {
                    @Override
                    public View makeView() {
                        ImageView imageView = new ImageView(getApplicationContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        return imageView;
                    }
                });
                selectSong = v.findViewById(R.id.selectSong);
            }
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.aasong_item, parent, false);
            // Sorts the shared list in place by order each time a holder is made, so songsArray is
            // reordered too. The Firestore query already returns ascending order.
            Collections.sort(stickers, new Comparator<Sticker>() {
                @Override
                public int compare(Sticker lhs, Sticker rhs) {
                    return lhs.getOrder().compareTo(rhs.getOrder());
                }
            });
            return new SimpleViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(SimpleViewHolder holder, final int position) {
            if (stickers.get(position) != null) {
                holder.songName.setText(stickers.get(position).getName());
                // The previewing row shows pause, and every other row shows play.
                if (position == lastPos) {
                    holder.playSong.setImageResource(R.drawable.ic_baseline_pause_24);
                } else {
                    holder.playSong.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                }
                holder.playSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Another row was previewing: that row is refreshed to play, and the new
                        // URL is prepared in player1. The icon set just before notifyItemChanged
                        // is overridden by the rebind, which shows pause for lastPos.
                        if (lastPos != position) {
                            if (lastPos != -1) {
                                int tempLastPos = lastPos;
                                lastPos = position;
                                notifyItemChanged(tempLastPos);
                            }
                            lastPos = position;
                            // streamUrl also follows previews, but selecting a song sets it again.
                            streamUrl = stickers.get(position).getUrl();
                            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), "ExoplayerDemo");
                            extractorsFactory = new DefaultExtractorsFactory();
                            mainHandler = new Handler();
                            mediaSource = new ExtractorMediaSource(Uri.parse(streamUrl), dataSourceFactory,
                                    extractorsFactory, mainHandler, null);
                            player1.setPlayWhenReady(true);
                            holder.playSong.setImageResource(R.drawable.ic_baseline_play_arrow_24);
                            notifyItemChanged(position);
                            player1.prepare(mediaSource);
                        } else {
                            // Tapping the row that is previewing clears lastPos and pauses
                            // player1, and the rebind shows play.
                            lastPos = -1;
                            holder.playSong.setImageResource(R.drawable.ic_baseline_pause_24);
                            notifyItemChanged(position);
                            player1.setPlayWhenReady(false);
                        }
                    }
                });
                holder.selectSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting sets songSelected and stores the url and order for the
                        // download, then closes the dialog and starts the encode.
                        streamUrl = stickers.get(position).getUrl();
                        songSelected = true;
                        isCustom = false;
                        isRecording = false;
                        clearSong.setVisibility(View.VISIBLE);
                        songNameTv.setText(stickers.get(position).getName());
                        order = stickers.get(position).getOrder();
                        songNameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_music_note_24, 0, 0, 0);
                        songDialog.dismiss();
                        transcode();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it grows as the catalog callback adds songs.
            return stickers.size();
        }
    }
}
