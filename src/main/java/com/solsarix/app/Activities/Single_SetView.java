/*
 * Shows one question set. The set id comes from the launching intent; without it the screen
 * redirects to the contests carousel and closes. init_Views keeps a live Firestore listener on the
 * set's boards, filters them and hands the survivors to showStrory, which either plays them as a
 * Momentz story of videos or shows an empty-state layout. Alongside that, a one-time read of the
 * set document labels the start button, fills the bottom recycler and, for sponsored sets, opens a
 * draggable intro panel. Each story step arrives through onNextCalled, which builds a fresh
 * ExoPlayer that the lifecycle methods release and onResume rebuilds.
 */
package com.solsarix.app.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Adapters.Contestant_bottom_Recycler;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.DraggablePanel.DraggableListener;
import com.solsarix.app.DraggablePanel.DraggablePanel;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.GroupTask.GroupTaskCreateGroupActivity;
import com.solsarix.app.GroupTask.Group_Middle_Activity;
import com.solsarix.app.NewUI.Draggable.Media_CallBack;
import com.solsarix.app.NewUI.Draggable.One;
import com.solsarix.app.NewUI.Draggable.Two;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.StoryView.Momentz;
import com.solsarix.app.StoryView.MomentzCallback;
import com.solsarix.app.StoryView.MomentzView;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the Media_CallBack for the sponsor panel's top fragment and as the MomentzCallback for
 * the story, so both report back into this activity.
 */
public class Single_SetView extends AppCompatActivity implements Media_CallBack, MomentzCallback {
    /**
     * Looked up only in init_Views, so it stays null when no set id was found.
     */
    LottieAnimationView loader_rocket;
    RecyclerView recyclerView;
    /**
     * Set id for the whole screen. It is assigned only when the intent carries From_notification,
     * and every set read, board filter, share link and clipboard copy below uses it.
     */
    String questionSetid;
    ImageView share_icon, mute_icon, copy_id;
    TextView title_text;
    TextView start;
    /**
     * Last set document parsed as a TemplateModel. The share click, init_Views and adduser each
     * overwrite it, and the start button handlers read whichever value is current when clicked.
     */
    TemplateModel templateModel;
    /**
     * Both preference fields open the same "login" file; the user id and the invite name and phone
     * are read from it.
     */
    SharedPreferences prefs;
    String userId;
    private Toolbar ChatToolBar;
    private Context context;
    SharedPreferences sharedPreferences;
    Activity activity;
    String title;

    /**
     * Whether story playback is audible. It mirrors the "sound" key in the default preferences,
     * and that key reads as true until it is first written.
     */
    boolean sound;
    Activity act;
    /**
     * Boards that passed the filter in init_Views, replaced on every snapshot event.
     */
    List<DocumentSnapshot> final_boards;
    /**
     * current_view, current_momentz and the curr_index, currentUrl, currentName and currentCaption
     * fields hold the last step passed to onNextCalled, so onResume can rebuild the player for it.
     */
    private View current_view;
    private Momentz current_momentz;
    NestedScrollView topSheet;
    ImageView imageViewArrow;
    /**
     * Set to true when userId is listed in the moderators' Users document; starts false on every
     * launch.
     */
    boolean super_user = false;
    String setTitle = "";
    private long mLastPosition = 0;
    String setDescription = "";
    PersistentTopSheetBehavior topSheetBehavior;


    //round image_buttons
    CircleImageView top_1_img, top_2_img, top_3_img, top_4_img, top_5_img, top_6_img, top_7_img, top_8_img, top_9_img;
    LinearLayout top_shots, top_group, top_add_group, top_invite, setting, gallery_top, canvas_free, top_certificate, top_learning;
    /**
     * Gates player creation in onNextCalled. It is true from onCreate and onResume and false after
     * pause, stop, back or destroy, so a step that arrives while the screen is hidden creates no
     * player.
     */
    boolean isActivityRunning = false;
    /**
     * -1 means no story step has been received yet, which keeps onResume from replaying anything.
     */
    private int curr_index = -1;
    private String currentUrl;
    private String currentName;
    private String currentCaption;
    /**
     * Player for the current story step. Every release path sets it back to null, so a null check
     * tells whether a step is playing.
     */
    SimpleExoPlayer exoPlayer;
    /**
     * Volume saved before muting so that unmuting can restore it. It stays 0 until playVideo reads
     * the player's own volume.
     */
    float currentvolume = 0;

    //for slider
    List<MomentzView> video_list = new ArrayList<>();
    /**
     * Sponsor panel objects exist only after Setup_draggable_pannel runs; onPause and onStop check
     * topPanelFragment for null because most sets never create it.
     */
    DraggablePanel draggablePanel;
    One topPanelFragment;
    RelativeLayout drag_relative;
    ConstraintLayout constraintView;


    /**
     * Filled from the user's document just before the invite link is built.
     */
    private String invitecode = "";

    /**
     * Wires the copy icon, the top sheet and its shortcut buttons, and starts the moderator
     * lookups. onCreate calls it only after a set id was found, once context is set, because the
     * shortcut intents use context.
     */
    private void init_Viewss() {
        copy_id = findViewById(R.id.copy_id);
        constraintView = findViewById(R.id.container);
        copy_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy_Template_ID();
            }
        });

        topSheet = (NestedScrollView) findViewById(R.id.topSheet);
        imageViewArrow = (ImageView) findViewById(R.id.imageViewArrow);
        // The handler reads topSheetBehavior, which is assigned a few statements below. No click
        // can be delivered before init_Viewss returns, so the field is set by then.
        imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded is open (arrow at 180 degrees, circle images shown), collapsed is
                // closed. Every shortcut below toggles the sheet the same way before launching its
                // screen.
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
            }
        });


        // The state callback registered below updates the arrow and circle images on every state
        // change. Any button that sets the state therefore ends up with the same visible result.
        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);
        // Posted so that the scroll happens after the sheet has been laid out; the sheet then
        // starts scrolled to the bottom of its content.
        topSheet.post(new Runnable() {
            @Override
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });

        // Each touch on the collapsed sheet resets its peek height to 54 dp, which is 162 px at
        // 480 dpi. Returning false leaves the event unconsumed, so the scroll view and the
        // behavior still receive it.
        topSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setPeekHeight(convertDpToPixel(54));
                }
                return false;
            }
        });

        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // Expanding rotates the arrow to 180 degrees and shows the nine circle images.
                // Collapsing rotates it back, hides them, scrolls to the bottom again after layout
                // and hides the keyboard.
                if (newState == PersistentTopSheetBehavior.STATE_EXPANDED) {
                    imageViewArrow.setRotation(180);
                    set_Circle_Visibility(1);
                }
                if (newState == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    imageViewArrow.setRotation(0);
                    set_Circle_Visibility(0);
                    topSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            topSheet.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    // Keeps the soft keyboard hidden once the sheet has closed.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                }


            }

            @Override
            public void onSlide(@NonNull View sheet, float newOffset, Boolean isOpen) {
                // The slide offset is only logged; no layout follows it.
                Log.d("OFFSET", String.valueOf(newOffset));
            }

        });

        // Starts the two-step moderator lookup. Its results arrive later and change only
        // super_user and the visibility of the copy icon.
        check_Moderators();

        top_9_img = findViewById(R.id.top_9_img);
        top_8_img = findViewById(R.id.top_8_img);
        top_7_img = findViewById(R.id.top_7_img);
        top_6_img = findViewById(R.id.top_6_img);
        top_5_img = findViewById(R.id.top_5_img);
        top_4_img = findViewById(R.id.top_4_img);
        top_3_img = findViewById(R.id.top_3_img);
        top_2_img = findViewById(R.id.top_2_img);
        top_1_img = findViewById(R.id.top_1_img);

        top_shots = findViewById(R.id.top_shots);
        top_shots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(context, QuestionSet.class);
                startActivity(intent);
            }
        });

        top_group = findViewById(R.id.top_group);
        top_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(context, Group_Middle_Activity.class);
                startActivity(intent);
            }
        });

        top_add_group = findViewById(R.id.top_add_group);
        top_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(context, GroupTaskCreateGroupActivity.class);
                startActivity(intent);
            }
        });

        top_invite = findViewById(R.id.top_invite);
        top_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                invite();
            }
        });


        setting = findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });

        top_certificate = findViewById(R.id.top_certificate);
        top_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(getApplicationContext(), CertificateActivity.class);
                startActivity(intent);
            }
        });

        top_learning = findViewById(R.id.top_learning);
        top_learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                // The learning and gallery screens both receive the current user id under the key
                // userid.
                Intent intent = new Intent(getApplicationContext(), Learning_Activity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        });

        gallery_top = findViewById(R.id.gallery_top);
        gallery_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(getApplicationContext(), User_Gallery.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }
        });

        canvas_free = findViewById(R.id.canvas_free);
        canvas_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

                // The profile screen is started only when userId is non-null; otherwise a short
                // toast appears and nothing opens.
                Intent intent = new Intent(getApplicationContext(), Profile_New.class);
                if (userId != null) {
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Something is wrong with this user.", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    /**
     * Puts the set id on the clipboard as plain text labelled "text" and confirms with a long
     * toast. With no id it only logs.
     */
    private void copy_Template_ID() {
        if (questionSetid != null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(this.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", questionSetid);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Challenge Id is Copied", Toast.LENGTH_LONG).show();
        } else {
            Log.e("Copy_ID", "DocumentSnapshot is null ");
        }

    }

    /**
     * Reads the Ids list of the Moderators/Users document and sets super_user when it contains
     * userId. check_Admin is called from inside this callback, so the admin read always starts
     * after this one completes, whether it succeeded or not.
     */
    public void check_Moderators() {
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed task, a missing document or a missing Ids field all give a null list,
                // which leaves super_user false.
                DocumentSnapshot documentSnapshot = task.isSuccessful() ? task.getResult() : null;
                List<String> admin_ids = documentSnapshot != null ? (List<String>) documentSnapshot.get("Ids") : null;
                if (admin_ids != null && admin_ids.contains(userId)) {
                    super_user = true;
                }
                check_Admin();
            }
        });
    }

    /**
     * Shows the copy icon only when userId appears in the Ids list of Moderators/Admin. In every
     * other case, including a failed read, the icon keeps the visibility it has in the layout.
     */
    public void check_Admin() {
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                DocumentSnapshot documentSnapshot = task.isSuccessful() ? task.getResult() : null;
                List<String> admin_ids = documentSnapshot != null ? (List<String>) documentSnapshot.get("Ids") : null;
                if (admin_ids != null && admin_ids.contains(userId)) {
                    copy_id.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //Convert dp to pixel
    public int convertDpToPixel(float dp) {
        // Scales by the system display's densityDpi divided by 160 and rounds. For example, 54 dp
        // at 480 dpi gives 54 × 3 = 162 px, and at 420 dpi gives 141.75, which rounds to 142.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0F));
    }

    /**
     * A value of 1 shows all nine circle images. Any other value sets them to GONE, so they take
     * up no space in the collapsed sheet.
     */
    private void set_Circle_Visibility(int pos) {
        if (pos == 1) {
            top_9_img.setVisibility(View.VISIBLE);
            top_8_img.setVisibility(View.VISIBLE);
            top_7_img.setVisibility(View.VISIBLE);
            top_6_img.setVisibility(View.VISIBLE);
            top_5_img.setVisibility(View.VISIBLE);
            top_4_img.setVisibility(View.VISIBLE);
            top_3_img.setVisibility(View.VISIBLE);
            top_2_img.setVisibility(View.VISIBLE);
            top_1_img.setVisibility(View.VISIBLE);

        } else {
            top_9_img.setVisibility(View.GONE);
            top_8_img.setVisibility(View.GONE);
            top_7_img.setVisibility(View.GONE);
            top_6_img.setVisibility(View.GONE);
            top_5_img.setVisibility(View.GONE);
            top_4_img.setVisibility(View.GONE);
            top_3_img.setVisibility(View.GONE);
            top_2_img.setVisibility(View.GONE);
            top_1_img.setVisibility(View.GONE);
        }

    }

    /**
     * Margins are in pixels. They are applied only when the view's layout params support margins,
     * and other params are left unchanged; requestLayout makes new margins take effect.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    /**
     * Reads the sound flag and the user id first, because the click handlers and adduser below use
     * them. It then takes the set id from the intent and either builds the screen or redirects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single__set_view);
        Log.d("Single", "on Create Called");
        isActivityRunning = true;

        title_text = findViewById(R.id.title_text);
        share_icon = findViewById(R.id.share_icon);
        mute_icon = findViewById(R.id.mute);
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);

        // Sound defaults to on until the user mutes once.
        sound = getDefaults("sound", getApplicationContext());
        userId = prefs.getString("userid", "");
        title = getIntent().getStringExtra("title");

        // The set id is read only for intents that carry From_notification, and a true flag also
        // adds the user to the set's users list. Any other launch leaves questionSetid null and
        // falls through to the redirect below.
        if (getIntent().hasExtra("From_notification")) {
            questionSetid = getIntent().getStringExtra("SetId");
            boolean isFrom_Notification = getIntent().getBooleanExtra("From_notification", false);
            if (isFrom_Notification) {
                adduser(userId, questionSetid);
            }

        }

        // Share fetches the set again to get its current name, then builds and sends a link
        // through createLink. The clicked view supplies the context for its strings and error
        // toast.
        share_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                        .collection("Sets").document(questionSetid)
                        .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        templateModel = documentSnapshot.toObject(TemplateModel.class);
                        createLink(questionSetid, templateModel.getName(), v);

                    }
                });

            }
        });

        // The mute button works only while a player exists; with no player a tap changes neither
        // the flag, the icon nor the stored preference. Muting saves the current volume and sets
        // 0, and unmuting restores the saved value. For example, a player at 1.0 is muted,
        // currentvolume becomes 1.0, and unmuting sets 1.0 again.
        mute_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sound) {
                    if (exoPlayer != null) {
                        setDefaults("sound", true, getApplicationContext());
                        mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_white));
                        exoPlayer.setVolume(currentvolume);
                        sound = true;
                        Log.d("muteg", "disable volume onClick 590 single set " + getDefaults("sound", getApplicationContext()));


                    }

                } else if (exoPlayer != null) {
                    setDefaults("sound", false, getApplicationContext());
                    mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_white));
                    currentvolume = exoPlayer.getVolume();
                    exoPlayer.setVolume(0f);
                    sound = false;
                    Log.d("muteg", "disable volume onClick 598 single set " + getDefaults("sound", getApplicationContext()));

                }


            }
        });
        // init_Views only starts Firestore reads. Their callbacks run later on the main thread,
        // after onCreate returns, so they see context and activity, which are set right after it.
        if (questionSetid != null) {
            init_Views(questionSetid);
            context = this;
            activity = this;
            init_Viewss();
        } else {
            // the loader is only looked up in init_Views, so it may not exist yet
            if (loader_rocket != null) {
                loader_rocket.setVisibility(View.GONE);
            }
            Log.d("TAG", "pp");
            // With no set id the user is sent to the contests carousel and this activity finishes.
            startActivity(new Intent(Single_SetView.this, ContestsCarouselActivity.class));
            finish();
        }


    }


    /**
     * Builds the sponsor panel with the intro video fragment on top and the sponsor description
     * below, makes both the panel and its container visible, and reacts to drags.
     */
    private void Setup_draggable_pannel(final String introUrl, String description) {
        topPanelFragment = new One(this, this, introUrl, this);
        Two bottomFragment = new Two(this, description);
        drag_relative = findViewById(R.id.drag_relative);
        draggablePanel = findViewById(R.id.dragable_panel);
        drag_relative.setVisibility(View.VISIBLE);
        draggablePanel.setVisibility(View.VISIBLE);
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        draggablePanel.setTopFragment(topPanelFragment);
        draggablePanel.setBottomFragment(bottomFragment);
        // The top view height is 700, passed as given.
        draggablePanel.setTopViewHeight(700);
        // Maximizing removes the container's right margin and calls hide_expand(true); minimizing
        // sets a 12 px right margin and calls hide_expand(false). Closing to either side pauses
        // the intro player and hides both the panel and its container.
        draggablePanel.setDraggableListener(new DraggableListener() {
            @Override
            public void onMaximized() {

                setMargins(drag_relative, 0, 0, 0, 0);
                topPanelFragment.hide_expand(true);


            }

            @Override
            public void onMinimized() {
                setMargins(drag_relative, 0, 0, 12, 0);
                topPanelFragment.hide_expand(false);
            }

            @Override
            public void onClosedToLeft() {
                topPanelFragment.player_pause();
                drag_relative.setVisibility(View.GONE);
                draggablePanel.setVisibility(View.GONE);
            }

            @Override
            public void onClosedToRight() {
                topPanelFragment.player_pause();
                drag_relative.setVisibility(View.GONE);
                draggablePanel.setVisibility(View.GONE);
            }
        });
        // After initialization, minimize is posted 100 ms later, so the panel settles into its
        // minimized state rather than staying full size.
        draggablePanel.initializeView();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                draggablePanel.minimize();
            }
        }, 100);
    }

    /**
     * Sets up a horizontal recycler, then starts two independent reads for the set. One is a live
     * board listener that feeds the story; the other is a one-time read of the set document that
     * fills the title, the start button, the sponsor panel and the recycler.
     */
    private void init_Views(String questionSetid) {
        loader_rocket = findViewById(R.id.loader_rocket);
        recyclerView = findViewById(R.id.viewpager);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Single_SetView.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        /* for Story view */
        FirebaseFirestore.getInstance().collection("board").whereEqualTo("questionsetId", questionSetid).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            // The listener matches boards by questionsetId, sorted newest first by timeInMills. It
            // fires again on every change, and each event rebuilds the story from scratch.
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // Errors and null snapshots are dropped, leaving the current story untouched.
                if (e != null || queryDocumentSnapshots == null) {
                    return;
                }
                List<DocumentSnapshot> listToStore = queryDocumentSnapshots.getDocuments();
                // Both lists are replaced rather than cleared, so each event starts from an empty
                // story.
                final_boards = new ArrayList<>();
                video_list = new ArrayList<>();
                for (DocumentSnapshot documentSnapshot : listToStore) {
                    if (documentSnapshot.contains("questionset")) {
                        // The nested questionset map and the visibility value are converted
                        // through Gson into a TemplateModel and a Long. A missing visibility
                        // becomes null.
                        Gson gson = new Gson();

                        JsonElement jsonElement3 = gson.toJsonTree(documentSnapshot.get("questionset"));
                        JsonElement jsonElement2 = gson.toJsonTree(documentSnapshot.get("visibility"));
                        Long l = gson.fromJson(jsonElement2, Long.class);

                        TemplateModel model = gson.fromJson(jsonElement3, TemplateModel.class);
                        // The model's id comes from the board's own questionsetId field.
                        model.setId(documentSnapshot.getString("questionsetId"));
                        // Challenge 1 boards need visibility exactly 1 and a non-empty
                        // uploadedImages list; challenge 0 boards need only the non-empty list.
                        // Boards with any other challenge value, or without a questionset, are
                        // skipped. For example, a challenge 1 board with visibility 0 is dropped
                        // even if it has videos.
                        if (model.getChallenge() == 1) {
                            if (l != null && l == 1) {
                                if (documentSnapshot.contains("uploadedImages")) {
                                    ArrayList<String> ref = (ArrayList<String>) documentSnapshot.get("uploadedImages");
                                    if (ref != null) {
                                        if (ref.size() > 0) {
                                            final_boards.add(documentSnapshot);
                                        }
                                    }
                                }
                            }

                        } else if (model.getChallenge() == 0) {

                            if (documentSnapshot.contains("uploadedImages")) {
                                ArrayList<String> ref = (ArrayList<String>) documentSnapshot.get("uploadedImages");
                                if (ref != null) {
                                    if (ref.size() > 0) {
                                        final_boards.add(documentSnapshot);
                                    }
                                }
                            }
                        }


                    }
                }
                // Runs on every event, including one that leaves no boards, which then shows the
                // empty state.
                showStrory(final_boards);

            }
        });


        start = (TextView) findViewById(R.id.startBtn);

        // The set document lives under a fixed Video_Input document's Sets collection, keyed by
        // the set id.
        try {
            FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                    .collection("Sets").document(questionSetid)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            // A failed read leaves the loader visible and the screen unfilled; the
                            // failure listener only logs.
                            if (task.isSuccessful()) {

                                loader_rocket.setVisibility(View.GONE);
                                DocumentSnapshot documentSnapshot = task.getResult();
                                templateModel = documentSnapshot.toObject(TemplateModel.class);
                                // A missing set document stops here, after the loader is hidden,
                                // so the title and the button stay unset.
                                if (templateModel == null) {
                                    return;
                                }
                                title_text.setText(templateModel.getName());
                                List<String> userIds = new ArrayList<>();

                                if (templateModel != null) {
                                    userIds = templateModel.getUsers();
                                }


                                String currentUserId = prefs.getString("userid", "");

                                // The user counts as a participant when the set's users list holds
                                // the id from the login preferences and the set's style is 1. The
                                // button then reopens the user's own work instead of starting
                                // something new.
                                if (userIds != null && userIds.contains(currentUserId) && templateModel.getStyle() == 1) {
                                    start.setText("Your Sketch");
                                    start.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A progress dialog covers the board query and is
                                            // dismissed on both success and failure.
                                            final ProgressDialog pd = new ProgressDialog(activity);
                                            pd.setMessage("Please wait...");
                                            pd.show();
                                            // Queries this user's boards for the set, matching
                                            // ownerid and the model's id.
                                            FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", currentUserId)
                                                    .whereEqualTo("questionsetId", templateModel.getId())
                                                    .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                @Override
                                                public void onSuccess(QuerySnapshot documentSnapshots) {
                                                    pd.dismiss();
                                                    if (documentSnapshots.getDocuments() != null && documentSnapshots.getDocuments().size() > 0) {
                                                        // The first board whose complete field equals the
                                                        // Long 0 is reopened for drawing; Firestore returns
                                                        // integers as Long, so the Long literal is what
                                                        // matches. After that board the handler returns,
                                                        // even when the set type is neither glowing nor
                                                        // drawing and nothing is launched.
                                                        for (DocumentSnapshot documentSnapshot1 : documentSnapshots) {
                                                            if (Objects.equals(documentSnapshot1.get("complete"), 0L)) {
                                                                // Glowing sets pass glowing true, the board's
                                                                // url_ref, its orientation (0 when absent), the
                                                                // first uploaded image, the thumbnail and the board
                                                                // id, with the model's id as questionsetId.
                                                                if (templateModel.getType().equals("glowing")) {
                                                                    Intent intent = new Intent(context, HandleDrawingActivity.class);
                                                                    intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);
                                                                    if (documentSnapshot1.contains("url_ref")) {
                                                                        String ref = documentSnapshot1.getString("url_ref");
                                                                        intent.putExtra("url_ref", ref);
                                                                    }

                                                                    if (documentSnapshot1.contains("orientation")) {
                                                                        long orientation = documentSnapshot1.getLong("orientation");
                                                                        intent.putExtra("orientation", orientation);

                                                                    } else {
                                                                        intent.putExtra("orientation", 0);
                                                                    }
                                                                    intent.putExtra("questionset", templateModel);
                                                                    intent.putExtra("questionsetId", templateModel.getId());
                                                                    intent.putExtra("glowing", true);
                                                                    List<String> uploadedImages = (List<String>) documentSnapshot1.get("uploadedImages");
                                                                    if (uploadedImages != null) {
                                                                        if (uploadedImages.size() > 0) {
                                                                            intent.putExtra("url", uploadedImages.get(0));
                                                                        }
                                                                    }
                                                                    if (documentSnapshot1.contains("thumbnail")) {
                                                                        String thumbnail = documentSnapshot1.getString("thumbnail");
                                                                        intent.putExtra("thumbnail", thumbnail);

                                                                    }
                                                                    intent.putExtra("shots", "shots");

                                                                    intent.putExtra("boardid", documentSnapshot1.getId());
                                                                    context.startActivity(intent);

                                                                } else if (templateModel.getType().equals("drawing")) {
                                                                    // Drawing sets pass the same board data plus the set
                                                                    // name as oldTitle and glowing false, and take
                                                                    // questionsetId from this screen's id.
                                                                    Intent intent = new Intent(context, HandleDrawingActivity.class);
                                                                    intent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);
                                                                    if (documentSnapshot1.contains("orientation")) {
                                                                        long orientation = documentSnapshot1.getLong("orientation");
                                                                        intent.putExtra("orientation", orientation);

                                                                    } else {
                                                                        intent.putExtra("orientation", 0);
                                                                    }
                                                                    if (documentSnapshot1.contains("url_ref")) {
                                                                        String ref = documentSnapshot1.getString("url_ref");
                                                                        intent.putExtra("url_ref", ref);
                                                                    }

                                                                    intent.putExtra("questionset", templateModel);
                                                                    intent.putExtra("oldTitle", templateModel.getName());
                                                                    intent.putExtra("questionsetId", questionSetid);
                                                                    intent.putExtra("glowing", false);


                                                                    List<String> uploadedImages = (List<String>) documentSnapshot1.get("uploadedImages");
                                                                    if (uploadedImages != null) {
                                                                        if (uploadedImages.size() > 0) {
                                                                            intent.putExtra("url", uploadedImages.get(0));
                                                                        }
                                                                    }
                                                                    if (documentSnapshot1.contains("thumbnail")) {
                                                                        String thumbnail = documentSnapshot1.getString("thumbnail");
                                                                        intent.putExtra("thumbnail", thumbnail);

                                                                    }
                                                                    intent.putExtra("shots", "shots");
                                                                    intent.putExtra("boardid", documentSnapshot1.getId());
                                                                    context.startActivity(intent);

                                                                }
                                                                return;

                                                            }
                                                        }


                                                        // When no board is incomplete, the first returned
                                                        // board opens in Notes2Activity as the user's own
                                                        // board with admin rights. When the query returns no
                                                        // boards, nothing opens.
                                                        DocumentSnapshot documentSnapshot1 = documentSnapshots.getDocuments().get(0);


                                                        Intent intent = new Intent(getApplicationContext(), Notes2Activity.class);
                                                        intent.putExtra("questionsetId", documentSnapshot1.getString("questionsetId"));
                                                        intent.putExtra("boardid", documentSnapshot1.getId());
                                                        intent.putExtra("my_board", true);
                                                        intent.putExtra("groupid", documentSnapshot1.getString("groupId"));
                                                        intent.putExtra("isAdmin", true);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        startActivity(intent);
                                                    }

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    pd.dismiss();
                                                }
                                            });
                                        }
                                    });
                                } else {

                                    // This branch covers users who have not joined and sets whose
                                    // style is not 1; their button starts a new drawing.
                                    Calendar calendar = Calendar.getInstance(Locale.US);

                                    int week = calendar.get(Calendar.WEEK_OF_YEAR);

                                    if (templateModel.getStarttime() == 0 || templateModel.getEndtime() == 0) {
                                        start.setVisibility(View.VISIBLE);
                                    } else if (exist_between_Time(templateModel.getStarttime(), templateModel.getEndtime())) {
                                        start.setVisibility(View.VISIBLE);


                                    } else {
                                        start.setVisibility(View.VISIBLE);
                                    }


                                    start.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The click sets the model's subtype to d01, opens the
                                            // drawing screen flagged as a word, custom-drawing
                                            // challenge, and then closes this screen.
                                            Intent intent = new Intent(Single_SetView.this, HandleDrawingActivity.class);
                                            templateModel.setSubtype("d01");
                                            intent.putExtra("questionset", templateModel);
                                            intent.putExtra("questionSetId", questionSetid);
                                            intent.putExtra("words", true);
                                            intent.putExtra("custum_draw", true);
                                            intent.putExtra("challenge", true);
                                            startActivity(intent);
                                            finish();

                                        }
                                    });
                                }
                                // The recycler gets a one-item list holding just this set;
                                // onDestroy later stops that adapter's listening.
                                List<TemplateModel> templateModelList = new ArrayList<>();
                                templateModelList.add(templateModel);

                                // The sponsor panel is built only when the set has a sponsor name
                                // and a non-empty intro URL.
                                if (templateModel.getSponsorname() != null) {
                                    String introurl = templateModel.getIntrourl();
                                    String description = templateModel.getSponsordescription();
                                    if (templateModel.getIntrourl() != null && !templateModel.getIntrourl().isEmpty()) {
                                        Setup_draggable_pannel(introurl, description);
                                    }
                                }
                                Contestant_bottom_Recycler recycler = new Contestant_bottom_Recycler(templateModelList, Single_SetView.this);
                                recyclerView.setAdapter(recycler);

                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        // A failed set read is only logged; the loader stays visible.
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("Eror", e.getMessage());
                        }
                    });
        } catch (Exception exception) {
        }
    }

    /**
     * Turns each board into a MomentzView made from a new PlayerView, the first uploaded video
     * URL, the owner name and the board title, and appends it to video_list. init_Views admits
     * only boards with a non-empty uploadedImages list, so each board adds one view, the list size
     * equals itr, and exactly one branch below runs.
     */
    private void showStrory(List<DocumentSnapshot> final_boards2) {
        int itr = 0;
        for (DocumentSnapshot documentSnapshot : final_boards2) {
            Log.d("Jordan2", itr + " " + documentSnapshot.getData());
            Log.d("Jordan", itr + " " + documentSnapshot.get("uploadedImages"));
            if (itr < final_boards2.size() && final_boards2.get(itr).contains("uploadedImages")) {
                Log.d("videos link", "" + documentSnapshot.get("uploadedImages"));
                List<String> temp = (List<String>) documentSnapshot.get("uploadedImages");

                String nameuser = (String) documentSnapshot.get("ownername");
                String captionuser = (String) documentSnapshot.get("title");

                // The value 20 is passed through unchanged, and temp.get(0) picks the first
                // uploaded URL.
                MomentzView momentzView = new MomentzView(new PlayerView(this), 20, temp.get(0), nameuser, captionuser);
                video_list.add(momentzView);

            }
            itr++;
        }
        Log.d("Single", "story called");
        // With no boards, the loader is hidden and an empty-state layout is added to the
        // container; the set's name and details are then filled in asynchronously.
        if (video_list.size() == 0 && itr == 0) {
            Log.d("Single", "0 called");
            loader_rocket.setVisibility(View.GONE);

            // Inflated with constraintView for its layout params but not attached, because addView
            // attaches it on the next line.
            final RelativeLayout constraintLayout_tuts = (RelativeLayout) getLayoutInflater().inflate(R.layout.no_public_pods,
                    constraintView, false);
            constraintView.addView(constraintLayout_tuts);
            final TextView titleSet = (TextView) constraintView.findViewById(R.id.set_name);
            final TextView setDesc = (TextView) constraintView.findViewById(R.id.level_text);
            try {
                // A second read of the same set document, done here because the empty layout's
                // text views exist only after inflation.
                FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                        .collection("Sets").document(questionSetid)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                DocumentSnapshot questionSetSnap = task.getResult();
                                TemplateModel model =
                                        questionSetSnap.toObject(TemplateModel.class);
                                if (model == null) {
                                    return;
                                }
                                // The name and details are kept in fields as well as shown.
                                setTitle = model.getName();
                                setDescription = model.getDetails();
                                titleSet.setText(setTitle);
                                setDesc.setText(setDescription);
                            }

                        });
            } catch (Exception exception) {
            }

        } else if (video_list.size() > 0 && itr > 0) {
            // With boards, everything in the container is removed, including any empty-state view
            // from an earlier event. A new Momentz over video_list is then started with this
            // activity as its MomentzCallback.
            Log.d("Single", "slider called");
            try {
                constraintView.removeAllViews();
            } catch (Exception exception) {

            }
            Momentz momentz = new Momentz(this, video_list, constraintView, this, R.drawable.green_lightgrey_drawable);
            momentz.start();

        }
    }


    private TemplateModel get_TemplateModel() {
        TemplateModel templateModel = new TemplateModel();
        templateModel.setId("abc");
        Calendar calendar = Calendar.getInstance(Locale.US);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        templateModel.setWeek(week);
        templateModel.setMonth(month);
        templateModel.setName("");
        templateModel.setPrivacy(0);
        templateModel.setSubtype("d01");
        templateModel.setUrl(null);
        templateModel.setIntrourl(null);
        templateModel.setDescription("");
        templateModel.setTime(0);
        templateModel.setOrder(12);
        templateModel.setUserid(userId);
        templateModel.setChallenge(1);
        templateModel.setUsers(null);
        templateModel.setCategory("Drawing");
        templateModel.setLastmodified(0);
        templateModel.setType("drawing");
        templateModel.setTime(0);
        templateModel.setEndtime(0);
        templateModel.setPoints(0);
        templateModel.setSponsorimage(null);
        templateModel.setSponsordescription(null);
        templateModel.setSponsorname(null);
        templateModel.setTemplates(null);
        return templateModel;

    }

    //exist_between_Time
    private boolean exist_between_Time(long time1, long time2) {
        // True when the current epoch milliseconds lie within time1 to time2 inclusive; an end of
        // 0 always gives false. For example, with start 1000 and end 2000, a current time of 1500
        // gives true and 2001 gives false.
        long time = System.currentTimeMillis();
        if (time2 == 0) {
            return false;
        } else if (time >= time1 && time <= time2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a referral link from the user's invitation code and the stored name and phone, then
     * shares it. Nothing is shown if the user document read fails or the short link cannot be
     * built.
     */
    private void invite() {
        String name = prefs.getString("fullname", "");
        String phone = prefs.getString("phone", "");
        if (userId != null) {
            FirebaseFirestore.getInstance().collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        // Stored in the field and passed on to shareLink for the message text.
                        invitecode = task.getResult().getString("invitationCode");
                        // The code, user id, name and phone become query parameters of the deep
                        // link, and Uri.Builder encodes them.
                        Uri uri = Uri.parse("https://app.example/").buildUpon().appendQueryParameter("invitecode", invitecode).appendQueryParameter("id", userId)
                                .appendQueryParameter("name", name).appendQueryParameter("userPhone", phone).build();
                        Log.i("", "onComplete: " + invitecode);
                        // The short dynamic link carries a social title, the app description and
                        // an Android minimum version of 1.
                        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(uri).setDomainUriPrefix("https://links.example").setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                .setDescription(getString(R.string.appdesc)).setTitle("Pods App").build()).setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1).build()).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    Uri shortLink = task.getResult().getShortLink();
                                    shareLink(shortLink.toString(), invitecode);
                                }
                            }
                        });
                    }
                }


            });

        }


    }

    /**
     * Opens the system chooser for plain text with the short link and the referral code on
     * separate lines.
     */
    private void shareLink(String shortLink, String invitecode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String messageText = "Hi, join me on Pod\n\n " + shortLink + "\n\n Use Referral Code :  " + invitecode;
        Log.i("", "shareLink: " + messageText);
        intent.putExtra(Intent.EXTRA_TEXT, messageText);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Maximizes the sponsor panel; the boolean argument is not used.
     */
    @Override
    public void expand_video(boolean inSearching) {
        draggablePanel.maximize();
    }

    /**
     * Pauses the intro player, closes the panel to the left and hides both the panel and its
     * container.
     */
    @Override
    public void cancel_video(boolean isSearching) {
        topPanelFragment.player_pause();
        draggablePanel.closeToLeft();
        drag_relative.setVisibility(View.GONE);
        draggablePanel.setVisibility(View.GONE);
    }

    /**
     * Adds the user id to the set's users array when it is not already there. Both ids arrive as
     * Object and are cast to String. arrayUnion also skips values that are already present, so
     * repeated calls still leave one entry.
     */
    private void adduser(Object userId, Object questionSetid) {
        String set_id = (String) questionSetid;
        String u_id = (String) userId;
        FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(set_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                DocumentSnapshot documentSnapshot = task.getResult();
                templateModel = documentSnapshot.toObject(TemplateModel.class);
                List<String> userIds = new ArrayList<>();
                if (templateModel != null) {
                    userIds = templateModel.getUsers();
                }
                // A null users list or a missing set model both lead to the update.
                if (userIds == null || !userIds.contains(userId)) {
                    FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                            .collection("Sets").document(set_id)
                            .update("users", FieldValue.arrayUnion(u_id));

                }
            }
        });
    }

    /**
     * The templateModel parameter holds the set id string, which becomes the templateid query
     * parameter of the deep link.
     */
    private void createLink(String templateModel, String name, View v) {
        Uri uri = Uri.parse("https://app.example/").buildUpon().appendQueryParameter("templateid", templateModel).build();
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(uri).setDomainUriPrefix("https://links.example").setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1).build())

                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").build()).setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder().setDescription(v.getContext().getString(R.string.appdesc)).setTitle("Pods").build()).buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();

                            // The message quotes the set name and appends the short link.
                            String messageText = "Make 'Shots' on '" + name + "'. Check the below link: \n\n" + shortLink.toString() + "\n\nI Made Shots, Have You?";
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, messageText);
                            intent.setType("text/plain");
                            // The send intent is limited to one messaging package. When that app
                            // is missing, the ActivityNotFoundException is caught and a toast is
                            // shown instead.
                            intent.setPackage("com.whatsapp");
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.wtf("INTENT_ER", e.getMessage());
                                Toast.makeText(context, "Oops... No app found to share Shots", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed short-link build shows a generic toast through the clicked
                            // view's context.
                            Toast.makeText(v.getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Stops and releases the current player and clears the field, so the next onNextCalled builds
     * a new one.
     */
    @Override
    public void done() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Stores the step so onResume can replay it. Only while the activity is running does it build
     * a new player with a custom load control, bind it to the step's PlayerView, pause the story
     * through momentz.pause and hand off to playVideo.
     */
    @Override
    public void onNextCalled(View view, Momentz momentz, int index, String currentUrl, String name, String title) {
        this.current_view = view;
        this.current_momentz = momentz;
        this.curr_index = index;
        this.currentUrl = currentUrl;
        this.currentName = name;
        this.currentCaption = title;
        if (isActivityRunning) {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExoTrackSelection.Factory videoTrackFactory = new AdaptiveTrackSelection.Factory();
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackFactory);
            // Buffers between 3 s and 5 s of media. Playback starts after 1.5 s is buffered, or
            // after 3 s following a rebuffer. -1 leaves the byte target unset, and time thresholds
            // take priority over size. The allocator trims on reset and hands out 16-byte
            // segments.
            LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 16), 3000, 5000, 1500, 3000, -1, true, DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME) {};
            exoPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getApplicationContext()), trackSelector, loadControl);
            // The view passed in must be a PlayerView, or the cast fails.
            final PlayerView playerView = (PlayerView) view;
            // The view fills its bounds, and video is scaled to fit with cropping rather than
            // letterboxed.
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            playerView.setPlayer(exoPlayer);
            // The story is paused before the media is prepared; the READY handler in playVideo
            // later calls editDurationAndResume.
            momentz.pause(true, exoPlayer, playerView);
            playVideo(playerView, index, momentz, currentUrl, exoPlayer, name, title);

        }


    }

    /**
     * Sets the owner name and caption labels inside the container, prepares the URL as a
     * progressive media source over HTTP, applies the mute flag and starts playback.
     */
    private void playVideo(final PlayerView playerView, final int index, final Momentz momentz, String currentUrl, final SimpleExoPlayer exoPlayer, String name, String title) {
        final Uri uri = Uri.parse(currentUrl);
        Log.d("Momentz", "playVideo called");
        playerView.setUseController(false);

        if (constraintView != null) {
            // The labels are looked up inside constraintView on each step, since the story content
            // is placed there.
            TextView nameText = (TextView) constraintView.findViewById(R.id.nm_text);
            TextView captionTex = (TextView) constraintView.findViewById(R.id.caption);
            LinearLayout linearLayout = (LinearLayout) constraintView.findViewById(R.id.label_layout);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);

            nameText.setText(name);
            captionTex.setText(title);

        }


        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        exoPlayer.prepare(new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null));
        // The unmuted volume is recorded before any muting, so the mute button can restore it
        // later.
        currentvolume = exoPlayer.getVolume();
        if (!sound) {
            if (exoPlayer != null) {
                mute_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_white));
                exoPlayer.setVolume(0f);


            }
        }
        // Playback begins as soon as enough data is buffered.
        exoPlayer.setPlayWhenReady(true);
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

                // READY reports the real length to the story in whole seconds: the millisecond
                // duration is cast to int and divided by 1000, so 15,400 ms gives 15. A player can
                // return to READY after buffering, so this can run more than once for a step.
                if (playbackState == Player.STATE_READY) {
                    int duration = (int) exoPlayer.getDuration() / 1000;
                    momentz.editDurationAndResume(index, duration);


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
     * Clears isActivityRunning first, so a step that arrives now creates no player. It then pauses
     * the sponsor intro, records the position, and stops and releases the story player.
     */
    @Override
    protected void onPause() {
        isActivityRunning = false;
        if (topPanelFragment != null) {
            topPanelFragment.player_pause();
        }
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            mLastPosition = exoPlayer.getCurrentPosition();
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;

        }
        super.onPause();

    }

    /**
     * Releases the story player after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;

        }


    }


    class PlayVideoBackGround extends AsyncTask<Object, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... objects) {
            PlayerView playerView = (PlayerView) objects[0];
            int layoutPosition = (Integer) objects[1];
            Momentz mo = (Momentz) objects[2];
            String curr = (String) objects[3];
            SimpleExoPlayer playe = (SimpleExoPlayer) objects[4];


            return null;
        }


    }

    /**
     * Marks the screen as running and drops any leftover player, then replays the stored step
     * through onNextCalled.
     */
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
        // The replay needs every stored value and an index still inside video_list. For example,
        // index 2 replays with three stories, but if a later snapshot left two, nothing replays.
        if (current_view != null && curr_index != -1 && current_momentz != null && currentUrl != null && currentCaption != null && currentName != null) {
            if (curr_index < video_list.size()) {
                onNextCalled(current_view, current_momentz, curr_index, currentUrl, currentName, currentCaption);
            }

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses the sponsor intro and releases the story player; isActivityRunning stays false until
     * onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (topPanelFragment != null) {
            topPanelFragment.player_pause();
        }
        isActivityRunning = false;
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;

        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Stops the bottom adapter's listening when that adapter is attached, then releases any
     * remaining player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
        if (recyclerView != null && recyclerView.getAdapter() instanceof Contestant_bottom_Recycler)
            ((Contestant_bottom_Recycler) recyclerView.getAdapter()).stop_listening();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Writes a boolean to the app's default preferences. commit writes synchronously before
     * returning, so getDefaults sees the value right away.
     */
    public static void setDefaults(String key, boolean value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Reads a boolean from the default preferences, giving true when the key has never been
     * written.
     */
    public static boolean getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, true);
    }

    private void initiatePlayer() {

    }
}
