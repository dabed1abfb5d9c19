/*
 * Shows one board from Firestore full screen, with its owner, follow button, hashtag title, votes,
 * comments, share and download actions and a bottom strip of related boards. The board may hold
 * video (ExoPlayer, media type "3"), audio (MediaPlayer, "4"), a rich-text write-up ("5") or an
 * image (any other type). onCreate calls initViews, which finds the views and checks moderator
 * rights. It then calls get_Intents, which resolves the board id, fetches the board and hands it
 * to setData; setData fills the screen, starts the media and calls showVideos for the related
 * strip. Asynchronous Firestore callbacks write fields such as parentid, tempidd, templateModel,
 * current_week, menu_document_Snapshot and noteslist, and later clicks read them, so what a click
 * sees depends on which callbacks have finished. The likes, related-board and comment snapshot
 * listeners each live in a single registration field, are removed before being replaced, and are
 * removed in onDestroy.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.chinalwb.are.render.AreTextView;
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
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Adapters.KanbanFeedsAdapter;
import com.solsarix.app.Adapters.NotesActivity_Sisters_Adapter;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.CustomViews.ExoPlayerRecyclerView;
import com.solsarix.app.Dialogs.YesNoDialog;
import com.solsarix.app.Drawing.BlurVideo;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.OnBlurVideoListener;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.FirebaseServices.FcmNotifier;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.R;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.Visualizer.Services.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * Implements Player.EventListener so that buildMediaSource can register the activity itself on the
 * video player. Of the listener callbacks below, only onPlayerStateChanged does any work; it swaps
 * the thumbnail for the sized video frame once playback is ready.
 */
public class Notes2Activity extends AppCompatActivity implements Player.EventListener {
    AlertDialog.Builder alertDialog;
    LinearLayout music_linear;
    ImageView play_image_view;
    SeekBar player_seekbar;
    LottieAnimationView blob;
    TextView user_name, follow_text;
    ImageView options;
    TextView title;
    AreTextView writeUpTextView;
    ImageView download_img;
    SharedPreferences prefs;
    private boolean custum_draw=false;
    private long portfolio=0;
    private boolean learning=false;
    TextView next_video;
    WebView webView;
    RecyclerView urls_rv;
    Context mContext;
    Context sContext;
    private Handler seekbarHandler;
    private Runnable updateseekbar;
    NestedScrollView bottomSheet;
    String cameraview;
    BottomSheetBehavior bottomSheetBehavior;
    RecyclerView bottom_recyclerView;
    TextView continue_text, privace_policy;
    LinearLayout bottom_linear, line_delet_recreate;
    NestedScrollView topSheet;
    PersistentTopSheetBehavior topSheetBehavior;
    RecyclerView comment_recycler;
    ImageView add_space;
    LinearLayout audio_permis_linear;
    ImageView whatsappshare;
    EditText editTextAddComment;
    ImageView imageViewSend;
    TextView add_Shots;
    boolean board_id_present = false;
    ProgressBar progress_next, spinner_post_comment;
    private ImageView buttonPlayPause;
    private ImageView buttonPlayPause2;
    long current_postion = 0;
    ProgressDialog pd;
    String post_Comment_ID = "";
    String board_title_text = "";
    Uri contentUri = null;
    TextView delete_board, likescount;
    String file_url = "";
    public SimpleExoPlayer player;
    String parentid;
    String tempidd = null;
    PlayerView playerView;
    private Handler mainHandler = new Handler();
    TextView set_name;
    ProgressDialog progressDialog;
    ProgressBar spinnerVideoDetails;
    FrameLayout frame;
    List<Track> tracks;
    /**
     * Requested by requestAudioPermissions. onRequestPermissionsResult compares the length of the
     * result array with this array's length, so adding a permission here changes what counts as a
     * complete answer.
     */
    private final static String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    private ExoPlayerRecyclerView.VolumeState volumeState;
    /**
     * Request code that onRequestPermissionsResult switches on; results that arrive under any
     * other code are ignored there.
     */
    private static final int REQUEST_AUDIO_PERMISSIONS = 12;
    ImageView delete_img, like, img_urls;
    ImageView linkimage, back_btn;
    /**
     * Firestore handle used by the follow, share-count, comment, visibility and related-board
     * code; other methods call FirebaseFirestore.getInstance() again and so reach the same default
     * instance.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    TextView votes_text;
    GroupModel groupModel;
    ImageView isMuteBtn;
    List<DocumentSnapshot> follower_List;
    TemplateModel templateModel;
    ImageView buttonPullComment;
    KanbanFeedsAdapter adapter;
    /**
     * One flag per comment, rebuilt on every non-empty comments snapshot in showComments with a
     * length equal to that snapshot's size, and handed to KanbanFeedsAdapter together with
     * commentslist.
     */
    private boolean[] restored;
    /**
     * noteslist feeds the related-boards strip and is also where check_next_Video and
     * check_next_Image take the next board from. commentslist holds the shown board's comments in
     * oldest-first order after showComments reverses the query result.
     */
    private List<DocumentSnapshot> noteslist = new ArrayList<>(), commentslist = new ArrayList<>();

    NotesActivity_Sisters_Adapter adapter_short;
    String owner_id_Doc;
    private String writeUpText = "";
    ImageView hide_perm_linear;
    Boolean is_my_board = false;
    /**
     * Stays -1 until getCurrentWeek reads the week from the board's questionset. updateLikes wires
     * the vote button only when this is no longer -1, and voting builds the week_contest document
     * id from it, e.g. week 13 gives "week_13".
     */
    long current_week = -1;
    /**
     * Last weekly vote count read by updateLikes from week_contest, kept as text.
     */
    String current_votes = null;
    TextView recreate, edit;
    /**
     * Id of the low-importance channel that createChannel registers for audio notifications.
     */
    private static final String NORMAL_CHANNEL_ID = "channel1";
    private MediaPlayer mediaPlayer = null;
    /**
     * True while audio is meant to be playing. setMusicData decides from it whether to stop first;
     * the play button picks pause or resume from it; pauseAudio, resumeAudio and stopAudio keep it
     * current.
     */
    private boolean isPlaying = false;
    boolean restart = false;
    private String rec_url = null;
    NotificationManager notificationManager;
    /**
     * When true, leaving with back first starts ContestsCarouselActivity in a cleared task, so a
     * screen opened from a notification returns there instead of to whatever was below.
     */
    private boolean From_notification = false;
    List<String> SuperUsers = new ArrayList<>();
    private float toSetAlphaPlayBtn = 0.0F;
    /**
     * True while the in-app WebView shows a link; onBackPressed then walks the WebView history
     * instead of leaving the activity.
     */
    boolean isWeb = false;
    /**
     * Each registration field holds the current snapshot listener of its kind. The method that
     * installs a listener removes the old one first, so repeated setData calls for new boards do
     * not stack listeners, and onDestroy removes all three.
     */
    private ListenerRegistration likesListener;
    private ListenerRegistration videosListener;
    private ListenerRegistration commentsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "login" preferences supply userid, fullname and phone throughout the class. They
        // must be loaded before initViews, which copies userid into the userId field.
        prefs = getSharedPreferences("login", MODE_PRIVATE);

        // Orientation extra 1 forces landscape before the layout is inflated; any other value or a
        // missing extra keeps the manifest's orientation.
        if (getIntent().hasExtra("orientation") && getIntent().getIntExtra("orientation", 0) == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.activity_notes2);

        // The application context is used for toasts, Glide loads and activities started with
        // FLAG_ACTIVITY_NEW_TASK, such as the hashtag and edit screens.
        mContext = getApplicationContext();
        sContext = getBaseContext();

        // Shared progress dialog shown while share links and share files are being prepared; the
        // link callbacks and the delayed share runnables dismiss it.
        pd = new ProgressDialog(Notes2Activity.this);
        // initViews must run before get_Intents, because the Firestore callbacks that get_Intents
        // starts write to views such as likescount, linkimage and title that initViews looks up.
        initViews();

        get_Intents();
    }

    /**
     * Loads the ids of everyone the current user follows into follower_List. If the board is
     * already loaded and its ownerid is among them, it sets fol and hides the follow button.
     * setData runs the same check against follower_List, so whichever of the two finishes last
     * applies it.
     */
    private void getFollowersList() {
        String userId = prefs.getString("userid", null);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("followers").document(userId).collection("followed").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                List<DocumentSnapshot> docs = task.getResult().getDocuments();
                follower_List = docs;
                if (menu_document_Snapshot != null) {
                    for (DocumentSnapshot followers : docs) {
                        // Documents in the followed subcollection are keyed by the followed user's
                        // id, the same key followUser writes, so comparing a document id with the
                        // board's ownerid tells whether the owner is followed.
                        if (followers.getId().equals(menu_document_Snapshot.getString("ownerid"))) {
                            fol = true;
                            follow_text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes both sides of the follow relation: followers/{me}/followed/{owner} and
     * followers/{owner}/followed_by/{me}. The label changes at once, but fol only becomes false
     * when the second delete completes, so a quick second tap still sees the old state and
     * unfollows again.
     */
    private void unfollowUser(DocumentSnapshot doc) {
        String cur_userId = prefs.getString("userid", null);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        follow_text.setText("Follow");
        String followingid = doc.getString("ownerid");
        db.collection("followers").document(cur_userId).collection("followed").document(followingid).delete();
        db.collection("followers").document(followingid).collection("followed_by").document(cur_userId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                fol = false;
            }
        });

    }


    /**
     * Whether the current user follows the shown board's owner; the follow_text click listener
     * attached in setData calls followUser when false and unfollowUser when true.
     */
    boolean fol = false;

    /**
     * Writes the relation from both sides: followers/{me}/followed/{owner} holds the owner's name
     * and id, and followers/{owner}/followed_by/{me} holds the current user's name and id. Both
     * use set, so following twice overwrites the same two documents rather than adding new ones.
     */
    private void followUser(DocumentSnapshot doc) {

        String cur_userId = prefs.getString("userid", null);
        String cur_user_name = prefs.getString("fullname", null);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String followingid = doc.getString("ownerid");
        String ownername = doc.getString("ownername");

        Map<String, Object> map2 = new HashMap<>();
        map2.put("name", ownername);
        map2.put("id", followingid);

        follow_text.setText("Following");
        db.collection("followers").document(cur_userId).collection("followed").document(followingid).set(map2);
        Map<String, Object> map3 = new HashMap<>();
        map3.put("name", cur_user_name);
        map3.put("id", cur_userId);
        db.collection("followers").document(followingid).collection("followed_by").document(cur_userId).set(map3).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                fol = true;

            }
        });


    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Requests landscape on every configuration change delivered to this activity, whatever
        // the new configuration is.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Set when the user leaves through back. onDestroy then skips stopAudio, because onBackPressed
     * already stopped playback before finishing.
     */
    boolean pres_onBack = false;

    @Override
    public void onBackPressed() {
        // Back is consumed in layers: first the WebView history, then the return from the WebView
        // to the main layout, then collapsing an expanded comment sheet; only then does the
        // activity close.
        if (isWeb){
            if (webView.canGoBack()) {
                webView.goBack();
                Log.d("TAG", "go back");
            } else {
                // The WebView has no more history: clear isWeb, resume the video and show the main
                // layout again. The WebView's own visibility is not changed here.
                isWeb = false;
                if (player != null)
                    player.setPlayWhenReady(true);
                mainLayout.setVisibility(View.VISIBLE);
                Log.d("TAG", "main");
            }
        }else {
            if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_EXPANDED) {
                topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
            } else {
                pres_onBack = true;
                stopAudio();
                // Opened from a notification: start the carousel in a fresh task, clearing the old
                // one, before finishing this screen.
                if (From_notification) {
                    Intent intent = new Intent(Notes2Activity.this, ContestsCarouselActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    super.onBackPressed();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    ImageView imageViewArrow;


    LinearLayout likes_layout;
    CoordinatorLayout mainLayout;
    /**
     * Looks up the views and attaches the listeners that do not depend on a loaded board. The
     * listeners that need the board are attached later in setData and Edit_Del_Recreate. At the
     * end it reads Moderators/Admin, and for non-admins Moderators/Users, to set admin_users or
     * super_users and reveal the menu, download and delete controls.
     */
    private  void initViews() {
        likes_layout = findViewById(R.id.likes_layout);
        img_urls = findViewById(R.id.img_urls);
        mainLayout = findViewById(R.id.main_layout);
        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        urls_rv = findViewById(R.id.urls_rv);
        urls_rv.setLayoutManager(new LinearLayoutManager(Notes2Activity.this));
        delete_img = findViewById(R.id.delete);
        add_space = findViewById(R.id.add_space);
        line_delet_recreate = findViewById(R.id.line_delet_recreate);
        set_name = findViewById(R.id.set_name);
        recreate = findViewById(R.id.recreate);
        delete_board = findViewById(R.id.delete_board);
        edit = findViewById(R.id.edit);
        // The owner controls are shown here from the intent alone. Edit_Del_Recreate repeats this
        // after the board loads and then hides edit or recreate according to the template type.
        if (getIntent().hasExtra("my_board")) {
            is_my_board = getIntent().getBooleanExtra("my_board", false);
            if (is_my_board) {
                line_delet_recreate.setVisibility(View.VISIBLE);
                recreate.setVisibility(View.VISIBLE);
                delete_board.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                set_name.setVisibility(View.GONE);
            }
        }
        buttonPlayPause2 = findViewById(R.id.buttonPlayPause2);
        buttonPlayPause2.setVisibility(View.GONE);
        progress_next = findViewById(R.id.progress_next);
        votes_text = findViewById(R.id.votes_text);
        audio_permis_linear = findViewById(R.id.audio_permis_linear);
        privace_policy = findViewById(R.id.privacy_policy);
        writeUpTextView = findViewById(R.id.writeUpTextView);
        privace_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Notes2Activity.this, AboutActivity.class);
                intent.putExtra("mode", "privacy");
                startActivity(intent);
            }
        });
        continue_text = findViewById(R.id.continue_text);
        hide_perm_linear = findViewById(R.id.hide_perm_linear);
        hide_perm_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        continue_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAudioPermissions();

            }
        });

        music_linear = findViewById(R.id.music_linear);
        play_image_view = findViewById(R.id.play_image_view);
        player_seekbar = findViewById(R.id.player_seekbar);
        blob = findViewById(R.id.blob);

        user_name = findViewById(R.id.user_name);
        follow_text = findViewById(R.id.follow_text);

        options = findViewById(R.id.options);
        options.setVisibility(View.GONE);
        set_PopUp_Options();

        bottomSheet = findViewById(R.id.nestedScrollView);
        add_Shots = findViewById(R.id.add_Shots);

        buttonPlayPause = findViewById(R.id.buttonPlayPause);

        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the collapsed related-boards sheet raises its peek height to 108 dp;
                // the sheet callback below sets 148 dp once it expands. Returning false lets the
                // touch go on to the sheet's own handling.
                if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(108), true);
                }
                return false;
            }
        });

        add_Shots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // templateModel is only set after setData has parsed the board's questionset, so a
                // tap before the board has loaded shows a retry toast instead of opening
                // RecordActivity.
                if (templateModel != null){
                    Intent intent = new Intent(Notes2Activity.this, RecordActivity.class);
                    intent.putExtra("questionset", templateModel);
                    intent.putExtra("questionsetId", templateModel.getId());
                    // The board's visibility travels as a string, e.g. a stored 2 becomes "2"; 0
                    // is sent when setData found no non-zero value.
                    intent.putExtra("visibility", String.valueOf(visibility));
                    intent.putExtra("from", "NotesActivity");
                    intent.putExtra("boardid", parentid);
                    startActivity(intent);
                }else {
                    Toast.makeText(mContext,"Please Try after sometime",Toast.LENGTH_SHORT).show();
                }
            }
        });
        if (getIntent().hasExtra("shots")) {
            add_Shots.setVisibility(View.VISIBLE);
        }

        bottom_linear = findViewById(R.id.bottom_linear);
        topSheet = findViewById(R.id.topSheet);
        spinner_post_comment = findViewById(R.id.spinner_post_comment);

        imageViewSend = findViewById(R.id.imageViewSend);

        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_Comment();
            }
        });

        comment_recycler = findViewById(R.id.comment_recycler);

        imageViewArrow = findViewById(R.id.imageViewArrow);
        linearLayoutAddComment = findViewById(R.id.linearLayoutAddComment);

        buttonPullComment = findViewById(R.id.buttonPullComment);
        editTextAddComment = findViewById(R.id.editTextAddComment);

        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);

        // Posted so that the scroll runs after layout, when the top sheet has a measured height
        // whose bottom it can scroll to.
        topSheet.post(new Runnable() {

            @Override
            public void run() {

                topSheet.fullScroll(View.FOCUS_DOWN);

            }

        });

        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                // Collapsing the comment sheet undoes pullCommentSection: it scrolls back to the
                // bottom, hides the keyboard, restores the pull button, bottom bar and back
                // button, and collapses the related-boards sheet.
                if(newState==PersistentTopSheetBehavior.STATE_COLLAPSED){


                    Notes2Activity.this.topSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            topSheet.fullScroll(View.FOCUS_DOWN);
                        }
                    });




                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    buttonPullComment.setVisibility(View.VISIBLE);
                    bottom_linear.setVisibility(View.VISIBLE);
                    back_btn.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View view, float v, Boolean aBoolean) {
                Log.d("OFFSET", String.valueOf(v));

            }
        });

        editTextAddComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the top sheet from taking the touch as a drag, so touches inside the
                // comment box reach the EditText; returning false keeps the EditText's normal
                // handling.
                topSheet.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
            }
        });

        title = findViewById(R.id.title);
        likescount = findViewById(R.id.likescount);
        like = findViewById(R.id.like);

        download_img = findViewById(R.id.download_img);
        download_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // download(false) returns true once the request is queued with DownloadManager, so
                // the toast confirms only the queuing, not a finished file.
                if (download(false))
                    Toast.makeText(getApplicationContext(), "Video Download Has Started", Toast.LENGTH_SHORT).show();
            }
        });
        isMuteBtn = findViewById(R.id.volume_mute_btn);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        next_video = findViewById(R.id.next_video);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, @BottomSheetBehavior.State int newState) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Once fully expanded, the related sheet's peek becomes 148 dp, so after it
                    // collapses again it stays higher than the 108 dp set on first touch.
                    bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(148));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        next_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same label both opens and closes the related-boards sheet, depending on
                // whether it is expanded at the moment of the tap.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        linkimage = findViewById(R.id.linkimage);
        next_video.setVisibility(View.GONE);
        frame = findViewById(R.id.frame);
        spinnerVideoDetails = findViewById(R.id.spinnerVideoDetails);
        playerView = findViewById(R.id.videoFullScreenPlayer);

        bottom_recyclerView = findViewById(R.id.bottom_recyclerView);
        bottom_recyclerView.setNestedScrollingEnabled(false);
        bottom_recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        userId = prefs.getString("userid", null);
        isMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolume();
            }
        });

        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles between playing and paused and shows or hides the pause
                // overlay. isPaused starts false, so the first touch pauses; if the player does
                // not exist yet at that point, nothing changes.
                if (isPaused) {
                    player.setPlayWhenReady(true);
                    buttonPlayPause.setVisibility(View.INVISIBLE);
                    isPaused = false;
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        buttonPlayPause.setVisibility(View.VISIBLE);
                        isPaused = true;
                    }
                }
                playerView.setPlayer(player);
                return false;
            }
        });
        whatsappshare = findViewById(R.id.whatsappshare);
        whatsappshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the board named by the boardid extra instead of using the loaded
                // snapshot, then opens the share dialog with it. A board opened without a boardid
                // extra gets no share dialog from this button.
                if (getIntent().hasExtra("boardid")) {
                    String boardidd = getIntent().getStringExtra("boardid");
                    db.collection("board").document(boardidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot doc = task.getResult();
                                Show_Dialog(doc);
                            }
                        }
                    });
                }
            }
        });


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The Ids array in Moderators/Admin lists the admin user ids; membership shows the options
        // menu, download and delete. Everyone else falls through to Moderators/Users, whose Ids
        // only unlock download. userId was read from prefs just above, before this callback can
        // compare with it.
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    List<String> listIds = (List<String>) documentSnapshot.get("Ids");

                    if (listIds != null && listIds.contains(userId)) {
                        options.setVisibility(View.VISIBLE);
                        download_img.setVisibility(View.VISIBLE);
                        admin_users = true;
                        delete_img.setVisibility(View.VISIBLE);
                    } else {
                        options.setVisibility(View.GONE);
                        download_img.setVisibility(View.GONE);
                        admin_users = false;
                        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot documentSnapshot = task.getResult();
                                    // SuperUsers keeps the fetched Users list; it is replaced, and
                                    // may become null when the document has no Ids field.
                                    SuperUsers = (List<String>) documentSnapshot.get("Ids");
                                    if (SuperUsers != null && SuperUsers.contains(userId)) {
                                        download_img.setVisibility(View.VISIBLE);
                                        super_users = true;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Builds a one-choice dialog at wrap-content size. Its only option calls download(false) and
     * closes. The window attributes are copied, resized and applied before show so that the dialog
     * opens at that size.
     */
    private void showOptionDialog() {
        View dialogView = View.inflate(this, R.layout.details_dialog_second, null);
        final AlertDialog dialog = (alertDialog = new AlertDialog.Builder(this).setView(dialogView)).create();

        TextView tv_title = dialogView.findViewById(R.id.textView39);
        TextView tv_details = dialogView.findViewById(R.id.tv_details);

        FloatingActionButton btn_cancel = dialogView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_title.setText("Download");
        tv_details.setText("Original");

        tv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                download(false);

                dialog.dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }


    /**
     * Downloads file_url through DownloadTask into a new MP4 under Pods_Videos whose name carries
     * the current time in milliseconds, so repeated calls never reuse a name. With forShare, an
     * earlier PodShot.mp4 in Pictures is deleted first. The folder is created only when missing;
     * the log line is written only when mkdirs reports that it created it.
     */
    private void downloadOther(boolean forShare){
        if (forShare) {
            String ext_storage_state = Environment.getExternalStorageDirectory().toString();
            File sdcard_dir = new File(ext_storage_state + File.separator + "Pictures");
            File file = new File(sdcard_dir, "PodShot.mp4");
            if (file.exists()) {
                file.delete();
            }
        }
        String uri_of_file_to_save = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos";
        File folder = new File(uri_of_file_to_save);
        if (!folder.exists() && folder.mkdirs()) {
            Log.d("Tag", "Directory  Created");
        }

        File direct = new File(folder.getAbsolutePath() + File.separator + "MP4_" + System.currentTimeMillis() + ".mp4");

        Log.d("TAG", "kk" + direct.getAbsolutePath());

        new DownloadTask(mContext, direct.getAbsolutePath()).execute(file_url.trim());
        Log.d("1:1_URL", file_url);


    }

    private void GenerateLink(String bid) {
        Uri dynamicLink = Uri.parse("https://share.example/").buildUpon().appendQueryParameter("boardid", bid).build();
        // Builds a short dynamic link whose deep link carries the board id as the boardid query
        // parameter, with Android package parameters and a social title and description. pd is
        // dismissed whether or not creation succeeded; only a successful result is copied to the
        // clipboard as plain text.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLink).setDomainUriPrefix("https://links.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1).build()).setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(mContext.getString(R.string.appdesc)).setTitle("Pods").build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                pd.dismiss();
                if (task.isSuccessful()) {
                    // Short link created
                    Uri shortLink = task.getResult().getShortLink();
                    String s_link = shortLink.toString();
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", s_link);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Link is Copied", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Offers four share targets for the board. Copy link needs only the board id. The three video
     * targets first queue a hidden DownloadManager download of PodShot.mp4, then wait a fixed 5000
     * ms before reading that path, so they share whatever file exists there after five seconds.
     */
    private void Show_Dialog(DocumentSnapshot doc) {
        View dialogView = View.inflate(this, R.layout.share_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        LinearLayout whatsapp = dialogView.findViewById(R.id.whatsapp_share);
        LinearLayout instagram = dialogView.findViewById(R.id.instagram_share);
        LinearLayout copy_d_Link = dialogView.findViewById(R.id.copylink);
        LinearLayout facebook_t_Share = dialogView.findViewById(R.id.facebook_share);


        copy_d_Link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                String bid = doc.getId();
                GenerateLink(bid);
                dialog.dismiss();
            }
        });

        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the download cannot be queued, the share is abandoned before the dialog
                // closes, and the user sees only the failure toast from download.
                if (doc != null && !download(true)) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = null;
                        // Above Android 9 (API 28) the file is read from Pictures, where
                        // download(true) saves it on those versions; on Android 9 and below it is
                        // read from Pods_Videos. In both cases the name is PodShot.mp4.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            String ext_storage_state = Environment.getExternalStorageDirectory().toString();
                            File sdcard_dir = new File(ext_storage_state + File.separator + "Pictures");
                            File file = new File(sdcard_dir, "PodShot.mp4");
                            uri = Uri.fromFile(file.getAbsoluteFile());
                        } else {
                            String ext_storage_state = Environment.getExternalStorageDirectory().toString();
                            File sdcard_dir = new File(ext_storage_state + File.separator + "Pods_Videos");
                            File file = new File(sdcard_dir, "PodShot.mp4");
                            uri = Uri.fromFile(file.getAbsoluteFile());
                        }
                        // Goes through shareImageAndLink with is_whatsapp true, which sends only
                        // the message text with the link to a single app package; the video Uri
                        // built above goes in as the uri argument but is attached only on the
                        // chooser path.
                        shareImageAndLink(uri, true, doc.getId(), doc, "Check out my amazing shots:");
                    }
                }, 5000);
                // pd is shown after the runnable is scheduled and stays up for the five seconds;
                // shareImageAndLink dismisses it when the link request completes.
                pd.setMessage("Generating Link...");
                pd.setCanceledOnTouchOutside(false);
                pd.show();
                dialog.dismiss();
            }
        });

        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same delayed-file path as the first target, but here the video itself is sent
                // with setPackage pointing at a single app, so only that app is offered. If
                // starting the chooser throws ActivityNotFoundException, an install hint is shown
                // instead.
                if (!download(true))
                    return;
                pd.setMessage("Generating Link...");

                pd.setCanceledOnTouchOutside(false);
                pd.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String thumbnilUrl = Environment.DIRECTORY_PICTURES + File.separator + "PodShot.mp4";
                        String ext_storate_state = Environment.getExternalStorageDirectory().toString();
                        // Picks the directory by Android version, matching the destination
                        // download(true) used for this file.
                        File shere_Dir = new File(ext_storate_state + File.separator + (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? "Pictures" : "Pods_Videos"));
                        File file = new File(shere_Dir, "PodShot.mp4");
                        Uri videoUri = Uri.fromFile(file.getAbsoluteFile());
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        intent.putExtra(Intent.EXTRA_TEXT, "Vote on my \u2018Challenge Shot\u2019 on Pods app.");
                        intent.setPackage("com.instagram.android");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(intent, "Share Pod..."));
                            pd.dismiss();
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mContext, "Please Install Instagram", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                    }
                }, 5000);

                dialog.dismiss();
            }
        });
        facebook_t_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!download(true))
                    return;
                pd.setMessage("Generating Link...");

                pd.setCanceledOnTouchOutside(false);
                pd.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        String ext_storate_state = Environment.getExternalStorageDirectory().toString();
                        File shere_Dir = new File(ext_storate_state + File.separator + (Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? "Pictures" : "Pods_Videos"));
                        File file = new File(shere_Dir, "PodShot.mp4");
                        Uri videoUri = Uri.fromFile(file.getAbsoluteFile());
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        intent.putExtra(Intent.EXTRA_TEXT, "Vote on my \u2018Challenge Shot\u2019 on Pods app.");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(Intent.createChooser(intent, "Share Pod..."));
                            pd.dismiss();
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                            pd.dismiss();
                        }

                    }
                }, 5000);

                dialog.dismiss();
            }
        });

    }

    /**
     * Called from setData only when the intent has my_board and the board has a questionset. For a
     * coloring or audio template, recreate stays visible and edit is hidden; any other or missing
     * type hides both. Delete is never hidden here, and the edit view ends hidden for every type.
     * The three click listeners are attached whatever the visibility.
     */
    private void Edit_Del_Recreate(DocumentSnapshot doc, TemplateModel templateModel) {
        if (getIntent().hasExtra("my_board")) {
            is_my_board = getIntent().getBooleanExtra("my_board", false);
            if (is_my_board) {
                line_delet_recreate.setVisibility(View.VISIBLE);
                recreate.setVisibility(View.VISIBLE);
                delete_board.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
                set_name.setVisibility(View.GONE);
            }

            if (templateModel.getType() != null) {
                if (templateModel.getType().equals("coloring")) {
                    edit.setVisibility(View.GONE);
                } else if (templateModel.getType().equals("audio")){
                    edit.setVisibility(View.GONE);
                }else {
                    recreate.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }
            } else {
                recreate.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
            }

        }

        recreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recreate opens the editor chosen by Create_Intent with the template and the
                // board's saved content.
                Intent intent = Create_Intent(doc, templateModel);
                startActivity(intent);
            }
        });


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit opens the same editor with drawingStatus 0L added, through the application
                // context, which works because Create_Intent sets FLAG_ACTIVITY_NEW_TASK.
                Intent intent = Create_Intent(doc,templateModel);
                intent.putExtra("drawingStatus",0L);
                mContext.startActivity(intent);
            }
        });


        delete_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletepostDialog(doc);
            }
        });

    }

    /**
     * Deletes the board in a fixed chain, each step starting only after the previous one
     * succeeded: the Votes_Count entry, the board document, the owner's id in the set's users
     * array under Video_Input, and the week_contest entry. A failed step ends the chain there
     * without a message. A toast appears only at the final step.
     */
    private void remove_board(DocumentSnapshot doc, TemplateModel templateModel) {
        String questionset_id = templateModel.getId();
        String boardid = doc.getId();
        // Week documents are named "week_" plus the template's week, e.g. week 13 gives "week_13",
        // the same form getCurrentWeek and voting use.
        String week = "week_" + templateModel.getWeek();

        String userid = doc.getString("ownerid");

        FirebaseFirestore.getInstance().collection("Votes_Count").document(questionset_id).collection("board").document(boardid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseFirestore.getInstance().collection("board").document(boardid).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(questionset_id).update("users", FieldValue.arrayRemove(userid)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            FirebaseFirestore.getInstance().collection("week_contest").document(week).collection("board").document(doc.getId()).delete().
                                                    addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            Toast.makeText(getApplicationContext(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(getApplicationContext(), "Successfully Deleted", Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks the editor by template type: glowing or drawing opens HandleDrawingActivity, coloring
     * opens DrawingByNumber_Template, audio opens MainAudioActivity, and any other type opens
     * RecordActivity. It passes the template, set id, old title, first uploaded image, thumbnail,
     * board and group ids. getType() is compared without a null check at the top, so the template
     * must have a type.
     */
    private Intent Create_Intent(DocumentSnapshot doc, TemplateModel templateModel) {
        Intent intent_edit = null;
        if (templateModel.getType().equals("glowing") || templateModel.getType().equals("drawing")) {
            intent_edit = new Intent(mContext, HandleDrawingActivity.class);
        } else if (templateModel.getType().equals("coloring")) {
            intent_edit = new Intent(mContext, DrawingByNumber_Template.class);
        } else if (templateModel.getType().equals("audio")) {
            intent_edit = new Intent(mContext, MainAudioActivity.class);
        } else {
            intent_edit = new Intent(mContext, RecordActivity.class);
        }
        intent_edit.putExtra("questionset", templateModel);
        intent_edit.putExtra("questionSetId", templateModel.getId());
        intent_edit.putExtra("oldTitle", doc.getString("title"));

        // Only the first uploaded image goes along as "url"; a missing or empty list adds no url
        // extra.
        ArrayList<String> listuri = (ArrayList<String>) doc.get("uploadedImages");
        if (listuri != null) {
            if (listuri.size() > 0) {
                intent_edit.putExtra("url", listuri.get(0));
            }
        }

        if (doc.contains("thumbnail")) {
            intent_edit.putExtra("thumbnail", doc.getString("thumbnail"));
        }
        intent_edit.putExtra("shots", "shots");
        intent_edit.putExtra("boardid", doc.getId());
        intent_edit.putExtra("groupid", doc.getString("groupId"));
        intent_edit.putExtra("isAdmin", false);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from the application context, as the edit
        // listener does.
        intent_edit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (templateModel.getType() != null){
            // glowing adds a flag on top of the shared drawing editor, so glowing and drawing can
            // be told apart there.
            if (templateModel.getType().equals("glowing")) {
                intent_edit.putExtra("glowing", true);
            }
        }
        return intent_edit;
    }

    /**
     * Linear search with equals: true on the first match, false for an empty list. The list must
     * not be null, and a null element throws when it is reached.
     */
    private boolean CheckContain(String value, List<String> listitems) {
        for (String item : listitems) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The board currently shown. get_Intents, loadBoard and setData write it; the admin popup menu
     * and getFollowersList read it.
     */
    DocumentSnapshot menu_document_Snapshot;

    /**
     * Every menu action applies to menu_document_Snapshot as it stands at click time, so it acts
     * on whichever board setData showed last, including one picked from the related strip.
     */
    private void set_PopUp_Options() {

        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(Notes2Activity.this, view);

                popup.getMenuInflater().inflate(R.menu.postmenu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.delete:
                                deletepostDialog(menu_document_Snapshot);
                                return true;

                            case R.id.visiblity:
                                visibility_of_pod(menu_document_Snapshot);
                                return true;

                            case R.id.board_id:
                                copy_board_id(menu_document_Snapshot);
                                return true;

                            case R.id.edit:
                                showVotesEditDialog(menu_document_Snapshot);
                                return true;

                            // Unknown menu items are still reported as handled, so the menu closes
                            // without doing anything.
                            default:
                                return true;
                        }
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * Copies the board's document id to the clipboard as plain text labelled "text".
     */
    public void copy_board_id(DocumentSnapshot document) {
        String boardId = document.getId();
        if (boardId != null) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", boardId);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Board Id is Copied", Toast.LENGTH_LONG).show();
        } else {
            Log.e("Copy_ID", "DocumentSnapshot is null ");
        }


    }

    /**
     * Overwrites the vote field of the board's Votes_Count entry under its questionsetId with the
     * typed number. Only when that update succeeds are the count and label shown on screen updated
     * and the dialog closed. An empty field shows an inline error instead.
     */
    private void showVotesEditDialog(DocumentSnapshot doc) {

        View dialogView = View.inflate(this, R.layout.votes_update, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();

        TextView updated_btn = dialogView.findViewById(R.id.update_votes_btn);
        EditText et_votes_update = dialogView.findViewById(R.id.votes_edit);
        ImageView cancel_dialog = dialogView.findViewById(R.id.cancel_dialog);
        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        updated_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String votes = et_votes_update.getText().toString().trim();
                if (votes == null || votes.isEmpty()) {
                    et_votes_update.setError("Please Enter Votes");
                    et_votes_update.setFocusable(true);
                } else {
                    // Long.valueOf parses the trimmed text, e.g. "42" becomes 42L, the value
                    // written to the vote field.
                    long vote = Long.valueOf(votes);

                    FirebaseFirestore.getInstance().collection("Votes_Count").document(doc.getString("questionsetId")).collection("board").document(doc.getId()).update("vote", vote).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                likescount.setText(votes);
                                votes_text.setVisibility(View.VISIBLE);
                                Toast.makeText(getApplicationContext(), "Successfully Updated Votes", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });

                }
            }
        });


    }

    /**
     * Shows the system prompt for RECORD_AUDIO; the answer comes back in
     * onRequestPermissionsResult under REQUEST_AUDIO_PERMISSIONS.
     */
    private void requestAudioPermissions() {
        ActivityCompat.requestPermissions(this, AUDIO_PERMISSIONS, REQUEST_AUDIO_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_AUDIO_PERMISSIONS: {
                // A cancelled request returns an empty array, which fails this length check, so
                // nothing happens and the permission panel stays up.
                if (grantResults.length == AUDIO_PERMISSIONS.length) {
                    boolean isPermitted = false;
                    for (int res : grantResults) {
                        // The first denied permission shows a retry dialog and returns: Yes asks
                        // again, and No leaves the screen through onBackPressed.
                        if (res != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(Notes2Activity.this)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("Info")
                                    .setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?")
                                    .setPositiveButton("Yes", (dialog, which) -> {
                                        dialog.dismiss();
                                        requestAudioPermissions();
                                    })
                                    .setNegativeButton("No", (dialog, which) -> {
                                        dialog.dismiss();
                                        onBackPressed();
                                    })
                                    .show();
                            return;
                        }
                        // Reached only after a granted result, so with the single audio permission
                        // a full grant leaves this true.
                        isPermitted = true;
                    }
                    if (isPermitted) {
                        // With a pending recording url, hide the permission panel and start
                        // playback; with none, leave, since there is nothing to play.
                        if (rec_url != null) {
                            audio_permis_linear.setVisibility(View.GONE);
                            setMusicData(rec_url);

                        } else {
                            onBackPressed();
                        }

                    }
                }
                break;
            }
        }
    }

    /**
     * Board visibility read in setData and forwarded to RecordActivity; it starts at 0 and setData
     * copies only non-zero stored values into it.
     */
    long visibility = 0;

    /**
     * Sets the board's visibility to 2 and then its Votes_Count entry's visibility to 0. The
     * second write happens only when the board has a questionsetId, and the screen closes only
     * after that second write succeeds.
     */
    private void visibility_of_pod(DocumentSnapshot doc) {

        db.collection("board").document(doc.getId()).update("visibility", 2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    String questionsetid = doc.getString("questionsetId");
                    if (questionsetid != null) {
                        db.collection("Votes_Count").document(questionsetid).collection("board").document(doc.getId()).update("visibility", 0).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(), "Successfully change the Visibility of this board!", Toast.LENGTH_SHORT).show();
                                    onBackPressed();

                                }
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Yes removes the board using the templateModel field, not anything read from doc, so it
     * relies on setData having set templateModel for this same board.
     */
    public void deletepostDialog(final DocumentSnapshot doc) { //asks before deleting the board
        final YesNoDialog yesNoDialog = new YesNoDialog(this, true);
        yesNoDialog.setOnButtonsClickListener(new YesNoDialog.OnButtonsClick() {
            @Override
            public void OnYesClick() {
                remove_board(doc, templateModel);
                yesNoDialog.dismiss();
            }

            @Override
            public void OnNoClick() {
                yesNoDialog.dismiss();
            }
        });
        yesNoDialog.show();
    }

    /**
     * Adds a comment as a new document in board/{post_Comment_ID}/items, shaped like a feed post:
     * type "20", empty lists, date, 12-hour time, timeInMills, a generated id and the author from
     * prefs. The send button hides and a spinner shows until the write succeeds, after which the
     * box is cleared.
     */
    private void post_Comment() {
        String post_title = editTextAddComment.getText().toString().trim();
        if (post_title != null) {
            // An empty or all-space comment is rejected with an inline error; trimming happens
            // first, so "   " counts as empty.
            if (!post_title.isEmpty() && post_title.length() > 0) {
                imageViewSend.setVisibility(View.GONE);
                spinner_post_comment.setVisibility(View.VISIBLE);
                ArrayList<HashMap<String, Object>> alarmdata = new ArrayList<>();
                ArrayList<String> assignedusers = new ArrayList<>();
                ArrayList<HashMap<String, Object>> checklistmodels = new ArrayList<>();
                ArrayList<HashMap<String, Object>> filedetails = new ArrayList<>();
                ArrayList<String> mediatypes = new ArrayList<>();
                ArrayList<String> metaimageurls = new ArrayList<>();
                ArrayList<String> uploadFiles = new ArrayList<>();
                ArrayList<String> uploadedimages = new ArrayList<>();
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> websitetitles = new ArrayList<>();

                HashMap<String, Object> itemMap = new HashMap<>();

                itemMap.put("title", post_title);
                itemMap.put("alarmdata", alarmdata);
                itemMap.put("assignedUsers", assignedusers);
                itemMap.put("boardid", post_Comment_ID);
                itemMap.put("boardname", board_title_text);
                itemMap.put("checklistmodels", checklistmodels);
                // Two formatters are built, but only the dd-MMM-yyyy one is stored: a two-digit
                // day, the short month name and the four-digit year joined by hyphens.
                Calendar calander = Calendar.getInstance(Locale.US);
                Date cd = calander.getTime();
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "dd-MM-yyyy");
                String dateString = simpleDateFormat.format(new java.util.Date(
                        System.currentTimeMillis()));
                System.out.println("Current time => " + cd);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat(
                        "dd-MMM-yyyy");
                String Dateee = formatter.format(cd);
                itemMap.put("date", Dateee);

                itemMap.put("desc", "");
                itemMap.put("filedetails", filedetails);

                itemMap.put("groupId", null);
                // If generatePin throws, the stack trace is printed and the comment is saved
                // without an id field.
                try {
                    itemMap.put("id", generatePin());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                itemMap.put("mediatypes", mediatypes);
                itemMap.put("memberes", "All");
                itemMap.put("metaImageURls", metaimageurls);
                itemMap.put("postId", null);
                itemMap.put("privacy", 1);
                itemMap.put("tabid", null);

                int hour;
                int mnt;
                int amPm;
                String amPmState = "";
                Calendar cal = Calendar.getInstance(Locale.US);
                // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. For example, 00:07 becomes
                // "12:07 am" and 13:05 becomes "1:05 pm"; %02d keeps two-digit minutes.
                hour = cal.get(Calendar.HOUR);
                mnt = cal.get(Calendar.MINUTE);
                amPm = cal.get(Calendar.AM_PM);
                if (amPm == Calendar.AM) {
                    amPmState = "am";
                } else {
                    amPmState = "pm";
                }
                if (hour == 0) {
                    hour = 12;
                }
                String timeee = String.valueOf(hour) + ":" + String.format("%02d", mnt) + " " + amPmState;
                itemMap.put("time", timeee);
                itemMap.put("timeInMills", System.currentTimeMillis());

                itemMap.put("type", "20");
                itemMap.put("uploadedFiles", uploadFiles);
                itemMap.put("uploadedImages", uploadedimages);
                itemMap.put("urls", urls);
                SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);

                itemMap.put("userId", prefs.getString("userid", ""));
                itemMap.put("userName", prefs.getString("fullname", ""));
                itemMap.put("websiteTitles", websitetitles);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    if (FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                        itemMap.put("userPic", FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
                    } else {
                        itemMap.put("userPic", null);
                    }
                } else {
                    itemMap.put("userPic", null);
                }
                // add() creates an auto-id document; showComments orders these by timeInMills.
                db.collection("board").document(post_Comment_ID).collection("items").add(itemMap).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentReference> task) {
                        if (task.isSuccessful()) {
                            imageViewSend.setVisibility(View.VISIBLE);
                            spinner_post_comment.setVisibility(View.GONE);
                            editTextAddComment.getText().clear();
                        }
                    }
                });
            } else {
                editTextAddComment.setError("Please enter text");
            }
        }
    }

    public static int generatePin() throws Exception {
        // Picks a number in 9999..19997 and retries once if it is not five digits.
        Random rnd = new Random();
        // Reseeding with the current millisecond means two calls in the same millisecond return
        // the same number.
        rnd.setSeed(System.currentTimeMillis());
        // nextInt(9999) yields 0 to 9998, so only a draw of 0 gives 9999 and triggers the retry;
        // two such draws in a row throw.
        int number = rnd.nextInt(9999) + 9999;
        if (number < 10000 || number > 99999) {
            number = rnd.nextInt(9999) + 9999;
            if (number < 10000 || number > 99999) {
                throw new Exception("Unable to generate PIN at this time..");
            }
        }
        return number;

    }

    LinearLayout linearLayoutAddComment;

    /**
     * Takes a View so it can act as a click handler. It starts the comments listener, hides the
     * bottom controls, expands the top sheet and forces the keyboard up with focus on the comment
     * box. The top-sheet collapse callback in initViews reverses these steps.
     */
    public void pullCommentSection(View v) {
        showComments();
        back_btn.setVisibility(View.GONE);
        bottom_linear.setVisibility(View.GONE);
        buttonPullComment.setVisibility(View.GONE);
        editTextAddComment.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editTextAddComment.setFocusable(true);
        topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
        showKeyboard();
        editTextAddComment.requestFocus();
        editTextAddComment.setFocusable(true);
        editTextAddComment.setActivated(true);
        editTextAddComment.setPressed(true);

    }


    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard state, so if it is already showing, this call
        // hides it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Set when the user's id is in Moderators/Users; download is then shown even though admin
     * controls stay hidden.
     */
    boolean super_users = false;

    /**
     * Queues file_url with the system DownloadManager under the fixed name PodShot.mp4 and returns
     * true once queued. Any exception while building or queuing shows a toast and returns false.
     * With forShare the notification is hidden and, above Android 9, the file goes to Pictures,
     * where Show_Dialog looks for it; otherwise it goes to Downloads. Android 9 and below always
     * use /Pods_Videos.
     */
    private boolean download(boolean forShare) {
        if (forShare) {
            String ext_storage_state = Environment.getExternalStorageDirectory().toString();
            File sdcard_dir = new File(ext_storage_state + File.separator + "Pictures");
            File file = new File(sdcard_dir, "PodShot.mp4");
            // Removes an earlier PodShot.mp4, so the fixed path that the share code reads is not
            // still holding an older file when the new download finishes.
            if (file.exists()) {
                file.delete();
            }
        }
        String uri_of_file_to_save = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos";
        File folder = new File(uri_of_file_to_save);
        if (!folder.exists() && folder.mkdirs()) {
            Log.d("Tag", "Directory  Created");
        }

        DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(file_url.trim());

        try {

            DownloadManager.Request request = new DownloadManager.Request(uri);
            if (forShare) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            } else {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (forShare) {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "PodShot.mp4");
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "PodShot.mp4");
                }
            } else {
                request.setDestinationInExternalPublicDir("/Pods_Videos", "PodShot.mp4");
            }
            // enqueue only schedules the download; the file appears later, which is why the share
            // code waits before reading it.
            downloadManager.enqueue(request);
            return true;
        } catch (Exception e) {
            Log.e("TAG", "Download failed", e);
            Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean isPaused = false;

    /**
     * Shows whether the current user has voted and wires the vote button. A snapshot listener on
     * board/{id}/likes sets the icon from whether a like document keyed by the user's id exists
     * and records that in event[0]. The count comes from week_contest/week_{current_week}, and the
     * click handler is attached only when the board has a questionsetId and current_week is
     * already known.
     */
    void updateLikes(String id, DocumentSnapshot doc) {
        // A one-element array so that the anonymous listeners can update the voted flag that the
        // click handler reads later.
        Boolean[] event = {false};
        if (likesListener != null) {
            likesListener.remove();
        }
        likesListener = FirebaseFirestore.getInstance().collection("board").document(id).collection("likes").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (!value.isEmpty()) {


                    // The icon is set for each document. When the user's document is found it
                    // turns dark and the loop stops; otherwise each non-matching document leaves
                    // it light.
                    for (DocumentSnapshot document : value) {
                        if (document.getId().equals(prefs.getString("userid", ""))) {
                            event[0] = true;
                            like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vote_dark));

                            break;
                        } else {
                            event[0] = false;
                            like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vote_light));

                        }
                    }

                } else {
                    // No likes at all: the number is cleared and the icon shows as not voted.
                    likescount.setText("");
                    event[0] = false;
                    like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vote_light));

                }
            }
        });

        if (doc.contains("questionsetId")) {
            if (current_week != -1) {
                String qid = "week_" + current_week;
                // Reads this week's total once to fill the count; after that, clicks update the
                // count from the on-screen text.
                FirebaseFirestore.getInstance().collection("week_contest").document(qid).collection("board").document(doc.getId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                String value = String.valueOf(task.getResult().getLong("vote"));


                                current_votes = value;
                                if (value != null) {
                                    likescount.setText(value);
                                    votes_text.setVisibility(View.VISIBLE);
                                } else {
                                    likescount.setText("");

                                    votes_text.setVisibility(View.GONE);
                                }
                            } else {
                                likescount.setText("");

                                votes_text.setVisibility(View.GONE);
                            }
                        } else {
                            Log.e("ERROR", "Error", task.getException());
                        }
                    }
                });
                // Updates the count at once from the text on screen, counting empty or non-numeric
                // text as 0, then writes or deletes the like document. Only after that write
                // succeeds are the weekly total and the owner's points adjusted. Example: text "4"
                // and not yet voted shows 5, writes the like, then calls voting(1) and
                // increment_CQ(1).
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("TAG", "like");
                        int likesCount = 0;
                        try {
                            likesCount = Integer.parseInt(likescount.getText().toString());
                            votes_text.setVisibility(View.VISIBLE);
                        } catch (NumberFormatException e) {
                            likesCount = 0;
                        }
                        if (!event[0]) {

                            likescount.setText(String.valueOf(++likesCount));
                            likescount.setVisibility(View.VISIBLE);
                            votes_text.setVisibility(View.VISIBLE);
                            Map<String, Object> map = new HashMap<>();
                            map.put("timeInMills", System.currentTimeMillis());
                            map.put("name", prefs.getString("fullname", ""));
                            // Stores the id preference if present, falling back to userid, while
                            // the document key itself is always userid.
                            map.put("userid", prefs.getString("id", prefs.getString("userid", "")));
                            // The likes listener above repaints the icon from the stored likes
                            // once the write lands, so this immediate icon is replaced then.
                            like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vote_light));

                            FirebaseFirestore.getInstance().collection("board").document(id).collection("likes").document(prefs.getString("userid", "")).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Log.d("TAG", "likevoting");
                                        voting(1, doc);
                                        increment_CQ(1, doc);

                                    }
                                }
                            });
                        } else {
                            // Removing a vote: a result of 0, e.g. from a count of 1, hides both
                            // the number and the label instead of showing 0.
                            int result = --likesCount;
                            if (result == 0) {
                                likescount.setVisibility(View.GONE);
                                votes_text.setVisibility(View.GONE);

                            } else {
                                likescount.setText(String.valueOf(result));
                                votes_text.setVisibility(View.VISIBLE);
                            }
                            like.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.vote_dark));

                            FirebaseFirestore.getInstance().collection("board").document(id).collection("likes").document(prefs.getString("userid", "")).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        voting(0, doc);
                                        increment_CQ(0, doc);

                                    }
                                }
                            });
                        }

                    }
                });
            }
        }

    }

    /**
     * Adjusts the board owner's score in Points/{ownerid}: choice 1 adds one and any other value
     * subtracts one, with an atomic increment when the document exists. A missing document is
     * created with the template's points on an add, or with -1 on a remove. The write callbacks do
     * nothing.
     */
    private void increment_CQ(int choice, DocumentSnapshot doc) {
        String id = doc.getString("ownerid");
        if (choice == 1) {
            FirebaseFirestore.getInstance().collection("Points").document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.getResult().exists()) {
                        FirebaseFirestore.getInstance().collection("Points").document(id).update("score", FieldValue.increment(1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    } else {
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("score", templateModel.getPoints());
                        FirebaseFirestore.getInstance().collection("Points").document(id).set(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                }
            });

        } else {
            FirebaseFirestore.getInstance().collection("Points").document(id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.getResult().exists()) {
                        FirebaseFirestore.getInstance().collection("Points").document(id).update("score", FieldValue.increment(-1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    } else {
                        Map<String, Object> map2 = new HashMap<>();
                        map2.put("score", -1);

                        FirebaseFirestore.getInstance().collection("Points").document(id).set(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                }
            });

        }

    }


    private void send_certificate_notification(final DocumentSnapshot document) {
        if (document.contains("fcm_token")) {
            Log.d("FCM_TOKEN", "Running");
            String token = document.getString("fcm_token");

            FcmNotifier notifier = new FcmNotifier();
        }

    }

    public void voting(int i, DocumentSnapshot doc) {


        // Parsing through toString accepts timeInMills whether it is stored as a number or as a
        // numeric string.
        long milli1 = Long.parseLong(doc.get("timeInMills").toString());
        Calendar cal2 = Calendar.getInstance(Locale.US);
        cal2.setTimeInMillis(milli1);


        Map<String, Object> map2 = new HashMap<>();
        map2.put("boardid", doc.getId());
        map2.put("boardtitle", doc.get("title"));
        if (doc.contains("questionsetId")) {
            // An empty TemplateModel is the fallback when the questionset map is missing or does
            // not parse, so the name, description and privacy written below still come from some
            // model.
            TemplateModel templateModel = new TemplateModel();
            Gson gson = new Gson();
            JsonElement jsonElement = gson.toJsonTree(doc.get("questionset"));
            TemplateModel templateModel1 = gson.fromJson(jsonElement, TemplateModel.class);
            if (templateModel1 != null) {
                templateModel1.setId(doc.getString("questionsetId"));
            }
            if (templateModel1 != null) {
                templateModel = templateModel1;
            }
            map2.put("questionsetId", doc.get("questionsetId"));
            map2.put("setname", templateModel.getName());
            map2.put("setdescription", templateModel.getDescription());
            map2.put("privacy", templateModel.getPrivacy());
        }

        map2.put("ownername", doc.get("ownername"));
        if (doc.getString("title") != null && !doc.getString("title").isEmpty()) {
            map2.put("title", doc.getString("title"));
        }

        map2.put("userid", doc.get("ownerid"));
        map2.put("vote", 1);
        // Week of year of the board's creation under US rules, where weeks start on Sunday.
        map2.put("week", cal2.get(Calendar.WEEK_OF_YEAR));
        String qid = "week_" + current_week;
        // Moves the board's weekly total: if the entry exists, i == 1 adds one and any other value
        // subtracts one with an atomic increment, and the value read plus or minus one is shown at
        // once. A missing entry is created from map2 with vote 1, whatever i was.
        FirebaseFirestore.getInstance().collection("week_contest").document(qid).collection("board").document(doc.getId()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        if (i == 1) {
                            // For example, a stored 7 with i == 1 shows 8 while the increment is
                            // sent.
                            long value = task.getResult().getLong("vote") + 1;

                            String votes = String.valueOf(value);

                            if (votes != null) {
                                likescount.setText(votes);
                            } else {
                                likescount.setText("");

                                votes_text.setVisibility(View.GONE);
                            }

                            FirebaseFirestore.getInstance().collection("week_contest").document(qid).collection("board").document(doc.getId()).update("vote", FieldValue.increment(1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                    }
                                }
                            });
                        } else {
                            long value = task.getResult().getLong("vote") - 1;

                            String votes = String.valueOf(value);

                            if (votes != null) {
                                likescount.setText(votes);
                                votes_text.setVisibility(View.VISIBLE);
                            } else {
                                likescount.setText("");

                                votes_text.setVisibility(View.GONE);
                            }

                            FirebaseFirestore.getInstance().collection("week_contest").document(qid).collection("board").document(doc.getId()).update("vote", FieldValue.increment(-1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                    }
                                }
                            });
                        }


                    } else {
                        // First vote of the week for this board: the entry is created with the
                        // title, owner, set details and vote 1, and the label is shown once the
                        // write succeeds.
                        FirebaseFirestore.getInstance().collection("week_contest").document(qid).collection("board").document(doc.getId()).set(map2).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {

                                    votes_text.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * Creates a short dynamic link carrying open_cert, the board id and a fixed sweek value,
     * builds the message from the text, link and a fixed tagline, counts the share in the board's
     * Whatsapp_count field and sends it. With is_whatsapp only the text goes to a single app
     * package; otherwise a chooser opens and a non-null uri is attached as a JPEG stream. pd is
     * dismissed when the link request completes.
     */
    private void shareImageAndLink(Uri uri, boolean is_whatsapp, String board_id, DocumentSnapshot doc, String text) {
        String uid = prefs.getString("userid", "");
        String name = prefs.getString("fullname", "");
        String phone = prefs.getString("phone", "");
        Uri dynamicLink = Uri.parse("https://share.example/").buildUpon().appendQueryParameter("open_cert", "open")
                .appendQueryParameter("boardid", board_id).appendQueryParameter("sweek", "13").build();
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(dynamicLink).setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(getString(R.string.appdesc)).setTitle("Pods").build())
                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                pd.dismiss();
                if (task.isSuccessful()) {
                    // Short link created
                    Uri shortLink = task.getResult().getShortLink();
                    String msgText = "";
                    if (uri != null) {
                        msgText = text +"\n\n " + shortLink.toString()+"\n\n " + " Express yourself better and make " +
                                "videos on Pods App.";
                    }
                    else{
                        msgText = text + "\n\n " + shortLink.toString()+"\n\n " + " Express yourself better and make videos on Pods App.";
                    }

                    if (is_whatsapp){
                        // Whatsapp_count is created at 1 with a merge write when the snapshot
                        // lacks it; otherwise it is incremented atomically. Both paths count the
                        // share in the same way.
                        if (!doc.contains("Whatsapp_count")){
                            Map<String,Object> map = new HashMap<>();
                            map.put("Whatsapp_count",1);
                            db.collection("board").document(doc.getId()).set(map, SetOptions.merge());
                        }
                        else {
                            db.collection("board").document(doc.getId()).update("Whatsapp_count", FieldValue.increment(1));
                        }
                        // A missing target app makes startActivity throw
                        // ActivityNotFoundException, which shows a toast instead.
                        try {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_TEXT, msgText);
                            i.setType("text/plain");
                            i.setPackage("com.whatsapp");
                            startActivity(i);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        if (!doc.contains("Whatsapp_count")){
                            Map<String,Object> map = new HashMap<>();
                            map.put("Whatsapp_count",1);
                            db.collection("board").document(doc.getId()).set(map, SetOptions.merge());
                        }
                        else {
                            db.collection("board").document(doc.getId()).update("Whatsapp_count", FieldValue.increment(1));
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, msgText);
                        if (uri != null) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            shareIntent.setType("image/jpeg");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        startActivity(Intent.createChooser(shareIntent, "send"));
                    }
                }
            }
        });
    }

    /**
     * Works out which board to show. With a boardid extra it starts getCurrentWeek and then loads
     * the board directly; without one, getBoardId searches by owner and set and loadBoard
     * continues from there. It also reads the thumbnail, custum_draw, learning, portfolio and
     * From_notification extras used later.
     */
    private void get_Intents() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Fetching Data");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (getIntent().hasExtra("boardid")) {
            parentid = getIntent().getStringExtra("boardid");
            getCurrentWeek(parentid);
        } else {
            getBoardId();
        }


        // Without a boardid extra, parentid is still null at this point; getBoardId's callback
        // sets both parentid and tempidd later.
        tempidd = parentid;

        if (getIntent() != null && getIntent().getExtras() != null) {
            this.From_notification = getIntent().getBooleanExtra("From_notification", false);
        }

        // Only a non-blank thumbnail extra is loaded into linkimage here; the other branches just
        // make the view visible, and setData later loads a thumbnail from the board.
        if (getIntent().getStringExtra("thumbnail") != null && getIntent().getStringExtra("thumbnail").trim().length() > 0) {
            linkimage.setVisibility(View.VISIBLE);
            // thumbnail
            final RequestOptions options = new RequestOptions();
            options.isMemoryCacheable();
            Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(getIntent().getStringExtra("thumbnail")).into(linkimage);

        } else if (getIntent().getStringExtra("thumbnail") == null) {
            linkimage.setVisibility(View.VISIBLE);
            final RequestOptions options = new RequestOptions();
            options.isMemoryCacheable();
        } else if (!getIntent().getStringExtra("thumbnail").equals("")) {
            linkimage.setVisibility(View.VISIBLE);
            final RequestOptions options = new RequestOptions();
            options.isMemoryCacheable();
        }

        if (getIntent().hasExtra("custum_draw")){
            custum_draw = getIntent().getBooleanExtra("custum_draw",false);
        }

        if (getIntent().hasExtra("learning")){
            learning = getIntent().getBooleanExtra("learning",false);
        }
        if (getIntent().hasExtra("portfolio")){
            portfolio = getIntent().getLongExtra("portfolio",0);
        }

        // No boardid: this runs alongside getBoardId, querying the questionSetId and ownerId
        // fields, and the first match goes straight to setData.
        if (parentid != null) {
            try {

                FirebaseFirestore.getInstance().collection("board").document(parentid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // The progress dialog closes only on a successful read.
                            progressDialog.dismiss();

                            DocumentSnapshot doc = task.getResult();
                            menu_document_Snapshot = doc;
                            getFollowersList();
                            setData(doc);
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("ERRROR", e.getMessage());

            }
        } else {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            String questionId = getIntent().getStringExtra("questionSetId");
            FirebaseFirestore.getInstance().collection("board").whereEqualTo("questionSetId", questionId).whereEqualTo("ownerId", firebaseAuth.getUid()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                    progressDialog.dismiss();
                    if (!documentSnapshots.isEmpty()) {
                        DocumentSnapshot documentSnapshot = null;
                        Iterator<QueryDocumentSnapshot> iterator = documentSnapshots.iterator();
                        // Only the first matching board is used; any others are ignored.
                        if (iterator.hasNext()) {
                            documentSnapshot = iterator.next();
                        }
                        menu_document_Snapshot = documentSnapshot;
                        getFollowersList();
                        setData(documentSnapshot);
                    }
                }
            });
        }


        // The vote extra is shown at once as a placeholder; the Firestore reads that follow write
        // the real count over it.
        if (getIntent().hasExtra("vote")) {
            int vote = getIntent().getIntExtra("vote", -1);
            likescount.setText("" + vote);
        }
    }


    private void getCurrentWeek(String parentid) {
        // Reads the board's questionset to learn its week, stores it in current_week, then shows
        // that week's stored vote count from week_contest. updateLikes checks current_week, so the
        // vote button is wired only if this read finished before setData ran.
        FirebaseFirestore.getInstance().collection("board").document(parentid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot doc) {
                if (doc.exists()) {
                    if (doc != null) {
                        if (doc.contains("questionset")) {
                            TemplateModel templateModel = doc.get("questionset", TemplateModel.class);
                            if (templateModel != null) {
                                current_week = templateModel.getWeek();
                                FirebaseFirestore.getInstance().collection("week_contest").document("week_" + current_week).collection("board").document(parentid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot document_Snap) {
                                        if (document_Snap.exists()) {
                                            if (document_Snap != null) {
                                                // Shown as plain digits, e.g. 12 becomes "12", and
                                                // the count is made visible.
                                                long vote = (long) document_Snap.getLong("vote");
                                                likescount.setText("" + vote);
                                                likescount.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // A questionset that does not parse hides the count.
                                likescount.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        });

    }

    // Finds the user's own board for the question set when no board id was passed in.
    private void getBoardId() {
        // The set id comes from the questionSetId extra. The first of the user's boards in that
        // set becomes parentid and tempidd before loadBoard shows it.
        String qid = getIntent().getStringExtra("questionSetId");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        db.collection("board").whereEqualTo("ownerid", auth.getUid()).whereEqualTo("questionsetId", qid).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                if (!documentSnapshots.isEmpty()) {
                    DocumentSnapshot doc = null;
                    Iterator<QueryDocumentSnapshot> iterator = documentSnapshots.iterator();
                    if (iterator.hasNext()) {
                        doc = iterator.next();
                    }
                    if (doc != null) {
                        parentid = doc.getId();
                        tempidd = parentid;
                        loadBoard(parentid);
                    }
                }
            }
        });
    }

    /**
     * The same fetch-and-show step that get_Intents uses for a known id; the progress dialog is
     * dismissed only on a successful read.
     */
    private void loadBoard(String parentid) {
        try {

            FirebaseFirestore.getInstance().collection("board").document(parentid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        progressDialog.dismiss();

                        DocumentSnapshot doc = task.getResult();
                        menu_document_Snapshot = doc;
                        getFollowersList();
                        setData(doc);
                    }
                }
            });
        } catch (Exception e) {
            Log.d("ERRROR", e.getMessage());

        }
    }


    /**
     * Fills the whole screen from one board snapshot and runs again whenever a related board is
     * picked or auto-advanced to. It sets the owner, follow and delete controls, the hashtag
     * title, the template-driven vote UI, then branches on the first media type: "3" video, "4"
     * audio, "5" write-up, and anything else an image. Click listeners are reattached on every
     * call, replacing the earlier ones.
     */
    public void setData(DocumentSnapshot documentSnapshot) {

        if (documentSnapshot != null) {
            // Repeats getFollowersList's check for the case where the followers list arrived
            // before this board.
            if (follower_List != null){
                if (follower_List.size()>0){
                    for (DocumentSnapshot followers : follower_List) {
                        if (followers.getId().equals(documentSnapshot.getString("ownerid"))) {
                            fol = true;
                            follow_text.setVisibility(View.GONE);
                        }
                    }
                }
            }

            follow_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fol) {
                        followUser(documentSnapshot);
                    } else {
                        unfollowUser(documentSnapshot);
                    }
                }
            });
            String owner_name = documentSnapshot.getString("ownername");
            owner_id_Doc = documentSnapshot.getString("ownerid");
            if (owner_name != null) {
                user_name.setText(owner_name);

            }
            if (owner_id_Doc != null) {
                // The owner always gets delete and download, whatever the moderator lookup
                // decided.
                if (owner_id_Doc.equals(userId)) {
                    delete_img.setVisibility(View.VISIBLE);
                    download_img.setVisibility(View.VISIBLE);
                    delete_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletepostDialog(documentSnapshot);
                        }
                    });
                }
            }

            // Opens HandleDrawingActivity to add a drawing to this board's set, unless the set's
            // style is 1 and the user is already in its users list. The set id comes from the
            // questionsetId extra; when that is null or "abc", it is read from the board named by
            // the boardid extra.
            add_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String qId = getIntent().getStringExtra("questionsetId");
                    if (qId != null && !qId.equals("abc")) {
                        FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(qId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                templateModel = documentSnapshot.toObject(TemplateModel.class);
                                if (templateModel.getUsers().contains(FirebaseAuth.getInstance().getUid()) && templateModel.getStyle() == 1) {
                                    Toast.makeText(Notes2Activity.this, "You have already added pods in this space", Toast.LENGTH_LONG).show();

                                } else {
                                    Intent intent2 = new Intent(Notes2Activity.this, HandleDrawingActivity.class);
                                    // A set without options gets subtype "d01", and one with
                                    // options gets "p1".
                                    if (templateModel.getOptions().isEmpty()) {
                                        templateModel.setSubtype("d01");
                                    } else {
                                        templateModel.setSubtype("p1");
                                    }
                                    intent2.putExtra("questionset", templateModel);
                                    intent2.putExtra("questionSetId", templateModel.getId());
                                    intent2.putExtra("words", true);
                                    intent2.putExtra("custum_draw", true);
                                    intent2.putExtra("challenge", true);
                                    Notes2Activity.this.startActivity(intent2);


                                }
                            }
                        });

                    } else {
                        if (getIntent().getStringExtra("boardid") != null && !getIntent().getStringExtra("boardid").isEmpty()) {
                            FirebaseFirestore.getInstance().collection("board").document(getIntent().getStringExtra("boardid")).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    DocumentSnapshot document = task.getResult();
                                    Gson gson = new Gson();
                                    JsonElement jsonElement = gson.toJsonTree(document.get("questionsetId"));
                                    String questionSetId = gson.fromJson(jsonElement, String.class);
                                    if (questionSetId != null) {
                                        FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(questionSetId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                DocumentSnapshot documentSnapshot = task.getResult();
                                                if (documentSnapshot != null) {
                                                    templateModel = documentSnapshot.toObject(TemplateModel.class);
                                                    if (templateModel != null) {
                                                        if (templateModel.getUsers().contains(FirebaseAuth.getInstance().getUid()) && templateModel.getStyle() == 1) {
                                                            Toast.makeText(Notes2Activity.this, "You have already added pods in this space", Toast.LENGTH_LONG).show();

                                                        } else {
                                                            Intent intent2 = new Intent(Notes2Activity.this, HandleDrawingActivity.class);
                                                            // On this path the subtype is always "d01", whether
                                                            // or not the set has options.
                                                            templateModel.setSubtype("d01");
                                                            intent2.putExtra("questionset", templateModel);
                                                            intent2.putExtra("questionSetId", questionSetId);
                                                            intent2.putExtra("words", true);
                                                            intent2.putExtra("custum_draw", true);
                                                            intent2.putExtra("challenge", true);
                                                            Notes2Activity.this.startActivity(intent2);

                                                        }
                                                    }

                                                }
                                            }
                                        });
                                    } else {
                                        Toast.makeText(Notes2Activity.this, "POJO is null", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(Notes2Activity.this, "QuestionId and BoardId is null", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });


            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intnt = new Intent(Notes2Activity.this, Profile_activity.class);
                    if (documentSnapshot.getString("ownerid") != null) {
                        intnt.putExtra("userId", documentSnapshot.getString("ownerid"));
                        startActivity(intnt);

                    } else {
                        Toast.makeText(Notes2Activity.this, "Something is wrong with this user.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Keeps the snapshot used by the popup menu in step with the board now on screen,
            // including boards picked from the related strip.
            menu_document_Snapshot = documentSnapshot;

            // post_Comment and deletion now target this board.
            post_Comment_ID = documentSnapshot.getId();
            // Cleared for the new board; showComments refills it only when the new board has at
            // least one comment.
            commentslist.clear();

            if (documentSnapshot != null) {
                if (documentSnapshot.contains("visibility")) {
                    // Only a non-zero stored visibility is copied into the field.
                    if (documentSnapshot.getLong("visibility") != 0) {
                        visibility = documentSnapshot.getLong("visibility");
                    }
                }


            }
            ArrayList<String> mediatype = (ArrayList<String>) documentSnapshot.get("mediatypes");

            // The uploaded files list; the media branches below read its first entry as the video,
            // audio or image url.
            ArrayList<String> urisList = (ArrayList<String>) documentSnapshot.get("uploadedImages");
            if (documentSnapshot.get("title") != null) {
                board_title_text = documentSnapshot.getString("title").trim();

                // Collect the hashtags in the title with their positions.
                int j;
                List<String> totalHashTags = new ArrayList<>();
                List<Integer> startPos = new ArrayList<>();
                List<Integer> lastPos = new ArrayList<>();
                j = -1;
                // Scans once: a '#' starts or restarts a tag at its index, and a space ends an
                // open tag. Example: "hi #art and #fun" gives "#art" at 3..7 and "#fun" at 12..16.
                // A second '#' before a space restarts the tag, so "#a#b" yields only "#b".
                for (int i = 0; i < board_title_text.length(); i++) {

                    char c = board_title_text.charAt(i);
                    if (c == ' ' && j != -1) {
                        startPos.add(j);
                        lastPos.add(i);
                        totalHashTags.add(board_title_text.substring(j, i));
                        j = -1;
                    }
                    c = board_title_text.charAt(i);
                    if (c == ('#')) {
                        j = i;
                    }
                }
                // A tag still open at the end runs to the end of the title.
                if (j != -1) {
                    startPos.add(j);
                    lastPos.add(board_title_text.length());
                    totalHashTags.add(board_title_text.substring(j));

                }


                // One ClickableSpan per tag, drawn white, opening HashTagActivity with the tag
                // minus its '#'. LinkMovementMethod below is what makes the spans respond to taps.
                SpannableString ss = new SpannableString(board_title_text);
                List<ClickableSpan> clickableSpan = new ArrayList<>();
                for (int k = 0; k < totalHashTags.size(); k++) {
                    Log.d("TAG", "finali" + k);
                    int finalK = k;
                    clickableSpan.add(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Log.d("TAG", "okk" + totalHashTags.get(finalK));
                            String hashTag_helper = totalHashTags.get(finalK);
                            // Drops the leading '#', e.g. "#art" becomes "art"; a lone "#" gives
                            // an empty name.
                            String hashTag = hashTag_helper.substring(1);
                            Intent intent = new Intent(mContext, HashTagActivity.class);
                            intent.putExtra("name", hashTag);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);

                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.WHITE);
                        }
                    });
                }
                for (int k = 0; k < totalHashTags.size(); k++) {
                    Log.d("TAG", "i" + k);
                    // Exclusive on both ends, so text typed at either edge would not join the
                    // span.
                    ss.setSpan(clickableSpan.get(k), startPos.get(k), lastPos.get(k), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                title.setText(ss);
                title.setMovementMethod(LinkMovementMethod.getInstance());
                title.setSelected(true);

            } else {
                board_title_text = null;
            }

            // The questionset is stored as a plain map, so it is converted to a JSON tree and back
            // into TemplateModel; the set id is stored separately and copied in.
            if (documentSnapshot.contains("questionset")) {
                Gson gson = new Gson();
                JsonElement jsonElement = gson.toJsonTree(documentSnapshot.get("questionset"));
                TemplateModel templateModel = gson.fromJson(jsonElement, TemplateModel.class);
                templateModel.setId(documentSnapshot.getString("questionsetId"));

                this.templateModel = templateModel;


                if (getIntent().hasExtra("my_board")) {
                    if (this.templateModel != null) {
                        Edit_Del_Recreate(documentSnapshot, this.templateModel);

                    }
                }

                // Challenge 1 turns on voting: the like button and count show, the set name is
                // displayed, and updateLikes wires the likes listener and click handler.
                if (this.templateModel.getChallenge() == 1) {
                    add_Shots.setVisibility(View.GONE);

                    like.setVisibility(View.VISIBLE);
                    likescount.setVisibility(View.VISIBLE);
                    set_name.setText(this.templateModel.getName());
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    long milli1 = Long.parseLong(documentSnapshot.get("timeInMills").toString());
                    Calendar cal2 = Calendar.getInstance(Locale.US);
                    cal2.setTimeInMillis(milli1);

                    Date date = cal2.getTime();

                    like.setVisibility(View.VISIBLE);
                } else {
                    like.setVisibility(View.GONE);
                    likescount.setVisibility(View.GONE);
                }

                String subType = this.templateModel.getSubtype();
                if (subType != null) {
                    // Subtype "f" always shows download.
                    if (subType.equals("f")) {
                        download_img.setVisibility(View.VISIBLE);
                    }
                }

            }


            if (mediatype != null) {
                // Reads only the first media type; the list must have at least one entry.
                if (mediatype.get(0).equals("3")) {
                    isMuteBtn.setVisibility(View.VISIBLE);
                    // cameraview "1" makes applyAspectRatio invert the video ratio.
                    if (documentSnapshot.contains("cameraview")) {
                        cameraview = documentSnapshot.getString("cameraview");
                    }
                    if (documentSnapshot.contains("thumbnail")) {
                        linkimage.setVisibility(View.VISIBLE);
                        final RequestOptions options = new RequestOptions();
                        options.isMemoryCacheable();
                        String Thumbnail_Url = documentSnapshot.getString("thumbnail");
                        if (Thumbnail_Url != null && Thumbnail_Url.trim().length() > 0) {
                            Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(documentSnapshot.getString("thumbnail")).into(linkimage);
                        } else {
                            Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(R.drawable.temp_thumbnail).into(linkimage);
                        }
                    } else {
                        linkimage.setVisibility(View.VISIBLE);
                        final RequestOptions options = new RequestOptions();
                        options.isMemoryCacheable();
                        Glide.with(getApplicationContext()).setDefaultRequestOptions(options).load(R.drawable.temp_thumbnail).into(linkimage);
                    }
                    // A boardid field marks a linked board; tempidd and board_id_present make
                    // showVideos fetch and append that board to the related strip.
                    if (documentSnapshot.contains("boardid")) {
                        tempidd = documentSnapshot.getString("boardid");
                        board_id_present = true;
                    }


                    if (urisList != null) {
                        if (urisList.size() > 0) {
                            // file_url is what download, downloadOther and onResume use later.
                            file_url = urisList.get(0);
                            setUp(urisList.get(0));
                        }
                    }
                    showVideos();

                } else if (mediatype.get(0).equals("4")) {

                    frame.setVisibility(View.GONE);
                    spinnerVideoDetails.setVisibility(View.GONE);
                    linkimage.setVisibility(View.GONE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    // Plays the first uploaded file; the player's prepared callback reveals the
                    // play button.
                    setMusicData(urisList.get(0));

                } else if (mediatype.get(0).equals("5")) {

                    frame.setVisibility(View.GONE);
                    spinnerVideoDetails.setVisibility(View.GONE);
                    linkimage.setVisibility(View.GONE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    writeUpTextView.setVisibility(View.VISIBLE);
                    writeUpText= documentSnapshot.getString("writeUpText");
                    // The write-up is stored as HTML and rendered by AreTextView.
                    writeUpTextView.fromHtml(writeUpText);

                } else {

                    frame.setVisibility(View.GONE);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    // Loads the first image with memory and disk caching turned off. Both success
                    // and failure hide the spinner and, for boards not opened as the user's own,
                    // load the related strip. Only on success does setContent_Uri prepare a share
                    // image.
                    Glide.with(getApplicationContext()).load(urisList.get(0)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            spinnerVideoDetails.setVisibility(View.GONE);

                            if (documentSnapshot.contains("boardid")) {
                                tempidd = documentSnapshot.getString("boardid");
                                board_id_present = true;
                            }
                            if (!is_my_board) {
                                showVideos();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            spinnerVideoDetails.setVisibility(View.GONE);
                            if (documentSnapshot.contains("boardid")) {
                                tempidd = documentSnapshot.getString("boardid");
                                board_id_present = true;
                            }
                            if (!is_my_board) {
                                showVideos();
                            }
                            setContent_Uri(urisList, mediatype);
                            return false;
                        }
                    }).into(linkimage);
                    linkimage.setVisibility(View.VISIBLE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);

                }


            }
            List<String> urlsList = (ArrayList<String>) documentSnapshot.get("urls");
            // Only the first url is opened: the tap pauses audio and video, hides the main layout
            // and loads that url in the in-app WebView.
            if (urlsList != null && urlsList.size() > 0) {
                img_urls.setVisibility(View.VISIBLE);
                img_urls.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isWeb = true;
                        stopAudio();
                        if (player != null){
                            player.setPlayWhenReady(false);

                        }
                        mainLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(urlsList.get(0));
                    }
                });
                Log.d("TAG", "si" + urlsList.size());
            }
            else {
                img_urls.setVisibility(View.GONE);
            }

            Log.d("TAG", "pp nulll");

        }

    }

    private void set_handler() {
        // Shows the first related board after 7000 ms through check_next_Image.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                check_next_Image();
            }
        }, 7000);
    }

    /**
     * For media type "1" only, draws the first image into the sharelayout view off screen, saves
     * it as cache/images/image.png at PNG quality 100, and stores a FileProvider content Uri for
     * it in contentUri. The file is overwritten on each call.
     */
    private void setContent_Uri(final ArrayList<String> uri_list, final ArrayList<String> mediatype) {
        if (uri_list != null) {
            if (!uri_list.isEmpty() && mediatype.get(0).equals("1")) {
                // Share
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View share_View = inflater.inflate(R.layout.sharelayout, null);

                ImageView image = share_View.findViewById(R.id.image);


                if (uri_list != null) {
                    if (uri_list.size() > 0) {
                        if (getApplicationContext() != null) {
                            Glide.with(this).asBitmap().load(uri_list.get(0)).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    image.setImageBitmap(resource);
                                    // The view is never attached to a window, so
                                    // createBitmapFromView measures and lays it out itself before
                                    // drawing.
                                    Bitmap bitmap_of_View = createBitmapFromView(share_View);
                                    try {

                                        File file = new File(getCacheDir(), "images");

                                        file.mkdirs();
                                        String fileName = "image.png";
                                        FileOutputStream outputStream = new FileOutputStream(file + "/" + fileName);
                                        bitmap_of_View.compress(
                                                Bitmap.CompressFormat.PNG,   // saves the bitmap in PNG format
                                                100,                     // quality of compression: 0 - 100
                                                outputStream             // where to save, an OutputStream
                                        );
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    File newFile = new File(getCacheDir(), "images");
                                    File imageFile = new File(newFile, "image.png");
                                    // The authority must match a FileProvider declared for the
                                    // app, or getUriForFile throws.
                                    contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.solsarix.app.provider", imageFile);

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                        }

                    } else {
                        onBackPressed();
                    }

                } else {
                    onBackPressed();
                }


            } else {
                Toast.makeText(getApplicationContext(), "Cannot share image", Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Shows the audio panel and starts playback of url, stopping any current playback first. The
     * play button stays hidden until the player is prepared. Dragging the seek bar pauses, and
     * releasing seeks to the chosen millisecond and resumes.
     */
    private void setMusicData(String url) {
        music_linear.setVisibility(View.VISIBLE);
        if (isPlaying){
            stopAudio();
            playAudio(url);
        }
        else {
            playAudio(url);
            isPlaying = true;
        }

        // Hidden until onPrepared shows it, so pause and resume cannot be pressed before the
        // player exists.
        play_image_view.setVisibility(View.GONE);
        play_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying) {
                    pauseAudio();

                }
                else {
                    if (url != null){
                        resumeAudio();
                    }
                }
            }
        });

        player_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseAudio();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pos = seekBar.getProgress();
                // The seek bar's max is the duration in milliseconds, set in onPrepared, so its
                // progress is a playback position in milliseconds.
                mediaPlayer.seekTo(pos);
                resumeAudio();
            }
        });
    }

    /**
     * Registers the low-importance channel on Android 8 and later, where notifications need a
     * channel, and keeps notificationManager, which stopAudio uses to cancel notifications.
     */
    private void createChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // create android channel
            NotificationChannel notificationChannel = new NotificationChannel(NORMAL_CHANNEL_ID,"Music Player", NotificationManager.IMPORTANCE_LOW);
            notificationManager = getSystemService(NotificationManager.class);
            // Register the channel with the system
            if (notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Releases any earlier MediaPlayer, builds a new one for music and prepares url
     * asynchronously. Playback, the pause icon, the seek bar range and the 500 ms progress updates
     * all start in onPrepared. An IOException from setDataSource is only logged.
     */
    private void playAudio(String url) {
        music_s = url;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        // Android 5 and later use AudioAttributes; older versions fall back to the legacy music
        // stream type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play_image_view.setVisibility(View.VISIBLE);
                    mp.start();
                    Log.d("Music", "Line 1214");
                    int audio_id = mp.getAudioSessionId();
                    // When the track ends, the animation stops and the play icon comes back.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            blob.cancelAnimation();
                            play_image_view.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.player_play_btn));
                        }
                    });

                    play_image_view.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.player_pause_btn));
                    // The duration in milliseconds becomes the seek bar's max, so progress and
                    // position share one scale.
                    player_seekbar.setMax(mp.getDuration());
                    seekbarHandler = new Handler();
                    updateRunnable();
                    seekbarHandler.postDelayed(updateseekbar, 0);

                }
            });
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Music", e.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void pauseAudio() {
        // Requires both the mediaPlayer and seekbarHandler that playAudio creates; the 500 ms
        // seek-bar updates stop here.
        mediaPlayer.pause();
        isPlaying = false;
        play_image_view.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.player_play_btn));
        seekbarHandler.removeCallbacks(updateseekbar);
        blob.pauseAnimation();
        seekbarHandler.removeCallbacks(updateseekbar);
    }

    private void resumeAudio() {
        // A new update Runnable is built and posted at once, restarting the 500 ms cycle from the
        // current position.
        mediaPlayer.start();
        blob.playAnimation();
        isPlaying = true;
        play_image_view.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.player_pause_btn));
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar,0);
        int audio_id = mediaPlayer.getAudioSessionId();
    }

    private void stopAudio() {
        // Works before any audio was loaded: the player steps are skipped when mediaPlayer is
        // null. stop leaves the player allocated; onDestroy releases it.
        isPlaying = false;
        play_image_view.setImageDrawable(getApplication().getResources().getDrawable(R.drawable.player_play_btn));

        if (mediaPlayer != null){
            blob.cancelAnimation();
            mediaPlayer.stop();
            if (seekbarHandler != null) {
                seekbarHandler.removeCallbacks(updateseekbar);
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (notificationManager != null){
                    // On Android 8 and later, every notification this app posted through
                    // notificationManager is cancelled.
                    notificationManager.cancelAll();
                }
            }
        }
    }

    private void updateRunnable() {
        // Replaces updateseekbar with a Runnable that copies the player position into the seek bar
        // and reposts itself every 500 ms. removeCallbacks in pause and stop needs this same
        // instance, so it must be posted from the field's current value.
        updateseekbar = new Runnable() {
            @Override
            public void run() {
                player_seekbar.setProgress(mediaPlayer.getCurrentPosition());
                seekbarHandler.postDelayed(this,500);
            }
        };
    }

    /**
     * True when the date falls in the same WEEK_OF_YEAR and YEAR as now, counted under US rules
     * where weeks start on Sunday.
     */
    public static boolean isDateInCurrentWeek(Date date) {
        Calendar currentCalendar = Calendar.getInstance(Locale.US);
        int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
        int year = currentCalendar.get(Calendar.YEAR);
        Calendar targetCalendar = Calendar.getInstance(Locale.US);
        targetCalendar.setTime(date);
        int targetWeek = targetCalendar.get(Calendar.WEEK_OF_YEAR);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        return week == targetWeek && year == targetYear;
    }


    /**
     * Measures the detached view with UNSPECIFIED specs so it takes its natural size, lays it out
     * at the origin and draws it into an ARGB_8888 bitmap of that size. A view that measures 0 in
     * either dimension makes createBitmap throw.
     */
    public Bitmap createBitmapFromView(View view) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(c);
        return bmp;
    }

    @Override
    protected void onPause() {
        // Saves the position and stops the player so the video does not go on in the background;
        // onResume rebuilds the source and seeks back to it.
        if (player != null) {
            current_postion = player.getCurrentPosition();
            player.stop();

        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs only once a player exists, so the first resume after onCreate does nothing here.
        // setUp(file_url) re-prepares the stopped player, and seekTo restores the saved position.
        if (player != null) {
            setUp(file_url);
            player.seekTo(current_postion);
        }

        super.onResume();
    }

    /**
     * Prepares a progressive extractor source over a default data source that uses the app name as
     * its user agent, starts playback as soon as it is ready, and registers this activity as the
     * state listener.
     */
    private void buildMediaSource(Uri mUri) {
        // Create a default DataSourceFactory.

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, mContext.getString(R.string.app_name)), bandwidthMeter);

        ExtractorMediaSource.Factory videoSource = new ExtractorMediaSource.Factory(dataSourceFactory);
        ExtractorMediaSource extractorMediaSource = videoSource.createMediaSource(mUri);
        player.prepare(extractorMediaSource);
        player.setPlayWhenReady(true);
        player.addListener(this);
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

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner. Ready sizes the frame to the video, shows it in place of
        // the thumbnail and hides the spinner. Ended and idle change nothing.
        switch (playbackState) {

            case Player.STATE_BUFFERING:
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY:
                applyAspectRatio(frame, player);
                frame.setVisibility(View.VISIBLE);
                linkimage.setVisibility(View.GONE);
                spinnerVideoDetails.setVisibility(View.GONE);
                break;
            default:
                break;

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


    /**
     * Creates the player on first use, then loads videoUrl; a null url leaves the player created
     * but idle.
     */
    private void setUp(String videoUrl) {
        initializePlayer();
        if (videoUrl == null) {
            return;
        }
        Uri mp4VideoUri = Uri.parse(videoUrl);
        buildMediaSource(mp4VideoUri);

    }

    private void initializePlayer() {
        // The player is built only once, with a custom load control: a buffer between 3000 and
        // 5000 ms, 1500 ms needed to start, 3000 ms after a rebuffer, no byte target (-1), and
        // time preferred over size. The view hides the built-in controls and fills its frame, and
        // the volume is restored from the saved sound preference.
        if (player == null) {
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16),
                    3000,
                    5000,
                    1500,
                    3000,
                    -1,
                    true, DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME) {};
            DefaultTrackSelector trackSelector;
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = ExoPlayerFactory.newSimpleInstance(
                    new DefaultRenderersFactory(mContext),
                    trackSelector,
                    loadControl);
            playerView.setUseController(false);
            playerView.setPlayer(player);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            setVolumeControl(getDefaults("sound", getApplicationContext()));

        }
    }

    /**
     * Saves the choice under "sound" in the default preferences and applies volume 0 or 1 with the
     * matching icon; the player must already exist.
     */
    private void setVolumeControl(boolean isSound) {
        if (!isSound) {
            isMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.no_sound_btn));
            setDefaults("sound", false, getApplicationContext());
            player.setVolume(0f);
        } else if (isSound) {
            isMuteBtn.setImageDrawable(getResources().getDrawable(R.drawable.sound_btn));
            setDefaults("sound", true, getApplicationContext());
            player.setVolume(1f);
        }
    }

    private void toggleVolume() {
        // Flips the stored sound preference; it does nothing until a player exists.
        if (player != null) {
            boolean isSound = getDefaults("sound", getApplicationContext());
            if (!isSound) {
                Log.d("", "togglePlaybackState: enabling volume.");
                setVolumeControl(true);

            } else if (isSound) {
                Log.d("", "togglePlaybackState: disabling volume.");
                setVolumeControl(false);
            }
        }
    }

    /**
     * Signed-in user's id from prefs, set in initViews before the moderator lookups and the owner
     * check in setData compare against it.
     */
    String userId;

    /**
     * Picks the related-boards query by mode: custum_draw lists the current user's boards,
     * learning lists boards with learning 1, portfolio 1 lists the owner's boards that have
     * portfolio 1, and otherwise it lists visible (visibility 1) boards of the same set unless the
     * set id is "abc". Every mode sorts newest first and leaves out the shown board, parentid.
     */
    private void showVideos() {
        if (videosListener != null) {
            videosListener.remove();
        }
        if (custum_draw){

            like.setVisibility(View.VISIBLE);
            buttonPullComment.setVisibility(View.GONE);
            videosListener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid",userId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                    // Each snapshot rebuilds the list. When a linked board exists it is fetched
                    // and appended later; the query results other than parentid are added now, and
                    // a new adapter is built over the same list.
                    noteslist.clear();
                    if (board_id_present) {
                        if (tempidd != null && !tempidd.trim().isEmpty()) {
                            // The fetched board is appended when this read completes, after the
                            // query results, and it notifies adapter_short, which by then is the
                            // adapter created below.
                            FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot doc = task.getResult();
                                        noteslist.add(doc);
                                        adapter_short.notifyDataSetChanged();

                                    }
                                }
                            });
                        }
                    }

                    Log.d("LISTT", value.getDocuments().toString());
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        if (!doc.getId().equals(parentid)) {
                            noteslist.add(doc);
                        }
                    }
                    // The adapter is attached only when there is at least one related board.
                    adapter_short = new NotesActivity_Sisters_Adapter(mContext, (ArrayList<DocumentSnapshot>) noteslist);
                    if (noteslist.size() > 0) {
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot doc_in_notes2Activity) {
                                // Making the picked board the new parentid means later snapshots
                                // leave it out of the strip while it is on screen.
                                parentid = doc_in_notes2Activity.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(doc_in_notes2Activity);
                            }
                        });

                        bottom_recyclerView.setAdapter(adapter_short);
                    }
                }
            });
        }else if (learning) {
            whatsappshare.setVisibility(View.GONE);
            like.setVisibility(View.GONE);
            buttonPullComment.setVisibility(View.GONE);
            // Learning mode hides sharing, voting and comments and lists every board marked
            // learning 1.
            videosListener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("learning",1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                    noteslist.clear();
                    if (board_id_present) {
                        if (tempidd != null && !tempidd.trim().isEmpty()) {
                            FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        DocumentSnapshot doc = task.getResult();
                                        noteslist.add(doc);
                                        adapter_short.notifyDataSetChanged();

                                    }
                                }
                            });
                        }
                    }

                    Log.d("LISTT", value.getDocuments().toString());
                    for (DocumentSnapshot doc : value.getDocuments()) {
                        if (!doc.getId().equals(parentid)) {
                            noteslist.add(doc);
                        }
                    }
                    adapter_short = new NotesActivity_Sisters_Adapter(mContext, (ArrayList<DocumentSnapshot>) noteslist);
                    if (noteslist.size() > 0) {
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot doc_in_notes2Activity) {
                                parentid = doc_in_notes2Activity.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(doc_in_notes2Activity);
                            }
                        });

                        bottom_recyclerView.setAdapter(adapter_short);
                    }
                }
            });
        }
        else if (portfolio == 1){
            buttonPullComment.setVisibility(View.GONE);
            like.setVisibility(View.VISIBLE);
            if (owner_id_Doc != null) {
                // Portfolio mode needs the owner id that setData stored; without it no listener is
                // installed.
                videosListener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", owner_id_Doc).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        noteslist.clear();
                        if (board_id_present) {
                            if (tempidd != null && !tempidd.trim().isEmpty()) {
                                FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot doc = task.getResult();
                                            noteslist.add(doc);
                                            adapter_short.notifyDataSetChanged();

                                        }
                                    }
                                });
                            }
                        }

                        Log.d("LISTT", value.getDocuments().toString());
                        for (DocumentSnapshot doc : value.getDocuments()) {
                            // Keeps only the owner's boards flagged portfolio 1.
                            if (!doc.getId().equals(parentid) && doc.getLong("portfolio") == 1) {
                                noteslist.add(doc);
                            }
                        }
                        adapter_short = new NotesActivity_Sisters_Adapter(mContext, (ArrayList<DocumentSnapshot>) noteslist);
                        if (noteslist.size() > 0) {
                            adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                                @Override
                                public void setVideoInNotes2Activity(DocumentSnapshot doc_in_notes2Activity) {
                                    parentid = doc_in_notes2Activity.getId();
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    setData(doc_in_notes2Activity);
                                }
                            });

                            bottom_recyclerView.setAdapter(adapter_short);
                        }
                    }
                });
            }
        }
        else {
            if (templateModel != null) {
                // Set id "abc" gets no related boards.
                if (!templateModel.getId().equals("abc")) {
                    // Only boards of the same set with visibility 1 are listed.
                    videosListener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("questionsetId", templateModel.getId()).whereEqualTo("visibility", 1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                            noteslist.clear();
                            if (board_id_present) {
                                if (tempidd != null && !tempidd.trim().isEmpty()) {
                                    FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                DocumentSnapshot doc = task.getResult();
                                                noteslist.add(doc);
                                                adapter_short.notifyDataSetChanged();

                                            }
                                        }
                                    });
                                }
                            }

                            Log.d("LISTT", value.getDocuments().toString());
                            for (DocumentSnapshot doc : value.getDocuments()) {
                                if (!doc.getId().equals(parentid)) {
                                    noteslist.add(doc);
                                }
                            }
                            adapter_short = new NotesActivity_Sisters_Adapter(mContext, (ArrayList<DocumentSnapshot>) noteslist);
                            if (noteslist.size() > 0) {
                                adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                                    @Override
                                    public void setVideoInNotes2Activity(DocumentSnapshot doc_in_notes2Activity) {
                                        parentid = doc_in_notes2Activity.getId();
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        setData(doc_in_notes2Activity);
                                    }
                                });

                                bottom_recyclerView.setAdapter(adapter_short);
                            }
                        }
                    });


                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the video and audio players, stops the seek-bar updates and removes all three
        // Firestore listeners, so no callback touches views after destruction. Audio is stopped
        // here only when back did not already stop it.
        if (player != null) {
            player.release();
        }
        if (!pres_onBack) {
            stopAudio();
        }
        if (seekbarHandler != null) {
            seekbarHandler.removeCallbacks(updateseekbar);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (likesListener != null) {
            likesListener.remove();
        }
        if (videosListener != null) {
            videosListener.remove();
        }
        if (commentsListener != null) {
            commentsListener.remove();
        }
        super.onDestroy();
    }

    /**
     * Sets the frame height from the video format once the player is ready. The ratio is width /
     * height, or height / width when cameraview is "1". A video taller than the screen gets the
     * screen height minus 16 px; otherwise the height is the measured frame width divided by the
     * ratio, minus 16. Example: a 1280x720 video in a 1080 px wide frame gives a ratio of 1.778
     * and a height of 608 - 16 = 592.
     */
    private void applyAspectRatio(FrameLayout videoFrame, SimpleExoPlayer exoPlayer) {

        float videoRatio = (float) exoPlayer.getVideoFormat().width / exoPlayer.getVideoFormat().height;
        if (cameraview != null) {
            if (cameraview.equals("1")) {

                videoRatio = (float) exoPlayer.getVideoFormat().height / (float) exoPlayer.getVideoFormat().width;
            }
        }

        Log.d("VIDEORATIO", "Video Ratio" + videoRatio);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float displayRatio = (float) size.x / (float) size.y;
        Log.d("LISTT", String.valueOf(size.y) + " Size of y " + exoPlayer.getVideoFormat().height + " height of videoframe");
        Log.d("LISTT", String.valueOf(displayRatio) + " Display Ratio");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        Log.d("LISTT", "Screen height " + height);

        // Compares the video's pixel height with the screen's pixel height.
        if (exoPlayer.getVideoFormat().height > height) {
            videoFrame.getLayoutParams().height = height - 16;
            Log.d("LISTT", "in if condition");
        } else {
            Log.d("LISTT", "in else condition");
            videoFrame.getLayoutParams().height = Math.round(videoFrame.getMeasuredWidth() / videoRatio) - 16;
        }
        Log.d("LISTT", "applying " + videoRatio + " video aspectRatio");
        videoFrame.requestLayout();
    }

    /**
     * Takes a View so it can act as a click handler; it fully expands the related-boards sheet.
     */
    public void slideUpBottomSheet(View v) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showComments() {
        if (commentsListener != null) {
            commentsListener.remove();
        }
        // Listens to board/{parentid}/items newest first, then reverses so the adapter shows
        // oldest first, and builds a new adapter with a fresh restored array of matching size for
        // each non-empty snapshot. Clicking an item opens CollapsingActivity with the post fields
        // and groupModel. Empty snapshots change nothing.
        commentsListener = FirebaseFirestore.getInstance().collection("board").document(parentid).collection("items").orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value.getDocuments() != null) {
                    if (value.size() > 0) {
                        commentslist.clear();
                        commentslist.addAll(value.getDocuments());
                        // Reversing the newest-first result puts the oldest comment at the top,
                        // for example timestamps 30, 20, 10 become 10, 20, 30.
                        Collections.reverse(commentslist);
                        restored = new boolean[value.getDocuments().size()];
                        adapter = new KanbanFeedsAdapter(Notes2Activity.this, (ArrayList<DocumentSnapshot>) commentslist, restored);
                        comment_recycler.setAdapter(adapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        comment_recycler.setLayoutManager(layoutManager);
                        adapter.notifyDataSetChanged();
                        adapter.setOnItemClickListener((post, date, postId, time, userId, name, timestamp, privacy, type, boardid, tabid) -> {
                            Intent intent = new Intent(Notes2Activity.this, CollapsingActivity.class);
                            intent.putExtra("post", post);
                            Log.i("", "onItemClickListener: " + date);
                            intent.putExtra("date", date);
                            intent.putExtra("time", time);
                            intent.putExtra("postId", postId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("name", name);
                            intent.putExtra("timestamp", timestamp);
                            intent.putExtra("privacy", privacy);
                            intent.putExtra("type", type);
                            intent.putExtra("boardid", boardid);
                            intent.putExtra("tabid", tabid);
                            intent.putExtra("groupinfo", groupModel);

                            startActivity(intent);

                        });
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Log.d("LISTT", "Documents null");
                }
            }
        });
    }

    /**
     * The last url passed to playAudio.
     */
    String music_s;

    private void setup_next_Video() {
        // Shows a countdown bar for 5000 ms, ticking every 50 ms, then calls check_next_Video.
        // 5000 / 50 gives about 100 ticks, each adding one to the progress, and onFinish sets it
        // to 100.
        buttonPlayPause.setVisibility(View.VISIBLE);
        progress_next.setVisibility(View.VISIBLE);
        final int[] i = {0};
        new CountDownTimer(5000, 50) {

            public void onTick(long millisUntilFinished) {
                i[0]++;
                progress_next.setProgress(i[0]);
            }

            public void onFinish() {
                i[0]++;
                progress_next.setProgress(100);
                check_next_Video();
            }

        }.start();

    }

    /**
     * Advances to the first related board, hiding the countdown bar and the pause button before
     * setData shows it.
     */
    private void check_next_Video() {

        if (noteslist != null) {

            if (noteslist.size() > 0) {
                progress_next.setVisibility(View.GONE);
                buttonPlayPause.setVisibility(View.GONE);
                setData(noteslist.get(0));
            }

        } else {
            buttonPlayPause.setVisibility(View.GONE);
            buttonPlayPause2.setVisibility(View.VISIBLE);
            buttonPlayPause2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progress_next.setVisibility(View.GONE);
                    buttonPlayPause2.setVisibility(View.GONE);
                    player.seekTo(0);
                }
            });
        }
    }

    /**
     * Shows the first related board, if there is one; used by set_handler after its 7000 ms delay.
     */
    private void check_next_Image() {
        if (noteslist != null) {
            if (noteslist.size() > 0) {
                setData(noteslist.get(0));
            }
        }
    }


    /**
     * commit writes to disk on the calling thread and returns only after the write finishes.
     */
    public static void setDefaults(String key, boolean value, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Defaults to true, so sound is on until the user mutes it once.
     */
    public static boolean getDefaults(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, true);
    }

    /**
     * Lists link urls. Each label shows a url's first 30 characters, and a tap stops audio, hides
     * the main layout and opens the full url in the in-app WebView.
     */
    private class UrlAdapter extends RecyclerView.Adapter<UrlViewHolder> {

        Context context;
        List<String> urls = new ArrayList<>();

        public UrlAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @NonNull
        @Override
        public UrlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.url_layout, parent, false);

            return new UrlViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull UrlViewHolder holder, int position) {
            holder.tvUrls.setText((urls.get(position)).substring(0,30));
            Log.d("TAG", "url" + urls.get(position));
            holder.tvUrls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isWeb = true;
                    stopAudio();
                    mainLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(urls.get(position));
                    Log.d("TAG", "urls" + urls.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

    }

    /**
     * Holds the label view of one url row.
     */
    private class UrlViewHolder extends RecyclerView.ViewHolder {
        public TextView tvUrls;

        public UrlViewHolder(View itemView) {
            super(itemView);
            tvUrls = (TextView) itemView.findViewById(R.id.tv_urls);
        }
    }

    /**
     * Set by the Moderators/Admin lookup in initViews.
     */
    boolean admin_users = false;


    /**
     * Streams a url to a randomly named FbDownloader_*.mp4 in the app's external files directory
     * on a background thread, showing progress in an ongoing notification. It then hands that file
     * to BlurVideo, which writes outputFilePath and cancels the notification when done.
     * doInBackground returns null on success or cancellation, and an error text otherwise.
     */
    public class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog dialog;
        File filename;
        private Context context;
        String outputFilePath;

        public DownloadTask(Context context, String filepath) {
            this.outputFilePath = filepath;
            this.context = context;
        }


        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            FileOutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0].trim());
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The name takes the first 10 characters of a random UUID, e.g.
                // "FbDownloader_1b4e28ba-2.mp4", so repeated downloads do not collide.
                filename = new File(context.getExternalFilesDir(null).getAbsolutePath(),"FbDownloader_" + UUID.randomUUID().toString().substring(0, 10)+ ".mp4");
                output = new FileOutputStream(filename);


                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies 4096-byte chunks. Percent is total * 100 / length computed in long, e.g.
                // 2,048,000 of 4,096,000 bytes gives 50; it is skipped when the server gave no
                // length (-1). A cancel returns null.
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams and the connection are closed on every path, including early returns and
                // exceptions; close errors are ignored.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Downloading...");
            dialog.setMax(100);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setProgress(0);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
            mBuilder.setSmallIcon(R.drawable.pods_logo);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText("Video Downloading...");
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setOngoing(true);
            mBuilder.setProgress(100, 0, false);
            mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Ylll", "Channel human readable title",
                        NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
                mBuilder.setChannelId("Ylll");
            }
            mNotificationManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Each progress step updates the dialog and posts notification 0 again with the new
            // value.
            super.onProgressUpdate(progress);
            dialog.setProgress(progress[0]);
            mBuilder.setProgress(100, progress[0] / 10, false);
            mNotificationManager.notify(0, mBuilder.build());

        }

        @Override
        protected void onPostExecute(String result) {
            // Any error text is shown in a toast.
            dialog.dismiss();
            if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();


            // BlurVideo reads the downloaded file and writes outputFilePath; its progress
            // callbacks reuse notification 0, and completion cancels it.
            new BlurVideo(mContext, filename.getAbsolutePath(), outputFilePath, new OnBlurVideoListener() {
                @Override
                public void onComplete() {
                    mNotificationManager.cancel(0);
                }

                @Override
                public void onProgressListener(int percentProgress) {
                    mBuilder.setProgress(100, percentProgress, false);
                    mNotificationManager.notify(0, mBuilder.build());
                }

                @Override
                public void onErrorListener(String error) {
                    Toast.makeText(mContext, "Somthing went wrong", Toast.LENGTH_LONG).show();

                }
            });
            // Asks the media scanner to index the downloaded file; the callback only logs the path
            // and the Uri it was given.
            MediaScannerConnection.scanFile(context, new String[]{filename.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        }
    }
}
