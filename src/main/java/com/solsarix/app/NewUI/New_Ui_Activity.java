/*
 * Home screen activity that shows a vertical, page-snapping feed of board posts streamed from
 * Firestore, a grid of open challenges, a pull-down top sheet of shortcuts and a floating menu
 * that starts the drawing, video-editing and photo-story flows. onCreate builds the views in a
 * fixed order and then starts the Firestore listeners: get_Bottom_data fills templateModels and
 * get_posts plus the scroll listener fill final_boards. Each listener is kept so that onDestroy
 * can remove it. Lifecycle callbacks pause and restart the feed's player, and isWeb swaps the feed
 * for an in-activity WebView. Picked photos build up in photoPick until ok_story sends them to the
 * slideshow.
 */
package com.solsarix.app.NewUI;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.solsarix.app.Activities.CertificateActivity;
import com.solsarix.app.Activities.Learning_Activity;
import com.solsarix.app.Activities.ReferralActivity;
import com.solsarix.app.Activities.SettingsActivity;
import com.solsarix.app.Activities.User_Gallery;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.MainBackground_Upload;
import com.solsarix.app.Back_Stick_Upload.Activities.Music_upload.MainActivity_Audio;
import com.solsarix.app.Back_Stick_Upload.Activities.Video_upload.MainActivity_video;
import com.solsarix.app.CustomViews.ShortExoPlayerRecyclerViewRelativeParams;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.GroupTask.GroupTaskCreateGroupActivity;
import com.solsarix.app.GroupTask.Group_Middle_Activity;
import com.solsarix.app.NewUI.Adapter.Challenge_Adapter;
import com.solsarix.app.NewUI.Adapter.Post_Adapter;
import com.solsarix.app.NewUI.Adapter.Post_Adapter2;
import com.solsarix.app.NewUI.Adapter.Selected_Images_Adapter;
import com.solsarix.app.NewUI.Profile.Profile_New;
import com.solsarix.app.Notification.SendNotification;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.Services.UploadPodService;
import com.solsarix.app.SlideShow.SliderShowActivity;
import com.solsarix.app.SpinWheel.OnlineData;
import com.solsarix.app.Swipe.SwipeActivity;
import com.solsarix.app.Utils.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.utils.FileUtils;
import com.solsarix.app.Winners.All_WinnersActivity;
import com.solsarix.app.WorkManager.UploadPodWorker;
import com.theartofdev.edmodo.cropper.CropImage;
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

/**
 * Implementing Post_Adapter.OnUrlClick lets a feed item hand a link back to this activity, which
 * opens it in its own WebView through onUrlClick.
 */
public class New_Ui_Activity extends AppCompatActivity implements Post_Adapter.OnUrlClick {
    /**
     * Pauses the feed's player whenever the activity leaves the foreground. The null check covers
     * a pause that comes before feedRecycler has been found.
     */
    @Override
    protected void onPause() {
        Log.d("muteg", "onPause called 198");
        super.onPause();
        if (feedRecycler != null) {
            feedRecycler.pausePlayer();
        }

    }

    /**
     * Restarts playback on return unless firstTime is set. This class only ever sets firstTime to
     * true, in onCreate's intro branch, so after the intro has run, onStart and onResume both keep
     * the feed paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("muteg", "onStart called 206");

        if (feedRecycler != null) {
            if (firstTime)
                feedRecycler.pausePlayer();
            else {
                feedRecycler.startPlayer();

            }
        }
    }

    /**
     * Pauses again on stop. After onPause this is a repeat call, so the player is already paused
     * when another activity fully covers this one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("muteg", "onStop called 222");

        if (feedRecycler != null) {
            feedRecycler.pausePlayer();
        }
    }

    /**
     * Back is handled in priority order: web mode first, then an open FAB menu, and only then
     * leaving the app.
     */
    @Override
    public void onBackPressed() {
        Log.d("muteg", "onBackPressed called 231");
        // In web mode, back steps through the WebView's own history. When the history is empty,
        // web mode ends, mainLayout returns and the feed resumes.
        if(isWeb){
            if(webView.canGoBack()){
                webView.goBack();
            }else {

                isWeb = false;
                webView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                feedRecycler.startPlayer();

            }
            // The return keeps the FAB and exit handling from running while the WebView is
            // showing.
            return;
        }
        // An open FAB menu is closed instead of leaving, so the first back press only folds the
        // buttons away.
        if (isFABOpen) {
            closeFABMenu();
        } else {
            if (feedRecycler != null) {
                feedRecycler.pausePlayer();
            }

            // finishAffinity finishes this activity and every activity below it in the same task,
            // so back from the home screen leaves the app and does not return to an earlier
            // screen.
            finishAffinity();
        }

    }

    /**
     * Uses the same firstTime rule as onStart, so a resume after a dialog or after the pickers
     * restarts the player unless the intro flag is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("muteg", "onResume called 272");

        if (feedRecycler != null) {
            if (firstTime)
                feedRecycler.pausePlayer();
            else {
                Log.d("muteg", "onResume startPlayer called 282");
                Log.d("muteg", "startPlayer sound called 285 " + getDefaults("sound", getApplicationContext()) + " ");
                feedRecycler.startPlayer();
            }
        }
        // Every resume collapses the bottom sheet. bottomSheetBehavior is always set by this point
        // because init_Viewss runs inside onCreate.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Backing list of challenge_adapter. get_Bottom_data rebuilds it in place on each snapshot, so
     * the adapter keeps the same list object.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    BottomSheetBehavior bottomSheetBehavior;
    PersistentTopSheetBehavior topSheetBehavior;
    NestedScrollView bottom_sheet, topSheet;
    LinearLayout setting, linear_create, edit_video_linear, make_video_linear,
            top_learning, gallery_top, photo_story_linear, canvas_free, sticker_add, background_add, audio_add, video_add;
    LinearLayout top_add_group_extra, top_add_group_extra_second, top_referrals, top_group, top_add_group,
            top_invite, top_certificate, botton_sheet_linear, top_videos;
    RecyclerView challenge_recycler, story_recycler;
    /**
     * Feed list that also drives media playback through pausePlayer, startPlayer, toggleVolume and
     * setMediaObjects. init_Views assigns it, and on a first run onCreate assigns it earlier.
     */
    ShortExoPlayerRecyclerViewRelativeParams feedRecycler;
    CircleImageView canvas_blank, my_spaces_icon, top_1_img, top_2_img, top_3_img, top_4_img, top_5_img, top_6_img,
            top_7_img, top_8_img, top_9_img, top_10_img;
    ViewPager viewPager2;

    // loads the next page of posts when the list is scrolled near its end
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Under PagerSnapHelper one post fills the page, so the first visible position is the
            // post on screen.
            final int position = llm.findFirstVisibleItemPosition();
            // A new page is asked for once the first visible post is one of the last two loaded.
            // Example: with 40 posts loaded, positions 38 and 39 trigger it. A position already
            // marked in loadedPositions never triggers it again.
            if (!getOr(loadedPositions, position, false) && position >= final_boards.size() - 2) {
                // This query must keep the same visibility filter and timeInMills order as
                // get_posts. startAfter continues the sequence from the last kept document, so any
                // change here must be made in both places. The position is marked before the query
                // is made, so later scroll events at that same first-visible position skip it.
                loadedPositions.put(position, true);
                // The registration is saved so onDestroy can remove it. Each page asks for up to
                // 10 more documents and, as a live listener, also re-runs the filter below
                // whenever those documents change.
                registrations.add(db.collection("board")
                        .limit(10)
                        .whereEqualTo("visibility", 1)
                        .orderBy("timeInMills", Query.Direction.DESCENDING)
                        .startAfter(final_boards.get(final_boards.size() - 1))
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                                // A failed query delivers a null snapshot along with an exception.
                                // The event is then dropped and the list stays as it is.
                                if (querySnapshot == null || querySnapshot.getDocuments() == null)
                                    return;

                                // A document is kept only when its questionset has challenge 0 or
                                // 1 and it has either a non-empty uploadedImages list or a first
                                // mediatypes entry of "5". In both cases a portfolio field, if
                                // present, must be 0.
                                for (DocumentSnapshot d : querySnapshot.getDocuments()) {
                                    if (d.contains("questionset")) {

                                        Gson gson = new Gson();
                                        // Gson turns the stored questionset map into a JSON tree
                                        // and then into a TemplateModel. The id is then taken from
                                        // the separate questionsetId field.
                                        TemplateModel questionSet = gson.fromJson(gson.toJsonTree(d.get("questionset")), TemplateModel.class);
                                        questionSet.setId(d.getString("questionsetId"));

                                        if (questionSet.getChallenge() == 1 || questionSet.getChallenge() == 0) {
                                            if (d.contains("uploadedImages")) {
                                                ArrayList<String> imagesUrl = (ArrayList<String>) d.get("uploadedImages");
                                                if (imagesUrl != null) {
                                                    if (imagesUrl.size() > 0) {
                                                        if (d.contains("portfolio")) {
                                                            if (d.getLong("portfolio") == 0) {
                                                                // The contains check means a document that meets
                                                                // both the image rule and the mediatypes rule in the
                                                                // same event is added only once.
                                                                if (!final_boards.contains(d))
                                                                    final_boards.add(d);
                                                            }
                                                        } else {
                                                            if (!final_boards.contains(d))
                                                                final_boards.add(d);
                                                        }

                                                    }
                                                }
                                            }

                                            if (d.contains("mediatypes") && ((ArrayList<String>) d.get("mediatypes")).get(0).equals("5")) {
                                                if (d.contains("portfolio")) {
                                                    if (d.getLong("portfolio") == 0) {
                                                        if (!final_boards.contains(d)) {
                                                            final_boards.add(d);
                                                        }
                                                    }
                                                } else {
                                                    if (!final_boards.contains(d)) {
                                                        final_boards.add(d);
                                                    }
                                                }

                                            }
                                        }
                                    }

                                }
                                // feedRecycler gets the list again and the adapter is told to
                                // rebind, so the appended posts become scrollable.
                                lastPost = final_boards.size();
                                feedRecycler.setMediaObjects(final_boards);
                                post_adapter.notifyDataSetChanged();
                            }
                        }));
            }
        }
    };
    GridLayoutManager gridlayoutmanager;
    Post_Adapter post_adapter;
    Post_Adapter2 post_adapter2;

    /**
     * onRequestPermissionsResult leaves results with this request code out of its branches.
     */
    private static Integer MY_PERMISSIONS_REQUEST_READ_STORAGE = 111;
    AudioManager audioManager;
    LinearLayout linear_second, linear_layout_moderator;
    /**
     * Request code of the video picker. onActivityResult sends a picked video to
     * TranscoderActivity.
     */
    public static int REQUEST_TAKE_GALLERY_VIDEO = 101;
    /**
     * Request code of the photo picker. The permission branch for code 11 also launches its picker
     * with 1, so those results take this path too.
     */
    private final static int PICK_IMAGE_MULTIPLE = 1;
    TextView ok_story;
    Challenge_Adapter challenge_adapter;
    /**
     * Feed layout manager, read by the scroll listener to find the post on screen.
     */
    private LinearLayoutManager llm;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Three-column grid behind the selected-photo preview. startSlideShowActivity scrolls it once
     * the preview is longer than three rows.
     */
    private GridLayoutManager gridLayoutManager;

    private SharedPreferences prefs;
    Context context;

    WebView webView;

    /**
     * First-visible positions that have already started a page query. Entries are only added,
     * never removed, for the life of the activity.
     */
    private Map<Integer, Boolean> loadedPositions = new HashMap<>();
    /**
     * Returns the stored value whenever the key is present, even when that value is null, and
     * defVal only for an absent key.
     */
    private static <K, V> V getOr(Map<K, V> map, K key, V defVal) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return defVal;
        }
    }



    /**
     * Fans the four FABs out upward by growing distances and all of them left by the same amount,
     * slides the labels left and turns canvas_blank 45 degrees. Setting isFABOpen lets back close
     * the menu.
     */
    private void showFABMenu() {

        canvas_blank.animate().rotation(45);
        isFABOpen = true;
        fab1.animate().translationY(-getResources().getDimension(R.dimen.standard_55));
        fab2.animate().translationY(-getResources().getDimension(R.dimen.standard_155));
        fab3.animate().translationY(-getResources().getDimension(R.dimen.standard_195));
        fab4.animate().translationY(-getResources().getDimension(R.dimen.standard_235));

        fab1.animate().translationX(-getResources().getDimension(R.dimen.standardx));
        fab2.animate().translationX(-getResources().getDimension(R.dimen.standardx));
        fab3.animate().translationX(-getResources().getDimension(R.dimen.standardx));
        fab4.animate().translationX(-getResources().getDimension(R.dimen.standardx));

        make_video_text.animate().translationX(-getResources().getDimension(R.dimen.standardx_mv));
        edit_video_text.animate().translationX(-getResources().getDimension(R.dimen.standardx_ev));
        words.animate().translationX(-getResources().getDimension(R.dimen.standardx_ev));
        slide_show_text.animate().translationX(-getResources().getDimension(R.dimen.standardx_ev));
    }

    // closes FAB submenu
    private void closeFABMenu() {
        // A translation of zero returns each view to its layout position, undoing every move made
        // by showFABMenu. Each FAB action calls this before starting its activity.
        canvas_blank.animate().rotation(0);
        isFABOpen = false;
        fab1.animate().translationY(0);
        fab2.animate().translationY(0);
        fab3.animate().translationY(0);
        fab4.animate().translationY(0);

        fab1.animate().translationX(0);
        fab2.animate().translationX(0);
        fab3.animate().translationX(0);
        fab4.animate().translationX(0);

        make_video_text.animate().translationX(0);
        edit_video_text.animate().translationX(0);
        slide_show_text.animate().translationX(0);
        words.animate().translationX(0);


    }

    /**
     * Root of the normal screen. onUrlClick hides it while the WebView is shown, and back brings
     * it back.
     */
    CoordinatorLayout mainLayout;

    /**
     * Finds the top sheet, bottom sheet and shortcut rows and wires their clicks. Most shortcuts
     * first toggle the top sheet, with the arrow turned to 180 degrees when expanded and 0 when
     * collapsed, and then start their activity. It must run before check_Moderators, which changes
     * the visibility of views found here, and before init_Views, which uses challenge_recycler.
     */
    private void init_Viewss() {

        mainLayout = findViewById(R.id.main_layout);
        webView = findViewById(R.id.webview);
        canvas_blank = findViewById(R.id.canvas_blank);
        linear_create = findViewById(R.id.linear_create);
        // Opens the drawing screen on the blank template from get_TemplateModel with words set.
        // canvas_blank and fab4 send the same extras.
        linear_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel templateModel = get_TemplateModel();
                i.putExtra("questionSetId", "abc");
                i.putExtra("questionset", templateModel);
                i.putExtra("words", true);
                i.putExtra("custum_draw", true);
                startActivity(i);
            }
        });


        // Moderator-only row, made visible by check_Moderators.
        mod_linlay = findViewById(R.id.mod_linLay);
        findViewById(R.id.create_space_linlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(New_Ui_Activity.this, QuestionSet.class);
                startActivity(intent);
            }
        });

        // Toggles the top sheet before opening SwipeActivity, so the sheet has changed state by
        // the time the user comes back. my_spaces_icon does the same.
        findViewById(R.id.my_spaces).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);


                }
                Intent intent = new Intent(getApplicationContext(), SwipeActivity.class);
                startActivity(intent);
            }
        });
        my_spaces_icon = findViewById(R.id.my_spaces_icon);

        my_spaces_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

                Intent intent = new Intent(getApplicationContext(), SwipeActivity.class);
                startActivity(intent);
            }
        });
        canvas_blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel templateModel = get_TemplateModel();
                i.putExtra("questionSetId", "abc");
                i.putExtra("questionset", templateModel);
                i.putExtra("words", true);
                i.putExtra("custum_draw", true);
                startActivity(i);
            }
        });


        topSheet = findViewById(R.id.topSheet);
        linear_second = findViewById(R.id.linear_second);
        bottom_sheet = findViewById(R.id.bottom_sheet);

        // Behaviour of the bottom sheet, collapsed again on each resume and restart.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        imageViewArrow = findViewById(R.id.imageViewArrow);

        imageViewArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

            }
        });
        // topSheetBehavior is assigned after the arrow's listener is set. This works because the
        // listener reads it only when clicked, which is always after init_Viewss has finished.
        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);

        // post defers the scroll until after layout, so fullScroll has the measured content to
        // work with and the sheet opens scrolled to its bottom.
        topSheet.post(new Runnable() {
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });


        // While the sheet is collapsed, a touch sets its peek height to 54 dp. Returning false
        // lets the touch go on to the sheet's own drag handling.
        topSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setPeekHeight(convertDpToPixel(54));
                }
                return false;
            }
        });

        challenge_recycler = findViewById(R.id.challenge_recycler);

        // Keeps the arrow in step when the sheet is dragged rather than tapped. On collapse it
        // also scrolls the content back to the bottom and hides the soft keyboard.
        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {

                if (newState == PersistentTopSheetBehavior.STATE_EXPANDED) {
                    imageViewArrow.setRotation(180);
                }

                if (newState == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    imageViewArrow.setRotation(0);
                    topSheet.post(new Runnable() {
                        public void run() {
                            topSheet.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset, Boolean changed) {
                Log.d("OFFSET", String.valueOf(slideOffset));
            }
        });

        // Both callbacks are empty, so the bottom sheet's state changes have no side effects here.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });


        // Ten avatar views whose visibility is switched together by set_Circle_Visibility.
        top_10_img = findViewById(R.id.top_10_img);
        top_9_img = findViewById(R.id.top_9_img);
        top_8_img = findViewById(R.id.top_8_img);
        top_7_img = findViewById(R.id.top_7_img);
        top_6_img = findViewById(R.id.top_6_img);
        top_5_img = findViewById(R.id.top_5_img);
        top_4_img = findViewById(R.id.top_4_img);
        top_3_img = findViewById(R.id.top_3_img);
        top_2_img = findViewById(R.id.top_2_img);
        top_1_img = findViewById(R.id.top_1_img);


        sticker_add = findViewById(R.id.sticker_add);


        background_add = findViewById(R.id.background_add);

        audio_add = findViewById(R.id.audio_add);


        video_add = findViewById(R.id.video_add);

        top_add_group_extra = findViewById(R.id.top_add_group_extra);
        top_add_group_extra_second = findViewById(R.id.top_add_group_extra_second);
        linear_layout_moderator = findViewById(R.id.linear_layout_moderator);


        // Moderator-only shortcut. It opens MainBackground_Upload with "Background", while
        // sticker_add opens the same activity with "Stickers". The video and audio shortcuts pass
        // "Background" to their own activities.
        background_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

                Intent intent = new Intent(getApplicationContext(), MainBackground_Upload.class);
                intent.putExtra("to", "Background");
                startActivity(intent);

            }
        });

        video_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

                Intent intent = new Intent(getApplicationContext(), MainActivity_video.class);
                intent.putExtra("to", "Background");
                startActivity(intent);
            }
        });


        audio_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }

                Intent intent = new Intent(getApplicationContext(), MainActivity_Audio.class);
                intent.putExtra("to", "Background");
                startActivity(intent);
            }
        });


        sticker_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(getApplicationContext(), MainBackground_Upload.class);
                intent.putExtra("to", "Stickers");
                startActivity(intent);
            }
        });


        top_referrals = findViewById(R.id.top_referrals);

        // Unlike the other shortcuts, the referral row opens its screen without toggling the top
        // sheet.
        top_referrals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(New_Ui_Activity.this, ReferralActivity.class);
                startActivity(intent);
            }
        });

        top_group = findViewById(R.id.top_group);

        top_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                // context is the application context stored in onCreate, which is set before
                // init_Viewss runs.
                Intent intent = new Intent(context, Group_Middle_Activity.class);
                startActivity(intent);
            }
        });


        top_add_group = findViewById(R.id.top_add_group);

        top_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent i = new Intent(context, SendNotification.class);
                // invite works asynchronously: it reads the user's document and shares only after
                // a short link has been built.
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
                // Learning_Activity and User_Gallery receive the id under "userid", while
                // Profile_New expects "userId". Each key must match what its target reads.
                Intent intent = new Intent(getApplicationContext(), Learning_Activity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }


        });

        gallery_top = findViewById(R.id.gallery_top);
        gallery_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                if (topSheetBehavior.getState() == PersistentTopSheetBehavior.STATE_COLLAPSED) {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_EXPANDED);
                    imageViewArrow.setRotation(180);
                } else {
                    topSheetBehavior.setState(PersistentTopSheetBehavior.STATE_COLLAPSED);
                    imageViewArrow.setRotation(0);
                }
                Intent intent = new Intent(getApplicationContext(), Profile_New.class);

                // userId comes from the "login" preferences and is null when none was saved. In
                // that case a toast is shown instead of the profile.
                if (userId != null) {
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Something is wrong with this user.", Toast.LENGTH_SHORT).show();
                }
            }
        });


        edit_video_linear = findViewById(R.id.edit_video_linear);
        make_video_linear = findViewById(R.id.make_video_linear);
        photo_story_linear = findViewById(R.id.photo_story_linear);

        edit_video_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkPermissions returns false after asking for the missing storage permissions
                // with request code 200. onRequestPermissionsResult then opens this same picker
                // once all of them are granted.
                if (checkPermissions(200)) {

                    if (feedRecycler != null) {
                        // The feed is paused before leaving for the picker, and onActivityResult
                        // starts it again.
                        feedRecycler.pausePlayer();
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);

                }

            }
        });
        make_video_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same blank drawing template as canvas_blank but without the words extra.
                Intent i = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel templateModel = get_TemplateModel();
                i.putExtra("questionSetId", "abc");
                i.putExtra("questionset", templateModel);
                i.putExtra("custum_draw", true);
                startActivity(i);
            }
        });
        photo_story_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 201 brings a later grant back to openGallery.
                if (checkPermissions(201)) {
                    openGallery();
                }
            }
        });


    }

    /**
     * Reads the Ids list from the Moderators/Users document. When the current userId is in it,
     * super_user is set and every moderator-only view is shown. A failed read or a missing Ids
     * field leaves the views as they are.
     */
    public void check_Moderators() {
        db.collection("Moderators")
                .document("Users").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Firestore returns stored arrays as Lists, so the cast gives the id list
                        // directly.
                        List<String> list = task.isSuccessful() ? (List<String>) task.getResult().get("Ids") : null;
                        if (list != null && list.contains(userId)) {
                            super_user = true;
                            sticker_add.setVisibility(View.VISIBLE);
                            background_add.setVisibility(View.VISIBLE);
                            linear_second.setVisibility(View.VISIBLE);
                            linear_layout_moderator.setVisibility(View.VISIBLE);
                            audio_add.setVisibility(View.VISIBLE);
                            video_add.setVisibility(View.VISIBLE);
                            top_add_group_extra.setVisibility(View.VISIBLE);
                            top_add_group_extra_second.setVisibility(View.VISIBLE);
                            mod_linlay.setVisibility(View.VISIBLE);
                            Log.d("TAG", "mofr");

                        }

                    }
                });

    }

    /**
     * densityDpi/160 is the scale from dp to pixels, taken from the system's display metrics and
     * then rounded. Example: at 440 dpi, 54 dp is 54 × 2.75 = 148.5, which rounds to 149 px.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(dp * (metrics.densityDpi / 160f));
    }


    /**
     * Builds a local drawing template, not one read from Firestore, with id "abc", challenge 1,
     * category Drawing, type drawing and the current user. Every entry into the drawing screen
     * from this activity uses it.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel temp = new TemplateModel();
        temp.setId("abc");
        temp.setOptions(new ArrayList<>());
        Calendar today = Calendar.getInstance(Locale.US);
        // The US locale fixes the week rules, with weeks starting on Sunday, whatever the device
        // locale is.
        int week = today.get(Calendar.WEEK_OF_YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        int month = today.get(Calendar.MONTH) + 1;
        temp.setWeek(week);
        temp.setMonth(month);
        temp.setName("");
        temp.setPrivacy(0L);
        temp.setSubtype("d01");
        temp.setUrl(null);
        temp.setIntrourl(null);
        temp.setDescription("");
        temp.setTime(0L);
        temp.setOrder(12L);
        temp.setUserid(userId);
        temp.setChallenge(1L);
        temp.setUsers(null);
        temp.setCategory("Drawing");
        temp.setLastmodified(0L);
        temp.setType("drawing");
        temp.setTime(0L);
        temp.setEndtime(0L);
        temp.setPoints(0L);
        temp.setSponsorimage(null);
        temp.setSponsordescription(null);
        temp.setSponsorname(null);
        temp.setTemplates(null);
        return temp;
    }

    /**
     * Set by check_Moderators when the user is listed as a moderator.
     */
    boolean super_user = false;

    /**
     * A value of 1 shows all ten avatars, and any other value removes them from the layout.
     */
    private void set_Circle_Visibility(int visibility) {

        if (visibility == 1) {

            top_10_img.setVisibility(View.VISIBLE);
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
            top_10_img.setVisibility(View.GONE);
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
     * Posts that passed the filter, in arrival order. Both Firestore listeners append to it, and
     * the same list is passed to Post_Adapter and feedRecycler.setMediaObjects.
     */
    ArrayList<DocumentSnapshot> final_boards = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_new__ui_);

        Log.d("TAG","quick call");
        // Called before the views are set up, so the wheel template is requested as early as
        // possible in the launch.
        OnlineData.fetchWheelTemplate();

        // Default shared preferences, the same store that setDefaults and getDefaults use.
        start = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Sound is switched back on at every launch. The intro's volume button can turn it off
        // again.
        setDefaults("sound", true,getApplicationContext());
        // The intro runs only when "first" is stored as true. Clearing the flag right away means
        // it runs once, and with no stored value the default false skips it.
        if (start.getBoolean("first", false)) {
            SharedPreferences.Editor edit = start.edit();
            edit.putBoolean("first", false);
            edit.apply();

            firstTime = true;

            // feedRecycler is looked up here because init_Views, which also assigns it, runs later.
            // Show_Intro_Dialog calls into feedRecycler right away.
            feedRecycler = findViewById(R.id.new_exo_rv);
            // The feed stays silent under the intro. Show_Intro_Dialog pauses it again once its
            // own video is loaded.
            feedRecycler.pausePlayer();
            Show_Intro_Dialog();

        }


        // Credentials of the signed-in user. userId and username are passed to Post_Adapter and
        // used by the shortcuts and invite.
        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);
        username = sharedPreferences.getString("fullname", null);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);


        // Activity reference handed to Post_Adapter.
        act = this;

        context = getApplicationContext();

        findViewById(R.id.top_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(New_Ui_Activity.this, All_WinnersActivity.class));

            }
        });

        // When launched with retry set, one UploadPodWorker job is queued. Its state is observed
        // with this activity's lifecycle, so the observer stops when the activity is destroyed,
        // and a successful run is only logged.
        boolean retry = getIntent().getBooleanExtra("retry", false);

        if (retry) {
            OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadPodWorker.class).build();
            WorkManager.getInstance().enqueue(uploadWorkRequest);
            WorkManager.getInstance().getWorkInfoByIdLiveData(uploadWorkRequest.getId())
                    .observe(this, new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {

                            if(workInfo.getState() == WorkInfo.State.SUCCEEDED){
                                Log.d("TAG","uploded finished");

                            }

                        }
                    });
        }

        // Order matters. init_Viewss finds the views that check_Moderators and init_Views use, and
        // get_posts needs feedRecycler, post_adapter and webView from init_Views.
        init_Viewss();
        check_Moderators();
        init_Views();


        if (!templateModels.isEmpty())
            templateModels.clear();
        // get_Bottom_data clears templateModels itself and again on each snapshot, so the list
        // never keeps entries from an earlier load.
        get_Bottom_data();

        // Started last because its listener swaps in a new adapter on feedRecycler and uses
        // webView, both set up by the init calls above.
        get_posts();

        if (isMyServiceRunning(UploadPodService.class)) {


            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        }


    }


    /**
     * VideoView inside the intro dialog that plays the bundled tutorial clip.
     */
    VideoView exoplayer;
    ImageView volume_btn, cross_btn;
    Dialog firstTimeDialog;
    /**
     * MediaPlayer taken from the intro video once it is prepared. The volume button ignores taps
     * until then.
     */
    MediaPlayer mPlayer;
    /**
     * Plays a bundled clip in a dimmed, borderless dialog over the feed. Opening calls
     * toggleVolume once, and each way of closing it (back key, cross button, end of the clip)
     * dismisses the dialog, restarts the feed and calls toggleVolume again.
     */
    private void Show_Intro_Dialog() {

        feedRecycler.toggleVolume();
        View v = View.inflate(this, R.layout.intro_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(v).setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Acting only on an uncancelled ACTION_UP means one back press gives one
                // dismissal. Returning true stops the dialog's own back handling for that event.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        firstTimeDialog.dismiss();
                        feedRecycler.startPlayer();
                        feedRecycler.toggleVolume();

                        return true;

                    }

                }
                return false;


            }
        });

        // firstTimeDialog is assigned before any of the listeners can run, since all of them refer
        // to it.
        firstTimeDialog = builder.create();

        // The title feature is requested before show, while the dialog's window can still change
        // its features.
        firstTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        firstTimeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        firstTimeDialog.getWindow().setDimAmount(0.9f);
        firstTimeDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        firstTimeDialog.getWindow().setGravity(Gravity.CENTER);
        firstTimeDialog.show();

        exoplayer = v.findViewById(R.id.exoplayer);
        volume_btn = v.findViewById(R.id.volume_btn);
        cross_btn = v.findViewById(R.id.cross_btn);

        // The feed is paused again here because this runs after the dialog is on screen.
        feedRecycler.pausePlayer();
        // The android.resource scheme with the package name and raw resource id lets VideoView
        // read the clip packaged with the app.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.portfolio_gesture_short;

        Uri uri = Uri.parse(path);
        exoplayer.setVideoURI(uri);

        exoplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                exoplayer.start();
                mPlayer = mp;
            }
        });
        exoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                firstTimeDialog.dismiss();

                feedRecycler.startPlayer();
                feedRecycler.toggleVolume();

            }
        });

        volume_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                feedRecycler.pausePlayer();


                if (mPlayer == null)
                    return;
                // volumeToggleCount starts at 1 and goes up on every tap, so odd counts mute and
                // even counts restore 0.75 volume. Example: the first tap (1) mutes, the second
                // (2) unmutes and the third (3) mutes again. Each change is also saved as the
                // "sound" preference.
                if (volumeToggleCount % 2 != 0) {
                    mPlayer.setVolume(0,0);
                    setDefaults("sound", false,getApplicationContext());
                    Log.d("muteg", "volume_btn new ui volume disabled");

                    volume_btn.setImageDrawable(ContextCompat.getDrawable(New_Ui_Activity.this, R.drawable.volume_off));
                    volumeToggleCount++;

                } else {
                    mPlayer.setVolume((float)0.75,(float) 0.75);
                    setDefaults("sound", true, getApplicationContext());

                    Log.d("muteg", "volume_btn new ui volume enabled");

                    volume_btn.setImageDrawable(ContextCompat.getDrawable(New_Ui_Activity.this, R.drawable.volume_on));

                    volumeToggleCount++;

                }
            }


        });
        cross_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstTimeDialog.dismiss();
                feedRecycler.startPlayer();

                feedRecycler.toggleVolume();


            }
        });


    }

    /**
     * Matches the class name against every running service the system reports. On newer Android
     * versions that list holds only the app's own services, which covers a service of this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    int volumeToggleCount =1;
    /**
     * Collects every permission in permissions that is not yet granted. If any are missing, it
     * requests them under num and returns false, and the caller does nothing until
     * onRequestPermissionsResult brings the same code back. It returns true only when all of them
     * were already granted.
     */
    private boolean checkPermissions(int num) {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), num);
            return false;
        }
        return true;
    }

    /**
     * The feed restarts on every result, including cancelled ones, because each picker path paused
     * it before leaving.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (feedRecycler != null) {
            feedRecycler.startPlayer();
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
                Uri selectedImageUri = intent.getData();
                String tempPath = selectedImageUri.getPath();
                // FileUtils resolves the content URI to a file path. A URI it cannot resolve gives
                // null, and the video is then dropped.
                String filePath = FileUtils.getPath(this, selectedImageUri);
                if (filePath != null) {
                    Intent in = new Intent(this, TranscoderActivity.class);
                    in.putExtra("filePath", filePath);
                    in.putExtra("edit", 1L);
                    in.putExtra("userId", userId);
                    startActivity(in);
                }

            } else if (requestCode == PICK_IMAGE_MULTIPLE) {

                // A single pick arrives as the intent's data and goes to cropping first. A
                // multi-pick arrives as ClipData (the data, if set, is its first photo) and skips
                // cropping.
                if (intent.getData() != null && (intent.getClipData() == null || intent.getClipData().getItemCount() < 2)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        // The cropper reports back to this method under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE, where the cropped file joins
                        // photoPick.
                        CropImage.activity(uri).start(this);
                    }
                } else if (intent.getClipData() != null) {
                    ClipData mClipData = intent.getClipData();

                    // Each resolvable URI is appended to photoPick, and URIs that resolve to no
                    // path are skipped.
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        Uri uri = mClipData.getItemAt(i).getUri();
                        if(uri != null){
                            String path = FileUtils.getPath(this, uri);
                            if(path != null){
                                photoPick.add(path);

                            }
                        }
                        // The preview is rebuilt after every item, so after the loop it shows all
                        // the paths collected, including picks from earlier rounds. Example: three
                        // photos give three rebuilds, and the last shows three images plus the
                        // extra cell.
                        startSlideShowActivity(photoPick,false);



                    }
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);

                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = result.getUri();

                    String path = FileUtils.getPath(this, resultUri);

                    // A cropped single photo joins the same photoPick list as multi-picks, so both
                    // kinds of pick build up one story.
                    photoPick.add(path);
                    startSlideShowActivity(photoPick, false);


                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            }
        }
    }

    /**
     * yes=true sends a copy of the paths to the slideshow and empties paths, so the next story
     * starts fresh. yes=false only previews the picks and keeps accumulating them.
     */
    private void startSlideShowActivity(ArrayList<String> paths, boolean yes) {

        if (yes) {

            if (paths != null) {
                if (paths.size() > 0) {
                    ArrayList<String> pathsCopy = new ArrayList<>();
                    pathsCopy.addAll(paths);
                    // Copying before clearing keeps the list passed in the intent whole while
                    // photoPick is emptied for the next story.
                    paths.clear();

                    Intent i = new Intent(this, SliderShowActivity.class);
                    i.putExtra("images", pathsCopy);
                    startActivity(i);
                }

            }

        } else {
            if (paths != null) {
                if (paths.size() > 0) {
                    selected_images_linear.setVisibility(View.VISIBLE);

                    ArrayList<String> pathsCopy = new ArrayList<>();
                    pathsCopy.addAll(paths);
                    // The null is added only to the copy, as one extra last cell for
                    // Selected_Images_Adapter. paths itself never holds it.
                    pathsCopy.add(null);
                    Selected_Images_Adapter mAdapter = new Selected_Images_Adapter(pathsCopy, getApplicationContext(), this);
                    story_recycler.setAdapter(mAdapter);
                    // With three columns, more than 9 cells overflows three rows. The scroll
                    // target, paths.size(), is the index of the trailing null cell. Example: 10
                    // photos give 11 cells, and the grid scrolls to position 10.
                    if (pathsCopy.size() > 9) {
                        gridLayoutManager.scrollToPosition(paths.size());
                    }

                }

            }


        }
    }

    /**
     * Looks up the DATA column for the URI and returns the first row's file path. It returns null
     * when the resolver gives no cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return null;
    }
    /**
     * Sets up the story preview grid, the FABs and their labels, the feed with its scroll paging
     * and snapping, and the challenge grid. It relies on challenge_recycler having been found by
     * init_Viewss.
     */
    private void init_Views() {
        selected_images_linear = findViewById(R.id.selected_images_linear);
        ok_story = findViewById(R.id.ok_story);

        ok_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(photoPick != null){
                    selected_images_linear.setVisibility(View.GONE);
                    // This sends the whole photoPick list to SliderShowActivity and empties it.
                    startSlideShowActivity(photoPick, true);

                }else{
                    Toast.makeText(getApplicationContext(),"Please Choose Image!",Toast.LENGTH_LONG).show();
                }
            }
        });

        story_recycler = findViewById(R.id.story_recycler);
        // Three columns, which is the basis of the nine-cell scroll rule in
        // startSlideShowActivity.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 3, RecyclerView.VERTICAL, false);
        story_recycler.setLayoutManager(gridLayoutManager);


        make_video_text = findViewById(R.id.make_video_text);
        words = findViewById(R.id.words);
        edit_video_text = findViewById(R.id.edit_video_text);
        slide_show_text = findViewById(R.id.tv_slide_show);


        fab3 = findViewById(R.id.fab3);
        fab2 = findViewById(R.id.fab2);
        fab1 = findViewById(R.id.fab1);
        fab4 = findViewById(R.id.fab4);

        // fab4 and fab1 both open the drawing screen on the blank template. Only fab4 sets the
        // words extra.
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFABMenu();
                // to write
                Intent i = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel templateModel = get_TemplateModel();
                i.putExtra("questionSetId", "abc");
                i.putExtra("questionset", templateModel);
                i.putExtra("words", true);
                i.putExtra("custum_draw", true);

                startActivity(i);
            }
        });
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFABMenu();
                // to draw
                Intent i = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                TemplateModel templateModel = get_TemplateModel();
                i.putExtra("questionSetId", "abc");
                i.putExtra("questionset", templateModel);
                i.putExtra("custum_draw", true);
                startActivity(i);
            }
        });
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same permission and picker flow as edit_video_linear, and it closes the menu
                // only once permission is already granted.
                if (checkPermissions(200)) {
                    closeFABMenu();
                    if (feedRecycler != null) {
                        feedRecycler.pausePlayer();
                    }
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);

                }
            }
        });
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissions(201)) {

                    closeFABMenu();
                    openGallery();

                }
            }
        });


        feedRecycler = findViewById(R.id.new_exo_rv);


        // The scroll listener reads llm, which is assigned just below, but it can only fire once
        // the list has a layout manager and scrolls.
        feedRecycler.addOnScrollListener(onScrollListener);
        llm = new LinearLayoutManager(this);

        feedRecycler.setLayoutManager(llm);

        // Initial adapter, bound to onUrlClick by method reference. get_posts replaces it on its
        // first snapshot. The scroll listener reads post_adapter when its events arrive, so it
        // always notifies whichever adapter is current.
        post_adapter = new Post_Adapter(this, final_boards, act, userId, username, New_Ui_Activity.this::onUrlClick);

        feedRecycler.setAdapter(post_adapter);

        // Snapping stops each fling on a single post, which keeps the first visible position equal
        // to the post on screen.
        new PagerSnapHelper().attachToRecyclerView(feedRecycler);

        // The challenge grid shows templateModels three per row.
        challenge_adapter = new Challenge_Adapter(this, templateModels);
        gridlayoutmanager = new GridLayoutManager(getApplicationContext(), 3);
        challenge_recycler.setLayoutManager(gridlayoutmanager);
        challenge_recycler.setAdapter(challenge_adapter);
    }

    /**
     * Opens a multi-select image picker under PICK_IMAGE_MULTIPLE. onActivityResult sends a single
     * pick to cropping and several picks straight to the preview.
     */
    private void openGallery() {
        if (feedRecycler != null) {

            feedRecycler.pausePlayer();
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // EXTRA_ALLOW_MULTIPLE makes supporting pickers return several photos as ClipData, which
        // onActivityResult reads.
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Image"), PICK_IMAGE_MULTIPLE);


    }


    /**
     * True until the first feed snapshot has swapped in the new adapter.
     */
    boolean tag = true;

    /**
     * Number of posts in final_boards after the last load.
     */
    int lastPost = 0;
    /**
     * Set once the intro has run. onStart and onResume then pause the feed instead of starting it.
     */
    Boolean firstTime = false;
    Activity act;

    /**
     * Listens to the 40 newest visible board documents and applies the same filter and ordering
     * that the scroll listener's later pages continue from. Because it is a live listener, later
     * changes to these documents run the filter again, and new matches are appended.
     */
    private void get_posts() {
        final Query firstQuery1 = db.collection("board")
                .limit(40)
                .whereEqualTo("visibility", 1)
                .orderBy("timeInMills", Query.Direction.DESCENDING);
        registrations.add(firstQuery1.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                if (querySnapshot == null || querySnapshot.getDocuments() == null)
                    return;
                // Marks that at least one snapshot of the first page has arrived.
                isFirstListLoaded = true;

                for (DocumentSnapshot d : querySnapshot.getDocuments()) {
                    if (d.contains("questionset")) {

                        Gson gson = new Gson();
                        TemplateModel questionSet = gson.fromJson(gson.toJsonTree(d.get("questionset")), TemplateModel.class);
                        questionSet.setId(d.getString("questionsetId"));

                        if (questionSet.getChallenge() == 1 || questionSet.getChallenge() == 0) {
                            if (d.contains("uploadedImages")) {
                                ArrayList<String> imagesUrl = (ArrayList<String>) d.get("uploadedImages");
                                if (imagesUrl != null) {
                                    if (imagesUrl.size() > 0) {
                                        if (d.contains("portfolio")) {
                                            if (d.getLong("portfolio") == 0) {
                                                if (!final_boards.contains(d))
                                                    final_boards.add(d);
                                            }
                                        } else {
                                            if (!final_boards.contains(d))
                                                final_boards.add(d);
                                        }

                                    }
                                }
                            }

                            if (d.contains("mediatypes") && ((ArrayList<String>) d.get("mediatypes")).get(0).equals("5")) {
                                if (d.contains("portfolio")) {
                                    if (d.getLong("portfolio") == 0) {
                                        if (!final_boards.contains(d)) {
                                            final_boards.add(d);
                                        }
                                    }
                                } else {
                                    if (!final_boards.contains(d)) {
                                        final_boards.add(d);
                                    }
                                }

                            }
                        }
                    }

                }
                lastPost = final_boards.size();


                // Only the first delivered snapshot replaces the adapter, hands final_boards to
                // the player and makes the feed visible. Later events only append to final_boards.
                if (tag) {
                    post_adapter = new Post_Adapter(New_Ui_Activity.this,
                            final_boards,
                            act,
                            userId,
                            username, new Post_Adapter.OnUrlClick() {
                        @Override
                        public void onUrlClick(String url) {
                            if(url !=null){
                                isWeb = true;
                                webView.setVisibility(View.VISIBLE);

                                webView.setWebViewClient(new WebViewClient());
                                webView.loadUrl(url);
                                mainLayout.setVisibility(View.GONE);
                                feedRecycler.pausePlayer();


                            }
                        }
                    });
                    feedRecycler.setMediaObjects(final_boards);
                    feedRecycler.setAdapter(post_adapter);
                    feedRecycler.setVisibility(View.VISIBLE);
                    tag = false;
                }


            }

        }));


    }

    /**
     * Set when the first feed snapshot arrives.
     */
    boolean isFirstListLoaded = false;


    /**
     * Listener of the challenge query, kept apart from registrations but also removed in
     * onDestroy.
     */
    private ListenerRegistration update_listener;
    /**
     * Every feed listener, from the first page and each later page, so onDestroy can remove them
     * all.
     */
    private final List<ListenerRegistration> registrations = new ArrayList<>();

    /**
     * Removing the listeners stops Firestore callbacks from updating views and adapters after the
     * activity is gone. The challenge adapter's own listening is stopped as well.
     */
    @Override
    protected void onDestroy() {
        for (ListenerRegistration r : registrations) {
            r.remove();
        }
        if (update_listener != null) {
            update_listener.remove();
        }
        challenge_adapter.stop_listening();
        super.onDestroy();
    }

    /**
     * Listens to the ten newest sets with challenge 1, ordered by starttime, under one fixed
     * document of Video_Input.
     */
    private void get_Bottom_data() {

        if (!templateModels.isEmpty())
            templateModels.clear();

        long startTime = System.currentTimeMillis();

        Query update_query = db.collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .limit(10)
                .whereEqualTo("challenge", 1)
                .orderBy("starttime", Query.Direction.DESCENDING);


        update_listener = update_query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {

                if (queryDocumentSnapshots != null) {

                    if (queryDocumentSnapshots.size() > 0) {

                        // Each non-empty snapshot rebuilds the list as a blank TemplateModel, the
                        // sets whose endtime has not passed, and another blank. Example: 10 sets
                        // with 3 expired give 1 + 7 + 1 = 9 entries. An empty snapshot leaves the
                        // list as it was.
                        if (!templateModels.isEmpty())
                            templateModels.clear();

                        templateModels.add(new TemplateModel());

                        for (DocumentSnapshot dds : queryDocumentSnapshots) {
                            TemplateModel templateModel = null;
                            try {
                                // Documents whose fields cannot be mapped onto TemplateModel throw
                                // here and are skipped.
                                templateModel = dds.toObject(TemplateModel.class);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            if (templateModel != null) {
                                if (!templateModels.contains(templateModel)) {
                                    // Expiry is checked against the clock when the event arrives,
                                    // so a set that ends while on screen stays until the next
                                    // snapshot.
                                    if (templateModel.getEndtime() >= System.currentTimeMillis()) {

                                        templateModels.add(templateModel);
                                    }

                                }

                            }


                        }
                        templateModels.add(new TemplateModel());

                        challenge_adapter.notifyDataSetChanged();


                    }
                }
            }
        });

    }

    /**
     * invitationCode of the current user, read by invite and passed to shareLink.
     */
    private String invitecode = "";

    /**
     * Builds an invite link in two asynchronous steps. It reads the user's invitationCode, then
     * asks Firebase Dynamic Links for a short link that carries the code, id, name and phone as
     * query parameters, and shares it. A failure at either step, or a null userId, ends the flow
     * with nothing shared.
     */
    private void invite() {


        final String name = sharedPreferences.getString("fullname", "");
        final String phone = sharedPreferences.getString("phone", "");

        if (userId != null) {
            FirebaseFirestore.getInstance().collection("users").document(userId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {

                                invitecode = task.getResult().getString("invitationCode");

                                // appendQueryParameter encodes each value, so names with spaces or
                                // symbols pass through the link intact.
                                Uri link = Uri.parse("https://app.example/")
                                        .buildUpon()
                                        .appendQueryParameter("invitecode", invitecode)
                                        .appendQueryParameter("id", userId)
                                        .appendQueryParameter("name", name)
                                        .appendQueryParameter("userPhone", phone)
                                        .build();

                                Log.i("", "onComplete: " + invitecode);

                                // The Android parameters aim the link at this app's package from
                                // version 1 on, and the social tags give the preview title and
                                // description.
                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(link)
                                        .setDomainUriPrefix("https://links.example")
                                        .setSocialMetaTagParameters(
                                                new DynamicLink.SocialMetaTagParameters.Builder()
                                                        .setDescription(getString(R.string.appdesc))
                                                        .setTitle("Pods App")
                                                        .build()
                                        )
                                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                                .setMinimumVersion(1)
                                                .build())
                                        .buildShortDynamicLink()
                                        .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                if (task.isSuccessful()) {
                                                    // Short link created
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
     * Shares the short link and the referral code as plain text through the system chooser.
     */
    private void shareLink(String url, String invitecode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = "Hi, join me on Pod\n\n "+url+"\n\n Use Referral Code :  "+invitecode;
        Log.i("", "shareLink: "+shareBody);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Sets up shared styling and two spotlight hints. usageId names each hint in the library's
     * record of hints already shown, and a click on the posts hint moves on to menu_spot.
     */
    public void init_spots() {
        defConfig.setIntroAnimationDuration(400L);
        defConfig.setRevealAnimationEnabled(true);
        defConfig.setPerformClick(false);
        defConfig.setFadingTextDuration(400L);
        defConfig.setHeadingTvColor(Color.parseColor("#eb273f"));
        defConfig.setHeadingTvSize(32);
        defConfig.setSubHeadingTvColor(Color.parseColor("#ffffff"));
        defConfig.setSubHeadingTvSize(16);
        defConfig.setLineAnimationDuration(400L);
        defConfig.setLineAndArcColor(Color.parseColor("#eb273f"));
        defConfig.setDismissOnTouch(true);
        defConfig.setDismissOnBackpress(true);

        posts_spot = new SpotlightView.Builder(this)
                .setConfiguration(defConfig)
                .headingTvText("Swipe Up")
                .headingTvSize(28)
                .subHeadingTvText("Swipe-up to check the next video.")
                .maskColor(Color.parseColor("#dc000000"))
                .target(findViewById(R.id.swipe_up))
                .enableDismissAfterShown(true)
                .usageId("posts_spot")
                .setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String spotId) {
                        menu_spot.show();
                    }
                });

        challenge_spot = new SpotlightView.Builder(this)
                .setConfiguration(defConfig)
                .headingTvText("Topvideos")
                .headingTvSize(28)
                .subHeadingTvText("Check the top videos here.")
                .maskColor(Color.parseColor("#dc000000"))
                .target(findViewById(R.id.horzBar))
                .enableDismissAfterShown(true)
                .usageId("challenge_spot")
                .setListener(new SpotlightListener() {
                    @Override
                    public void onUserClicked(String spotId) {
                    }
                });
    }

    /**
     * Sends granted permissions back into the flow that asked for them. Code 11 needs only its
     * first result and reopens a picker under request code 1. Codes 200 and 201 need every
     * permission granted and reopen the video picker or the photo gallery, and results for
     * MY_PERMISSIONS_REQUEST_READ_STORAGE are left out.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        if (requestCode == 11) {
            // An interrupted request returns empty arrays, which would otherwise fail the
            // first-element read.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/* video/*");
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode != MY_PERMISSIONS_REQUEST_READ_STORAGE && allGranted(grantResults)) {
            if (requestCode == 200) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
            } else if (requestCode == 201) {
                openGallery();
            }
        }
    }

    /**
     * An empty result array counts as not granted, so an interrupted request reopens nothing.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    boolean isFABOpen = false;
    /**
     * The storage pair that checkPermissions checks before the video and photo pickers.
     */
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    FloatingActionButton fab1, fab2, fab3, fab4;

    SharedPreferences start, sharedPreferences;

    String userId;
    String username;

    /**
     * One Firestore instance shared by every query in the activity.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private SpotlightConfig defConfig = new SpotlightConfig();
    private SpotlightView.Builder challenge_spot, posts_spot, menu_spot, blank_spot;
    int current_viewpager_position = 0;

    /**
     * Photos picked for the current story, built up across picks and crops until ok_story sends
     * them and clears the list.
     */
    ArrayList<String> photoPick = new ArrayList<>();
    /**
     * True while the WebView replaces the feed. onBackPressed reads it first.
     */
    boolean isWeb = false;

    @Override
    protected void onRestart() {
        try {
            // Collapses the bottom sheet whenever the activity comes back from being stopped. Any
            // exception is logged so the restart goes on.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } catch (Exception e) {
            Log.d("TAG", "eee" + e.getMessage());
        }
        super.onRestart();
    }

    LinearLayout selected_images_linear, mod_linlay;


    /**
     * Switches to web mode. A WebViewClient makes the WebView load the link and its follow-up
     * pages itself rather than handing them to a browser. The feed is hidden and paused, and a
     * null url is ignored.
     */
    @Override
    public void onUrlClick(String url) {
        if(url !=null){
            isWeb = true;
            webView.setVisibility(View.VISIBLE);

            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            mainLayout.setVisibility(View.GONE);
            feedRecycler.pausePlayer();


        }
    }

    ImageView imageViewArrow;

    TextView make_video_text, words, edit_video_text, slide_show_text, winner;

    /**
     * commit writes synchronously, so a getDefaults call right after sees the new value.
     */
    public static void setDefaults(String key, boolean value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as true, so sound counts as on until it is switched off.
     */
    public static boolean getDefaults(String key,Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, true);
    }
}
