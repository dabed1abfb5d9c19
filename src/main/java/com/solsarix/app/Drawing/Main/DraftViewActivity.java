/*
 * Loads one board document from Firestore, named by the "boardid" extra, and shows its uploaded
 * images in a two-column grid through SceneAdapter. The completion callback stores the snapshot,
 * rebuilds the document's "questionset" map as a TemplateModel, and fills the grid. The edit and
 * add-scene buttons read that shared snapshot and model to build extras for HandleDrawingActivity,
 * so they do nothing until the fetch has succeeded and the document holds a questionset. The
 * ExoPlayer helpers need initializePlayer to run before buildMediaSource, because the latter
 * prepares the existing player.
 */
package com.solsarix.app.Drawing.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.solsarix.app.Adapters.SceneAdapter;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements Player.EventListener so that a player registered with this activity can hide the
 * progress bar when loading stops.
 */
public class DraftViewActivity extends AppCompatActivity  implements Player.EventListener {
    private FrameLayout video_frame;
    /**
     * Built from the fetched document in setData; stays null until then, or for good if the
     * document has no "questionset" field, and both buttons test it before reading
     * documentSnapshot.
     */
    private TemplateModel templateModel;
    /**
     * Written only in the Firestore completion callback; the click handlers read it after
     * templateModel is set, which happens in the same setData call.
     */
    private DocumentSnapshot documentSnapshot;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private Button edit,save;
    private ProgressBar pb;
    private Button addScene;
    private String boardId;
    private RecyclerView recyclerView;
    private SceneAdapter sceneAdapter;
    /**
     * Replaced in setData by the document's uploadedImages list, with a "LAST" entry inserted at
     * the front.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Both flags come from boolean intent extras and default to false when absent.
     */
    private Boolean custum_draw,learning;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_view);
        video_frame = findViewById(R.id.video_frame);
        // The video frame starts hidden.
        video_frame.setVisibility(View.GONE);
        playerView = findViewById(R.id.draftVideoView);
        save = findViewById(R.id.saveDraftButton);
        edit = findViewById(R.id.editDraft);
        pb = findViewById(R.id.pbDraft);
        addScene = findViewById(R.id.addDraftScene);
        recyclerView = findViewById(R.id.scenesRecycler);
        GridLayoutManager mLayoutManager;
        // Two columns laid out vertically, not reversed.
        mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        boardId = getIntent().getStringExtra("boardid");
        custum_draw = getIntent().getBooleanExtra("custum_draw",false);
        learning = getIntent().getBooleanExtra("learning",false);
        setOnClicks();
        // With no "boardid" extra nothing is fetched, so templateModel stays null and both buttons
        // return at once.
        if (boardId!=null){
            try {
                FirebaseFirestore.getInstance().collection("board")
                        .document(boardId)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed fetch is dropped with no retry or message; only a
                                // successful result reaches setData.
                                if (task.isSuccessful()){
                                    documentSnapshot = task.getResult();
                                    setData();
                                }
                            }


                        });
            } catch (Exception e){
                // Catches only exceptions thrown while building or starting the request; fetch
                // failures arrive in onComplete as an unsuccessful task instead.
                Log.d("ERRROR",e.getMessage());
            }
        }
    }

    private void setOnClicks() {
        save.setOnClickListener(v -> {
        });

        // Reopens the draft in HandleDrawingActivity marked as DRAWING_INCOMPLETE, passing the
        // document's stored fields plus draft flags.
        edit.setOnClickListener(v -> {
            if (templateModel == null) return;
            // Only the "glowing" and "drawing" template types launch anything; any other type
            // leaves the click without effect.
            if (templateModel.getType().equals("glowing")){
                Intent intent = new Intent(DraftViewActivity.this,HandleDrawingActivity.class);
                intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);

                if (documentSnapshot.contains("url_ref")){
                    intent.putExtra("url_ref",documentSnapshot.getString("url_ref"));
                }
                // Passes the stored orientation, or 0 when the document has no such field.
                if (documentSnapshot.contains("orientation")){
                    intent.putExtra("orientation",documentSnapshot.getLong("orientation"));
                }else {
                    intent.putExtra("orientation",0);
                }
                intent.putExtra("questionset",templateModel);
                intent.putExtra("questionsetId",templateModel.getId());
                intent.putExtra("glowing",true);
                // Only the first uploaded image is forwarded as "url"; a missing or empty list
                // adds no "url" extra.
                List<String> uploadedImages = ((List<String>)documentSnapshot.get("uploadedImages"));
                if (uploadedImages!=null && uploadedImages.size()>0){
                    intent.putExtra("url", uploadedImages.get(0));
                }

                if (documentSnapshot.contains("thumbnail")){
                    intent.putExtra("thumbnail",documentSnapshot.getString("thumbnail"));
                }
                // Passes the document's video_paths list as it is; if the field is absent, the
                // extra is null.
                intent.putStringArrayListExtra("video_paths",(ArrayList<String>) documentSnapshot.get("video_paths"));
                intent.putExtra("adding",true);
                intent.putExtra("shots","shots");
                intent.putExtra("boardid",documentSnapshot.getId());
                //variable that indicates if it is new draft
                intent.putExtra("draft_new", 1L);
                startActivity(intent);
            }else if (templateModel.getType().equals("drawing")){
                Intent intent = new Intent(DraftViewActivity.this,HandleDrawingActivity.class);
                intent.putExtra("drawingStatus",CustomDialogClass.DRAWING_INCOMPLETE);

                if (documentSnapshot.contains("orientation")){
                    intent.putExtra("orientation",documentSnapshot.getLong("orientation"));
                }else {
                    intent.putExtra("orientation",0);
                }

                if (documentSnapshot.contains("url_ref")){
                    intent.putExtra("url_ref",documentSnapshot.getString("url_ref"));
                }
                intent.putExtra("questionset",templateModel);
                intent.putExtra("oldTitle",documentSnapshot.getString("title"));
                intent.putExtra("questionsetId",templateModel.getId());
                intent.putExtra("glowing",false);
                intent.putStringArrayListExtra("video_paths",(ArrayList<String>) documentSnapshot.get("video_paths"));
                intent.putExtra("adding",true);
                List<String> uploadedImages = ((List<String>)documentSnapshot.get("uploadedImages"));
                if (uploadedImages!=null && uploadedImages.size()>0){
                    intent.putExtra("url", uploadedImages.get(0));
                }
                if (documentSnapshot.contains("thumbnail")){
                    intent.putExtra("thumbnail",documentSnapshot.getString("thumbnail"));
                }
                intent.putExtra("shots","shots");
                intent.putExtra("boardid",documentSnapshot.getId());
                intent.putExtra("draft_new", 1L);
                startActivity(intent);
            }
        });

        // Mirrors the edit handler field for field, except that drawingStatus is DRAWING_COMPLETE,
        // so the next screen starts from a finished drawing to add a scene.
        addScene.setOnClickListener(v -> {
            if (templateModel == null) return;
            if (templateModel.getType().equals("glowing")){
                Intent intent = new Intent(DraftViewActivity.this,HandleDrawingActivity.class);
                if (documentSnapshot.contains("url_ref")){
                    intent.putExtra("url_ref",documentSnapshot.getString("url_ref"));
                }
                if (documentSnapshot.contains("orientation")){
                    intent.putExtra("orientation",documentSnapshot.getLong("orientation"));
                }else {
                    intent.putExtra("orientation",0);
                }
                intent.putExtra("drawingStatus",CustomDialogClass.DRAWING_COMPLETE);
                intent.putExtra("questionset",templateModel);
                intent.putExtra("questionsetId",templateModel.getId());
                intent.putExtra("glowing",true);
                List<String> uploadedImages = ((List<String>)documentSnapshot.get("uploadedImages"));
                if (uploadedImages!=null && uploadedImages.size()>0){
                    intent.putExtra("url", uploadedImages.get(0));
                }
                intent.putStringArrayListExtra("video_paths",(ArrayList<String>) documentSnapshot.get("video_paths"));
                intent.putExtra("adding",true);

                if (documentSnapshot.contains("thumbnail")){
                    intent.putExtra("thumbnail",documentSnapshot.getString("thumbnail"));
                }
                intent.putExtra("shots","shots");
                intent.putExtra("boardid",documentSnapshot.getId());
                intent.putExtra("draft_new", 1L);
                startActivity(intent);
            }else if (templateModel.getType().equals("drawing")){
                Intent intent = new Intent(DraftViewActivity.this,HandleDrawingActivity.class);
                intent.putExtra("drawingStatus",CustomDialogClass.DRAWING_COMPLETE);
                if (documentSnapshot.contains("orientation")){
                    intent.putExtra("orientation",documentSnapshot.getLong("orientation"));
                }else {
                    intent.putExtra("orientation",0);
                }
                if (documentSnapshot.contains("url_ref")){
                    intent.putExtra("url_ref",documentSnapshot.getString("url_ref"));
                }
                intent.putExtra("questionset",templateModel);
                intent.putExtra("oldTitle",documentSnapshot.getString("title"));
                intent.putExtra("questionsetId",templateModel.getId());
                intent.putExtra("glowing",false);
                List<String> uploadedImages = ((List<String>)documentSnapshot.get("uploadedImages"));
                if (uploadedImages!=null && uploadedImages.size()>0){
                    intent.putExtra("url", uploadedImages.get(0));
                }
                intent.putStringArrayListExtra("video_paths",(ArrayList<String>) documentSnapshot.get("video_paths"));
                intent.putExtra("adding",true);
                if (documentSnapshot.contains("thumbnail")){
                    intent.putExtra("thumbnail",documentSnapshot.getString("thumbnail"));
                }
                intent.putExtra("shots","shots");
                intent.putExtra("boardid",documentSnapshot.getId());
                intent.putExtra("draft_new", 1L);
                startActivity(intent);
            }
        });

    }

    /**
     * Must run after documentSnapshot is set; it fills templateModel and the scene grid from that
     * one snapshot.
     */
    private void setData() {
        if (documentSnapshot.contains("questionset")){
            Gson gson = new Gson();
            // Gson turns the Firestore map into a JSON tree and then binds that tree onto
            // TemplateModel's fields.
            TemplateModel model = gson.fromJson(gson.toJsonTree(documentSnapshot.get("questionset")), TemplateModel.class);
            // The id is stored in a separate "questionsetId" field of the document, not inside the
            // questionset map.
            model.setId(documentSnapshot.getString("questionsetId"));
            templateModel = model;
        }

        // A draft without an uploadedImages list is treated as having no images.
        videoPaths = ((ArrayList<String>)documentSnapshot.get("uploadedImages"));
        if (videoPaths == null) videoPaths = new ArrayList<>();
        if (videoPaths.size()>0){
            String url = videoPaths.get(0);
        }
        // Inserts a leading "LAST" entry, so the adapter sees one more item than there are images:
        // two uploaded images give ["LAST", img1, img2], size 3. With no images the list holds
        // only "LAST".
        videoPaths.add(0,"LAST");
        for (String u : videoPaths){
            // Logs every entry, the "LAST" marker included, under the VIDEO-URLs tag.
            Timber.tag("VIDEO-URLs").wtf(u);
        }
        // templateModel may still be null here if the document had no questionset.
        sceneAdapter = new SceneAdapter(videoPaths, DraftViewActivity.this,templateModel,documentSnapshot);

        recyclerView.setAdapter(sceneAdapter);
        // Adds 80 px of side padding so the grid is inset from the screen edges.
        recyclerView.setPadding(80, 0, 80, 0);

    }


    /**
     * Creates the player with default renderers, track selection and load control, attaches it to
     * the view, and sets it to start playing once prepared.
     */
    private void initializePlayer() {
        player = ExoPlayerFactory.newSimpleInstance(
                new DefaultRenderersFactory(this)
                , new DefaultTrackSelector()
                , new DefaultLoadControl());
        playerView.setPlayer(player);
        player.addListener(this);
        player.setPlayWhenReady(true);

    }

    /**
     * Wraps the URI in an extractor source fetched through a default data source that carries the
     * app's user agent and a bandwidth meter, then prepares the player created by
     * initializePlayer.
     */
    private void buildMediaSource(Uri mUri) {
        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        DataSource.Factory dataSourceFactory;
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)),bandwidthMeter);

        ExtractorMediaSource videoSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri);
        player.prepare(videoSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Hides the progress bar once loading stops; nothing in this class shows it again.
        if (!isLoading) {
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * This and the remaining listener callbacks are empty; only loading changes touch the UI.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }



    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }
}
