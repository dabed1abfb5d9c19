/*
 * Shows one post from a Firestore "board" document as a full-page fragment and wires the controls
 * on it. setData is the hub. It reads the document's mediatypes list and, by its first entry,
 * starts an ExoPlayer video, a MediaPlayer audio track, an HTML write-up or a Glide image. It then
 * attaches the vote listener, the moderator menu and the live list of related posts. Vote, point,
 * share-counter and comment writes go straight to Firestore. The two players, the seek-bar
 * runnable and both snapshot listeners are fields shared across these paths, and onDestroy
 * releases them.
 */
package com.solsarix.app.NewUI.Fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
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
import com.facebook.FacebookSdk;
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
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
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
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.solsarix.app.Adapters.KanbanFeedsAdapter;
import com.solsarix.app.Adapters.NotesActivity_Sisters_Adapter;
import com.solsarix.app.CustomViews.ExoPlayerRecyclerView;
import com.solsarix.app.Dialogs.YesNoDialog;
import com.solsarix.app.FirebaseServices.FcmNotifier;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.R;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

/**
 * Implements Player.EventListener so the video player's state changes reach onPlayerStateChanged;
 * buildMediaSource registers it. Most view fields are public and filled by init_views, so any
 * method touching them assumes onCreateView has already run.
 */
public class MainFeedFragment extends Fragment implements Player.EventListener {
    public TextView title,edit,user_name,recreate,delete_board,likescount,votes_text,add_Shots,set_name;
    public AreTextView writeUpTextView;
    public RelativeLayout frame;
    public PlayerView videoFullScreenPlayer;
    public LinearLayout bottom_linear,line_delet_recreate,linearLayoutAddComment,music_linear;
    public ImageView options,isMuteBtn,linkimage,like,buttonPlayPause,play_image_view,buttonPlayPause2,buttonPullComment,imageViewSend,imageViewArrow,download_img;
    public ProgressBar spinnerVideoDetails,progress_next,spinner_post_comment;
    public GroupModel groupModel;
    public int position;
    public ImageView whatsappshares;
    public String cameraview;
    public SeekBar player_seekbar;
    public NestedScrollView bottomSheet,topSheet;
    public LottieAnimationView blob,clock_loader;
    public Handler seekbarHandler;
    public BottomSheetBehavior bottomSheetBehavior;
    public PersistentTopSheetBehavior topSheetBehavior;
    private ExoPlayerRecyclerView.VolumeState volumeState;
    public SimpleExoPlayer player;
    public Runnable updateseekbar;
    /**
     * custum_draw and learning pick the query showVideos runs. Both start false, so by default the
     * list holds visible posts of the same question set.
     */
    public boolean custum_draw = false;
    public boolean learning = false;
    public TemplateModel templateModel;
    /**
     * tempidd holds the current post's "boardid" field. While board_id_present is true, each
     * showVideos event fetches that board and appends it to the related list.
     */
    public String music_s,tempidd = null;
    public boolean board_id_present = false;
    public NotificationManager notificationManager;
    /**
     * Id of the post left out of the related list. It becomes the picked post's id whenever the
     * user opens a related post.
     */
    public String parentid;
    String userId;
    /**
     * URL of a video post's first uploaded file. It is left empty for other post types, which is
     * what download() checks.
     */
    public String file_url = "";
    public List<DocumentSnapshot> noteslist = new ArrayList<>();
    public List<DocumentSnapshot> commentslist = new ArrayList<>();
    public KanbanFeedsAdapter adapter;
    public NotesActivity_Sisters_Adapter adapter_short;
    long current_postion = 0;
    public FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * FileProvider URI of the rendered share card. It stays null until setContent_Uri finishes,
     * and the first share route then sends text only.
     */
    public Uri contentUri = null;
    public ProgressDialog progressDialog;
    public String post_Comment_ID = "";
    public String board_title_text = "";
    public long visibility = 0;
    public List<String> SuperUsers = new ArrayList<>();
    public MediaPlayer mediaPlayer = null;
    /**
     * isPlaying tracks the audio player; isPaused tracks taps on the video, which toggle between
     * pause and play.
     */
    public boolean isPlaying = false;
    public boolean isPaused = false;
    public String writeUpText = "";
    public Boolean is_my_board = false;
    public RecyclerView comment_recycler;
    public DocumentSnapshot menu_document_Snapshot;
    /**
     * String form of the vote count read in updateLikes. It is compared with "19" right after a
     * vote is cast.
     */
    public String current_votes = null;
    public boolean current = false;
    public EditText editTextAddComment;
    ArrayList<String> mediatypes;
    boolean super_user = false;
    SharedPreferences prefs;
    long seek_time = 0;
    /**
     * True between onPause and onResume. onPlayerStateChanged reads it to keep a video that
     * becomes ready in the background paused and muted.
     */
    boolean in_Background = false;
    Context context;
    Activity activity;
    DocumentSnapshot documentSnapshot;
    /**
     * Live Firestore listeners for the like icon and the related list. Each is replaced when
     * setData runs again and removed in onDestroy.
     */
    ListenerRegistration likesRegistration, videosRegistration;

    /**
     * Used when the framework recreates the fragment. context, activity and documentSnapshot then
     * start null; onAttach and the reload in onCreateView fill them.
     */
    public MainFeedFragment() {
    }

    /**
     * Keeps the snapshot for immediate use and stores only its Firestore path in the arguments,
     * because arguments survive a rebuild through the empty constructor. In that case
     * documentSnapshot is null and onCreateView reloads the post from this path.
     */
    public MainFeedFragment(Activity activity, Context context, DocumentSnapshot documentSnapshot) {
        this.context = context;
        this.activity = activity;
        this.documentSnapshot = documentSnapshot;
        Bundle args = new Bundle();
        args.putString("path", documentSnapshot.getReference().getPath());
        setArguments(args);
    }

    /**
     * Pauses without releasing, so gainVisibility resumes at the same position. Both methods do
     * nothing until setUp has created the player.
     */
    public void losingVisibility() {
        if (player != null) {
            player.setPlayWhenReady(false);
        } else {
            player = null;
        }
    }

    public void gainVisibility() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onResume() {
        // Cleared so onPlayerStateChanged stops forcing a pause when the player next reaches the
        // ready state.
        in_Background = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Set before pausing, so a video that finishes buffering while the fragment is paused is
        // stopped again in the STATE_READY case.
        in_Background = true;
        if (player != null) {
            player.setPlayWhenReady(false);
            // Mutes as well as pausing. onResume does not restore the volume; it stays 0 until
            // setUserVisibleHint or the mute button turns it back on.
            isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.no_sound_btn));
            player.setVolume(0);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        player = null;
        if (mediaPlayer != null) {
            // The seek-bar runnable reads mediaPlayer every 500 ms, so it is removed before the
            // player is released and set to null. Otherwise a queued run would call into a
            // released or null player.
            if (seekbarHandler != null) {
                seekbarHandler.removeCallbacks(updateseekbar);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Stops both Firestore listeners, so their callbacks no longer set this fragment's views
        // after it is destroyed.
        if (likesRegistration != null) {
            likesRegistration.remove();
        }
        if (videosRegistration != null) {
            videosRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Filled only when the empty constructor was used; a context passed to the other
        // constructor is kept as it is.
        if (this.context == null) {
            this.context = context;
            this.activity = getActivity();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a video post (first media type "3") is resumed, and with full volume. Hiding pauses
        // and mutes any player that exists, whatever the post type.
        if (isVisibleToUser) {
            if (mediatypes != null && mediatypes.get(0).equals("3")) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                    isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.sound_btn));
                    player.setVolume(1);
                }
            }
        } else {
            if (player != null) {
                player.setPlayWhenReady(false);
                isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.no_sound_btn));
                player.setVolume(0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.posts_item, container, false);
        getUserVisibleHint();
        // The "login" preferences supply the user id used by votes, comments, the moderator check
        // and share links. It must be read before check_Moderators and setData use it.
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        // Starts the async moderator lookup. Its answer can arrive before or after setData runs,
        // so both of them call set_PopUp_Options.
        check_Moderators();
        init_views(view);
        // When the fragment was rebuilt, the setData call below receives null and returns at once.
        // The post is then drawn only when this fetch succeeds, and only if the view still exists.
        if (documentSnapshot == null && getArguments() != null) {
            // recreated by the framework: load the post again from its path
            db.document(getArguments().getString("path")).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful() && getView() != null) {
                        documentSnapshot = task.getResult();
                        setData(documentSnapshot);
                    }
                }
            });
        }
        setData(documentSnapshot);
        return view;
    }

    /**
     * Reads the moderator id list once per view creation and sets super_user, which
     * set_PopUp_Options uses to show or hide the menu button.
     */
    public void check_Moderators() {
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed read or a missing "Ids" field counts as not a moderator. The cast
                // expects the field to be an array of strings.
                List<String> list = task.isSuccessful() ? (List<String>) task.getResult().get("Ids") : null;
                if (list != null && list.contains(userId)) {
                    super_user = true;
                } else {
                    super_user = false;
                }
                // the answer comes after setData: show or hide the options menu again
                if (templateModel != null) {
                    set_PopUp_Options(menu_document_Snapshot, templateModel);
                }
            }
        });
    }

    private void init_views(View view) {
        frame = view.findViewById(R.id.frame);
        clock_loader = view.findViewById(R.id.clock_loader);
        options = view.findViewById(R.id.options);
        spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails);
        user_name = view.findViewById(R.id.user_name);
        videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer);
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isPaused) {
                    player.setPlayWhenReady(true);
                    isPaused = false;
                } else {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        isPaused = true;

                    }
                }
                videoFullScreenPlayer.setPlayer(player);
                return false;
            }
        });
        linkimage = view.findViewById(R.id.linkimage);
        likescount = view.findViewById(R.id.likescount);
        line_delet_recreate = view.findViewById(R.id.line_delet_recreate);
        set_name = view.findViewById(R.id.set_name);
        recreate = view.findViewById(R.id.recreate);
        delete_board = view.findViewById(R.id.delete_board);
        edit = view.findViewById(R.id.edit);
        buttonPlayPause2 = view.findViewById(R.id.buttonPlayPause2);
        buttonPlayPause2.setVisibility(View.GONE);
        progress_next = view.findViewById(R.id.progress_next);
        votes_text = view.findViewById(R.id.votes_text);
        writeUpTextView = view.findViewById(R.id.writeUpTextView);
        music_linear = view.findViewById(R.id.music_linear);
        play_image_view = view.findViewById(R.id.play_image_view);
        play_image_view.setVisibility(View.GONE);
        player_seekbar = view.findViewById(R.id.player_seekbar);
        blob = view.findViewById(R.id.blob);
        user_name = view.findViewById(R.id.user_name);
        bottomSheet = view.findViewById(R.id.nestedScrollView);
        add_Shots = view.findViewById(R.id.add_Shots);
        buttonPlayPause = view.findViewById(R.id.buttonPlayPause);
        // Touching the sheet while it is collapsed sets its peek height to 108 dp, animated.
        // bottomSheetBehavior is assigned further down, which is enough because touches only
        // arrive after init_views returns.
        bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(108), true);
                }
                return false;
            }
        });
        // Opens the recorder for the same question set, passing this post's id as "boardid" and
        // its visibility. templateModel stays null until setData has parsed a "questionset", hence
        // the toast.
        add_Shots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (templateModel != null) {
                    Intent intent = new Intent(context, RecordActivity.class);
                    intent.putExtra("questionset", templateModel);
                    intent.putExtra("questionsetId", templateModel.getId());
                    intent.putExtra("visibility", String.valueOf(visibility));
                    intent.putExtra("from", "NotesActivity");
                    intent.putExtra("boardid", parentid);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Please Try after sometime", Toast.LENGTH_SHORT).show();

                }

            }
        });
        bottom_linear = view.findViewById(R.id.bottom_linear);
        topSheet = view.findViewById(R.id.topSheet);
        spinner_post_comment = view.findViewById(R.id.spinner_post_comment);
        imageViewSend = view.findViewById(R.id.imageViewSend);
        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post_Comment();
            }
        });
        comment_recycler = view.findViewById(R.id.comment_recycler);
        imageViewArrow = view.findViewById(R.id.imageViewArrow);
        linearLayoutAddComment = view.findViewById(R.id.linearLayoutAddComment);
        buttonPullComment = view.findViewById(R.id.buttonPullComment);
        editTextAddComment = view.findViewById(R.id.editTextAddComment);
        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);
        // Posted so the scroll runs after the sheet has been laid out. Before layout the content
        // height is unknown and fullScroll would not reach the end.
        topSheet.post(new Runnable() {
            @Override
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });
        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // 4: collapsed
                if (newState == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            topSheet.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    buttonPullComment.setVisibility(View.VISIBLE);
                    bottom_linear.setVisibility(View.VISIBLE);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset, Boolean isOpen) {
                Log.d("OFFSET", String.valueOf(slideOffset));
            }
        });
        editTextAddComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks the sheet's parents not to intercept this gesture, so touches in the
                // comment field are not taken as a sheet drag. Returning false still lets the
                // field take focus and open the keyboard.
                topSheet.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing here fires onStateChanged above, which restores the pull button, the
                // bottom bar and the bottom sheet.
                topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
            }
        });
        title = view.findViewById(R.id.title);
        likescount = view.findViewById(R.id.likescount);
        like = view.findViewById(R.id.like);
        download_img = view.findViewById(R.id.download_img);
        download_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        isMuteBtn = view.findViewById(R.id.volume_mute_btn);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Once the sheet has been fully opened, its collapsed peek becomes 148 dp, until a
                // touch on the collapsed sheet sets 108 dp again.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setPeekHeight(CameraRecordFragment.convertDpToPixel(148));
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        linkimage = view.findViewById(R.id.linkimage);
        frame = view.findViewById(R.id.frame);
        spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails);
        videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer);

        isMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolume();
            }
        });
        // Tapping the video toggles between play and pause and shows the centre play icon while
        // paused. Returning false passes the touch on to the PlayerView. When isPaused is true, a
        // player existed at the moment of pausing.
        videoFullScreenPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
                videoFullScreenPlayer.setPlayer(player);
                return false;
            }
        });
        whatsappshares = view.findViewById(R.id.whatsappshare);
        whatsappshares.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the menu button to moderators only, but attaches the click handler either way. The
     * snapshot and model captured here are what the menu actions act on, so each call points the
     * menu at the newest post.
     */
    private void set_PopUp_Options(DocumentSnapshot documentSnapshot, TemplateModel model) {
        if (super_user) {
            options.setVisibility(View.VISIBLE);
        } else {
            options.setVisibility(View.GONE);
        }
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(R.menu.postmenu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each listed id maps to one action and returns true to mark the click as
                        // handled; ids not listed are consumed as well.
                        switch (menuItem.getItemId()) {
                            case R.id.delete: {
                                deletepostDialog(documentSnapshot, model);
                                return true;
                            }
                            case R.id.edit: {
                                showVotesEditDialog(documentSnapshot);
                                return true;
                            }
                            case R.id.download: {
                                download();
                                return true;
                            }
                            case R.id.visiblity: {
                                visibility_of_pod(documentSnapshot);
                                return true;
                            }
                            default:
                                return true;
                        }
                    }
                });
                popupMenu.show();

            }
        });

    }

    /**
     * Asks for confirmation first. Only Yes deletes, and both buttons close the dialog.
     */
    public void deletepostDialog(DocumentSnapshot documentSnapshot, TemplateModel model) {

        YesNoDialog yesNoDialog = new YesNoDialog(activity, true);
        yesNoDialog.setOnButtonsClickListener(new YesNoDialog.OnButtonsClick() {
            @Override
            public void OnYesClick() {
                remove_board(documentSnapshot, model);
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
     * Deletes in three steps, each started only when the one before succeeded. First goes the
     * post's entry under Votes_Count/<set>/board, then the board document, then the owner's id
     * from the "users" array of the set under a fixed Video_Input document. If an early step
     * fails, the later ones never run, and deletes already done stay in place.
     */
    private void remove_board(DocumentSnapshot snapshot, TemplateModel model) {
        String quesId = model.getId();
        String boardId = snapshot.getId();
        String userid = snapshot.getString("ownerid");
        FirebaseFirestore.getInstance().collection("Votes_Count").document(quesId).collection("board").document(boardId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    FirebaseFirestore.getInstance().collection("board").document(boardId)
                            .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                                        .collection("Sets").document(quesId).update("users",
                                        FieldValue.arrayRemove(userid)).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            // Uses the application context from the Facebook SDK,
                                            // so showing the toast does not depend on this
                                            // fragment still being attached.
                                            Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Deleted", Toast.LENGTH_SHORT).show();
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
     * Sets the board's visibility to 2 and, once that succeeds, its vote entry's visibility to 0.
     * The question-set query in showVideos matches visibility 1 only, so the post leaves that
     * list. Without a "questionsetId", only the first write happens.
     */
    private void visibility_of_pod(DocumentSnapshot documentSnapshot) {
        db.collection("board").document(documentSnapshot.getId())
                .update("visibility", 2).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    String questionsetId = documentSnapshot.getString("questionsetId");
                    if (questionsetId != null) {
                        db.collection("Votes_Count").document(questionsetId)
                                .collection("board").document(documentSnapshot.getId()).update("visibility", 0).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully change the Visibility of this board!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The number entered replaces the stored vote count rather than adding to it. Typing 25 writes
     * vote = 25 and shows "25". Only blank input is rejected before parsing.
     */
    private void showVotesEditDialog(DocumentSnapshot documentSnapshot) {
        View view = View.inflate(context, R.layout.votes_update, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view).show();
        TextView updateVotesBtn = view.findViewById(R.id.update_votes_btn);
        EditText votes_edit = view.findViewById(R.id.votes_edit);
        ImageView cancel_dialog = view.findViewById(R.id.cancel_dialog);

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        updateVotesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vo = votes_edit.getText().toString().trim();
                if (vo != null && !vo.isEmpty()) {
                    // Long.valueOf accepts an optional sign followed by digits. Any other text
                    // throws NumberFormatException.
                    long vot = Long.valueOf(vo);
                    FirebaseFirestore.getInstance().collection("Votes_Count")
                            .document(documentSnapshot.getString("questionsetId"))
                            .collection("board")
                            .document(documentSnapshot.getId())
                            .update("vote", vot).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                likescount.setText(vo);
                                votes_text.setVisibility(View.VISIBLE);
                                Toast.makeText(FacebookSdk.getApplicationContext(), "Successfully Updated Votes", Toast.LENGTH_SHORT).show();
                                alertDialog.dismiss();
                            }
                        }
                    });
                } else {
                    votes_edit.setError("Please Enter Votes");
                    votes_edit.setFocusable(true);
                }
            }
        });

    }

    /**
     * Offers three share targets for the post. The first goes through shareImageAndLink with a
     * short link; the other two send contentUri with fixed text. contentUri is set only after an
     * image post's picture has been rendered, so for other posts, or before rendering finishes, it
     * is null.
     */
    private void Show_Dialog(DocumentSnapshot documentSnapshot) {
        View view = View.inflate(context, R.layout.share_layout, null);
        AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view).show();
        LinearLayout whatsapp_share = view.findViewById(R.id.whatsapp_share);
        LinearLayout instagram_share = view.findViewById(R.id.instagram_share);
        LinearLayout facebook_share = view.findViewById(R.id.facebook_share);
        whatsapp_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (documentSnapshot != null) {
                    shareImageAndLink(contentUri, true, documentSnapshot.getId(), documentSnapshot, "Check out my amazing sketch:");
                }
                alertDialog.dismiss();
            }
        });
        instagram_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The action starts as ACTION_VIEW but is replaced by ACTION_SEND below, so only
                // apps accepting an image send match. setPackage narrows the match to one app. If
                // the activity cannot be started, the catch shows a toast.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                intent.setPackage("com.instagram.android");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(Intent.createChooser(intent, "Share Pod..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "Please Install Instagram", Toast.LENGTH_LONG).show();
                }
                alertDialog.dismiss();
            }
        });
        facebook_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same send as the previous button but with no package set, so the chooser lists
                // every app that accepts an image send.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                intent.putExtra(Intent.EXTRA_TEXT, "Vote on my ‘Challenge Shot’ on Pods app.");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    activity.startActivity(Intent.createChooser(intent, "Share Pod..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds a deep link whose query carries the sharer's id, name and phone plus the board id. It
     * asks Firebase Dynamic Links for a short form and shares text wrapping that link, with s as
     * the opening line. The progress dialog closes on completion whether or not a link was made;
     * on failure nothing is shared.
     */
    private void shareImageAndLink(Uri imageuri, boolean isWAShare, String boardid, DocumentSnapshot boardDocument, String s) {
        String fullname = prefs.getString("fullname", "");
        String phone = prefs.getString("phone", "");
        Uri uri = Uri.parse("https://app.example/")
                .buildUpon()
                .appendQueryParameter("userid", userId)
                .appendQueryParameter("name", fullname)
                .appendQueryParameter("userPhone", phone)
                .appendQueryParameter("boardid", boardid)
                .build();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Generating Link...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The Android parameters name this app's package with minimum version 1, so any installed
        // version handles the link. The social tags give link previews a title and the app
        // description.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.pods.zersey")
                                .setAppStoreId("YOUR_APP_STORE_ID")
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(context.getString(R.string.appdesc))
                                .setTitle("Pods")
                                .build())
                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    String sharelink;
                    Uri shortlink = task.getResult().getShortLink();
                    // Both branches build the same message: the caller's text, a blank line, the
                    // short link, a blank line and a closing line. Only the attachment below
                    // depends on imageuri.
                    if (imageuri != null) {
                        sharelink = s + "\n\n " + shortlink.toString() + "\n\n Show your creativity and sketch on Pods App.";
                    } else {
                        sharelink = s + "\n\n " + shortlink.toString() + "\n\n Show your creativity and sketch on Pods App.";
                    }

                    if (isWAShare) {
                        // Either route counts the share on the board. If the loaded snapshot lacks
                        // the counter field, it is merged in as 1; otherwise it is raised
                        // atomically by 1.
                        if (!boardDocument.contains("Whatsapp_count")) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("Whatsapp_count", 1);
                            db.collection("board").document(boardDocument.getId()).set(map, SetOptions.merge());
                        } else {
                            db.collection("board").document(boardDocument.getId()).update("Whatsapp_count", FieldValue.increment(1));
                        }
                        try {
                            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, sharelink);
                            // With an image, the intent carries the file stream and an image type.
                            // Without one, it falls back to text/plain, so only the message with
                            // its link is sent.
                            if (imageuri != null) {
                                whatsappIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
                                whatsappIntent.setType("image/jpeg");
                            } else {
                                whatsappIntent.setType("text/plain");
                            }
                            // Restricted to a single app's package. If that app is missing,
                            // startActivity throws ActivityNotFoundException and a toast is shown
                            // instead.
                            whatsappIntent.setPackage("com.whatsapp");
                            activity.startActivity(whatsappIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (!boardDocument.contains("Whatsapp_count")) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("Whatsapp_count", 1);
                            db.collection("board").document(boardDocument.getId()).set(map, SetOptions.merge());
                        } else {
                            db.collection("board").document(boardDocument.getId()).update("Whatsapp_count", FieldValue.increment(1));
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, sharelink);
                        if (imageuri != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, imageuri);
                            intent.setType("image/jpeg");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        activity.startActivity(Intent.createChooser(intent, "send"));
                    }
                }

            }
        });

    }

    /**
     * Posts the comment box text as a new item document under board/<current post>/items with type
     * "20". Every list field of the item is written empty and the unused ids as null, so each key
     * is present in the stored document. The send icon is swapped for a spinner until the write
     * succeeds.
     */
    private void post_Comment() {
        String title = editTextAddComment.getText().toString().trim();
        if (title != null) {
            // The text is trimmed first, so input of only spaces counts as empty and gets the
            // field error.
            if (!title.isEmpty() && title.length() > 0) {
                imageViewSend.setVisibility(View.GONE);
                spinner_post_comment.setVisibility(View.VISIBLE);
                List<Object> alarmlist = new ArrayList<>();
                List<String> assignedUser = new ArrayList<>();
                List<Object> checklist = new ArrayList<>();
                List<String> filedetails = new ArrayList<>();
                List<String> mediatypes = new ArrayList<>();
                List<String> metaImage = new ArrayList<>();
                List<String> uploadedFiles = new ArrayList<>();
                List<String> uploadedImages = new ArrayList<>();
                List<String> urls = new ArrayList<>();
                List<String> webtitles = new ArrayList<>();
                Map<String, Object> docData = new HashMap<>();
                docData.put("title", title);
                docData.put("alarmdata", alarmlist);
                docData.put("assignedUsers", assignedUser);
                docData.put("boardid", post_Comment_ID);
                docData.put("boardname", board_title_text);
                docData.put("checklistmodels", checklist);

                Date cal = Calendar.getInstance(Locale.US).getTime();

                String date = new SimpleDateFormat("dd-MM-yyyy").format(System.currentTimeMillis());
                System.out.println("Current time => " + cal);
                // The date holds the day, the short month name and the four-digit year. The
                // formatter is built without a locale, so the month name follows the device's
                // default language.
                String currDate = new SimpleDateFormat("dd-MMM-yyyy").format(cal);
                docData.put("date", currDate);
                docData.put("desc", "");
                docData.put("filedetails", filedetails);
                docData.put("groupId", null);
                // If generatePin throws, the comment is still posted, just without an "id" field.
                try {
                    docData.put("id", generatePin());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                docData.put("mediatypes", mediatypes);
                docData.put("memberes", "All");
                docData.put("metaImageURls", metaImage);
                docData.put("postId", null);
                docData.put("privacy", 1);
                docData.put("tabid", null);
                final Calendar c = Calendar.getInstance(Locale.US);
                int curFormat = c.get(Calendar.AM_PM);
                int hour = c.get(Calendar.HOUR);
                // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. At 00:07 this gives "12:07
                // am"; at 13:05, HOUR is 1 with PM, giving "1:05 pm". Minutes are zero-padded to
                // two digits.
                if (hour == 0) {
                    hour = 12;
                }
                docData.put("time", (curFormat == Calendar.AM) ? hour + ":" + String.format("%02d", c.get(Calendar.MINUTE)) + " am" : hour + ":" + String.format("%02d", c.get(Calendar.MINUTE)) + " pm");
                docData.put("timeInMills", System.currentTimeMillis());
                docData.put("type", "20");
                docData.put("uploadedFiles", uploadedFiles);
                docData.put("uploadedImages", uploadedImages);
                docData.put("urls", urls);
                docData.put("userId", userId);
                docData.put("userName", prefs.getString("fullname", ""));
                docData.put("websiteTitles", webtitles);
                // The picture comes from the signed-in Firebase user. With no user or no photo
                // URL, the field is stored as null.
                if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl() != null) {
                    docData.put("userPic", FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
                } else {
                    docData.put("userPic", null);
                }

                // The target is whichever post setData drew last, through post_Comment_ID. After a
                // related post is picked, new comments go to that post.
                db.collection("board")
                        .document(post_Comment_ID).collection("items").add(docData)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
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

    /**
     * Draws nextInt(9999) + 9999, which gives 9999 to 19997 inclusive; a draw of 5000 returns
     * 14999. Only a draw of 0 gives 9999, below 10000, and then one more draw is taken from the
     * same generator. If that also gives 9999, the method throws.
     */
    public int generatePin() throws Exception {

        Random generator = new Random();
        generator.setSeed(System.currentTimeMillis());

        int num = generator.nextInt(9999) + 9999;
        if (num < 10000 || num > 99999) {
            num = generator.nextInt(9999) + 9999;
            if (num < 10000 || num > 99999) {
                throw new Exception
                        ("Unable to generate PIN at " + "this time..");
            }
        }
        return num;
    }

    private void download() {
        // Only a video post sets file_url, and the download request takes http(s) links alone.
        if (file_url == null || file_url.isEmpty()) {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Only videos can be downloaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // The folder is made under the shared external storage root. When mkdirs returns false,
        // because the folder exists or cannot be made, only the log line is skipped.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pods_Videos";
        File dir = new File(path);
        if (!dir.exists() && dir.mkdirs()) {
            Log.d("Tag", "Directory  Created");
        }
        // DownloadManager runs the transfer in the system's download service, so it goes on after
        // the fragment is gone. The notification shows during the download and after completion.
        // Each download targets PodShot.mp4 in /Pods_Videos of the public external storage.
        DownloadManager manager = (DownloadManager) FacebookSdk.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(file_url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir("/Pods_Videos", "PodShot.mp4");
        manager.enqueue(request);
    }

    /**
     * Does two jobs for the post. It keeps a live listener on board/<id>/likes that sets the vote
     * icon from whether the current user has a like document. For posts tied to a question set, it
     * also reads the vote count once and installs the click handler that casts or withdraws a
     * vote. isLiked is a one-element array, so both inner classes share one mutable flag.
     */
    void updateLikes(String board_id, DocumentSnapshot mainModel) {

        Boolean isLiked[] = {false};
        // Removing the earlier registration keeps a single listener when setData runs for another
        // post. Otherwise the old one would keep setting the icon from the old post's likes.
        if (likesRegistration != null) {
            likesRegistration.remove();
        }
        likesRegistration = FirebaseFirestore
                .getInstance().collection("board")
                .document(board_id).collection("likes")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (value == null) {
                            return;
                        }
                        if (!value.isEmpty()) {
                            // The loop stops at the user's own like document. Documents before it
                            // set the light icon, and the match then overrides that. Example:
                            // likes from B then A, viewed by A: B sets light, A sets dark and the
                            // loop breaks.
                            for (DocumentSnapshot snapshot : value) {
                                if (snapshot.getId().equals(userId)) {
                                    isLiked[0] = true;
                                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.vote_dark));
                                    break;
                                } else {
                                    isLiked[0] = false;
                                    like.setImageDrawable(context.getResources().getDrawable(R.drawable.vote_light));
                                }
                            }
                        } else {
                            isLiked[0] = false;
                            like.setImageDrawable(context.getResources().getDrawable(R.drawable.vote_light));
                        }
                    }
                });
        // Posts without a questionsetId, or whose value is "abc", get the live icon only. No count
        // is read and no click handler is installed here.
        if (mainModel.contains("questionsetId")) {
            if (!mainModel.getString("questionsetId").equals("abc")) {
                FirebaseFirestore.getInstance().collection("Votes_Count").document(mainModel.getString("questionsetId"))
                        .collection("board")
                        .document(mainModel.getId())
                        .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().exists()) {
                                String vote = String.valueOf(task.getResult().getLong("vote"));
                                current_votes = vote;
                                // A stored count of 0 hides the number and the votes_text view.
                                // The value is kept in current_votes for the check after a vote.
                                if (vote == null || vote.equals("0")) {
                                    likescount.setText("");
                                    votes_text.setVisibility(View.GONE);
                                } else {
                                    likescount.setText(vote);
                                    votes_text.setVisibility(View.VISIBLE);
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
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The displayed number is the starting point, so the change shows at once;
                        // blank text, as shown for zero votes, parses as 0. Example: with "7"
                        // shown and no like yet, "8" appears before the write.
                        int likescountTexts;
                        try {
                            likescountTexts = Integer.parseInt(likescount.getText().toString());
                            votes_text.setVisibility(View.VISIBLE);
                        } catch (NumberFormatException e) {
                            likescountTexts = 0;
                        }
                        // The like document is keyed by user id, so one user has at most one like
                        // per post. Vote count and points change only after that write succeeds.
                        if (isLiked[0] == false) {
                            likescountTexts++;
                            likescount.setText(String.valueOf(likescountTexts));
                            likescount.setVisibility(View.VISIBLE);
                            votes_text.setVisibility(View.VISIBLE);
                            Map<String, Object> map = new HashMap<>();
                            map.put("timeInMills", System.currentTimeMillis());
                            map.put("name", prefs.getString("fullname", ""));
                            map.put("userid", userId);
                            like.setImageDrawable(ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.vote_light));
                            FirebaseFirestore
                                    .getInstance().collection("board")
                                    .document(board_id).collection("likes")
                                    .document(userId).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        voting(1, mainModel);
                                        increment_CQ(1, mainModel);
                                        if ("19".equals(current_votes)) {
                                            send_certificate_notification(mainModel);
                                        }
                                    }
                                }
                            });
                        } else {
                            // When withdrawing, the number is lowered first. Reaching 0 hides both
                            // the number and votes_text, so "1" disappears rather than showing
                            // "0".
                            if (--likescountTexts == 0) {
                                likescount.setVisibility(View.GONE);
                                votes_text.setVisibility(View.GONE);
                            } else {
                                likescount.setText(String.valueOf(likescountTexts));
                                votes_text.setVisibility(View.VISIBLE);
                            }
                            like.setImageDrawable(ContextCompat.getDrawable(FacebookSdk.getApplicationContext(), R.drawable.vote_dark));
                            FirebaseFirestore
                                    .getInstance().collection("board")
                                    .document(board_id).collection("likes")
                                    .document(userId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        voting(0, mainModel);
                                        increment_CQ(0, mainModel);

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
     * Rebuilds the related list from a live query chosen by mode. It matches the user's own boards
     * when custum_draw is set, boards with learning 1 when learning is set, and otherwise visible
     * boards of the same question set. Each event clears noteslist, adds every result except
     * parentid, and makes a new adapter over that list. A set with id "abc", or no template,
     * starts no query.
     */
    private void showVideos() {
        if (videosRegistration != null) {
            videosRegistration.remove();
            videosRegistration = null;
        }
        if (custum_draw) {
            videosRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", userId).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException error) {
                    if (snapshots == null) {
                        return;
                    }
                    noteslist.clear();
                    // When the post names a "boardid", that board is read on its own. Its
                    // completion is delivered after this handler returns, so it is appended at the
                    // end of the list, is not checked against parentid, and the adapter built
                    // below is notified.
                    if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {
                        FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    noteslist.add(task.getResult());
                                    adapter_short.notifyDataSetChanged();

                                }
                            }
                        });
                    }

                    Log.d("LISTT", snapshots.getDocuments().toString());
                    for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                        // The post left out is parentid. Once the user picks a related post, that
                        // post becomes parentid and is left out of later events.
                        if (!snapshot.getId().equals(parentid)) {
                            noteslist.add(snapshot);

                        }

                    }
                    adapter_short = new NotesActivity_Sisters_Adapter(context, noteslist);
                    if (noteslist.size() > 0) {
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot snapshot) {
                                // Picking a related post makes it the shown post: it becomes
                                // parentid, the sheet closes and setData redraws the page. For
                                // video and image posts setData calls showVideos again, which
                                // replaces this registration.
                                parentid = snapshot.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(snapshot);
                            }
                        });
                    }

                }
            });
        } else if (learning) {
            // Same steps as the branch above, over boards whose learning field is 1, newest first.
            videosRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("learning", 1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException error) {
                    if (snapshots == null) {
                        return;
                    }
                    noteslist.clear();
                    if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {
                        FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    noteslist.add(task.getResult());
                                    adapter_short.notifyDataSetChanged();

                                }
                            }
                        });
                    }

                    Log.d("LISTT", snapshots.getDocuments().toString());
                    for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                        if (!snapshot.getId().equals(parentid)) {
                            noteslist.add(snapshot);

                        }

                    }
                    adapter_short = new NotesActivity_Sisters_Adapter(context, noteslist);
                    if (noteslist.size() > 0) {
                        adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                            @Override
                            public void setVideoInNotes2Activity(DocumentSnapshot snapshot) {
                                parentid = snapshot.getId();
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                setData(snapshot);
                            }
                        });
                    }

                }
            });
        } else {
            if (templateModel != null && !templateModel.getId().equals("abc")) {
                // Same steps again, over boards of this question set whose visibility is 1, newest
                // first.
                videosRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("questionsetId", templateModel.getId()).whereEqualTo("visibility", 1).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException error) {
                        if (snapshots == null) {
                            return;
                        }
                        noteslist.clear();
                        if (board_id_present && tempidd != null && !tempidd.trim().isEmpty()) {
                            FirebaseFirestore.getInstance().collection("board").document(tempidd).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()) {
                                        noteslist.add(task.getResult());
                                        adapter_short.notifyDataSetChanged();

                                    }
                                }
                            });
                        }

                        Log.d("LISTT", snapshots.getDocuments().toString());
                        for (DocumentSnapshot snapshot : snapshots.getDocuments()) {
                            if (!snapshot.getId().equals(parentid)) {
                                noteslist.add(snapshot);

                            }

                        }
                        adapter_short = new NotesActivity_Sisters_Adapter(context, noteslist);
                        if (noteslist.size() > 0) {
                            adapter_short.setOnVideoViewCallbackListener(new NotesActivity_Sisters_Adapter.VideoViewCallback() {
                                @Override
                                public void setVideoInNotes2Activity(DocumentSnapshot snapshot) {
                                    parentid = snapshot.getId();
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    setData(snapshot);
                                }
                            });
                        }

                    }
                });

            }

        }

    }

    /**
     * Starts the track for an audio post and wires its controls. An audio already playing is
     * stopped before the new one loads; playAudio also releases any earlier player.
     */
    private void setMusicData(String musicUrl) {
        music_linear.setVisibility(View.VISIBLE);
        if (isPlaying) {
            stopAudio();
            playAudio(musicUrl);
        } else {
            playAudio(musicUrl);
            isPlaying = true;
        }
        play_image_view.setVisibility(View.GONE);
        play_image_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying) {
                    pauseAudio();
                } else {
                    if (musicUrl != null) {
                        resumeAudio();
                    }
                }
            }
        });
        // Seek-bar values are milliseconds, because onPrepared sets the maximum to the track's
        // duration. Dragging pauses the audio; releasing seeks to the chosen spot and resumes.
        // Example: releasing at 45000 with a maximum of 90000 seeks to the middle, 45 s.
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
                int value = seekBar.getProgress();
                mediaPlayer.seekTo(value);
                resumeAudio();
            }
        });
    }

    /**
     * Keeps the Votes_Count/<set>/board/<post> entry in step with a vote (type 1) or a withdrawal
     * (any other type). If the entry exists, the count shown becomes the stored value plus or
     * minus 1, and the field changes by an atomic increment. If not, the entry is created from map
     * with vote 1 and "1" is shown. Example: stored 4 with type 1 shows "5" and moves the field to
     * 5.
     */
    public void voting(int type, DocumentSnapshot document_voter) {

        // The week number comes from the post's own timeInMills, not from the moment of voting, so
        // the post must carry that field.
        long timeInMillis = Long.parseLong(document_voter.get("timeInMills").toString());
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTimeInMillis(timeInMillis);
        Map<String, Object> map = new HashMap<>();
        map.put("boardid", document_voter.getId());
        map.put("boardtitle", document_voter.get("title"));
        if (document_voter.contains("questionsetId")) {
            TemplateModel model = new TemplateModel();
            Gson gson = new Gson();
            // The nested "questionset" map becomes a TemplateModel by passing through Gson's JSON
            // tree, so the map's keys must match TemplateModel's field names.
            model = gson.fromJson(gson.toJsonTree(document_voter.get("questionset")), TemplateModel.class);
            model.setId(document_voter.getString("questionsetId"));
            map.put("questionsetId", document_voter.get("questionsetId"));
            map.put("setname", model.getName());
            map.put("setdescription", model.getDescription());
            map.put("privacy", model.getPrivacy());
        }
        map.put("ownername", document_voter.get("ownername"));
        map.put("userid", document_voter.get("ownerid"));
        map.put("vote", 1);
        map.put("week", cal.get(Calendar.WEEK_OF_YEAR));
        FirebaseFirestore.getInstance().collection("Votes_Count")
                .document(document_voter.getString("questionsetId"))
                .collection("board")
                .document(document_voter.getId())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult().exists()) {
                        if (type == 1) {
                            String vote = String.valueOf(task.getResult().getLong("vote") + 1);
                            if (vote == null || vote.equals("0")) {
                                votes_text.setVisibility(View.GONE);
                            } else {
                                likescount.setText(vote);
                                votes_text.setVisibility(View.VISIBLE);
                            }
                            FirebaseFirestore.getInstance().collection("Votes_Count")
                                    .document(document_voter.getString("questionsetId"))
                                    .collection("board")
                                    .document(document_voter.getId())
                                    .update("vote", FieldValue.increment(1))
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {


                                            }
                                        }
                                    });
                        } else {
                            String vote = String.valueOf(task.getResult().getLong("vote") - 1);
                            if (vote == null || vote.equals("0")) {
                                likescount.setText("");
                                votes_text.setVisibility(View.GONE);
                            } else {
                                likescount.setText(vote);
                                votes_text.setVisibility(View.VISIBLE);
                            }
                            FirebaseFirestore.getInstance().collection("Votes_Count")
                                    .document(document_voter.getString("questionsetId"))
                                    .collection("board")
                                    .document(document_voter.getId())
                                    .update("vote", FieldValue.increment(-1))
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {


                                            }
                                        }
                                    });
                        }
                    } else {
                        FirebaseFirestore.getInstance().collection("Votes_Count")
                                .document(document_voter.getString("questionsetId")).
                                collection("board").document(document_voter.getId())
                                .set(map)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            likescount.setText("1");
                                            votes_text.setVisibility(View.VISIBLE);

                                        }
                                    }
                                });
                    }

                }
            }
        });
    }

    private void send_certificate_notification(DocumentSnapshot documentSnapshot2) {

        if (documentSnapshot2.contains("fcm_token")) {
            Log.d("FCM_TOKEN", "Running");
            String fcm_token = documentSnapshot2.getString("fcm_token");
            FcmNotifier fcmNotifier = new FcmNotifier();
        }
    }

    /**
     * Moves the post owner's score in Points/<ownerid> by +1 for a vote and -1 otherwise. A
     * missing document is created instead. On a vote it starts at the points of templateModel,
     * which is the post shown now; on a withdrawal it starts at -1.
     */
    private void increment_CQ(int type, DocumentSnapshot document_creator) {
        String user_id = document_creator.getString("ownerid");
        if (type == 1) {
            FirebaseFirestore.getInstance().collection("Points").document(user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.getResult().exists()) {
                        FirebaseFirestore.getInstance().collection("Points").document(user_id)
                                .update("score", FieldValue.increment(1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("score", templateModel.getPoints());
                        FirebaseFirestore.getInstance().collection("Points").document(user_id).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                }
            });
        } else {
            FirebaseFirestore.getInstance().collection("Points").document(user_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.getResult().exists()) {
                        FirebaseFirestore.getInstance().collection("Points").document(user_id)
                                .update("score", FieldValue.increment(-1)).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("score", -1);
                        FirebaseFirestore.getInstance().collection("Points").document(user_id).set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Draws a post and points every control at it. It can run many times on one fragment as
     * related posts are picked, so each call replaces the click handlers, the like listener and
     * the related-list query. The first mediatypes entry picks the branch: "3" video, "4" audio,
     * "5" write-up, anything else an image. A post without mediatypes shows only its header.
     */
    public void setData(DocumentSnapshot documentSnapshot) {

        if (documentSnapshot != null) {
            if (documentSnapshot.getString("ownername") != null) {
                user_name.setText(documentSnapshot.getString("ownername"));
            }
            // The share button captures the post passed in, so after a related post is picked it
            // shares that post.
            whatsappshares.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Show_Dialog(documentSnapshot);
                }
            });
            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK lets the stored context start the profile activity
                    // even when that context is not an Activity.
                    Intent intent = new Intent(context, Profile_New.class);
                    if (documentSnapshot.getString("ownerid") != null) {
                        intent.putExtra("userId", documentSnapshot.getString("ownerid"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Something is wrong with this user.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // menu_document_Snapshot lets check_Moderators rebuild the menu for this post when its
            // answer arrives late. post_Comment_ID routes new comments here.
            menu_document_Snapshot = documentSnapshot;
            post_Comment_ID = documentSnapshot.getId();
            commentslist.clear();
            // The post must carry "visibility". The value is passed on to the recorder by
            // add_Shots.
            visibility = (Long) documentSnapshot.get("visibility");
            mediatypes = (ArrayList<String>) documentSnapshot.get("mediatypes");
            ArrayList<String> uploadedImages = (ArrayList<String>) documentSnapshot.get("uploadedImages");
            // An empty title hides the view but keeps the previous board_title_text. A missing
            // title sets it to null, which post_Comment then stores as "boardname".
            if (documentSnapshot.get("title") != null) {
                if (!documentSnapshot.getString("title").isEmpty()) {
                    board_title_text = documentSnapshot.getString("title").trim();
                    title.setText(documentSnapshot.getString("title"));
                    title.setSelected(true);
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            } else {
                board_title_text = null;
                title.setVisibility(View.GONE);
            }
            if (documentSnapshot.contains("questionset")) {
                TemplateModel model = new TemplateModel();
                Gson gson = new Gson();
                model = gson.fromJson(gson.toJsonTree(documentSnapshot.get("questionset")), TemplateModel.class);
                // The set id sits outside the nested map, under "questionsetId", and is copied
                // onto the model here.
                model.setId(documentSnapshot.getString("questionsetId"));
                templateModel = model;
                if (templateModel != null) {
                    set_PopUp_Options(documentSnapshot, templateModel);
                } else {
                    set_PopUp_Options(documentSnapshot, templateModel);
                }
                // Only challenge sets (challenge 1) show the vote icon and count and start
                // updateLikes at this point; for other sets both are hidden.
                if (templateModel.getChallenge() == 1) {
                    add_Shots.setVisibility(View.GONE);
                    like.setVisibility(View.VISIBLE);
                    likescount.setVisibility(View.VISIBLE);
                    set_name.setText(templateModel.getName());
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    long timeInMillis = Long.parseLong(documentSnapshot.get("timeInMills").toString());
                    Calendar cal = Calendar.getInstance(Locale.US);
                    cal.setTimeInMillis(timeInMillis);
                    like.setVisibility(View.VISIBLE);
                } else {
                    like.setVisibility(View.GONE);
                    likescount.setVisibility(View.GONE);
                }
                // A set whose subtype is "f" also shows the download button.
                if (templateModel.getSubtype().equals("f")) {
                    download_img.setVisibility(View.VISIBLE);
                }
            }
            if (mediatypes != null) {
                // Video post: a thumbnail covers the frame until the player reports ready. Without
                // a "thumbnail" field, the clock animation and a bundled placeholder show instead.
                // setUp runs only when an uploaded URL exists, while showVideos runs either way.
                if (mediatypes.get(0).equals("3")) {
                    if (documentSnapshot.contains("cameraview")) {
                        cameraview = documentSnapshot.getString("cameraview");
                    }
                    if (documentSnapshot.contains("thumbnail")) {
                        clock_loader.setVisibility(View.GONE);
                        linkimage.setVisibility(View.VISIBLE);
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.isMemoryCacheable();

                        String thumb = documentSnapshot.getString("thumbnail");
                        // A blank thumbnail string also falls back to the bundled placeholder.
                        if (thumb != null && (thumb.trim().length() > 0)) {
                            Glide.with(FacebookSdk.getApplicationContext()).setDefaultRequestOptions(requestOptions).load(documentSnapshot.getString("thumbnail")).into(linkimage);
                        } else {
                            Glide.with(FacebookSdk.getApplicationContext()).setDefaultRequestOptions(requestOptions).load(R.drawable.temp_thumbnail).into(linkimage);

                        }
                    } else {
                        clock_loader.setVisibility(View.VISIBLE);
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.isMemoryCacheable();
                        Glide.with(FacebookSdk.getApplicationContext()).setDefaultRequestOptions(requestOptions).load(R.drawable.temp_thumbnail).into(linkimage);
                    }
                    // Recorded before showVideos runs, so the related list can include the board
                    // this post names.
                    if (documentSnapshot.contains("boardid")) {
                        tempidd = documentSnapshot.getString("boardid");
                        board_id_present = true;
                    }
                    if (uploadedImages != null && uploadedImages.size() > 0) {
                        file_url = uploadedImages.get(0);
                        setUp();
                    }
                    showVideos();
                } else if (mediatypes.get(0).equals("4")) {
                    frame.setVisibility(View.GONE);
                    clock_loader.setVisibility(View.GONE);
                    spinnerVideoDetails.setVisibility(View.GONE);
                    linkimage.setVisibility(View.GONE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    setMusicData(uploadedImages.get(0));
                } else if (mediatypes.get(0).equals("5")) {
                    frame.setVisibility(View.GONE);
                    clock_loader.setVisibility(View.GONE);
                    spinnerVideoDetails.setVisibility(View.GONE);
                    linkimage.setVisibility(View.GONE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    writeUpTextView.setVisibility(View.VISIBLE);
                    String writeup = documentSnapshot.getString("writeUpText");
                    writeUpText = writeup;
                    writeUpTextView.fromHtml(writeup);
                } else {
                    frame.setVisibility(View.GONE);
                    clock_loader.setVisibility(View.GONE);
                    likescount.setVisibility(View.VISIBLE);
                    like.setVisibility(View.VISIBLE);
                    Glide.with(FacebookSdk.getApplicationContext())
                            .load(uploadedImages.get(0))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .listener(new RequestListener<Drawable>() {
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
                                    setContent_Uri(uploadedImages, mediatypes);
                                    return false;
                                }
                            })
                            .into(linkimage);
                    linkimage.setVisibility(View.VISIBLE);
                    updateLikes(documentSnapshot.getId(), documentSnapshot);
                }

            }

        }
    }


    /**
     * Creates the player on first use, then prepares it with file_url. Later calls reuse the same
     * player and switch it to the new source.
     */
    public void setUp() {
        initializePlayer();
        if (file_url == null) {
            return;
        }
        Uri media = Uri.parse(file_url);
        buildMediaSource(media);
    }

    private void buildMediaSource(Uri mUri) {
        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                context, Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);
        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mUri);

        // Prepare the player with the source.
        player.prepare(videoSource);
        // Playback starts as soon as enough is buffered, and this fragment is registered to
        // receive the player's state changes.
        player.setPlayWhenReady(true);
        player.addListener(this);
    }


    private void initializePlayer() {
        if (player == null) {

            // Keeps between 3 s and 5 s of media buffered, starts playback once 1.5 s is buffered,
            // and resumes after a stall at 3 s. The -1 byte target lets the size be derived from
            // the selected tracks. true lets the time thresholds take priority over the byte
            // limit.
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16),
                    3000,
                    5000,
                    1500,
                    3000,
                    -1,
                    true, DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME) {};

            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // The adaptive factory lets the selector switch between renditions by measured
            // bandwidth when a source offers more than one.
            @SuppressWarnings("unchecked") TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);

            // The built-in controls are off; taps go to the touch listener set in init_views.
            // RESIZE_MODE_FILL stretches the picture to the view's size without keeping its aspect
            // ratio. A new player starts unmuted.
            videoFullScreenPlayer.setUseController(false);
            videoFullScreenPlayer.setPlayer(player);
            videoFullScreenPlayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            setVolumeControl(ExoPlayerRecyclerView.VolumeState.ON);
        }
    }


    /**
     * The only place volumeState changes. onPause and setUserVisibleHint set the volume and icon
     * directly and leave volumeState as it was. Example: playing unmuted (ON), the fragment pauses
     * and mutes; after returning, one tap switches to OFF, still silent, and a second tap brings
     * sound back.
     */
    private void setVolumeControl(ExoPlayerRecyclerView.VolumeState state) {
        volumeState = state;
        if (state == ExoPlayerRecyclerView.VolumeState.OFF) {
            isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.no_sound_btn));
            player.setVolume(0);

        } else if (state == ExoPlayerRecyclerView.VolumeState.ON) {
            isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.sound_btn));
            player.setVolume(1);
        }

    }

    private void toggleVolume() {
        if (player != null) {
            if (volumeState == ExoPlayerRecyclerView.VolumeState.OFF) {
                Log.d("", "togglePlaybackState: enabling volume.");
                setVolumeControl(ExoPlayerRecyclerView.VolumeState.ON);

            } else if (volumeState == ExoPlayerRecyclerView.VolumeState.ON) {
                Log.d("", "togglePlaybackState: disabling volume.");
                setVolumeControl(ExoPlayerRecyclerView.VolumeState.OFF);

            }
        }
    }

    /**
     * Stops the seek-bar updates and the animation together with the audio. It needs a prepared
     * player and seekbarHandler, which exist only once onPrepared has run.
     */
    private void pauseAudio() {
        mediaPlayer.pause();
        isPlaying = false;
        seekbarHandler.removeCallbacks(updateseekbar);
        blob.pauseAnimation();
        seekbarHandler.removeCallbacks(updateseekbar);
    }

    /**
     * A fresh runnable is made before posting, so removeCallbacks in pauseAudio and onDestroy
     * targets the one now queued. It runs at once and then every 500 ms.
     */
    private void resumeAudio() {
        mediaPlayer.start();
        blob.playAnimation();
        isPlaying = true;
        updateRunnable();
        seekbarHandler.postDelayed(updateseekbar, 0);
        mediaPlayer.getAudioSessionId();
    }

    /**
     * Stops playback without releasing; playAudio releases and replaces the player next. On
     * Android 8.0 and later, this app's notifications are cleared, but only when
     * notificationManager has been set.
     */
    private void stopAudio() {
        isPlaying = false;
        if (mediaPlayer != null) {
            blob.cancelAnimation();
            mediaPlayer.stop();
            seekbarHandler.removeCallbacks(updateseekbar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        }

    }

    /**
     * The runnable re-posts itself every 500 ms and moves the seek bar to the player's position in
     * milliseconds, until its callbacks are removed.
     */
    private void updateRunnable() {
        updateseekbar = new Runnable() {
            @Override
            public void run() {
                player_seekbar.setProgress(mediaPlayer.getCurrentPosition());
                seekbarHandler.postDelayed(this, 500);
            }
        };
    }


    /**
     * Replaces any earlier MediaPlayer and prepares the URL asynchronously. Playback, the seek
     * bar's maximum and the first update all wait for onPrepared. If setDataSource rejects the URL
     * with an IOException, it is only logged, and no audio plays.
     */
    private void playAudio(String musicUrl) {
        music_s = musicUrl;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mediaPlayer = new MediaPlayer();
        // AudioAttributes exist from API 21; older releases get the matching music stream type
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    Log.d("Music", "Line 1214");
                    mediaPlayer.getAudioSessionId();

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            blob.cancelAnimation();
                        }
                    });
                    player_seekbar.setMax(mediaPlayer.getDuration());
                    // The handler is created here, on the thread delivering onPrepared. Before
                    // that point seekbarHandler is null, so the pause and resume paths depend on
                    // preparation having finished.
                    seekbarHandler = new Handler();
                    updateRunnable();
                    seekbarHandler.postDelayed(updateseekbar, 0);
                }
            });
            mediaPlayer.setDataSource(musicUrl);
            mediaPlayer.prepareAsync();

        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d("Music", ex.getMessage());
        }

    }

    /**
     * Renders the share card for a picture post and exposes it as a content URI. The first image
     * is loaded as a bitmap and placed in the inflated share layout. That layout is drawn off
     * screen by createBitmapFromView and written as PNG to cache/images/image.png. The file is
     * then turned into a URI through the app's FileProvider authority. Only a first media type of
     * "1" qualifies; any other type with images shows "Cannot share image".
     */
    private void setContent_Uri(ArrayList<String> uploadedImages, ArrayList<String> mediaTypes) {
        if (uploadedImages != null) {
            if (!uploadedImages.isEmpty() && mediaTypes.get(0).equals("1")) {
                LayoutInflater inflater2 = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View v2 = inflater2.inflate(R.layout.sharelayout, null);
                ImageView image = v2.findViewById(R.id.image);
                if (uploadedImages != null && uploadedImages.size() > 0 && FacebookSdk.getApplicationContext() != null) {
                    Glide.with(context)
                            .asBitmap()
                            .load(uploadedImages.get(0))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                    image.setImageBitmap(resource);

                                    Bitmap bm2 = createBitmapFromView(v2);
                                    try {
                                        File cachePath = new File(context.getCacheDir(), "images");
                                        cachePath.mkdirs();
                                        FileOutputStream stream = new FileOutputStream(cachePath + "/image.png"); // overwrites this image every time
                                        // PNG is lossless, so the quality argument 100 has no
                                        // effect on the output.
                                        bm2.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.close();
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                    File imagePath = new File(context.getCacheDir(), "images");
                                    File newFile = new File(imagePath, "image.png");
                                    // Runs after Glide delivers the bitmap, so the share dialog
                                    // only finds a URI once this callback has completed.
                                    contentUri = FileProvider.getUriForFile(FacebookSdk.getApplicationContext(), "com.solsarix.app.provider", newFile);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
            } else {
                Toast.makeText(FacebookSdk.getApplicationContext(), "Cannot share image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Measures the detached view with UNSPECIFIED specs, so it takes its natural content size,
     * lays it out at the origin and draws it into an ARGB_8888 bitmap of that size. That format
     * uses 4 bytes per pixel, so 1080 × 1350 needs about 5.8 MB. A view measuring 0 in either
     * direction makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap createBitmapFromView(View v) {
        v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Provide the layout specs for the view
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(measureSpec, measureSpec);

        // Assign a size and position to the view and all of its descendants
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        // Create the bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // Create a canvas that wraps the bitmap
        Canvas canvas = new Canvas(bitmap);

        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

        v.draw(canvas);

        return bitmap;
    }

    /**
     * Required by Player.EventListener; this fragment does not react to timeline changes.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Buffering shows the spinner. At the end the player seeks to 0, and because playWhenReady
     * stays true it plays again, so videos loop. Ready swaps the thumbnail for the video frame.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: {
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            }
            case Player.STATE_ENDED:
                if (player != null) {
                    player.seekTo(0);
                }
                break;
            case Player.STATE_IDLE:
                break;
            case Player.STATE_READY: {
                // A source can become ready after onPause, so while in the background the player
                // is paused and muted again here.
                if (in_Background) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        isMuteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.no_sound_btn));
                        player.setVolume(0);
                    }
                }
                frame.setVisibility(View.VISIBLE);
                linkimage.setVisibility(View.GONE);
                spinnerVideoDetails.setVisibility(View.GONE);
                break;
            }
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
}
