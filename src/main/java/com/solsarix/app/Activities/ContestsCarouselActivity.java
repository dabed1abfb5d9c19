/*
 * Runs a home screen for the logged-in user. onCreate reads the user id from the "login"
 * preferences, wires a collapsible top sheet of shortcut buttons, subscribes to a messaging topic,
 * initialises the Facebook SDK and resolves any Firebase dynamic link, then get_Bottom_data starts
 * New_Ui_Activity and finishes this activity. Dynamic links and a stored invite code lead to
 * Firestore writes for referrals, mutual follows and group membership; invite() builds the links
 * whose id, name, userPhone and invitecode parameters those handlers read back. A horizontal card
 * carousel keeps the settled card index in curr_pos, which state_IDEAL and the start-button
 * handlers use to choose a challenge template and the activity that opens it. Moderator status,
 * read from the Moderators/Users document, decides which shortcuts and drawer items appear.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikepenz.crossfadedrawerlayout.view.CrossfadeDrawerLayout;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.MiniDrawer;
import com.mikepenz.materialdrawer.interfaces.ICrossfader;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.util.UIUtils;
import com.solsarix.app.Adapters.Contestant_bottom_Recycler;
import com.solsarix.app.Application;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.DoAndDonts.CustumDialogClass2;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity2;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.GroupTask.GroupTaskActivity;
import com.solsarix.app.GroupTask.GroupTaskCreateGroupActivity;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.Shapes.ShapeDrawingColoring;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.Utils.Template_Model_Temp;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.WorkManager.ContactSyncListenableWorker;
import com.solsarix.app.WriteUpModule.WriteUpActivity;
import com.solsarix.app.database.PodsDBTools;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;
import com.wooplr.spotlight.utils.SpotlightListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Holds view references, carousel position state and a Firestore handle shared by click handlers
 * and asynchronous callbacks. Most fields are assigned in onCreate or init_Views, so handlers that
 * read them depend on those methods having run first. Several callbacks start activities or write
 * to Firestore long after onCreate returns, so they read the fields as they are when the callback
 * fires.
 */
public class ContestsCarouselActivity extends AppCompatActivity {
    /**
     * Assigned to this in onCreate. It serves as the activity for the Spotlight builders and as
     * the context of the progress dialog in the "View your Shot" handler.
     */
    private Activity mActivity;

    // Tour Guide Feature and initiation

    private final static String TAG = "ContestsCarousel";

    /**
     * Shared Spotlight settings, filled in initOnBoardGuides and applied to each builder through
     * setConfiguration, so changing them changes every guide that uses this object.
     */
    private SpotlightConfig defConfig = new SpotlightConfig();

    /**
     * Built in initOnBoardGuides. Its click listener calls startSpot.show(), so startSpot must be
     * assigned before that spotlight is tapped.
     */
    private SpotlightView.Builder challengesSpot;

    /**
     * Shown by the challengesSpot listener when the user taps the first guide.
     */
    private SpotlightView.Builder startSpot;

    /**
     * Built in recyclerViewGuide and aimed at the horzBar view.
     */
    private SpotlightView.Builder postsSpot;

    private SpotlightView.Builder inviteSpot;

    private SpotlightView.Builder certSpot;

    /**
     * Bound and installed as the support action bar in onCreate. setup_Navigation passes it to the
     * drawer builder so the drawer toggle attaches to it.
     */
    Toolbar toolbar;

    private ImageView certDownload;
    /**
     * A single Firestore handle used for referral, follower and user lookups. Other code calls
     * FirebaseFirestore.getInstance() directly, which returns the same default instance.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Cards of the carousel, indexed by curr_pos in state_IDEAL and in every start-button handler.
     * The list starts empty, so any get(curr_pos) made before it is filled throws
     * IndexOutOfBoundsException.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    /**
     * Moderator ids from the "Ids" field of Moderators/Users. Both init_Views and setup_Navigation
     * overwrite it from their own reads. The value is null when a read fails or the field is
     * absent.
     */
    private List<String> SuperUsers;
    /**
     * state_IDEAL sets its visibility, its text ("Start" or "View your Shot") and its click
     * handler for the current card.
     */
    TextView startBtn;
    /**
     * Horizontal manager for the carousel. The scroll listener takes positions from
     * recyclerView.getLayoutManager(), which is this same object, then resolves views through this
     * field.
     */
    LinearLayoutManager layoutManager;

    ImageView back_btn;

    /**
     * topSheet is the scrolling content that PersistentTopSheetBehavior drives. The arrow rotation
     * mirrors its state: 180 degrees when expanded and 0 when collapsed.
     */
    NestedScrollView topSheet;
    ImageView imageViewArrow;
    PersistentTopSheetBehavior topSheetBehavior;

    /**
     * sharedPreferences and prefs both open the private "login" file, so a value written through
     * one is read by the other. start points at the default preference file, which holds the
     * "started" first-run flag.
     */
    SharedPreferences sharedPreferences, prefs, start;

    /**
     * Refers to the same activity as mActivity, but is assigned later in onCreate, after
     * init_Views. The handlers set up in init_Views read it only when clicked, by which time it is
     * set.
     */
    private Activity context;


    /**
     * Made visible in onCreate. Nothing shown here hides it again.
     */
    private LottieAnimationView loader_rocket;

    private ImageView loader;

    /**
     * Bound at the end of onCreate.
     */
    TabLayout tablayout;
    private RecyclerView recyclerView;
    /**
     * Adapter refreshed by state_IDEAL after a template's user list changes.
     */
    Contestant_bottom_Recycler contestant_bottom_recycler;

    //icon to circle img
    CircleImageView

            top_1_img,
            top_2_img,
            top_3_img,
            top_4_img,
            top_5_img,
            top_6_img,
            top_7_img,
            top_8_img,
            top_9_img;

    /**
     * Shortcut rows in the top sheet. init_Views binds them and gives each a click listener.
     * top_shots and top_add_group are hidden for users who are not moderators.
     */
    LinearLayout

            top_shots,
            top_group,
            top_add_group,
            top_invite,
            top_certificate,
            top_learning,
            gallery_top,
            setting,
            canvas_free;


    int template_size = 0;

    /**
     * Week of year from a US-locale Calendar. In US rules a week starts on Sunday and week 1
     * contains January 1. state_IDEAL compares it with a template's week when the template has no
     * start and end times.
     */
    private int currentWeek;


    /**
     * Drawer built inside the setup_Navigation Firestore callback. It stays null until that read
     * succeeds, which is why the item-1 handler checks it before closing the drawer.
     */
    private Drawer result = null;
    /**
     * Assigned from the drawer's layout once the drawer is built. The mini-drawer crossfader reads
     * it to toggle between the small and the full view.
     */
    private CrossfadeDrawerLayout crossfadeDrawerLayout = null;

    /**
     * Index of the first completely visible card after scrolling stops. It keeps its previous
     * value when no card is completely visible, because the layout manager then reports -1.
     */
    private int curr_pos = 0;

    /**
     * Read from "login" preferences in onCreate and null when no user is stored. It is used as a
     * Firestore document id and in moderator checks, so paths built from it need a logged-in user.
     */
    private String userId;
    boolean first_time = true;
    /**
     * The previously settled card position. The scroll listener compares against it so that a card
     * is raised and scrolled to its top only when the settled card changes.
     */
    private int lastPos = 0;

    /**
     * fab toggles a two-button menu. fab1 opens certificates and fab2 opens free drawing.
     */
    private FloatingActionButton fab, fab1, fab2;

    /**
     * Tracks whether showFABMenu or closeFABMenu ran last, so the fab click knows which one to
     * call next.
     */
    private boolean isFABOpen = false;


    /**
     * Only delegates to the default behaviour. back_btn calls this method, so the on-screen arrow
     * and the system back key act the same.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the nine circle images and the shortcut rows, gives each row a listener that starts
     * its activity, then asynchronously hides the moderator-only rows. The listeners read fields
     * such as userId and context at click time, not at bind time.
     */
    private void init_Views() {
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
                // context is still null while init_Views runs, because onCreate assigns it
                // afterwards. This is harmless because the listener reads it only when tapped.
                Intent questionSetIntent = new Intent(context, QuestionSet.class);
                startActivity(questionSetIntent);
            }
        });
        top_group = findViewById(R.id.top_group);
        top_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent morePodsGroupIntent = new Intent(context, GroupTaskActivity.class);
                startActivity(morePodsGroupIntent);
            }
        });
        top_add_group = findViewById(R.id.top_add_group);
        top_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent morePodsCreateGroup = new Intent(context, GroupTaskCreateGroupActivity.class);
                startActivity(morePodsCreateGroup);
            }
        });
        top_invite = findViewById(R.id.top_invite);
        top_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a short referral link from the user's invitation code and opens the share
                // chooser. Nothing happens when userId is null.
                invite();
            }
        });

        setting = findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContestsCarouselActivity.this,SettingsActivity.class);
                startActivity(intent);

            }
        });
        top_certificate = findViewById(R.id.top_certificate);
        top_certificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent certIntent = new Intent(getApplicationContext(), CertificateActivity.class);
                startActivity(certIntent);
            }
        });
        top_learning = findViewById(R.id.top_learning);
        top_learning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent learningAct = new Intent(getApplicationContext(), Learning_Activity.class);
                // The user id is passed as "userid" and may be null if the login preferences lack
                // it.
                learningAct.putExtra("userid",userId);
                startActivity(learningAct);
            }
        });
        gallery_top = findViewById(R.id.gallery_top);
        gallery_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryAct = new Intent(getApplicationContext(), User_Gallery.class);
                galleryAct.putExtra("userid",userId);
                startActivity(galleryAct);
            }
        });

        canvas_free = findViewById(R.id.canvas_free);
        // Opens the drawing screen with the fixed template from get_TemplateModel, with
        // questionSetId "abc" and the "custum_draw" flag set. Unlike fab2, it also passes a
        // "questionset" model.
        canvas_free.setOnClickListener(v -> {
            Intent drawAct = new Intent(getApplicationContext(), HandleDrawingActivity.class);
            TemplateModel templateModel = get_TemplateModel();
            drawAct.putExtra("questionSetId", "abc");
            drawAct.putExtra("questionset", templateModel);
            drawAct.putExtra("custum_draw", true);
            startActivity(drawAct);
        });

        // Reads the moderator list once the views are bound. The result arrives asynchronously, so
        // the two moderator-only rows keep their layout visibility until the callback runs.
        FirebaseFirestore.getInstance().collection("Moderators").document("Users")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // The field is cast without a check to a list of strings. It is null when the task
                // failed, produced no result, or the document has no "Ids" field.
                SuperUsers = task.isSuccessful() && task.getResult() != null ? (List<String>) task.getResult().get("Ids") : null;

                // Treats a failed read the same as a non-moderator user: both rows become GONE.
                // With a null userId, CheckContain finds no match, so the rows are hidden as well.
                if (SuperUsers == null || !CheckContain(userId, SuperUsers)) {
                    top_shots.setVisibility(View.GONE);
                    top_add_group.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Builds a fresh TemplateModel for free drawing. Its id is "abc", its type "drawing", its
     * category "Drawing", its owner the current userId, and its link, intro, description, users,
     * sponsor and templates fields are null. Time is set to 0 twice, and the remaining numbers are
     * fixed constants passed to the drawing screen.
     */
    private TemplateModel get_TemplateModel() {

        TemplateModel setModel = new TemplateModel();
        setModel.setId("abc");
        setModel.setWeek(22L);
        setModel.setMonth(7L);
        setModel.setName("Custum_Draw");
        setModel.setPrivacy(0L);
        setModel.setSubtype("d00");
        setModel.setUrl(null);
        setModel.setIntrourl(null);
        setModel.setDescription(null);
        setModel.setTime(0L);
        setModel.setOrder(12L);
        setModel.setUserid(userId);
        setModel.setChallenge(1L);
        setModel.setUsers(null);
        setModel.setCategory("Drawing");
        setModel.setLastmodified(0L);
        setModel.setType("drawing");
        setModel.setTime(0L);
        setModel.setEndtime(0L);
        setModel.setPoints(0L);
        setModel.setSponsorimage(null);
        setModel.setSponsordescription(null);
        setModel.setSponsorname(null);
        setModel.setTemplates(null);


        return setModel;


    }


    /**
     * A value of 1 makes all nine circle images VISIBLE. Any other value makes them GONE, so they
     * take no space. The top-sheet callback passes 1 on expand and 0 on collapse.
     */
    private void set_Circle_Visibility(int visibility) {


        if (visibility == 1) {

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
     * The order matters. The login preferences and userId are read first because init_Views and
     * Check_Dynamic_Links use them. The top sheet, the FAB menu and the carousel are wired next.
     * get_Bottom_data then starts New_Ui_Activity and calls finish(). finish() does not end
     * onCreate early, so the lines after it still run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contests_carousel);
        mActivity = this;
        // A private preferences file named "login". The getString default makes userId null when
        // no user is stored.
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);

        // Runs before context is assigned below. This is fine because every listener it installs
        // reads context only when clicked.
        init_Views();


        // Turns on Facebook SDK debug logging for app events.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        topSheet = (NestedScrollView) findViewById(R.id.topSheet);
        imageViewArrow = (ImageView) findViewById(R.id.imageViewArrow);

        // top sheet states: 3 = expanded, 4 = collapsed
        imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles between the two states. If the sheet is collapsed it expands;
                // any other state, including dragging or settling, collapses it. topSheetBehavior
                // is assigned a few lines below, before any click can arrive.
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
            }
        });


        // Must be assigned before the touch listener and the callback below can fire, since both
        // dereference it.
        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);

        // Posted so the scroll happens after the first layout, when the content height is known.
        // FOCUS_DOWN moves to the bottom of the content.
        topSheet.post(new Runnable() {
            @Override
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });

        topSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    // Each touch on the collapsed sheet sets a peek height of 54 dp, converted
                    // with convertDpToPixel. For example, at 480 dpi this is 54 × 480 / 160 = 162
                    // px. Returning false leaves the touch unconsumed, so scrolling and dragging
                    // still work.
                    topSheetBehavior.setPeekHeight(convertDpToPixel(54));
                }
                return false;
            }
        });

        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // On expansion, the arrow flips and the nine circle images are shown.
                if (newState == PersistentTopSheetBehavior.STATE_EXPANDED) {
                    imageViewArrow.setRotation(180);
                    set_Circle_Visibility(1);
                }



                // On collapse, the arrow resets, the circles are hidden, the content is scrolled
                // back to its bottom after layout, and the soft keyboard is hidden through the
                // window's soft input mode.
                if (newState == PersistentTopSheetBehavior.STATE_COLLAPSED) {


                    imageViewArrow.setRotation(0);
                    set_Circle_Visibility(0);


                    topSheet.post(new Runnable() {
                        @Override
                        public void run() {
                            topSheet.fullScroll(View.FOCUS_DOWN);
                        }
                    });


                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                }

            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset,Boolean Open) {

                // Only logs the slide offset; the Open flag is not read.
                Log.d("OFFSET", String.valueOf(slideOffset));


            }
        });

        toolbar = findViewById(R.id.toolbar);

        startBtn = findViewById(R.id.startBtn);

        // Makes the toolbar the support action bar. The getSupportActionBar() call in
        // setup_Navigation relies on this having happened.
        setSupportActionBar(toolbar);


        context = this;


        // Computed once per onCreate, so a screen left open across a week boundary keeps comparing
        // against the old week.
        currentWeek = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);

        // Opens the same "login" file as sharedPreferences. state_IDEAL and get_Bottom_data read
        // through this handle.
        prefs = getSharedPreferences("login", MODE_PRIVATE);


        // Subscribes this device to the messaging topic "topic". The completion result is
        // evaluated and then discarded, so a failure has no visible effect.
        FirebaseMessaging.getInstance().subscribeToTopic("topic")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });


        // Enables auto-initialisation and fully initialises the Facebook SDK before the deferred
        // app link fetch below. The completion handler of that fetch is empty.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();


        /// FaceBook Deep Links

        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }


                });

        // Runs after userId and sharedPreferences are set, because both are used inside its
        // Firestore writes.
        Check_Dynamic_Links();


        //menu initialize


        fab = findViewById(R.id.fab);
        // fab is hidden, so its toggle below cannot be tapped while it stays GONE. fab1 and fab2
        // still have their own listeners.
        fab.setVisibility(View.GONE);

        fab1 = findViewById(R.id.fab1);

        // Opens the certificate screen, the same target as top_certificate and certificateAct.
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent certIntent = new Intent(getApplicationContext(), CertificateActivity.class);
                startActivity(certIntent);
            }
        });

        fab2 = findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts drawing with only questionSetId "abc" and no template model.
                Intent drawAct = new Intent(getApplicationContext(), HandleDrawingActivity.class);

                drawAct.putExtra("questionSetId", "abc");
                startActivity(drawAct);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alternates between opening and closing the menu based on isFABOpen.
                if (!isFABOpen) {
                    showFABMenu();
                } else {
                    closeFABMenu();
                }
            }
        });


        // The carousel uses the view id "viewpager" with a horizontal LinearLayoutManager. The 80
        // px side padding is raw pixels and is not scaled by screen density.
        recyclerView = findViewById(R.id.viewpager);
        certDownload = findViewById(R.id.certDownload);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPadding(80, 0, 80, 0);

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Routes through onBackPressed so this arrow behaves like the system back key.
                onBackPressed();

            }
        });


        loader = findViewById(R.id.loader);
        loader_rocket = findViewById(R.id.loader_rocket);

        // The rocket loader is made visible before data loading starts.
        loader_rocket.setVisibility(View.VISIBLE);


        // In both of its branches this starts New_Ui_Activity and finishes this activity. The snap
        // helper, scroll listener and tab layout below are still set up, because onCreate keeps
        // running.
        get_Bottom_data();


        Log.d(TAG, "onCreate: DATA_FETCHED");

        // LinearSnapHelper settles the nearest card into the centre after a fling, so idle
        // positions read by the scroll listener fall on whole cards.
        SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(recyclerView);

        // Attaches the listener that keeps curr_pos and lastPos in step with the settled card.
        update_recycler_scroll();

        tablayout = findViewById(R.id.tablayout);

    }

    /**
     * Scales by the system display density relative to the 160 dpi baseline and rounds to the
     * nearest pixel. For example, 10 dp at 420 dpi gives 10 × 420 / 160 = 26.25, which rounds to
     * 26. It uses Resources.getSystem(), so it reflects the device density rather than any
     * per-context override.
     */
    public int convertDpToPixel(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;
        float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Opening slides fab1 left and fab2 down by the standard_55 dimension, both animated.
     * closeFABMenu returns both translations to 0.
     */
    private void showFABMenu() {
        isFABOpen = true;

        fab1.animate().translationX(-getResources().getDimension(R.dimen.standard_55));
        fab2.animate().translationY(getResources().getDimension(R.dimen.standard_55));
    }

    private void closeFABMenu() {
        isFABOpen = false;
        fab1.animate().translationX(0);
        fab2.animate().translationY(0);
    }


    // Tour guide methods begin

    private void initOnBoardGuides() {

        //Initialize default setting of SpotLight
        defConfig.setIntroAnimationDuration(400);
        // Together with the intro duration above, these give 400 ms animations, reveal enabled, no
        // click-through to the target, and dismissal by touch or back press for every builder that
        // applies defConfig.
        defConfig.setRevealAnimationEnabled(true);
        defConfig.setPerformClick(false);
        defConfig.setFadingTextDuration(400);
        defConfig.setHeadingTvColor(Color.parseColor("#eb273f"));
        defConfig.setHeadingTvSize(32);
        defConfig.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        defConfig.setSubHeadingTvSize(16);
        defConfig.setLineAnimationDuration(400);
        defConfig.setLineAndArcColor(Color.parseColor("#eb273f"));
        defConfig.setDismissOnTouch(true);
        defConfig.setDismissOnBackpress(true);


        //Initialize challenges overView
        challengesSpot = new SpotlightView.Builder(mActivity)
                .setConfiguration(defConfig)
                .headingTvText("Explore Tasks")
                .headingTvSize(28)
                .subHeadingTvText("Swipe from right to left to find all the active challenges\n\n" +
                        "Scroll up to view shots of others")
                .maskColor(Color.parseColor("#dc000000"))
                .target(mActivity.findViewById(R.id.challengeCircle))
                .enableDismissAfterShown(true)
                .usageId("challengesSpot") //Unique Id
                .setListener(new SpotlightListener() {
                    // Chains the guides: tapping the challenges spotlight shows the start
                    // spotlight next.
                    @Override
                    public void onUserClicked(String s) {
                        startSpot.show();
                    }
                });


    }


    /**
     * Appends 18 characters from a 36-character alphabet. nextFloat() is in [0, 1), so nextFloat()
     * × 36 truncates to an index from 0 to 35 and never goes past the end. For example, 0.5 gives
     * index 18, which is 'S'. A new Random is created on each call.
     */
    String getRandomString() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        while (sb.length() < 18) {
            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt((int) (random.nextFloat() * 36)));
        }
        return sb.toString();
    }


    //Guide for Recyclerview or Posts

    public void recyclerViewGuide() {

        // Only builds the posts spotlight, aimed at horzBar. It is not shown here. The usageId
        // must differ from the other guides so each one's shown state is tracked separately.
        postsSpot = new SpotlightView.Builder(mActivity)
                .setConfiguration(defConfig)
                .headingTvText("Shots")
                .subHeadingTvText("Scroll up to view shots of others")
                .maskColor(Color.parseColor("#dc000000"))
                .target(mActivity.findViewById(R.id.horzBar))
                .enableDismissAfterShown(true)
                .usageId("postsSpot") //Unique Id (Try to keep it unique so that it won't override others)
                .setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String s) {
                    }
                });
    }


    // Tour Guide methods end


    private void update_recycler_scroll() {


        // Responds only when scrolling settles, not during the scroll, so per-card work runs once
        // per stop.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(final @NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                if (newState == RecyclerView.SCROLL_STATE_IDLE) {


                    // Returns -1 when no card is completely visible, for example while two cards
                    // are each partly on screen.
                    int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();


                    int pos2 = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();


                    // curr_pos only takes valid positions, so after a -1 reading it still points
                    // at the last fully visible card.
                    if (pos >= 0) {
                        curr_pos = pos;
                    }

                    if (pos > -1) {


                        // Nothing more happens when the same card settles again.
                        if (lastPos != pos) {




                            // The position came from this layout manager while idle, so the view
                            // is attached. The settled card is raised to elevation 12. The
                            // previously raised card is not lowered here.
                            View selectedView = layoutManager.findViewByPosition(pos);
                            selectedView.setElevation(12.0f);

                            // Each card layout must contain a view with id nestedScrollView;
                            // otherwise the post call below throws a NullPointerException.
                            final NestedScrollView nestedScrollView = selectedView.findViewById(R.id.nestedScrollView);
                            // Posted so the scroll runs after layout and the card's inner content
                            // starts at its top.
                            nestedScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    nestedScrollView.fullScroll(View.FOCUS_UP);
                                }
                            });


                        }

                    }


                    // Recorded after the comparison above, so the next idle event compares against
                    // this stop.
                    if (pos >= 0) {
                        lastPos = pos;
                    }


                }


            }


        });


    }

    /**
     * Needs curr_pos to be a valid index of templateModels. The start button is visible only when
     * the current template is active. If both start and end times are non-zero, the current time
     * must be within them; otherwise the template's week must equal currentWeek. For example, with
     * start 1000, end 2000 and now 1500 it shows, and with now 2500 it is hidden. A template with
     * only one of the two times set falls back to the week rule.
     */
    private void state_IDEAL() {
        if (templateModels.get(curr_pos).getStarttime() != 0 && templateModels.get(curr_pos).getEndtime() != 0) {
            if (exist_between_Time(templateModels.get(curr_pos).getStarttime(), templateModels.get(curr_pos).getEndtime())) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.GONE);
            }
        } else {
            if (templateModels.get(curr_pos).getWeek() == currentWeek) {
                startBtn.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.GONE);
            }
        }
        // A non-null user list gives the handler below, which can reopen the user's own shot. A
        // null list uses the handler at the end, which can only create one.
        if (templateModels.get(curr_pos).getUsers() != null) {
            List<String> temp = templateModels.get(curr_pos).getUsers();
            // The user id from the "login" preferences, or "" when absent. It is used for the
            // membership test and the board query.
            final String id = prefs.getString("userid", "");
            if (Template_Model_Temp.getTemplateModel() != null) {
                // This is a reference comparison: it matches only when the card is the very object
                // held by Template_Model_Temp. The user id is then appended to its users, the same
                // object is put back at curr_pos, and the adapter redraws.
                if (templateModels.get(curr_pos) == Template_Model_Temp.getTemplateModel()) {
                    List<String> temp1 = templateModels.get(curr_pos).getUsers();
                    temp1.add(id);
                    TemplateModel temp2 = templateModels.get(curr_pos);
                    temp2.setUsers(temp1);
                    templateModels.remove(curr_pos);
                    templateModels.add(curr_pos, temp2);
                    contestant_bottom_recycler.notifyDataSetChanged();
                }
            }
            // Set to "Start" first and overwritten just below when the user appears in the list.
            startBtn.setText("Start");
            if (temp.contains(id)) {
                startBtn.setText("View your Shot");
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // The progress dialog stays up until the board query succeeds or fails;
                        // both listeners dismiss it.
                        final ProgressDialog pd = new ProgressDialog(mActivity);
                        pd.setMessage("Please wait...");
                        pd.show();
                        // Boards are looked up by owner id and the current card's template id.
                        // curr_pos is read when the button is tapped, so the query follows
                        // whichever card is settled at that moment.
                        FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", id).whereEqualTo("questionsetId", templateModels.get(curr_pos).getId()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                                pd.dismiss();
                                // An empty result shows "No Record Found", the same toast as the
                                // null-list case below.
                                if (queryDocumentSnapshots.getDocuments() != null) {
                                    if (queryDocumentSnapshots.getDocuments().size() > 0) {


                                        DocumentSnapshot documentSnapshot = null;

                                        Boolean isIncomplete = false;

                                        // the first unfinished board, if any, is reopened for editing
                                        for (DocumentSnapshot snapshot : queryDocumentSnapshots) {


                                            // Firestore returns integer fields as Long, so
                                            // comparing with 0L matches a stored 0. Objects.equals
                                            // keeps a missing "complete" field (null) from
                                            // matching. The loop stops at the first incomplete
                                            // board.
                                            if (Objects.equals(snapshot.get("complete"), 0L)) {
                                                documentSnapshot = snapshot;
                                                isIncomplete = true;
                                                break;

                                            }
                                        }


                                        // When every board is complete, the first one in the
                                        // result is opened in Notes2Activity as the user's own
                                        // board with admin rights, along with its groupId.
                                        if (!isIncomplete) {

                                            DocumentSnapshot documentSnapshot1 = queryDocumentSnapshots.getDocuments().get(0);


                                            Intent intent = new Intent(getApplicationContext(), Notes2Activity.class);


                                            intent.putExtra("boardid", documentSnapshot1.getId());

                                            intent.putExtra("my_board", true);
                                            intent.putExtra("groupid", documentSnapshot1.getString("groupId"));
                                            intent.putExtra("isAdmin", true);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);


                                        } else {


                                            // An incomplete "glowing" board reopens in
                                            // HandleDrawingActivity marked DRAWING_INCOMPLETE,
                                            // with the stored reference, orientation, first
                                            // uploaded image, thumbnail and board id. Orientation
                                            // is passed as a Long when stored and as an int 0 when
                                            // absent.
                                            if (templateModels.get(curr_pos).getType().equals("glowing")) {
                                                Intent imageIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity.class);
                                                imageIntent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);
                                                if (documentSnapshot.contains("url_ref")) {
                                                    imageIntent.putExtra("url_ref", documentSnapshot.getString("url_ref"));

                                                }
                                                if (documentSnapshot.contains("orientation")) {
                                                    imageIntent.putExtra("orientation", documentSnapshot.getLong("orientation"));
                                                } else {
                                                    imageIntent.putExtra("orientation", 0);
                                                }
                                                imageIntent.putExtra("questionset", templateModels.get(curr_pos));
                                                imageIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());

                                                imageIntent.putExtra("glowing", true);


                                                // Only the first of the uploaded images is passed. A
                                                // null or empty list leaves out the "url" extra.
                                                List<String> temp = (List<String>) documentSnapshot.get("uploadedImages");
                                                if (temp != null) {
                                                    if (temp.size() > 0)
                                                        imageIntent.putExtra("url", temp.get(0));
                                                }
                                                if (documentSnapshot.contains("thumbnail"))
                                                    imageIntent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                                                imageIntent.putExtra("shots", "shots");
                                                imageIntent.putExtra("boardid", documentSnapshot.getId());
                                                startActivity(imageIntent);
                                            } else if (templateModels.get(curr_pos).getType().equals("drawing")) {
                                                Intent sliderIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity.class);

                                                sliderIntent.putExtra("drawingStatus", CustomDialogClass.DRAWING_INCOMPLETE);

                                                if (documentSnapshot.contains("orientation")) {
                                                    sliderIntent.putExtra("orientation", documentSnapshot.getLong("orientation"));
                                                } else {
                                                    sliderIntent.putExtra("orientation", 0);
                                                }

                                                if (documentSnapshot.contains("url_ref")) {
                                                    sliderIntent.putExtra("url_ref", documentSnapshot.getString("url_ref"));
                                                }


                                                sliderIntent.putExtra("questionset", templateModels.get(curr_pos));
                                                sliderIntent.putExtra("oldTitle", documentSnapshot.getString("title"));
                                                sliderIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());

                                                sliderIntent.putExtra("glowing", false);

                                                List<String> temp = (List<String>) documentSnapshot.get("uploadedImages");
                                                if (temp != null) {
                                                    if (temp.size() > 0)
                                                        sliderIntent.putExtra("url", temp.get(0));
                                                }
                                                if (documentSnapshot.contains("thumbnail"))
                                                    sliderIntent.putExtra("thumbnail", documentSnapshot.getString("thumbnail"));
                                                sliderIntent.putExtra("shots", "shots");
                                                sliderIntent.putExtra("boardid", documentSnapshot.getId());
                                                startActivity(sliderIntent);


                                            }

                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "No Record Found", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Any query failure dismisses the dialog and shows a generic error
                                // toast.
                                pd.dismiss();
                                Toast.makeText(ContestsCarouselActivity.this, "Oops... Something went Wrong", Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });

            } else {
                // Handler for a user not yet in the template's users. The "dialog" preference
                // equal to "1" means the intro dialog (CustumDialogClass2) has already been shown.
                // In that case "all" opens the audio/video chooser, each known type opens its own
                // screen, an unknown type shows an update toast, and a null type opens video
                // recording.
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The key is written as "1" in the else branch below, just before the
                        // dialog is shown, so the second tap on an unlisted template type takes
                        // this path.
                        if (prefs.getString("dialog", "").equals("1")) {

                            if (templateModels.get(curr_pos).getType() != null) {

                                Log.d("Audio_Type", templateModels.get(curr_pos).getType());

                                if (templateModels.get(curr_pos).getType().equals("all")) {

                                    open_Dialog_Chooser(templateModels.get(curr_pos));

                                } else if (templateModels.get(curr_pos).getType().equals("coloring")) {
                                    Intent colorIntent = new Intent(ContestsCarouselActivity.this, DrawingByNumber_Template.class);
                                    colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    startActivity(colorIntent);
                                }

                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                                else if (templateModels.get(curr_pos).getType().equals("patterns")) {
                                    Intent colorIntent = new Intent(ContestsCarouselActivity.this, ShapeDrawingColoring.class);
                                    colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    startActivity(colorIntent);
                                }

                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                                else if (templateModels.get(curr_pos).getType().equals("glowing")) {
                                    // For "glowing", HandleDrawingActivity2 opens with glowing set
                                    // to true; "drawing" uses the same activity with glowing set
                                    // to false.
                                    Intent intent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                    intent.putExtra("questionset", templateModels.get(curr_pos));
                                    intent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    intent.putExtra("glowing", true);
                                    startActivity(intent);
                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                                else if (templateModels.get(curr_pos).getType().equals("drawing")) {

                                    Intent sliderIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                    sliderIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    sliderIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    sliderIntent.putExtra("from", "NewQuestionSet");
                                    sliderIntent.putExtra("glowing", false);
                                    startActivity(sliderIntent);

                                }

                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                                else if (templateModels.get(curr_pos).getType().equals("text")) {
                                    Intent it = new Intent(ContestsCarouselActivity.this, WriteUpActivity.class);
                                    it.putExtra("questionset", templateModels.get(curr_pos));
                                    it.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    it.putExtra("from", "NewQuestionSet");
                                    startActivity(it);

                                }

                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                                else if (templateModels.get(curr_pos).getType().equals("audio")) {
                                    Intent audioIntent = new Intent(ContestsCarouselActivity.this, MainAudioActivity.class);
                                    audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    audioIntent.putExtra("from", "NewQuestionSet");
                                    startActivity(audioIntent);
                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                                else if (templateModels.get(curr_pos).getType().equals("video")) {
                                    Intent videoIntent = new Intent(ContestsCarouselActivity.this, RecordActivity.class);
                                    videoIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    videoIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    videoIntent.putExtra("from", "NewQuestionSet");
                                    startActivity(videoIntent);

                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                                else {
                                    Toast.makeText(getApplicationContext(), "You cannot make this Shot.\nPlease Update this App", Toast.LENGTH_SHORT).show();

                                }
                            } else {

                                // A template with no type opens video recording.
                                Log.d("Audio_Type", "null");
                                Intent audioIntent = new Intent(ContestsCarouselActivity.this, RecordActivity.class);
                                audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                                audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                audioIntent.putExtra("from", "NewQuestionSet");
                                startActivity(audioIntent);


                            }
                        } else {
                            // Before the intro dialog has been shown, the audio, coloring,
                            // patterns, glowing, drawing and text types open directly. Any other
                            // type, including "all", "video" and null, stores "dialog"="1" and
                            // shows the dialog instead.
                            if (templateModels.get(curr_pos).getType() != null) {

                                if (templateModels.get(curr_pos).getType().equals("audio")) {
                                    Intent audioIntent = new Intent(ContestsCarouselActivity.this, MainAudioActivity.class);
                                    audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    audioIntent.putExtra("from", "NewQuestionSet");
                                    startActivity(audioIntent);
                                } else if (templateModels.get(curr_pos).getType().equals("coloring")) {
                                    Intent colorIntent = new Intent(ContestsCarouselActivity.this, DrawingByNumber_Template.class);
                                    colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    startActivity(colorIntent);
                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                                else if (templateModels.get(curr_pos).getType().equals("patterns")) {
                                    Intent colorIntent = new Intent(ContestsCarouselActivity.this, ShapeDrawingColoring.class);
                                    colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    startActivity(colorIntent);
                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                                else if (templateModels.get(curr_pos).getType().equals("glowing")) {
                                    Intent intent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                    intent.putExtra("questionset", templateModels.get(curr_pos));
                                    intent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    intent.putExtra("glowing", true);
                                    startActivity(intent);
                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                                else if (templateModels.get(curr_pos).getType().equals("drawing")) {

                                    Intent sliderIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                    sliderIntent.putExtra("questionset", templateModels.get(curr_pos));
                                    sliderIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    sliderIntent.putExtra("from", "NewQuestionSet");
                                    sliderIntent.putExtra("glowing", false);
                                    startActivity(sliderIntent);

                                }
                                /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                                else if (templateModels.get(curr_pos).getType().equals("text")) {
                                    Intent it = new Intent(ContestsCarouselActivity.this, WriteUpActivity.class);
                                    it.putExtra("questionset", templateModels.get(curr_pos));
                                    it.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                    it.putExtra("from", "NewQuestionSet");
                                    startActivity(it);
                                } else {
                                    // commit() writes the flag synchronously, so it is saved
                                    // before the dialog appears. The dialog cannot be dismissed by
                                    // tapping outside it.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("dialog", "1");
                                    editor.commit();
                                    final CustumDialogClass2 cdc = new CustumDialogClass2(ContestsCarouselActivity.this, templateModels.get(curr_pos));
                                    cdc.setCanceledOnTouchOutside(false);
                                    cdc.show();

                                }

                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("dialog", "1");
                                editor.commit();


                                // A null type also shows the intro dialog on the first tap, using
                                // the same flag write as above.
                                final CustumDialogClass2 cdc = new CustumDialogClass2(ContestsCarouselActivity.this, templateModels.get(curr_pos));
                                cdc.setCanceledOnTouchOutside(false);
                                cdc.show();
                            }


                        }
                    }
                });
            }
        } else {

            // Handler for templates with no users list. There is no "View your Shot" path, and the
            // routing matches the create flow above, including the intro-dialog rule.
            startBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Same rule as before: "1" means the intro dialog has been seen, so every
                    // type, including "all" and "video", is routed directly.
                    if (prefs.getString("dialog", "").equals("1")) {

                        if (templateModels.get(curr_pos).getType() != null) {

                            Log.d("Audio_Type", templateModels.get(curr_pos).getType());

                            if (templateModels.get(curr_pos).getType().equals("all")) {

                                open_Dialog_Chooser(templateModels.get(curr_pos));

                            } else if (templateModels.get(curr_pos).getType().equals("coloring")) {
                                Intent colorIntent = new Intent(ContestsCarouselActivity.this, DrawingByNumber_Template.class);
                                colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                startActivity(colorIntent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                            else if (templateModels.get(curr_pos).getType().equals("patterns")) {
                                Intent colorIntent = new Intent(ContestsCarouselActivity.this, ShapeDrawingColoring.class);
                                colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                startActivity(colorIntent);
                            }

                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                            else if (templateModels.get(curr_pos).getType().equals("glowing")) {
                                Intent intent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                intent.putExtra("questionset", templateModels.get(curr_pos));
                                intent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                intent.putExtra("glowing", true);
                                startActivity(intent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                            else if (templateModels.get(curr_pos).getType().equals("drawing")) {

                                Intent sliderIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                sliderIntent.putExtra("questionset", templateModels.get(curr_pos));
                                sliderIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                sliderIntent.putExtra("from", "NewQuestionSet");
                                sliderIntent.putExtra("glowing", false);
                                startActivity(sliderIntent);

                            }

                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                            else if (templateModels.get(curr_pos).getType().equals("text")) {
                                Intent it = new Intent(ContestsCarouselActivity.this, WriteUpActivity.class);
                                it.putExtra("questionset", templateModels.get(curr_pos));
                                it.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                it.putExtra("from", "NewQuestionSet");
                                startActivity(it);

                            }

                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                            else if (templateModels.get(curr_pos).getType().equals("audio")) {
                                Intent audioIntent = new Intent(ContestsCarouselActivity.this, MainAudioActivity.class);
                                audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                                audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                audioIntent.putExtra("from", "NewQuestionSet");
                                startActivity(audioIntent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                            else if (templateModels.get(curr_pos).getType().equals("video")) {
                                Intent videoIntent = new Intent(ContestsCarouselActivity.this, RecordActivity.class);
                                videoIntent.putExtra("questionset", templateModels.get(curr_pos));
                                videoIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                videoIntent.putExtra("from", "NewQuestionSet");
                                startActivity(videoIntent);

                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                            else {
                                Toast.makeText(getApplicationContext(), "You cannot make this Shot.\nPlease Update this App", Toast.LENGTH_SHORT).show();

                            }
                        } else {

                            // A missing type falls back to RecordActivity, as in the listed-users
                            // flow.
                            Log.d("Audio_Type", "null");
                            Intent audioIntent = new Intent(ContestsCarouselActivity.this, RecordActivity.class);
                            audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                            audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                            audioIntent.putExtra("from", "NewQuestionSet");
                            startActivity(audioIntent);


                        }
                    } else {
                        // On the first tap, an unlisted or missing type stores the dialog flag and
                        // shows CustumDialogClass2 instead of opening an editor.
                        if (templateModels.get(curr_pos).getType() != null) {

                            if (templateModels.get(curr_pos).getType().equals("audio")) {
                                Intent audioIntent = new Intent(ContestsCarouselActivity.this, MainAudioActivity.class);
                                audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                                audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                audioIntent.putExtra("from", "NewQuestionSet");
                                startActivity(audioIntent);
                            } else if (templateModels.get(curr_pos).getType().equals("coloring")) {
                                Intent colorIntent = new Intent(ContestsCarouselActivity.this, DrawingByNumber_Template.class);
                                colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                startActivity(colorIntent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                            else if (templateModels.get(curr_pos).getType().equals("patterns")) {
                                Intent colorIntent = new Intent(ContestsCarouselActivity.this, ShapeDrawingColoring.class);
                                colorIntent.putExtra("questionset", templateModels.get(curr_pos));
                                colorIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                startActivity(colorIntent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

                            else if (templateModels.get(curr_pos).getType().equals("glowing")) {
                                Intent intent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                intent.putExtra("questionset", templateModels.get(curr_pos));
                                intent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                intent.putExtra("glowing", true);
                                startActivity(intent);
                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/
                            else if (templateModels.get(curr_pos).getType().equals("drawing")) {

                                Intent sliderIntent = new Intent(ContestsCarouselActivity.this, HandleDrawingActivity2.class);
                                sliderIntent.putExtra("questionset", templateModels.get(curr_pos));
                                sliderIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                sliderIntent.putExtra("from", "NewQuestionSet");
                                sliderIntent.putExtra("glowing", false);
                                startActivity(sliderIntent);

                            }
                            /*--------------------------------------------------------------------------------------------------------------------------------------------------*/


                            else if (templateModels.get(curr_pos).getType().equals("text")) {
                                Intent it = new Intent(ContestsCarouselActivity.this, WriteUpActivity.class);
                                it.putExtra("questionset", templateModels.get(curr_pos));
                                it.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                                it.putExtra("from", "NewQuestionSet");
                                startActivity(it);
                            } else {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("dialog", "1");
                                editor.commit();
                                final CustumDialogClass2 cdc = new CustumDialogClass2(ContestsCarouselActivity.this, templateModels.get(curr_pos));
                                cdc.setCanceledOnTouchOutside(false);
                                cdc.show();

                            }

                        } else {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("dialog", "1");
                            editor.commit();


                            final CustumDialogClass2 cdc = new CustumDialogClass2(ContestsCarouselActivity.this, templateModels.get(curr_pos));
                            cdc.setCanceledOnTouchOutside(false);
                            cdc.show();
                        }


                    }
                }
            });
        }

    }

    /**
     * Builds a compact account header, then waits for the moderator document before building the
     * drawer. Moderators get nine items and everyone else gets seven. Identifiers 6 and 7
     * therefore mean different actions in the two drawers, so the two switches must be edited
     * together. If the read fails, no drawer is built and result stays null.
     */
    private void setup_Navigation() {
        // The full name from the "login" preferences labels the first item and may be null.
        String userName = sharedPreferences.getString("fullname", null);


        //  Create the AccountHeader

        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.gradient_background)
                .withCompactStyle(true)
                .build();


        FirebaseFirestore.getInstance().collection("Moderators").document("Users")
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // On success the result is a snapshot even when the document does not exist;
                    // get("Ids") then returns null, which is treated as not a moderator.
                    SuperUsers = (List<String>) task.getResult().get("Ids");

                    if (SuperUsers != null && CheckContain(userId, SuperUsers)) {

                        // Moderator drawer identifiers: 1 is the user's name, 2 invite, 3 profile,
                        // 4 referrals, 5 settings, 6 create shot, 7 create group, 8 groups, 9
                        // logout.
                        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName(userName).withIcon(R.drawable.user);
                        PrimaryDrawerItem item2 = new PrimaryDrawerItem().withIdentifier(2).withName("Invite").withIcon(R.drawable.ic_invite);
                        PrimaryDrawerItem item3 = new PrimaryDrawerItem().withIdentifier(3).withName("Profile").withIcon(R.drawable.user_profile_nav_item);
                        PrimaryDrawerItem item4 = new PrimaryDrawerItem().withIdentifier(4).withName("Referrals").withIcon(R.drawable.ic_line_chart);
                        PrimaryDrawerItem item5 = new PrimaryDrawerItem().withIdentifier(5).withName("Settings").withIcon(R.drawable.ic_settings);
                        PrimaryDrawerItem item6 = new PrimaryDrawerItem().withIdentifier(6).withName("Create New Shot").withIcon(R.drawable.ic_new_shot);
                        PrimaryDrawerItem item7 = new PrimaryDrawerItem().withIdentifier(7).withName("Create New Group").withIcon(R.drawable.ic_new_group);
                        PrimaryDrawerItem item8 = new PrimaryDrawerItem().withIdentifier(8).withName("Groups").withIcon(R.drawable.ic_group_pink_24dp);
                        PrimaryDrawerItem item9 = new PrimaryDrawerItem().withIdentifier(9).withName("Logout").withIcon(R.drawable.ic_logout);


                        //  Now create your drawer and pass the AccountHeader.Result
                        result = new DrawerBuilder()
                                .withActivity(context)
                                .withToolbar(toolbar)
                                .withHasStableIds(true)
                                .withDrawerLayout(R.layout.crossfade_drawer)
                                .withAccountHeader(headerResult)
                                .withDrawerWidthDp(72)
                                .withGenerateMiniDrawer(true)
                                .withTranslucentStatusBar(true)
                                .withActionBarDrawerToggleAnimated(true)
                                .addDrawerItems(
                                        item1, new DividerDrawerItem(),

                                        item2, new DividerDrawerItem(),
                                        item3, new DividerDrawerItem(),

                                        item4, new DividerDrawerItem(),
                                        item5, new DividerDrawerItem(),
                                        item6, new DividerDrawerItem(),
                                        item7, new DividerDrawerItem(),
                                        item8, new DividerDrawerItem(),
                                        item9, new DividerDrawerItem()
                                )
                                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                                    @Override
                                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                                        // Item identifiers are longs and are cast to int for the
                                        // switch. Identifiers outside the handled cases fall to
                                        // the "Default" toast.
                                        switch ((int) drawerItem.getIdentifier()) {

                                            case 1:


                                                // Tapping the name item only closes the drawer, if
                                                // it is built and open.
                                                if (result != null) {
                                                    if (result.isDrawerOpen()) {
                                                        result.closeDrawer();
                                                    }
                                                }


                                                break;

                                            case 2: invite();

                                                break;

                                            case 3:

                                                // Opens the user's own profile with the id from the
                                                // "login" preferences, or "" when it is missing.
                                                Intent intent = new Intent(ContestsCarouselActivity.this, Profile_activity.class);
                                                intent.putExtra("ownProfile", true);
                                                intent.putExtra("userid", sharedPreferences.getString("userid", ""));
                                                startActivity(intent);


                                                break;

                                            case 4:
                                                startActivity(new Intent(ContestsCarouselActivity.this, ReferralActivity.class));
                                                break;

                                            case 5:

                                                Intent intent1 = new Intent(ContestsCarouselActivity.this,SettingsActivity.class);
                                                startActivity(intent1);
                                                break;

                                            case 6:

                                                Intent questionSetIntent = new Intent(context, QuestionSet.class);
                                                startActivity(questionSetIntent);
                                                break;

                                            case 7:
                                                Intent createGroup = new Intent(context, GroupTaskCreateGroupActivity.class);
                                                startActivity(createGroup);
                                                break;

                                            case 8:
                                                Intent morePodsGroupIntent = new Intent(context, GroupTaskActivity.class);
                                                startActivity(morePodsGroupIntent);
                                                break;

                                            case 9:
                                                // Logout clears the "login" preferences, cancels the
                                                // periodic contact sync by the tag that
                                                // askContactPermission gives it, clears application
                                                // data, opens LoginActivity and finishes this
                                                // screen.
                                                SharedPreferences.Editor login = getSharedPreferences("login", MODE_PRIVATE).edit();
                                                login.clear().apply();
                                                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("ContactSyncJob");
                                                Application.getInstance().clearApplicationData();
                                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                                finish();
                                                break;

                                            default:

                                                Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_LONG).show();


                                        }


                                        return true;
                                    }
                                })
                                .build();

                        // Colours the drawer toggle arrow with menu_color.
                        result.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(R.color.menu_color));


                        crossfadeDrawerLayout = (CrossfadeDrawerLayout) result.getDrawerLayout();
                        // Caps the expanded drawer width at 550. The value is raw pixels and is
                        // not scaled by density.
                        crossfadeDrawerLayout.setMaxWidthPx(550);

                        // add second view (which is the miniDrawer)
                        MiniDrawer miniResult = result.getMiniDrawer();
                        //build the view for the MiniDrawer
                        View view = miniResult.build(context);
                        //set the background of the MiniDrawer as this would be transparent
                        view.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(context, com.solsarix.app.R.attr.material_drawer_background, com.solsarix.app.R.color.material_drawer_background));
                        //we do not have the MiniDrawer view during CrossfadeDrawerLayout creation so we will add it here
                        crossfadeDrawerLayout.getSmallView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Fades between the mini and the full drawer over 400 ms. If the layout
                        // was already crossfaded before the call, the drawer is also closed.
                        miniResult.withCrossFader(new ICrossfader() {
                            @Override
                            public void crossfade() {
                                boolean isFaded = isCrossfaded();
                                crossfadeDrawerLayout.crossfade(400);

                                if (isFaded) {
                                    result.getDrawerLayout().closeDrawer(GravityCompat.START);
                                }

                            }

                            @Override
                            public boolean isCrossfaded() {
                                return crossfadeDrawerLayout.isCrossfaded();
                            }
                        });

                    } else {

                        // Non-moderator drawer identifiers: 1 is the user's name, 2 invite, 3
                        // profile, 4 referrals, 5 settings, 6 groups, 7 logout.
                        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName(userName).withIcon(R.drawable.user);
                        PrimaryDrawerItem item2 = new PrimaryDrawerItem().withIdentifier(2).withName("Invite").withIcon(R.drawable.ic_invite);
                        PrimaryDrawerItem item3 = new PrimaryDrawerItem().withIdentifier(3).withName("Profile").withIcon(R.drawable.user_profile_nav_item);
                        PrimaryDrawerItem item4 = new PrimaryDrawerItem().withIdentifier(4).withName("Referrals").withIcon(R.drawable.ic_line_chart);
                        PrimaryDrawerItem item5 = new PrimaryDrawerItem().withIdentifier(5).withName("Settings").withIcon(R.drawable.ic_settings);
                        PrimaryDrawerItem item6 = new PrimaryDrawerItem().withIdentifier(6).withName("Group").withIcon(R.drawable.ic_group_pink_24dp);
                        PrimaryDrawerItem item7 = new PrimaryDrawerItem().withIdentifier(7).withName("Logout").withIcon(R.drawable.ic_logout);


                        //  Now create your drawer and pass the AccountHeader.Result
                        result = new DrawerBuilder()
                                .withActivity(context)
                                .withToolbar(toolbar)
                                .withHasStableIds(true)
                                .withDrawerLayout(R.layout.crossfade_drawer)
                                .withAccountHeader(headerResult)
                                .withDrawerWidthDp(72)
                                .withGenerateMiniDrawer(true)
                                .withTranslucentStatusBar(true)
                                .withActionBarDrawerToggleAnimated(true)
                                .addDrawerItems(
                                        item1, new DividerDrawerItem(),
                                        item2,
                                        new DividerDrawerItem(),
                                        item3,
                                        new DividerDrawerItem(),
                                        item4,
                                        new DividerDrawerItem(),
                                        item5,
                                        new DividerDrawerItem(),
                                        item6,
                                        new DividerDrawerItem(),
                                        item7,
                                        new DividerDrawerItem()
                                )
                                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                                    @Override
                                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                                        switch ((int) drawerItem.getIdentifier()) {

                                            case 1:


                                                if (result != null) {
                                                    if (result.isDrawerOpen()) {
                                                        result.closeDrawer();
                                                    }
                                                }


                                                break;

                                            case 2: invite();

                                                break;

                                            case 3:

                                                Intent intent = new Intent(ContestsCarouselActivity.this, Profile_activity.class);
                                                intent.putExtra("ownProfile", true);
                                                intent.putExtra("userid", sharedPreferences.getString("userid", ""));
                                                startActivity(intent);


                                                break;

                                            case 4:
                                                startActivity(new Intent(ContestsCarouselActivity.this, ReferralActivity.class));
                                                break;

                                            case 5:


                                                Intent intent1 = new Intent(ContestsCarouselActivity.this,SettingsActivity.class);
                                                startActivity(intent1);
                                                break;

                                            // Identifier 6 opens the groups list here, while in
                                            // the moderator drawer it opens shot creation.
                                            case 6:
                                                Intent morePodsGroupIntent = new Intent(context, GroupTaskActivity.class);
                                                startActivity(morePodsGroupIntent);
                                                break;

                                            // Identifier 7 logs out here, while in the moderator
                                            // drawer it opens group creation.
                                            case 7:
                                                SharedPreferences.Editor login = getSharedPreferences("login", MODE_PRIVATE).edit();
                                                login.clear().apply();
                                                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("ContactSyncJob");
                                                Application.getInstance().clearApplicationData();
                                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                                finish();
                                                break;

                                            default:

                                                Toast.makeText(getApplicationContext(), "Default", Toast.LENGTH_LONG).show();


                                        }


                                        return true;
                                    }
                                })
                                .build();

                        // The drawer setup from here on matches the moderator branch.
                        result.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(R.color.menu_color));


                        crossfadeDrawerLayout = (CrossfadeDrawerLayout) result.getDrawerLayout();
                        crossfadeDrawerLayout.setMaxWidthPx(550);

                        // add second view (which is the miniDrawer)
                        MiniDrawer miniResult = result.getMiniDrawer();
                        //build the view for the MiniDrawer
                        View view = miniResult.build(context);
                        //set the background of the MiniDrawer as this would be transparent
                        view.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(context, com.solsarix.app.R.attr.material_drawer_background, com.solsarix.app.R.color.material_drawer_background));
                        //we do not have the MiniDrawer view during CrossfadeDrawerLayout creation so we will add it here
                        crossfadeDrawerLayout.getSmallView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        miniResult.withCrossFader(new ICrossfader() {
                            @Override
                            public void crossfade() {
                                boolean isFaded = isCrossfaded();
                                crossfadeDrawerLayout.crossfade(400);

                                if (isFaded) {
                                    result.getDrawerLayout().closeDrawer(GravityCompat.START);
                                }

                            }

                            @Override
                            public boolean isCrossfaded() {
                                return crossfadeDrawerLayout.isCrossfaded();
                            }
                        });
                    }
                }
            }
        });
        // Runs as soon as the read is queued, before the drawer exists. It depends on
        // setSupportActionBar having been called in onCreate.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Returns true on the first entry equal to userId. The test is s.equals(userId), so a null
     * userId never matches, but a null entry in the list would throw a NullPointerException. For
     * example, with ids ["a", "b"], "b" matches on the second pass and "c" returns false.
     */
    private boolean CheckContain(String userId, List<String> superUsers) {

        for (String s : superUsers) {

            if (s.equals(userId)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Branches on the "started" flag in the default preference file. On the first run it sets
     * "started" and "first" to true, then opens New_Ui_Activity with the user id, the full name
     * and keys="FirstTime". Later runs open the same activity without keys. Both branches call
     * finish().
     */
    private void get_Bottom_data() {
        start = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (!(start.getBoolean("started", false))) {
            SharedPreferences.Editor editor = start.edit();
            editor.putBoolean("started", Boolean.TRUE);

            editor.putBoolean("first", Boolean.TRUE);
            // apply() saves the flags asynchronously but updates the in-memory values at once, so
            // a later read in this process already sees "started" as true.
            editor.apply();

            Intent intent = new Intent(getApplicationContext(), New_Ui_Activity.class);
            intent.putExtra("userId", prefs.getString("userid", ""));
            intent.putExtra("fullName", prefs.getString("fullname", ""));
            intent.putExtra("keys", "FirstTime");
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), New_Ui_Activity.class);
            intent.putExtra("userId", prefs.getString("userid", ""));
            intent.putExtra("fullName", prefs.getString("fullname", ""));
            startActivity(intent);
            finish();

        }
    }

    /**
     * The window includes both ends, and an end of 0 always returns false. For example, start 100
     * and end 200 returns true at times 100, 150 and 200, and false at 201.
     */
    private boolean exist_between_Time(long start, long end) {
        long time = System.currentTimeMillis();
        if (end == 0) return false;

        if ((time >= start) && (time <= end)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Shows a dialog with audio and video choices. Each choice opens the matching activity for the
     * card at curr_pos, read at tap time, then dismisses the dialog. The cancel icon only
     * dismisses.
     */
    private void open_Dialog_Chooser(TemplateModel templateModel) {
        View dialog_custom_alert = View.inflate(this, R.layout.dialog_audio_video, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(ContestsCarouselActivity.this).setView(dialog_custom_alert).show();

        TextView audio_text = (TextView) dialog_custom_alert.findViewById(R.id.audio_text);
        TextView video_text = (TextView) dialog_custom_alert.findViewById(R.id.video_text);
        ImageView cancel = (ImageView) dialog_custom_alert.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();


            }
        });

        audio_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audioIntent = new Intent(ContestsCarouselActivity.this, MainAudioActivity.class);
                audioIntent.putExtra("questionset", templateModels.get(curr_pos));
                audioIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                audioIntent.putExtra("from", "NewQuestionSet");
                startActivity(audioIntent);
                alertDialog.dismiss();
            }
        });

        video_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(ContestsCarouselActivity.this, RecordActivity.class);
                videoIntent.putExtra("questionset", templateModels.get(curr_pos));
                videoIntent.putExtra("questionsetId", templateModels.get(curr_pos).getId());
                videoIntent.putExtra("from", "NewQuestionSet");
                startActivity(videoIntent);
                alertDialog.dismiss();
            }
        });

    }

    /**
     * The "isFirstDevice" flag in the "login" preferences chooses the path. When set, it asks for
     * contacts permission, records a referral from a stored invite code, copies any stored "link"
     * into this activity's intent data, resolves the dynamic link, and clears the flag. Otherwise
     * it only resolves the dynamic link already in the intent.
     */
    private void Check_Dynamic_Links() {

        if (sharedPreferences.getBoolean("isFirstDevice", false)) {
            // On this first-device path, contact sync is requested before any link is handled.
            askContactPermission();

            if (sharedPreferences.contains("invitecode")) {


                /// just for followers or referrals feed
                final String inviteCode = sharedPreferences.getString("invitecode", "");

                // Finds the user whose invitationCode equals the stored code and takes the first
                // match as the inviter. Two documents are written: invited_by under the current
                // user and invited under the inviter.
                FirebaseFirestore.getInstance().collection("users").whereEqualTo("invitationCode", inviteCode).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                if (!task.getResult().getDocuments().isEmpty()) {

                                    DocumentSnapshot doc = task.getResult().getDocuments().get(0);
                                    Map<String, String> data = new HashMap<>();
                                    // The time is stored as a string of epoch milliseconds. The
                                    // first write carries the inviter's name and phone; the map
                                    // then gets the current user's name and phone before the
                                    // second write.
                                    data.put("time", "" + System.currentTimeMillis());
                                    data.put("name", doc.getString("name"));
                                    data.put("phone", doc.getString("phone_no"));

                                    // sent to you
                                    db.collection("Referrals").document(userId).collection("invited_by").document(doc.getId()).set(data);


                                    data.put("name", sharedPreferences.getString("fullname", ""));
                                    data.put("phone", sharedPreferences.getString("phone", ""));

                                    // got from you
                                    db.collection("Referrals").document(doc.getId()).collection("invited").document(userId).set(data);


                                    // Cleared here only when an inviter is found, and cleared
                                    // again for every case at the end of this branch.
                                    sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
                                }
                            }
                        }
                    }
                });


            }


            // the link that opened the sign-in screen, kept through sign-up (LoginActivity)
            if (sharedPreferences.contains("link")) getIntent().setData(Uri.parse(sharedPreferences.getString("link", "")));
            // Listeners are registered with this activity, so the Tasks API removes them when the
            // activity stops.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                            // Null when the intent carries no dynamic link, in which case nothing
                            // is opened.
                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                String templateid = deepLink.getQueryParameter("templateid");


                                Log.i("--->", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("postid") + "   "
                                        + deepLink.getQueryParameter("postshare") + "   " + deepLink.getQueryParameter("name"));


                                // These parameter names match the ones invite() puts into its
                                // links: id, name and userPhone.
                                String linkId = deepLink.getQueryParameter("id");
                                String userPhone = deepLink.getQueryParameter("userPhone");
                                String linkName = deepLink.getQueryParameter("name");
                                String boardid = deepLink.getQueryParameter("boardid");
                                // On this path the checks run in this order: boardid, open_cert,
                                // templateid, groupid, challenge, then the referral case. The
                                // other branch checks groupid before templateid, so a link
                                // carrying both opens different screens depending on the path.
                                if (boardid != null) {
                                    Intent it = new Intent(getApplicationContext(), Notes2Activity.class);
                                    it.putExtra("boardid", boardid);
                                    it.putExtra("link", true);
                                    startActivity(it);

                                }
                                else if (deepLink.getQueryParameter("open_cert") != null) {
                                    Intent certIntent = new Intent(getApplicationContext(), CertificateActivity.class);
                                    startActivity(certIntent);
                                }

                                else if (templateid != null) {
                                    String templateId = deepLink.getQueryParameter("templateid");
                                    Intent intent = new Intent(getApplicationContext(), Single_SetView.class);

                                    intent.putExtra("SetId", templateId);
                                    intent.putExtra("From_notification", true);
                                    intent.putExtra("isAdmin", true);
                                    startActivity(intent);
                                }
                                else if (deepLink.getQueryParameter("groupid") != null) {

                                    final String groupId = deepLink.getQueryParameter("groupid");

                                    // arrayUnion adds the user id to the group's "users" array
                                    // without duplicating it. The user's name, phone and id are
                                    // also written to the group's users subcollection.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId)
                                            .update("users", FieldValue.arrayUnion(userId));

                                    Map<String, String> data = new HashMap<>();

                                    data.put("name", sharedPreferences.getString("fullname", ""));
                                    data.put("phone", sharedPreferences.getString("phone", ""));
                                    data.put("id", sharedPreferences.getString("userid", ""));
                                    FirebaseFirestore.getInstance().collection("groups_data")
                                            .document(groupId).collection("users").document(sharedPreferences.getString("userid", "")).set(data)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // A group's info screen (InviteUsersActivity) names the group in its link: the group shows in its chat.
                                                    if (deepLink.getQueryParameter("name") != null) {
                                                        startActivity(new Intent(ContestsCarouselActivity.this, DiscussionActivity.class)
                                                                .putExtra("id", groupId).putExtra("name", deepLink.getQueryParameter("name")));
                                                        return;
                                                    }
                                                    // A link with no name opens the group task screen
                                                    // with From_Link and the group id.
                                                    Intent intent1 = new Intent(ContestsCarouselActivity.this, GroupTaskActivity.class);
                                                    intent1.putExtra("From_Link", true);
                                                    intent1.putExtra("groupid", groupId);
                                                    startActivity(intent1);
                                                }
                                            });
                                }
                                else if (deepLink.getQueryParameter("challenge") != null) {
                                    // Only the value "1" opens the bottom sheet activity; any
                                    // other value does nothing.
                                    if (deepLink.getQueryParameter("challenge").equals("1")) {
                                        Intent intent = new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom, R.anim.open_top);
                                    }
                                }

                                else {

                                    // Referral case for a link without a board, certificate,
                                    // template, group or challenge parameter. The data map carries
                                    // the sender's name and phone from the link.
                                    Map<String, String> data = new HashMap<>();
                                    data.put("time", "" + System.currentTimeMillis());
                                    data.put("name", linkName);
                                    data.put("phone", userPhone);

                                    // referral is recorded only when no account exists yet for this device
                                    String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                    // The referral is written when the device query succeeds,
                                    // finds no user with this device id, and linkId is not empty.
                                    // If the query fails, the referral is written whenever linkId
                                    // is not empty.
                                    db.collection("users").whereEqualTo("device_id", device_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {


                                            if (task.isSuccessful() && task.getResult().isEmpty() && !TextUtils.isEmpty(linkId)) {

                                                // sent to you
                                                db.collection("Referrals").document(userId).collection("invited_by").document(linkId).set(data);


                                                data.put("name", sharedPreferences.getString("fullname", ""));
                                                data.put("phone", sharedPreferences.getString("phone", ""));

                                                // got from you
                                                db.collection("Referrals").document(linkId).collection("invited").document(userId).set(data);


                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (TextUtils.isEmpty(linkId)) return;
                                            // sent to you
                                            db.collection("Referrals").document(userId).collection("invited_by").document(linkId).set(data);


                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                            data.put("phone", sharedPreferences.getString("phone", ""));

                                            // got from you
                                            db.collection("Referrals").document(linkId).collection("invited").document(userId).set(data);

                                        }
                                    });


                                    // Follow records do not depend on the device check; they are
                                    // written whenever linkId is not empty. Four documents make
                                    // the two users follow each other. The sender's details go
                                    // under the current user and the current user's details go
                                    // under the sender.
                                    Map<String, String> data1 = new HashMap<>();
                                    data1.put("name", linkName);
                                    data1.put("phone", userPhone);


                                    if (!TextUtils.isEmpty(linkId)) {
                                        // you got followed by sender

                                        db.collection("followers").document(userId).collection("followed").document(linkId).set(data1);
                                        db.collection("followers").document(userId).collection("followed_by").document(linkId).set(data1);

                                        // got both ways


                                        data1.put("name", sharedPreferences.getString("fullname", ""));
                                        data1.put("phone", sharedPreferences.getString("phone", ""));

                                        // got from you
                                        db.collection("followers").document(linkId).collection("followed_by").document(userId).set(data1)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    // Runs on completion whether the write succeeded or
                                                    // not, and stores the sender as a followed contact
                                                    // (status "1") in the local database.
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        ContactModel contactModel = new ContactModel();
                                                        contactModel.setUserId(linkId);
                                                        contactModel.setName(linkName);
                                                        contactModel.setNumber(userPhone);
                                                        contactModel.setFollowedstatus("1");
                                                        PodsDBTools.getDatabase(getApplicationContext()).feedDao().addContact(contactModel);
                                                    }
                                                });
                                        db.collection("followers").document(linkId).collection("followed").document(userId).set(data1);
                                    }

                                }

                                // Cleared after any link has been handled, whichever branch ran.
                                sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();


                                if (deepLink.getQueryParameter("postshare") != null
                                        && deepLink.getQueryParameter("postshare").equals("postshare")) {
                                    deepLink.getQueryParameter("postid");
                                }


                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("", "getDynamicLink:onFailure", e);
                        }
                    });

            // This runs right after the lookups are queued, before their callbacks, so any
            // callback that reads isFirstDevice sees false.
            sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
        } else {
            // Path for devices without the first-device flag: the link in the original intent is
            // resolved with no stored link or invite code applied.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                            if (pendingDynamicLinkData != null) {
                                Uri deepLink = pendingDynamicLinkData.getLink();
                                String templateid = deepLink.getQueryParameter("templateid");

                                // Order on this path: boardid, open_cert, groupid, templateid,
                                // challenge, then the referral case.
                                if (deepLink.getQueryParameter("boardid") != null) {
                                    String boardid = deepLink.getQueryParameter("boardid");

                                    Intent intent = new Intent(getApplicationContext(), Notes2Activity.class);
                                    intent.putExtra("boardid", boardid);

                                    intent.putExtra("link", true);
                                    startActivity(intent);
                                } else if (deepLink.getQueryParameter("open_cert") != null) {
                                    Intent certIntent = new Intent(getApplicationContext(), CertificateActivity.class);
                                    startActivity(certIntent);
                                } else if (deepLink.getQueryParameter("groupid") != null) {

                                    String groupId = deepLink.getQueryParameter("groupid");


                                    if (groupId != null) {
                                        Log.d("DeepLinkGroupId", groupId);
                                    }

                                    // As on the other path, the user is added to the group's users
                                    // array and to its users subcollection before either the chat
                                    // or the group task screen opens.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId)
                                            .update("users", FieldValue.arrayUnion(userId));

                                    Map<String, String> data = new HashMap<>();

                                    data.put("name", sharedPreferences.getString("fullname", ""));
                                    data.put("phone", sharedPreferences.getString("phone", ""));
                                    data.put("id", sharedPreferences.getString("userid", ""));
                                    FirebaseFirestore.getInstance().collection("groups_data")
                                            .document(groupId).collection("users").document(sharedPreferences.getString("userid", "")).set(data)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // A group's info screen (InviteUsersActivity) names the group in its link: the group shows in its chat.
                                                    if (deepLink.getQueryParameter("name") != null) {
                                                        startActivity(new Intent(ContestsCarouselActivity.this, DiscussionActivity.class)
                                                                .putExtra("id", groupId).putExtra("name", deepLink.getQueryParameter("name")));
                                                        return;
                                                    }
                                                    Intent intent1 = new Intent(ContestsCarouselActivity.this, GroupTaskActivity.class);
                                                    intent1.putExtra("From_Link", true);
                                                    intent1.putExtra("groupid", groupId);
                                                    startActivity(intent1);
                                                }
                                            });
                                } else if (templateid != null) {
                                    String templateId = deepLink.getQueryParameter("templateid");
                                    Intent intent = new Intent(getApplicationContext(), Single_SetView.class);

                                    intent.putExtra("SetId", templateId);
                                    intent.putExtra("From_notification", true);
                                    intent.putExtra("isAdmin", true);
                                    startActivity(intent);

                                } else if (deepLink.getQueryParameter("challenge") != null) {
                                    if (deepLink.getQueryParameter("challenge").equals("1")) {
                                        Intent intent = new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom, R.anim.open_top);
                                    }
                                } else {

                                    Log.i("", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("id")
                                            + "   " + deepLink.getQueryParameter("invitecode"));

                                    // Unlike the first path, linkId is not checked for emptiness
                                    // before the writes below.
                                    final String linkId = deepLink.getQueryParameter("id");
                                    final String userPhone = deepLink.getQueryParameter("userPhone");
                                    final String linkName = deepLink.getQueryParameter("name");
                                    deepLink.getQueryParameter("postid");


                                    // Referral and follow records on this path are written only
                                    // while isFirstDevice is set in the "login" preferences.
                                    if (sharedPreferences.getBoolean("isFirstDevice", false)) {
                                        Map<String, String> data = new HashMap<>();
                                        data.put("time", "" + System.currentTimeMillis());
                                        data.put("name", linkName);
                                        data.put("phone", userPhone);

                                        // referral is recorded only when no account exists yet for this device
                                        String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                                        db.collection("users").whereEqualTo("device_id", device_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {


                                                if (task.isSuccessful() && task.getResult().isEmpty()) {

                                                    // sent to you
                                                    db.collection("Referrals").document(userId).collection("invited_by").document(linkId).set(data);


                                                    data.put("name", sharedPreferences.getString("fullname", ""));
                                                    data.put("phone", sharedPreferences.getString("phone", ""));

                                                    // got from you
                                                    db.collection("Referrals").document(linkId).collection("invited").document(userId).set(data);


                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // sent to you
                                                db.collection("Referrals").document(userId).collection("invited_by").document(linkId).set(data);


                                                data.put("name", sharedPreferences.getString("fullname", ""));
                                                data.put("phone", sharedPreferences.getString("phone", ""));

                                                // got from you
                                                db.collection("Referrals").document(linkId).collection("invited").document(userId).set(data);

                                            }
                                        });


                                        // Writes the same mutual-follow documents as the first
                                        // path, then caches the sender as a followed contact once
                                        // the inviter-side write completes.
                                        Map<String, String> data1 = new HashMap<>();
                                        data1.put("name", linkName);
                                        data1.put("phone", userPhone);


                                        // got both ways
                                        db.collection("followers").document(userId).collection("followed").document(linkId).set(data1);
                                        db.collection("followers").document(userId).collection("followed_by").document(linkId).set(data1);


                                        data1.put("name", sharedPreferences.getString("fullname", ""));
                                        data1.put("phone", sharedPreferences.getString("phone", ""));

                                        // got from you
                                        db.collection("followers").document(linkId).collection("followed_by").document(userId).set(data1)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        ContactModel contactModel = new ContactModel();
                                                        contactModel.setUserId(linkId);
                                                        contactModel.setName(linkName);
                                                        contactModel.setNumber(userPhone);
                                                        contactModel.setFollowedstatus("1");
                                                        PodsDBTools.getDatabase(ContestsCarouselActivity.this).feedDao().addContact(contactModel);
                                                    }
                                                });
                                        db.collection("followers").document(linkId).collection("followed").document(userId).set(data1);

                                    }

                                }

                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("", "getDynamicLink:onFailure", e);
                        }
                    });
        }
    }


    /**
     * Without READ_CONTACTS it requests the permission with request code 11 and returns.
     * onRequestPermissionsResult calls this method again after a grant. With the permission, it
     * queues a periodic contact sync that runs every 24 hours while a network is connected, tagged
     * "ContactSyncJob" so logout can cancel it.
     */
    void askContactPermission() {

        // Check whether permission is granted or not.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 11);

        } else {


            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

            // contact sync repeats every 24 hours while the network is connected
            PeriodicWorkRequest request =
                    new PeriodicWorkRequest.Builder(ContactSyncListenableWorker.class, 24, TimeUnit.HOURS)
                            .setConstraints(constraints)
                            .addTag("ContactSyncJob")
                            .build();
            // enqueue adds a new periodic request on each call.
            WorkManager.getInstance(this).enqueue(request);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request code 11 re-enters askContactPermission, which then schedules
        // the sync. A denial or an empty result array (a cancelled request) does nothing.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            askContactPermission();
        }
    }


    /**
     * The last invitation code read by invite() and passed to shareLink. It is null if the user
     * document has no "invitationCode" field.
     */
    private String invitecode = "";

    /**
     * Needs a non-null userId. It reads the user's invitationCode, builds a link carrying
     * invitecode, id, name and userPhone (the parameters Check_Dynamic_Links reads on the
     * receiving device), shortens it into a dynamic link, and shares the result. A failure at any
     * step ends silently.
     */
    private void invite() {


        // The name and phone come from the "login" preferences and default to "" when absent.
        String name = sharedPreferences.getString("fullname", "");
        String phone = sharedPreferences.getString("phone", "");

        if (userId != null) {
            db.collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        invitecode = task.getResult().getString("invitationCode");


                        // appendQueryParameter percent-encodes each value, so names with spaces or
                        // symbols survive in the link.
                        Uri link = Uri.parse("https://invite.example/")
                                .buildUpon()
                                .appendQueryParameter("invitecode", invitecode)
                                .appendQueryParameter("id", userId)
                                .appendQueryParameter("name", name)
                                .appendQueryParameter("userPhone", phone)
                                .build();

                        Log.i("", "onComplete: " + invitecode);

                        // Builds a short dynamic link with a social title and description. The
                        // Android parameters name this package with a minimum version of 1.
                        FirebaseDynamicLinks.getInstance()
                                .createDynamicLink()
                                .setLink(link)
                                .setDomainUriPrefix("https://links.example")
                                .setSocialMetaTagParameters(
                                        new DynamicLink.SocialMetaTagParameters.Builder()
                                                .setDescription(getString(R.string.appdesc))
                                                .setTitle("Pods App")
                                                .build())
                                .setAndroidParameters(
                                        new DynamicLink.AndroidParameters.Builder("com.solsarix.app").setMinimumVersion(1)
                                                .build())
                                .buildShortDynamicLink()
                                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        if (task.isSuccessful()) {
                                            Uri shortLink = task.getResult().getShortLink();
                                            // The code passed here is the invitecode field as set
                                            // by the enclosing callback.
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
     * Sends plain text through the system share chooser. For example, a short link L and code AB12
     * produce "Hi, join me on Pod", a blank line, " L", a blank line, then " Use Referral Code :
     * AB12".
     */
    private void shareLink(String shortLink, String refString) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String shareMessage = "Hi, join me on Pod\n\n " + shortLink + "\n\n Use Referral Code :  " + refString;
        Log.i("", "shareLink: " + shareMessage);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * requires. It opens the certificate screen.
     */
    public void certificateAct(View view) {
        Intent certIntent = new Intent(ContestsCarouselActivity.this, CertificateActivity.class);
        startActivity(certIntent);
    }
}
