/*
 * Plays the video boards tagged with one hashtag as a story-style slider. onCreate reads the tag
 * from the name extra and listens on board for visible documents with that tag, newest first, at
 * most 10. Each event filters these into final_boards, and showStrory turns them into MomentzView
 * entries for a Momentz slider. The slider calls onNextCalled for each story, which builds a fresh
 * ExoPlayer for that story's PlayerView and starts it through playVideo. playVideo reports the
 * real duration back to the slider. Lifecycle exits release the player, and onResume rebuilds it
 * from the story saved by onNextCalled.
 */
package com.solsarix.app.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.solsarix.app.NewUI.Draggable.Media_CallBack;
import com.solsarix.app.R;
import com.solsarix.app.StoryView.Momentz;
import com.solsarix.app.StoryView.MomentzCallback;
import com.solsarix.app.StoryView.MomentzView;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

public class HashTagActivity extends AppCompatActivity implements Media_CallBack, MomentzCallback {
    RecyclerView recyclerView;
    FirebaseFirestore db;
    private ListenerRegistration boardListener;
    /**
     * Stays "#" when no name extra is passed. The value is matched exactly against each board's
     * hashtags array.
     */
    String tags = "#";
    /**
     * Rebuilt from scratch on every snapshot event and holds only the boards that passed the
     * filter in getData.
     */
    List<DocumentSnapshot> final_boards = new ArrayList<>();

    /**
     * One entry per board with a non-empty uploadedImages list, in final_boards order. This list's
     * size is what onResume checks a saved story index against.
     */
    List<MomentzView> video_list = new ArrayList<>();
    /////////////////////////////////////////PLAYER///////////////////////////////

    SimpleExoPlayer exoPlayer;
    String setTitle = "";
    String setDescription = "";
    ConstraintLayout constraintView;
    ImageView mute_icon;
    ProgressBar progressBar;
    /**
     * Overwritten for each qualifying board, so after an event it holds the questionsetId of the
     * last such board.
     */
    String questionSetid;
    /**
     * sound is true while audio is on. isActivityRunning gates onNextCalled so that no player is
     * built while the screen is paused, stopped or leaving.
     */
    boolean sound, isActivityRunning = false;
    private long mLastPosition = 0;
    /**
     * -1 means no story has been shown yet; onResume restarts playback only when this has been
     * set.
     */
    private int curr_index = -1;
    private View current_view;
    private Momentz current_momentz;
    /**
     * Together with current_view and current_momentz, these hold the arguments of the last
     * onNextCalled so onResume can replay that call.
     */
    private String currentUrl, currentName, currentCaption;
    /**
     * The volume to restore on unmute. It is taken from the player after each prepare and again
     * just before muting.
     */
    float currentvolume = 0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag);
        db = FirebaseFirestore.getInstance();
        progressBar = findViewById(R.id.progress_bar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        mute_icon = findViewById(R.id.mute);
        isActivityRunning = true;
        constraintView = findViewById(R.id.container);
        // Reads the saved mute choice, which is true (sound on) when the key was never written.
        sound = getDefaults("sound", getApplicationContext());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("name")) {
                Log.d("TAG", "ach" + intent.getStringExtra("name"));
                tags = intent.getStringExtra("name");
            } else {
                Log.d("TAG", "not have");
            }
        } else {
            Log.d("TAG", "null");
        }
        // With no name extra, tags keeps its default "#" and the title reads "##".
        toolbar.setTitle("#" + tags);
        Log.d("TAG", "tag" + tags);
        // The board listener started here stays registered until onDestroy removes it.
        getData();

        mute_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmute restores the volume saved when muting. Both branches do nothing while no
                // player exists, so the icon and the stored preference change only during
                // playback.
                if (!sound) {
                    if (exoPlayer != null) {
                        setDefaults("sound", true, getApplicationContext());
                        mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_white));
                        exoPlayer.setVolume(currentvolume);
                        sound = true;
                        Log.d("muteg", "disable volume onClick 590 single set " + getDefaults("sound", getApplicationContext()));
                    }
                } else {
                    if (exoPlayer != null) {
                        // The preference is stored before the volume is zeroed. getVolume runs
                        // first so the unmute branch can put the volume back.
                        setDefaults("sound", false, getApplicationContext());
                        mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_white));
                        currentvolume = exoPlayer.getVolume();
                        exoPlayer.setVolume(0f);
                        sound = false;
                        Log.d("muteg", "disable volume onClick 598 single set " + getDefaults("sound", getApplicationContext()));
                    }
                }
            }
        });

    }

    /**
     * Prepares the given player on url and starts it, and writes the name and caption into the
     * container's caption views. Each time the player reaches STATE_READY, the clip length in
     * whole seconds goes back to the slider for story index.
     */
    private void playVideo(PlayerView view, int index, Momentz momentz, String url, SimpleExoPlayer exoPlayer, String nm, String cap) {


        Uri uri = Uri.parse(url);

        Log.d("Momentz", "playVideo called");

        view.setUseController(false);
        if (constraintView != null) {

            TextView nm_text = constraintView.findViewById(R.id.nm_text);
            TextView capt = constraintView.findViewById(R.id.caption);
            LinearLayout linearLayout = constraintView.findViewById(R.id.linearCaption);

            // Stretches the caption block over the whole container with zero margins.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params.setMargins(0, 0, 0, 0);
            linearLayout.setLayoutParams(params);
            nm_text.setText(nm);
            capt.setText(cap);
        }
        // Builds HTTP requests for the video with this user agent string.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");

        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);

        // The player passed in was created just before this call in onNextCalled, so each story is
        // prepared on a fresh player.
        exoPlayer.prepare(videoSource);


        // Read before any muting below, so it is the player's normal volume that a later unmute
        // restores.
        currentvolume = exoPlayer.getVolume();


        // Each story gets a new player at its default volume, so the saved mute choice is applied
        // again here.
        if (!sound) {
            if (exoPlayer != null) {
                mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_white));
                exoPlayer.setVolume(0f);
            }

        }


        exoPlayer.setPlayWhenReady(true);
        // Only STATE_READY is acted on; every other callback is empty.
        exoPlayer.addListener(new Player.EventListener() {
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
                if (playbackState == Player.STATE_READY) {
                    // The cast applies before the division. A 12500 ms clip gives 12500, then 12
                    // seconds. The slider then resumes with that length.
                    int dur = (int) exoPlayer.getDuration() / 1000;
                    momentz.editDurationAndResume(index, dur);
                }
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
        });
    }


    /**
     * Registers the board listener: visibility == 1 and hashtags containing tags, newest
     * timeInMills first, at most 10 documents. Each event keeps boards whose questionset has
     * challenge 1 and that either have a non-empty uploadedImages list or a first mediatypes entry
     * of "5". In both cases a board with a portfolio field is kept only when that field is 0.
     */
    private void getData() {
        Log.d("TAG", "tags" + tags);
        boardListener = db.collection("board")
                .whereEqualTo("visibility", 1)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereArrayContains("hashtags", tags).limit(10).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
                // A failed listen delivers a null snapshot. Returning leaves the stories from the
                // previous event on screen.
                if (snapshot == null || snapshot.getDocuments() == null) {
                    return;
                }


                List<DocumentSnapshot> list = snapshot.getDocuments();
                Log.d("TAG", "list" + list.size());
                final_boards.clear();
                for (DocumentSnapshot snap : list) {
                    if (snap.contains("questionset")) {
                        Gson gson = new Gson();
                        // Turns the nested questionset map into a TemplateModel by passing it
                        // through a Gson JSON tree.
                        TemplateModel model = gson.fromJson(gson.toJsonTree(snap.get("questionset")), TemplateModel.class);
                        model.setId(snap.getString("questionsetId"));
                        questionSetid = snap.getString("questionsetId");

                        // Boards whose questionset has a challenge value other than 1 are dropped
                        // here.
                        if (model.getChallenge() == 1) {
                            if (snap.contains("uploadedImages")) {
                                ArrayList<String> uploadedImages = (ArrayList<String>) snap.get("uploadedImages");
                                if (uploadedImages != null) {
                                    if (uploadedImages.size() > 0) {
                                        if (snap.contains("portfolio")) {
                                            if (snap.getLong("portfolio") == 0) {
                                                // final_boards is rebuilt on each snapshot event.
                                                // contains() stops a board that qualifies twice
                                                // from being added twice.
                                                if (!final_boards.contains(snap)) {
                                                    final_boards.add(snap);
                                                    Log.d("TAG", "1");

                                                }
                                            }
                                        } else {
                                            if (!final_boards.contains(snap)) {
                                                final_boards.add(snap);
                                                Log.d("TAG", "1");
                                            }
                                        }
                                    }
                                }
                            }
                            // A board can reach this check after already passing the
                            // uploadedImages check; the contains() calls keep it in the list once.
                            if (snap.contains("mediatypes")) {
                                ArrayList<String> mediaTypes = (ArrayList<String>) snap.get("mediatypes");
                                String type = mediaTypes.get(0);
                                if (type.equals("5")) {

                                    if (snap.contains("portfolio")) {
                                        if (snap.getLong("portfolio") == 0) {
                                            if (!final_boards.contains(snap)) {
                                                final_boards.add(snap);
                                                Log.d("TAG", "1");

                                            }
                                        }
                                    } else {
                                        if (!final_boards.contains(snap)) {
                                            final_boards.add(snap);
                                            Log.d("TAG", "1");
                                        }
                                    }
                                }

                            }


                        }
                    }
                }

                Log.d("TAG", "final" + final_boards.size());
                Log.d("TAG", "siz" + final_boards.size());
                // Runs on every snapshot event with all the boards of that event, not just the new
                // ones.
                showStrory(final_boards);
                // Hidden after the first event that reaches this point, whether or not any stories
                // were found.
                progressBar.setVisibility(View.GONE);
            }

        });


    }

    /**
     * Turns the filtered boards into slider entries. When the event held no boards at all, it
     * shows the no_public_pods layout with an error title instead. A board whose uploadedImages is
     * missing, not a list or empty is skipped. When boards arrived but none had media, the
     * container is left as it was.
     */
    private void showStrory(List<DocumentSnapshot> final_boards) {
        int i = 0;
        // Cleared first so each event replaces the stories instead of adding to them.
        video_list.clear();
        for (DocumentSnapshot snap : final_boards) {
            Log.d("Aditya2", i + " " + snap.getData());
            Log.d("Aditya", i + " " + snap.get("uploadedImages"));
            if (i < final_boards.size()) {
                if (final_boards.get(i).contains("uploadedImages") && snap.get("uploadedImages") instanceof List && !((List<?>) snap.get("uploadedImages")).isEmpty()) {
                    List<String> uploadedImages = (List<String>) snap.get("uploadedImages");
                    String ownerName = (String) snap.get("ownername");
                    String title = (String) snap.get("title");
                    Log.d("videos link", "" + uploadedImages.get(0));
                    // Each story gets its own new PlayerView and only the first uploaded URL of
                    // its board, along with ownername and title.
                    MomentzView user = new MomentzView(new PlayerView(this), 20, uploadedImages.get(0), ownerName, title);
                    video_list.add(user);
                }
            }
            i += 1;
        }
        Log.d("Single", "story called");
        if (video_list.size() == 0) {
            // i counts every board in this event, so the message appears only when final_boards
            // was empty.
            if (i == 0) {
                Log.d("Single", "0 called");
                RelativeLayout viewGroup = (RelativeLayout) getLayoutInflater().inflate(R.layout.no_public_pods, constraintView, false);
                constraintView.addView(viewGroup);
                TextView title = constraintView.findViewById(R.id.set_name);
                TextView level = constraintView.findViewById(R.id.level_text);
                title.setText("Something Went Wrong");
            }
        } else if (video_list.size() > 0 && i > 0) {
            // The slider is built only while at most 10 videos are collected, and video_list is
            // rebuilt from the boards of the latest event.
            if (video_list.size() < 11) {
                Log.d("Single", "slider called");
                try {
                    // Removes the previous slider or empty-state layout before the new slider is
                    // attached; any exception thrown here is ignored.
                    constraintView.removeAllViews();
                } catch (Exception e) {

                }
                // This activity is both the context and the MomentzCallback, so the slider's
                // onNextCalled and done calls come back here.
                Momentz momentz = new Momentz(this, video_list, constraintView, this, R.drawable.green_lightgrey_drawable);
                momentz.start();
                // While the activity is running, re-runs the resume path. It releases any player
                // and, if a story was already tracked, restarts it at curr_index.
                if (isActivityRunning) {
                    onResume();
                }


            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home: {


                onBackPressed();
                return true;

            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    @Override
    public void done() {
        // Slider callback that stops and releases the player and clears the field, so the next
        // onNextCalled builds a new one.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onNextCalled(View view, Momentz momentz, int index, String url, String nm, String cap) {
        current_view = view;
        current_momentz = momentz;
        curr_index = index;
        currentUrl = url;
        currentName = nm;
        currentCaption = cap;
        if (isActivityRunning) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.release();
                exoPlayer = null;
            }
            DefaultBandwidthMeter bandwidthMeterA = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // Buffers 3 to 5 s ahead. Playback starts once 1.5 s is buffered, or 3 s after a
            // rebuffer. -1 leaves the byte target to the library, and true lets the time limits
            // take priority over size.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(getApplicationContext()),
                    new DefaultTrackSelector(videoTrackSelectionFactory),
                    new DefaultLoadControl(
                            new DefaultAllocator(true, 16),
                            3000,
                            5000,
                            1500,
                            3000,
                            -1,
                            true, DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME) {}
            );
            // The view from the slider is cast to PlayerView, the type showStrory created for each
            // story.
            PlayerView plv = (PlayerView) view;
            // Fill resize plus scale-with-cropping makes the video cover the whole view.
            plv.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

            plv.setPlayer(exoPlayer);
            // The slider is paused with the new player and is resumed by editDurationAndResume in
            // playVideo's ready callback.
            momentz.pause(true, exoPlayer, plv);
            playVideo(plv, index, momentz, url, exoPlayer, nm, cap);
        }

    }

    @Override
    protected void onPause() {
        // The flag is cleared before the player is released, so a slider callback arriving while
        // paused only saves its arguments.
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            mLastPosition = exoPlayer.getCurrentPosition();
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the flag stops later slider callbacks from building a new player while the
        // screen closes.
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityRunning = true;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;

        }
        if (current_view != null && curr_index != -1) {
            if (current_momentz != null && currentUrl != null && currentCaption != null && currentName != null) {
                // Guards against an index saved from an earlier event whose story list was longer
                // than the current one.
                if (curr_index < video_list.size()) {
                    onNextCalled(current_view, current_momentz, curr_index, currentUrl, currentName, currentCaption);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player here as well, and keeps slider callbacks from building a new one
        // until onResume.
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the Firestore listener stops later events from calling showStrory on this
        // activity.
        if (boardListener != null) {
            boardListener.remove();
            boardListener = null;
        }
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * commit stores the value before returning, so the next getDefaults call sees it.
     */
    public static void setDefaults(String key, boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as true, so sound stays on until the user first mutes.
     */
    public static boolean getDefaults(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, true);
    }

    /**
     * The Media_CallBack methods below have no effect in this activity.
     */
    @Override
    public void cancel_video(boolean video_details) {

    }

    @Override
    public void expand_video(boolean video_details) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
