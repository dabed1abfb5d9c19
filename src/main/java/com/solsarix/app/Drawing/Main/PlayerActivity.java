/*
 * Plays a video from an intent URL with ExoPlayer and, when the user continues, takes the same
 * file into local storage before opening DisplayImageActivity. onCreate reads the intent extras,
 * binds the views, builds the player and prepares the media source, in that order. Each step needs
 * the state the one before it sets. In parallel, Glide loads a thumbnail that is saved to
 * MediaStore, and its URI is kept in thumb_path. The continue button resolves the URL in Firebase
 * Storage and reuses or downloads the file into a Pods folder, then calls update_draft to forward
 * the local path, the question set and the thumbnail.
 */
package com.solsarix.app.Drawing.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Registers itself as the player's event listener, and only onLoadingChanged does any work.
 */
public class PlayerActivity extends AppCompatActivity implements Player.EventListener {
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ProgressBar pb;
    /**
     * Read from the "questionset" extra and passed on unchanged to DisplayImageActivity; when it
     * is null, continuing only shows a toast.
     */
    TemplateModel questionSet;
    TextView continue_btn;
    private boolean continue_flag = false;
    ImageView back;
    String url;
    /**
     * Set by download_Video before update_draft runs, in both the cached and the downloaded case.
     */
    File file_path;
    /**
     * Stays null until the Glide callback fires, so a continue tap before that sends no thumbnail
     * extra.
     */
    String thumb_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        questionSet = (TemplateModel) getIntent().getSerializableExtra("questionset");
        // When the extra is missing, the flag stays false and the continue button is hidden.
        if (getIntent().hasExtra("continue"))
            continue_flag = getIntent().getBooleanExtra("continue", false);
        // Must run after continue_flag is read, because init_Views decides the button's
        // visibility, and before initializePlayer, which needs playerView.
        init_Views();
        initializePlayer();
        url = getIntent().getStringExtra("url");
        // initializePlayer must come first, since buildMediaSource calls prepare on the player
        // field.
        buildMediaSource(Uri.parse(url));
        // The 100 by 100 target makes Glide deliver a bitmap of that size asynchronously, after
        // onCreate has returned.
        Glide.with(this).asBitmap().load(getIntent().getStringExtra("thumbnail")).into(new SimpleTarget<Bitmap>(100, 100) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Uri uri = getImageUri(getApplicationContext(), resource);
                thumb_path = uri.toString();
            }
        });
    }

    /**
     * Saves the bitmap into the shared MediaStore image collection and returns the content URI
     * string parsed back into a Uri. The title is "Title" plus the current milliseconds, so each
     * call gets a new title.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        long currentTime = System.currentTimeMillis();
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title" + currentTime, null);
        return Uri.parse(path);
    }

    private void init_Views() {
        pb = findViewById(R.id.pbDraft);
        playerView = findViewById(R.id.draftVideoView);
        continue_btn = findViewById(R.id.continue_btn);
        if (!continue_flag) {
            continue_btn.setVisibility(View.GONE);
        }
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Downloads the same URL that is playing, which onCreate stored in the url field.
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download_Video(url);
            }
        });
    }

    /**
     * getReferenceFromUrl turns the URL into a storage reference, and the metadata call supplies
     * the remote file name. Only success listeners are attached, so update_draft runs only when
     * the metadata, and any needed download, succeed.
     */
    private void download_Video(String url) {
        FirebaseStorage mStorage = FirebaseStorage.getInstance();
        StorageReference httpsReference;
        httpsReference = mStorage.getReferenceFromUrl(url);
        httpsReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {

                String path1 = getExternalFilesDir(null) + File.separator + "Pods";
                // For a remote file named clip.mp4 this gives <external files dir>/Pods/clip.mp4.
                file_path = new File(path1, storageMetadata.getName());


                // An existing file with that name is reused without downloading it again.
                if (!file_path.isFile()) {
                    System.out.println("NEED TO DOWNLOAD");
                    httpsReference.getFile(file_path).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            update_draft();
                        }
                    });
                } else {
                    System.out.println("DID NOT NEED TO DOWNLOAD");
                    update_draft();
                }
            }
        });
    }

    /**
     * Opens DisplayImageActivity for the question set, whatever its id. A null question set only
     * shows a toast.
     */
    private void update_draft() {
        // When present, this is forwarded as "oldBoardId", together with an empty "oldTitle".
        String oldboardId = getIntent().getStringExtra("boardid");
        if (questionSet != null) {
            Intent intent1 = new Intent(getApplicationContext(), DisplayImageActivity.class);
            // A null or empty question-set URL both become an empty "url_ref"; any other value is
            // passed through.
            if (questionSet.getUrl() != null) {
                if (!questionSet.getUrl().equals("")) {
                    intent1.putExtra("url_ref", questionSet.getUrl());
                } else {
                    intent1.putExtra("url_ref", "");
                }
            } else {
                intent1.putExtra("url_ref", "");
            }
            intent1.putExtra("questionset", questionSet);
            if (thumb_path != null) {
                intent1.putExtra("thumbnail", thumb_path);
            }
            // For these four subtypes "pathPrev" is set to empty and "image" is set
            // unconditionally; other subtypes get "image" only when file_path is non-null.
            if (questionSet.getSubtype().equals("d31") || questionSet.getSubtype().equals("d01") || questionSet.getSubtype().equals("d11") || questionSet.getSubtype().equals("d41")) {
                intent1.putExtra("pathPrev", "");
                intent1.putExtra("image", file_path.getAbsolutePath());
            } else {
                if (file_path != null) {
                    intent1.putExtra("image", file_path.getAbsolutePath());
                }
            }
            if (oldboardId != null) {
                intent1.putExtra("oldBoardId", oldboardId);
                intent1.putExtra("oldTitle", "");
            }
            // Sent as a long, so the receiver must read it as a long extra.
            intent1.putExtra("orientation", (long) 0);
            intent1.putExtra("from_Player", true);
            // Started for a result with request code 32.
            startActivityForResult(intent1, 32);
        } else {
            Toast.makeText(getApplicationContext(), "QuestionSet is null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the player from the default load control, renderers and track selector and attaches
     * it to playerView, which init_Views must already have found. Play-when-ready means playback
     * starts as soon as prepare has buffered enough.
     */
    private void initializePlayer() {
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(this);

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector();
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector, loadControl);
        playerView.setPlayer(player);
        this.player = player;
        this.player.addListener(this);
        this.player.setPlayWhenReady(true);
    }

    /**
     * Creates a progressive extractor source over a data source factory, with a user agent built
     * from the app name, then prepares the player with it, which starts loading.
     */
    private void buildMediaSource(Uri mUri) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri);
        // Prepare the player with the source.
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
    }

    /**
     * Left empty; the listener interface requires these callbacks.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Hides the progress bar the first time loading stops; nothing here shows it again.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (!isLoading)
            pb.setVisibility(View.GONE);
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

    @Override
    protected void onDestroy() {
        // The listener is removed before release so that no player events reach the activity as it
        // is destroyed.
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
