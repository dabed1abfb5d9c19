/*
 * Shows one sponsor's challenge question sets in a horizontal carousel that snaps to one card at a
 * time, and lets the user start or view a recorded shot for the set in front. onCreate reads the
 * "login" preferences, handles any incoming dynamic link, asks Firestore for the moderator list to
 * build the navigation drawer, then queries the sponsor's sets. The query fills templateModels and
 * three category lists. The scroll listener and the tab listener then read and replace
 * templateModels, and curr_pos indexes into whichever list is current. Drawer items lead to
 * profile, referrals, settings, invite sharing and logout, and dynamic links can write referral,
 * follower and group records.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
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
import com.solsarix.app.Adapters.Sponsors_bottom_Recycler;
import com.solsarix.app.Application;
import com.solsarix.app.Dialogs.CustomDialogClass;
import com.solsarix.app.DoAndDonts.CustumDialogClass2;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Profile_Section.Profile_activity;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.QuestionSet.Set_View;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.WorkManager.ContactSyncListenableWorker;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shares its state through fields because the scroll listener, tab listener, drawer callbacks and
 * Firestore callbacks are all anonymous classes registered in onCreate.
 */
public class  SponsorsCarouselActivity extends AppCompatActivity{

    /**
     * This default instance is used for the set query and most referral and follower writes. Other
     * methods call FirebaseFirestore.getInstance() directly, which returns the same default
     * instance.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private RecyclerView recyclerView;
    private ImageView loader;
    private LottieAnimationView loader_rocket;
    /**
     * Assigned in onCreate, before any callback that reads it is registered. The drawer builder,
     * the adapters and the dialogs take it as their context.
     */
    private Activity context;
    private static final String TAG = "ContestsCarousel";
    private String userId;
    SharedPreferences prefs;
    /**
     * Week of the year, computed once in onCreate. A set's start button is shown only when the
     * set's week equals this value.
     */
    private int currentWeek;
    LinearLayoutManager layoutManager;
    private Drawer result;
    /**
     * List behind the carousel at any moment. The query fills it with every returned set, and
     * selecting a tab points it at one of the category lists below.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    /**
     * Sets whose category is exactly "Actor", filled by the query and shown on tab 0.
     */
    List<TemplateModel> acting_tempModels = new ArrayList<>();
    /**
     * Sets whose category is exactly "Dancer", shown on tab 1.
     */
    List<TemplateModel> dancing_tempModels = new ArrayList<>();
    /**
     * Sets whose category is exactly "Singer", shown on any tab position other than 0 or 1.
     */
    List<TemplateModel> singing_tempModels = new ArrayList<>();
    TabLayout tablayout;
    /**
     * Holds the number of documents returned by the last successful set query.
     */
    int template_size = 0;
    Toolbar toolbar;
    private CrossfadeDrawerLayout crossfadeDrawerLayout = null;
    /**
     * Index into templateModels of the card in front. -1 means no card has been picked yet, and
     * the start button logic is skipped until a settled scroll sets it.
     */
    private int curr_pos = -1;
    /**
     * User ids read from the moderators document. A match with userId adds the "Create New Shot"
     * drawer item.
     */
    private List<String> SuperUsers;
    /**
     * Invitation code read from the user's own document in invite(), then passed on to the share
     * text.
     */
    private String invitecode = "";
    SharedPreferences sharedPreferences;
    TextView startBtn;

    ImageView back_btn;
    /**
     * Comes from the launching intent and filters the set query, so it has to be read before
     * get_Bottom_data runs.
     */
    private String sponsorName;
    private String sponsorImg;
    private String sponsorDesc;

    /**
     * Only defers to the default behaviour. The on-screen back button calls it, so both paths
     * close the activity the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contests_carousel);
        // Both this field and prefs below open the same "login" file. Logout clears that file, and
        // it is the source of the user id, name, phone and the "dialog" flag.
        sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Can be null when no user id is stored. It is used unchecked as a document id in the
        // referral, follower and group writes below.
        userId = sharedPreferences.getString("userid", null);
        toolbar = findViewById(R.id.toolbar);
        startBtn = findViewById(R.id.startBtn);
        setSupportActionBar(toolbar);
        context = this;
        // A US-locale calendar counts weeks from Sunday, with week 1 being the week that holds
        // January 1. Set weeks must be stored with the same rule for the equality check to match.
        Calendar calendar = Calendar.getInstance(Locale.US);
        currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        // Runs before the drawer and the query. It only needs sharedPreferences and userId, which
        // are assigned above, and its work is all asynchronous.
        Check_Dynamic_Links();
        // Returns right after starting the moderator lookup. The drawer itself appears only when
        // that lookup finishes.
        setup_Navigation();

        recyclerView = findViewById(R.id.viewpager);
        // Horizontal, non-reversed layout, so adapter position 0 is the leftmost card.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 80 raw pixels of padding on each side lets the neighbouring cards show at the edges.
        // This value is in pixels, not dp, so the visible gap changes with screen density.
        recyclerView.setPadding(80, 0, 80, 0);

        // The back arrow in the layout routes through onBackPressed.
        back_btn=findViewById(R.id.back_btn);
        // These three extras are read before the query starts. Only sponsorName is used by this
        // class's own code.
        sponsorName=getIntent().getStringExtra("sponsorName");
        sponsorImg=getIntent().getStringExtra("sponsorImg");
        sponsorDesc=getIntent().getStringExtra("sponsorDesc");
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The static loader and the animated rocket are both hidden once the query finishes, on
        // success or on failure.
        loader = findViewById(R.id.loader);
        loader_rocket = findViewById(R.id.loader_rocket);
        loader_rocket.setVisibility(View.VISIBLE);
        // Starts the asynchronous query. The adapter is attached later, from its completion
        // callback.
        get_Bottom_data();

        // Logged right after the query is started, before any data has arrived.
        Log.d(TAG, "onCreate: DATA_FETCHED");
        // The snap helper settles a fling with one card in place. That makes the first fully
        // visible item a good guess for the card in front once scrolling stops.
        LinearSnapHelper mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Works only once scrolling has fully stopped, so the button is reconfigured once
                // per settle and not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both lookups return -1 when no card is fully inside the padded viewport. The
                    // last visible position is computed but not used afterwards.
                    int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).
                            findFirstCompletelyVisibleItemPosition();
                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).
                            findLastCompletelyVisibleItemPosition();
                    // If no card is fully visible, curr_pos keeps its earlier value. For example,
                    // first visible 3 gives curr_pos 2 under the sponsor adapter and 3 under a
                    // category adapter.
                    if(firstVisiblePosition >= 0){
                        // Only the full list has a sponsor header at position 0.
                        curr_pos = firstVisiblePosition - (recyclerView.getAdapter() instanceof Contestant_bottom_Recycler ? 0 : 1);
                    }

                    // Negative means nothing selectable is in front. For example, the sponsor
                    // header alone at position 0 gives 0 - 1 = -1, and the start button is hidden
                    // below.
                    if(curr_pos >= 0){
                        if(firstVisiblePosition > -1){
                            // Raises only the first fully visible card by 12 px of elevation. This
                            // code does not lower cards raised on earlier settles.
                            layoutManager.findViewByPosition(firstVisiblePosition).setElevation(12);
                        }
                        Log.d("LENGTH", String.valueOf(templateModels.size()));
                        Log.d("CURR_POS", String.valueOf(curr_pos));
                        // A set from any other week hides the button. For example, a set with week
                        // 14 while currentWeek is 15 hides it, and a set with week 15 shows it.
                        if(templateModels.get(curr_pos).getWeek() != currentWeek){
                            startBtn.setVisibility(View.GONE);
                        } else {
                            startBtn.setVisibility(View.VISIBLE);
                        }
                        // A set with a users list is checked for the current user's id. A set
                        // without one behaves like a set the user has not joined.
                        if(templateModels.get(curr_pos).getUsers() != null){
                            List<String> users = templateModels.get(curr_pos).getUsers();
                            String user_id = "";
                            // The "" default keeps the contains check from comparing against null
                            // when no id is stored.
                            user_id = prefs.getString("userid", "");
                            // The same button is reused for every card, so its text is reset here
                            // before it may change to "View your Shot".
                            startBtn.setText("Start");
                            if(users.contains(user_id)){
                                startBtn.setText("View your Shot");
                                // Listeners are replaced on every settle. Each one reads curr_pos
                                // and templateModels when clicked, not when registered, so a click
                                // after a tab switch uses the new list.
                                startBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the existing-shot dialog with the set's name and
                                        // id. The remaining arguments are passed as fixed values.
                                        CustomDialogClass cdc = new CustomDialogClass(view.getContext(),
                                                templateModels.get(curr_pos).getName(),
                                                templateModels.get(curr_pos).getId(), null, -1,0);
                                        // Touches outside the dialog don't dismiss it, so it
                                        // closes only through its own controls.
                                        cdc.setCanceledOnTouchOutside(false);
                                        cdc.show();
                                    }



                                });

                            }else {
                                // For a user not yet listed on the set, the first click shows the
                                // CustumDialogClass2 dialog and later clicks open the recorder
                                // directly.
                                startBtn.setOnClickListener(new View.OnClickListener() {




                                    @Override
                                    public void onClick(View view) {
                                        // The "dialog" flag is "1" once the first-time dialog has
                                        // been shown. Any other value, including missing, takes
                                        // the dialog path.
                                        if(prefs.getString("dialog","").equals("1")){
                                            Intent intent = new Intent(SponsorsCarouselActivity.this, RecordActivity.class);
                                            // The whole set object goes to the recorder as an
                                            // extra, so TemplateModel must be Serializable or
                                            // Parcelable for this putExtra to compile. Its id is
                                            // passed again as a separate string.
                                            intent.putExtra("questionset",templateModels.get(curr_pos));
                                            intent.putExtra("questionsetId",templateModels.get(curr_pos).getId());
                                            // Tells the recorder which screen launched it.
                                            intent.putExtra("from", "NewQuestionSet");
                                            startActivity(intent);
                                        }else {
                                            SharedPreferences.Editor editor=prefs.edit();
                                            editor.putString("dialog","1");
                                            // commit writes synchronously, so the flag is stored
                                            // before the dialog appears. A quick second click will
                                            // already skip the dialog.
                                            editor.commit();

                                            // The dialog gets the chosen set so it can continue
                                            // into recording itself.
                                            CustumDialogClass2 cdc = new CustumDialogClass2(SponsorsCarouselActivity.this,templateModels.get(curr_pos));
                                            cdc.setCanceledOnTouchOutside(false);
                                            cdc.show();
                                        }

                                    }
                                });
                            }

                        }else{
                            // Same flow as the not-yet-joined case above, used when the set has no
                            // users list at all.
                            startBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(prefs.getString("dialog","").equals("1")){
                                        Intent intent = new Intent(SponsorsCarouselActivity.this, RecordActivity.class);
                                        intent.putExtra("questionset",templateModels.get(curr_pos));
                                        intent.putExtra("questionsetId",templateModels.get(curr_pos).getId());
                                        intent.putExtra("from", "NewQuestionSet");
                                        startActivity(intent);
                                    }else {
                                        SharedPreferences.Editor editor=prefs.edit();
                                        editor.putString("dialog","1");
                                        editor.commit();

                                        CustumDialogClass2 cdc = new CustumDialogClass2(SponsorsCarouselActivity.this,templateModels.get(curr_pos));
                                        cdc.setCanceledOnTouchOutside(false);
                                        cdc.show();
                                    }

                                }
                            });
                        }
                    }else{
                        // No card is selected, so there is nothing to start.
                        startBtn.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Tab positions are fixed: 0 is acting, 1 is dancing, and anything else is singing.
        tablayout = findViewById(R.id.tablayout);
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // if acting
                    if (acting_tempModels != null && acting_tempModels.size() > 0) {
                        // templateModels now refers to the category list itself, so later index
                        // lookups use this list. curr_pos is not reset here and is recomputed on
                        // the next settled scroll.
                        templateModels = acting_tempModels;
                        // Category tabs use Contestant_bottom_Recycler, which the scroll listener
                        // treats as having no header offset. onDestroy stops its listening.
                        Contestant_bottom_Recycler contestant_bottom_recycler = new Contestant_bottom_Recycler(acting_tempModels, SponsorsCarouselActivity.this);
                        recyclerView.setAdapter(contestant_bottom_recycler);
                    }
                } else if (tab.getPosition() == 1) {
                    // if dancing
                    if (dancing_tempModels != null && dancing_tempModels.size() > 0) {
                        templateModels = dancing_tempModels;
                        Contestant_bottom_Recycler contestant_bottom_recycler = new Contestant_bottom_Recycler(dancing_tempModels, SponsorsCarouselActivity.this);
                        recyclerView.setAdapter(contestant_bottom_recycler);
                    }
                } else {
                    // if singing
                    if (singing_tempModels != null && singing_tempModels.size() > 0) {
                        templateModels = singing_tempModels;
                        Contestant_bottom_Recycler contestant_bottom_recycler = new Contestant_bottom_Recycler(singing_tempModels, SponsorsCarouselActivity.this);
                        recyclerView.setAdapter(contestant_bottom_recycler);
                    }
                }
            }

            // Leaving a tab needs no cleanup, because the next selection replaces the adapter.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting keeps the current adapter and position.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds the account header at once and the drawer only after the moderator document loads.
     * Moderators get a seventh "Create New Shot" item. If the load fails, no drawer or toolbar
     * toggle is created.
     */
    private void setup_Navigation() {
        // Used as the label of the first drawer item. It may be null if no name was stored.
        String name = sharedPreferences.getString("fullname", null);
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withHeaderBackground(R.color.gradient_background)
                .withCompactStyle(true)
                .build();

        // Reads the single document that holds the moderator id list.
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful()){
                            DocumentSnapshot snapshot = task.getResult();
                            // Unchecked cast that expects "Ids" to be an array of strings. A
                            // missing field gives null, and the user then gets the regular drawer.
                            SuperUsers = (List<String>) snapshot.get("Ids");
                            // A null userId never matches, because CheckContain compares each
                            // entry with equals.
                            if(SuperUsers != null && CheckContain(userId, SuperUsers)){
                                // The identifiers given to these items are what the click switch
                                // below matches on. Dividers carry none of them.
                                PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName(name).withIcon(R.drawable.user);
                                PrimaryDrawerItem item2 = new PrimaryDrawerItem().withIdentifier(2).withName("Invite").withIcon(R.drawable.ic_invite);
                                PrimaryDrawerItem item3 = new PrimaryDrawerItem().withIdentifier(3).withName("Profile").withIcon(R.drawable.user_profile_nav_item);
                                PrimaryDrawerItem item4 = new PrimaryDrawerItem().withIdentifier(4).withName("Referrals").withIcon(R.drawable.ic_line_chart);
                                PrimaryDrawerItem item5 = new PrimaryDrawerItem().withIdentifier(5).withName("Settings").withIcon(R.drawable.ic_settings);
                                PrimaryDrawerItem item6 = new PrimaryDrawerItem().withIdentifier(6).withName("Logout").withIcon(R.drawable.ic_logout);
                                PrimaryDrawerItem item7 = new PrimaryDrawerItem().withIdentifier(7).withName("Create New Shot").withIcon(R.drawable.ic_new_shot);
                                // Drawer built on the crossfade layout, 72 dp wide when collapsed,
                                // with a generated mini drawer. It is stored in result so the
                                // click and crossfade handlers can close it.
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
                                        //Add the items we want to use with our Drawer
                                        .addDrawerItems(
                                                item1,
                                                new DividerDrawerItem(),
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
                                        ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                                    @Override
                                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                        // Identifiers are longs in the drawer library and are
                                        // narrowed to int for the switch.
                                        switch ((int) drawerItem.getIdentifier()){
                                            case 1:
                                                // Tapping the user's own name only closes the drawer
                                                // if it is open.
                                                if(result != null && result.isDrawerOpen())
                                                    result.closeDrawer();
                                                break;
                                            case 2:
                                                // Starts the asynchronous invite-link flow, which
                                                // ends in a share chooser.
                                                invite();
                                                break;
                                            case 3:
                                                // Opens the profile screen in own-profile mode for
                                                // the stored user id.
                                                Intent in = new Intent(context, Profile_activity.class);
                                                in.putExtra("ownProfile", true);
                                                in.putExtra("userid", sharedPreferences.getString("userid", ""));
                                                startActivity(in);
                                                break;
                                            case 4:
                                                Intent referralIntent = new Intent(context, ReferralActivity.class);
                                                startActivity(referralIntent);
                                                break;
                                            case 5:
                                                Intent in2 = new Intent(context, SettingsActivity.class);
                                                startActivity(in2);
                                                break;
                                            case 6:
                                                // Logout clears the shared "login" file, so prefs
                                                // and sharedPreferences are both emptied. It then
                                                // cancels the contact sync work by the tag
                                                // askContactPermission uses, clears app data and
                                                // opens login.
                                                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                                                preferences.edit().clear().apply();
                                                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("ContactSyncJob");
                                                Application.getInstance().clearApplicationData();
                                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                                // Finishing here removes this screen from the back
                                                // stack, so back from login does not return to a
                                                // logged-out carousel.
                                                finish();
                                                break;
                                            case 7:
                                                Intent newshotIntent = new Intent(context, QuestionSet.class);
                                                startActivity(newshotIntent);
                                                break;
                                            default:
                                                // Shows a toast for any identifier without its own
                                                // case.
                                                Toast.makeText(getApplicationContext() , "Default" , Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                        // Returning true reports the click as handled to the
                                        // drawer library.
                                        return true;
                                    }

                                }).build();
                                // Tints the toolbar's drawer arrow white.
                                result.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
                                // The cast relies on crossfade_drawer having a
                                // CrossfadeDrawerLayout as its root. Expanded width is capped at
                                // 550 pixels.
                                crossfadeDrawerLayout = (CrossfadeDrawerLayout)result.getDrawerLayout();
                                crossfadeDrawerLayout.setMaxWidthPx(550);
                                // The mini drawer's view fills the crossfade layout's small panel
                                // and uses the theme's drawer background colour.
                                MiniDrawer miniResult = result.getMiniDrawer();
                                View view = miniResult.build(SponsorsCarouselActivity.this.context);
                                view.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(context, R.attr.material_drawer_background, R.color.material_drawer_background));
                                crossfadeDrawerLayout.getSmallView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                // Tapping the mini drawer toggles between the mini and full panels
                                // over 400 ms. If it was already expanded, the drawer is also
                                // closed.
                                miniResult.withCrossFader(new ICrossfader() {
                                    @Override
                                    public void crossfade() {
                                        boolean isFaded = isCrossfaded();
                                        crossfadeDrawerLayout.crossfade(400);
                                        if (isFaded)
                                            result.getDrawerLayout().closeDrawer(Gravity.START);
                                    }
                                    @Override
                                    public boolean isCrossfaded() {
                                        return crossfadeDrawerLayout.isCrossfaded();
                                    }
                                });
                            } else{
                                // Same items and identifiers as above minus item 7, so its case is
                                // left out of this switch.
                                PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(1).withName(name).withIcon(R.drawable.user);
                                PrimaryDrawerItem item2 = new PrimaryDrawerItem().withIdentifier(2).withName("Invite").withIcon(R.drawable.ic_invite);
                                PrimaryDrawerItem item3 = new PrimaryDrawerItem().withIdentifier(3).withName("Profile").withIcon(R.drawable.user_profile_nav_item);
                                PrimaryDrawerItem item4 = new PrimaryDrawerItem().withIdentifier(4).withName("Referrals").withIcon(R.drawable.ic_line_chart);
                                PrimaryDrawerItem item5 = new PrimaryDrawerItem().withIdentifier(5).withName("Settings").withIcon(R.drawable.ic_settings);
                                PrimaryDrawerItem item6 = new PrimaryDrawerItem().withIdentifier(6).withName("Logout").withIcon(R.drawable.ic_logout);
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
                                        //Add the items we want to use with our Drawer
                                        .addDrawerItems(
                                                item1,
                                                new DividerDrawerItem(),
                                                item2,
                                                new DividerDrawerItem(),
                                                item3,
                                                new DividerDrawerItem(),
                                                item4,
                                                new DividerDrawerItem(),
                                                item5,
                                                new DividerDrawerItem(),
                                                item6,
                                                new DividerDrawerItem()
                                        ).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                                    @Override
                                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                                        switch ((int) drawerItem.getIdentifier()){
                                            case 1:
                                                if(result != null && result.isDrawerOpen())
                                                    result.closeDrawer();
                                                break;
                                            case 2:
                                                invite();
                                                break;
                                            case 3:
                                                Intent in = new Intent(context, Profile_activity.class);
                                                in.putExtra("ownProfile", true);
                                                in.putExtra("userid", sharedPreferences.getString("userid", ""));
                                                startActivity(in);
                                                break;
                                            case 4:
                                                Intent referralIntent = new Intent(context, ReferralActivity.class);
                                                startActivity(referralIntent);
                                                break;
                                            case 5:
                                                Intent in2 = new Intent(context, SettingsActivity.class);
                                                startActivity(in2);
                                                break;
                                            case 6:
                                                SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
                                                preferences.edit().clear().apply();
                                                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag("ContactSyncJob");
                                                Application.getInstance().clearApplicationData();
                                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                                finish();
                                                break;
                                            default:
                                                Toast.makeText(getApplicationContext() , "Default" , Toast.LENGTH_LONG).show();
                                                break;
                                        }
                                        return true;
                                    }

                                }).build();
                                // Styling and mini drawer setup identical to the moderator branch.
                                result.getActionBarDrawerToggle().getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
                                crossfadeDrawerLayout = (CrossfadeDrawerLayout)result.getDrawerLayout();
                                crossfadeDrawerLayout.setMaxWidthPx(550);
                                MiniDrawer miniResult = result.getMiniDrawer();
                                View view = miniResult.build(SponsorsCarouselActivity.this.context);
                                view.setBackgroundColor(UIUtils.getThemeColorFromAttrOrRes(context, R.attr.material_drawer_background, R.color.material_drawer_background));
                                crossfadeDrawerLayout.getSmallView().addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                miniResult.withCrossFader(new ICrossfader() {
                                    @Override
                                    public void crossfade() {
                                        boolean isFaded = isCrossfaded();
                                        crossfadeDrawerLayout.crossfade(400);
                                        if (isFaded)
                                            result.getDrawerLayout().closeDrawer(Gravity.START);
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
        // Runs right away, before the moderator callback. This relies on setSupportActionBar
        // having been called earlier in onCreate.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Linear scan by equals. It returns false for an empty list or a null s, and a null entry in
     * the list would throw when reached.
     */
    private boolean CheckContain(String s, List<String> super_users) {
        for(String user : super_users){
            if(user.equals(s)){
                return true;
            }
        }
        return false;
    }

    /**
     * Loads every challenge set for the sponsor, newest week first. It splits them into category
     * lists, attaches the full list with its sponsor adapter, and configures the start button if a
     * card is already selected.
     */
    private void get_Bottom_data() {
        // Week computed again here with the same US rule as currentWeek. The two differ only if
        // the week changes between onCreate and this call.
        Calendar calendar = Calendar.getInstance(Locale.US);
        final int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // Reads the sets under one fixed parent document. Firestore needs a composite index for
        // the equality filters on challenge and sponsorname combined with ordering by week, or the
        // task fails.
        db.collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .whereEqualTo("challenge",1)
                .whereEqualTo("sponsorname",sponsorName)
                .orderBy("week", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            QuerySnapshot documents = task.getResult();
                            // Counts every returned document, including ones with no or unknown
                            // category.
                            template_size = task.getResult().size();
                            for(DocumentSnapshot document : documents) {
                                // Maps the document's fields onto a TemplateModel through its
                                // setters or public fields.
                                TemplateModel post = document.toObject(TemplateModel.class);
                                // A null category, or one other than "Actor", "Dancer" and
                                // "Singer", keeps the set out of every tab but leaves it in the
                                // full list.
                                if(post.getCategory() != null){
                                    if(post.getCategory().equals("Actor")){
                                        acting_tempModels.add(post);
                                    } else if(post.getCategory().equals("Dancer")){
                                        dancing_tempModels.add(post);
                                    } else if(post.getCategory().equals("Singer")){
                                        singing_tempModels.add(post);
                                    }
                                }
                                // Every set goes into the full list, whatever its category.
                                templateModels.add(post);
                            }

                            // The full list uses the sponsor adapter. The scroll listener treats
                            // this adapter as having a header at position 0.
                            Sponsors_bottom_Recycler contestant_bottom_recycler = new Sponsors_bottom_Recycler(templateModels, context);
                            recyclerView.setAdapter(contestant_bottom_recycler);
                            // Both loaders hide only after the adapter is attached, so the
                            // carousel never shows empty behind a hidden loader.
                            loader.setVisibility(View.GONE);
                            loader_rocket.setVisibility(View.GONE);
                            // curr_pos is still -1 on a first load unless the user has already
                            // settled a scroll. So the button usually gets configured on the first
                            // settle, not here.
                            if(curr_pos >= 0){
                                // Same rules as the scroll listener, using the locally computed
                                // week.
                                if(templateModels.get(curr_pos).getWeek() != week){
                                    startBtn.setVisibility(View.GONE);
                                } else {
                                    startBtn.setVisibility(View.VISIBLE);
                                }
                                if(templateModels.get(curr_pos).getUsers() != null){
                                    List<String> users = templateModels.get(curr_pos).getUsers();
                                    String user_id = "";
                                    user_id = prefs.getString("userid", "");
                                    startBtn.setText("Start");
                                    if(users.contains(user_id)){
                                        startBtn.setText("View your Shot");
                                        startBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CustomDialogClass cdc = new CustomDialogClass(view.getContext(),
                                                        templateModels.get(curr_pos).getName(),
                                                        templateModels.get(curr_pos).getId(), null, -1,0);
                                                cdc.setCanceledOnTouchOutside(false);
                                                cdc.show();
                                            }



                                        });
                                    }else {
                                        startBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                if(prefs.getString("dialog","").equals("1")){
                                                    // Launching through context, which is this activity,
                                                    // has the same effect as startActivity in the scroll
                                                    // listener.
                                                    Intent intent = new Intent(context, RecordActivity.class);
                                                    intent.putExtra("questionset",templateModels.get(curr_pos));
                                                    intent.putExtra("questionsetId",templateModels.get(curr_pos).getId());
                                                    intent.putExtra("from", "NewQuestionSet");
                                                    context.startActivity(intent);
                                                }else {
                                                    SharedPreferences.Editor editor=prefs.edit();
                                                    editor.putString("dialog","1");
                                                    editor.commit();

                                                    // First-time path: the flag is committed before the
                                                    // dialog so later clicks skip it.
                                                    CustumDialogClass2 cdc = new CustumDialogClass2(context,templateModels.get(curr_pos));
                                                    cdc.setCanceledOnTouchOutside(false);
                                                    cdc.show();
                                                }

                                            }
                                        });
                                    }

                                }else{
                                    startBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(prefs.getString("dialog","").equals("1")){
                                                Intent intent = new Intent(context, RecordActivity.class);
                                                intent.putExtra("questionset",templateModels.get(curr_pos));
                                                intent.putExtra("questionsetId",templateModels.get(curr_pos).getId());
                                                intent.putExtra("from", "NewQuestionSet");
                                                context.startActivity(intent);
                                            }else {
                                                SharedPreferences.Editor editor=prefs.edit();
                                                editor.putString("dialog","1");
                                                editor.commit();

                                                CustumDialogClass2 cdc = new CustumDialogClass2(context,templateModels.get(curr_pos));
                                                cdc.setCanceledOnTouchOutside(false);
                                                cdc.show();
                                            }

                                        }
                                    });
                                }
                            }

                        } else {
                            loader.setVisibility(View.GONE);
                            loader_rocket.setVisibility(View.GONE);
                            Toast.makeText(context, "Unable to load shots", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            // Failures also reach the complete listener's else branch above, which already hides
            // the loaders and shows the toast.
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });

    }

    /**
     * With isFirstDevice set, it first records the referral from a stored invite code, then
     * handles the launch link with full referral and follow writes. Otherwise it only routes the
     * link. The flag is cleared in the first branch before any callback runs.
     */
    private void Check_Dynamic_Links() {
        if (sharedPreferences.getBoolean("isFirstDevice", false)) {


            // Finds the inviter by the stored code. Only the first matching user document is used.
            if (sharedPreferences.contains("invitecode")) {
                FirebaseFirestore.getInstance().collection("users").whereEqualTo("invitationCode", sharedPreferences.getString("invitecode", ""))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {

                                    if (task.getResult() != null)
                                        if (!task.getResult().getDocuments().isEmpty()) {
                                            // Builds the referral record with the inviter's name
                                            // and phone and a millisecond timestamp stored as a
                                            // string.
                                            DocumentSnapshot document = task.getResult().getDocuments().get(0);
                                            Map<String, String> data = new HashMap<>();
                                            data.put("time", System.currentTimeMillis() + "");
                                            data.put("name", document.getString("name"));
                                            data.put("phone", document.getString("phone_no"));


                                            // Writes the two mirrored referral documents: one
                                            // under this user's invited_by keyed by the inviter,
                                            // and one under the inviter's invited keyed by this
                                            // user. The same map is reused, with name and phone
                                            // overwritten to this user's values for the second
                                            // write.
                                            db.collection("Referrals").document(userId).collection("invited_by").document(document.getId())
                                                    .set(data);

                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                            data.put("phone", sharedPreferences.getString("phone", ""));

                                            db.collection("Referrals").document(document.getId()).collection("invited").document(userId).set(data);

                                            sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
                                        }
                                }
                            }
                        });
            }
            // Resolves any dynamic link carried by the launching intent. Success with null data
            // means there was no link.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                                // The checks below go in this order: boardid, templateid, groupid,
                                // challenge, id. For example, a link with both boardid and id
                                // opens only the board and writes no referral.
                                String TemplateId = deepLink.getQueryParameter("templateid");

                                Log.i("--->", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("postid") + "   " +
                                        deepLink.getQueryParameter("postshare") + "   " + deepLink.getQueryParameter("name"));
                                String id = deepLink.getQueryParameter("id");
                                String userPhone = deepLink.getQueryParameter("userPhone");
                                String name = deepLink.getQueryParameter("name");
                                String boardId = deepLink.getQueryParameter("boardid");
                                // Opens the notes board. The link flag tells the next screen it
                                // came from a link.
                                if (boardId != null) {
                                    Intent intent = new Intent(getApplicationContext(), Notes2Activity.class);
                                    intent.putExtra("boardid", boardId);
                                    intent.putExtra("link", true);
                                    startActivity(intent);
                                }
                                else if (TemplateId != null) {
                                    Intent intent = new Intent(getApplicationContext(), Set_View.class);
                                    intent.putExtra("SetId", TemplateId);
                                    startActivity(intent);
                                } else if (deepLink.getQueryParameter("groupid") != null) {

                                    String groupId = deepLink.getQueryParameter("groupid");
                                    // arrayUnion adds the user id to the group's users array only
                                    // if it is absent. The add below creates a new member document
                                    // with a generated id each time a group link is handled.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).update("users", FieldValue.arrayUnion(userId));

                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("name", sharedPreferences.getString("fullname", ""));
                                    data.put("phone", sharedPreferences.getString("phone", ""));
                                    data.put("id", sharedPreferences.getString("userid", ""));

                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId)
                                            .collection("users")
                                            .add(data);
                                } else if (deepLink.getQueryParameter("challenge") != null) {
                                    String challenge = deepLink.getQueryParameter("challenge");
                                    // Only challenge value "1" opens the bottom sheet. Any other
                                    // value does nothing.
                                    if (challenge.equals("1")) {
                                        Intent intent = new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom, R.anim.open_top);
                                    }
                                } else if (id != null) {
                                    // The id branch handles invite links built by invite(), which
                                    // carry id, name and userPhone. The inviter's name and phone
                                    // go into the referral record.
                                    Map<String, String> data = new HashMap<>();
                                    data.put("time", System.currentTimeMillis() + "");
                                    data.put("name", name);
                                    data.put("phone", userPhone);

                                    // The referral is written only if no user document has this
                                    // device's ANDROID_ID. If the lookup fails, the failure
                                    // listener writes it anyway.
                                    String device_id = Settings.Secure.getString(context.getContentResolver(),
                                            Settings.Secure.ANDROID_ID);
                                    db.collection("users").whereEqualTo("device_id", device_id).get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        if (task.getResult().isEmpty()) { // Add if the device id doesn't exist
                                                            db.collection("Referrals").document(userId).collection("invited_by").document(id)
                                                                    .set(data);

                                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                                            data.put("phone", sharedPreferences.getString("phone", ""));
                                                            db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                                        }
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            db.collection("Referrals").document(userId).collection("invited_by").document(id)
                                                    .set(data);
                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                            data.put("phone", sharedPreferences.getString("phone", ""));
                                            db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                        }
                                    });
                                    // Makes this user and the linked user follow each other. It
                                    // writes four follower documents, each named after the other
                                    // user's id.
                                    Map<String, String> data1 = new HashMap<>();
                                    data1.put("name", name);
                                    data1.put("phone", userPhone);
                                    db.collection("followers").document(userId).collection("followed").document(id).set(data1);
                                    db.collection("followers").document(userId).collection("followed_by").document(id).set(data1);
                                    data1.put("name", sharedPreferences.getString("fullname", ""));
                                    data1.put("phone", sharedPreferences.getString("phone", ""));
                                    db.collection("followers").document(id).collection("followed_by").document(userId).set(data1)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // After the last follower write completes,
                                                    // successful or not, the linked user is stored
                                                    // locally as a followed contact with status "1".
                                                    ContactModel model = new ContactModel();

                                                    model.setUserId(id);
                                                    model.setName(name);
                                                    model.setNumber(userPhone);
                                                    model.setFollowedstatus("1");

                                                    PodsDBTools.getDatabase(getApplicationContext()).feedDao().addContact(model);

                                                }
                                            });
                                    db.collection("followers").document(id).collection("followed").document(userId).set(data1);
                                }
                                sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
                                if (deepLink.getQueryParameter("postshare") != null && deepLink.getQueryParameter("postshare").equals("postshare")) {
                                    String postid = deepLink.getQueryParameter("postid");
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

            // Cleared as soon as the listeners are registered, before their callbacks run. This
            // branch therefore runs once even if the lookups fail or no link is present.
            sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
        } else {
            // Link routing for non-first launches. The order here is boardid, groupid, templateid,
            // challenge, so a link with both groupid and templateid joins the group here but opens
            // the set in the first-device branch.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                                String TemplateId = deepLink.getQueryParameter("templateid");
                                String boardId = deepLink.getQueryParameter("boardid");

                                if (boardId != null) {
                                    Intent intent = new Intent(getApplicationContext(), Notes2Activity.class);
                                    intent.putExtra("boardid", boardId);
                                    intent.putExtra("link", true);
                                    startActivity(intent);
                                }else if(deepLink.getQueryParameter("groupid") != null){

                                    String groupId=deepLink.getQueryParameter("groupid");

                                    // Same group join as in the first-device branch: the user id
                                    // is added to the array and a new member document is added.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).update("users", FieldValue.arrayUnion(userId));

                                    HashMap<String,String> data=new HashMap<>();
                                    data.put("name",sharedPreferences.getString("fullname", ""));
                                    data.put("phone",sharedPreferences.getString("phone", ""));
                                    data.put("id",sharedPreferences.getString("userid", ""));

                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId)
                                            .collection("users")
                                            .add(data);
                                } else if (TemplateId != null) {
                                    Intent intent = new Intent(getApplicationContext(), Set_View.class);
                                    intent.putExtra("SetId", TemplateId);
                                    startActivity(intent);
                                }else if (deepLink.getQueryParameter("challenge") != null) {
                                    String challenge = deepLink.getQueryParameter("challenge");
                                    if(challenge.equals("1")){
                                        Intent intent = new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom, R.anim.open_top);
                                    }
                                }
                                else {

                                    // Any other link ends up here, including invite links. Their
                                    // referral and follow writes depend on the flag check below.
                                    Log.i("", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("id") + "   " + deepLink.getQueryParameter("invitecode"));
                                    String id = deepLink.getQueryParameter("id");
                                    String userPhone = deepLink.getQueryParameter("userPhone");
                                    String name = deepLink.getQueryParameter("name");
                                    String postid = deepLink.getQueryParameter("postid");

                                    if (sharedPreferences.getBoolean("isFirstDevice", false)) {

                                        Map<String, String> data = new HashMap<>();
                                        data.put("time", System.currentTimeMillis() + "");
                                        data.put("name", name);
                                        data.put("phone", userPhone);

                                        String device_id = Settings.Secure.getString(context.getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                                        db.collection("users").whereEqualTo("device_id", device_id).get()
                                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                        if (task.isSuccessful()) {
                                                            if (task.getResult().isEmpty()) { // Add if the device id doesn't exist
                                                                db.collection("Referrals").document(userId).collection("invited_by").document(id)
                                                                        .set(data);

                                                                data.put("name", sharedPreferences.getString("fullname", ""));
                                                                data.put("phone", sharedPreferences.getString("phone", ""));
                                                                db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                                            }
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                db.collection("Referrals").document(userId).collection("invited_by").document(id)
                                                        .set(data);
                                                data.put("name", sharedPreferences.getString("fullname", ""));
                                                data.put("phone", sharedPreferences.getString("phone", ""));
                                                db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                            }
                                        });
                                        Map<String, String> data1 = new HashMap<>();
                                        data1.put("name", name);
                                        data1.put("phone", userPhone);
                                        db.collection("followers").document(userId).collection("followed").document(id).set(data1);
                                        db.collection("followers").document(userId).collection("followed_by").document(id).set(data1);
                                        data1.put("name", sharedPreferences.getString("fullname", ""));
                                        data1.put("phone", sharedPreferences.getString("phone", ""));
                                        db.collection("followers").document(id).collection("followed_by").document(userId).set(data1)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {

                                                        ContactModel model = new ContactModel();

                                                        model.setUserId(id);
                                                        model.setName(name);
                                                        model.setNumber(userPhone);
                                                        model.setFollowedstatus("1");

                                                        PodsDBTools.getDatabase(context).feedDao().addContact(model);

                                                    }
                                                });
                                        db.collection("followers").document(id).collection("followed").document(userId).set(data1);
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
     * If contacts permission is not granted, it only requests it with code 11 and schedules
     * nothing. Once granted, a call enqueues a 24-hour periodic sync that needs a network
     * connection.
     */
    void askContactPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 11);
        else {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The "ContactSyncJob" tag is what logout cancels. enqueue is not a unique-work call,
            // so each call adds another periodic request.
            PeriodicWorkRequest getDataRequest = new PeriodicWorkRequest.Builder(ContactSyncListenableWorker.class, 24, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag("ContactSyncJob")
                    .build();
            WorkManager.getInstance(this).enqueue(getDataRequest);
        }
    }

    /**
     * Reads this user's invitation code, builds a deep link with the same keys that
     * Check_Dynamic_Links reads on the receiving side, turns it into a short link and hands it to
     * shareLink. A failed step ends the flow with no message.
     */
    private void invite() {

        // Name and phone come from the login preferences. Missing values become empty strings in
        // the link.
        String userName = sharedPreferences.getString("fullname", "");
        String userPhone = sharedPreferences.getString("phone", "");
            db.collection("users").document(userId).get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {

                                // The code is kept in the field so the short-link callback can
                                // pass it on. A missing field gives null.
                                invitecode = task.getResult().getString("invitationCode");

                                // The invite link carries invitecode, id, name and userPhone. A
                                // receiving install with an id and no boardid, templateid, groupid
                                // or challenge parameter takes the referral path.
                                Uri deepLink = Uri.parse("https://app.example/").buildUpon()
                                        .appendQueryParameter("invitecode", invitecode)
                                        .appendQueryParameter("id", userId)
                                        .appendQueryParameter("name", userName)
                                        .appendQueryParameter("userPhone", userPhone)
                                        .build();
                                Log.i("", "onComplete: " + invitecode);
                                // Builds a short link on the configured domain, with social
                                // preview text and Android parameters naming this package with
                                // minimum version 1.
                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(deepLink)
                                        .setDomainUriPrefix("https://links.example")
                                        .setSocialMetaTagParameters(
                                                new DynamicLink.SocialMetaTagParameters.Builder()
                                                        .setDescription(getString(R.string.appdesc))
                                                        .setTitle("Pods App")
                                                        .build())

                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                                        .setMinimumVersion(1)
                                                        .build())
                                        .buildShortDynamicLink()
                                        .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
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

    /**
     * Sends the link and code as plain text through the system chooser, so the user picks the app
     * to share with.
     */
    private void shareLink(String shortLink, String invitecode) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The message has the greeting, the short link and the referral code, separated by blank
        // lines.
        String message = "Hi, join me on Pod\n\n ";
        message += shortLink + "\n\n ";
        message += "Use Referral Code :  " + invitecode;
        Log.i("", "shareLink: " + message);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * Stops the adapter's listening only when a category tab's adapter is attached. The sponsor
     * adapter used for the full list gets no call here.
     */
    @Override
    protected void onDestroy() {
        if (recyclerView.getAdapter() instanceof Contestant_bottom_Recycler)
            ((Contestant_bottom_Recycler) recyclerView.getAdapter()).stop_listening();
        super.onDestroy();
    }

}
