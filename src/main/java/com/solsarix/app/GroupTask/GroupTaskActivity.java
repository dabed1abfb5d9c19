/*
 * Shows the groups the signed-in user belongs to and, for one chosen group, three live panes:
 * challenge sets, boards and posts. onCreate reads the user id and intent extras. get_groups then
 * runs one Firestore query for the user's groups, fills three parallel lists that share an index
 * per group, picks the current groupid and calls get_Bottom_data, get_posts and getGroupTasks,
 * each of which replaces its own snapshot listener. Picking a row in the groups dialog reaches
 * onItemClick, which reruns the same three loads for that group. onDestroy removes the three
 * listeners, and onActivityResult stores a picked file's Uri, path and name in static fields.
 */
package com.solsarix.app.GroupTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solsarix.app.Adapters.Level_Boards_Adapter_3;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.GroupTask.Adapter.GroupTaskAdapter;
import com.solsarix.app.GroupTask.Adapter.Group_Names_Adapter;
import com.solsarix.app.GroupTask.Adapter.ItemClickListener;
import com.solsarix.app.GroupTask.Dialog.AddNewAdminDialog;
import com.solsarix.app.GroupTask.Dialog.AddNewPostDialog;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.GroupTask.utilFles.RealPathUtil;
import com.solsarix.app.NewUI.Adapter.Challenge_Adapter;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is passed to Group_Names_Adapter together with the group lists; onItemClick treats
 * the position it receives as an index into those lists.
 */
public class GroupTaskActivity extends AppCompatActivity implements ItemClickListener {
    static final String TAG = "GrpTaskFrag";

    Challenge_Adapter challenge_adapter;
    ProgressDialog pd;
    Level_Boards_Adapter_3 post_adapter;

    /**
     * Holds the group documents: get_groups queries it by membership, and getGroupTasks reads each
     * group's "posts" subcollection from it.
     */
    private CollectionReference mDocRef = FirebaseFirestore.getInstance().collection("groups_data");
    private String groupid, userid;
    /**
     * myGroupNames, myGroupIds and groupTaskModels are parallel lists. get_groups appends one
     * entry to each per group document, in query order, so index i names, identifies and describes
     * the same group. Nothing removes entries, and get_groups runs once from onCreate.
     */
    private ArrayList<String> myGroupNames = new ArrayList<>();
    private ArrayList<String> myGroupIds = new ArrayList<>();
    private ArrayList<GroupTaskModel> groupTaskModels = new ArrayList<>();
    private RecyclerView grpTaskRecycler;
    CircleImageView canvas_blank;
    private TextView myGrps, sharelink, chooseGrp;
    private Spinner grpSelectorSpinner;
    private Toolbar toolbar;
    private ImageView shareIcon, more_group;
    AlertDialog alertDialog;

    Activity mActivity;
    private DocumentReference mDocRefPost;
    /**
     * Each loader removes its previous registration before adding a new one, so at most one
     * listener of each kind stays attached; onDestroy removes whatever is left.
     */
    private ListenerRegistration boardsRegistration, setsRegistration, postsRegistration;

    FloatingActionButton addPostFab, addAdminFab;
    RecyclerView challenge_recycler;
    /**
     * Static, so the last picked file outlives this activity instance; onActivityResult sets
     * filePath, absFilePath and fileName together.
     */
    public static Uri filePath = Uri.EMPTY;
    public static String fileName = "";
    /**
     * Set from the "From_Link" extra. When true, get_groups takes the posts pane from the group
     * that matches the intent's groupid and shows a joined toast.
     */
    private boolean from_Link = false;
    public static String absFilePath = "";
    /**
     * Stays null when the link's groupid is not among the loaded groups; in that case the posts
     * pane is not loaded.
     */
    GroupTaskModel groupTaskModel_fromLink;

    ImageView onback_img;
    SharedPreferences prefs;
    RecyclerView boardsRecycler;
    LinearLayout create_question_linear;
    CircleImageView group_pic;

    /**
     * Reads the "Ids" list from the Moderators/Users document and sets super_user when the list
     * holds the given user id. The read is asynchronous, so super_user stays false until it
     * completes, and nothing here sets it back to false.
     */
    public void check_Moderators(String userid) {

        FirebaseFirestore.getInstance().collection("Moderators").document("Users").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // A failed read, a missing document or a missing field leaves ids null, so
                // super_user keeps its current value.
                DocumentSnapshot documentSnapshot = task.isSuccessful() ? task.getResult() : null;
                List<String> ids = documentSnapshot != null ? (List<String>) documentSnapshot.get("Ids") : null;

                if (ids != null && ids.contains(userid)) {
                    super_user = true;
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task);

        mActivity = this;
        // The user id comes from the "login" preferences and is "" when absent; the group query
        // and the admin checks below compare against it.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        // The dialog blocks outside taps until get_groups dismisses it, in either its success or
        // its failure callback.
        pd = new ProgressDialog(mActivity);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        canvas_blank = findViewById(R.id.canvas_blank);
        canvas_blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupid is null until the intent or get_groups supplies it, so a tap before then
                // does nothing.
                if (groupid != null) {
                    Intent intent = new Intent(getApplicationContext(), HandleDrawingActivity.class);
                    // The blank-canvas template carries the current groupid and userid; the
                    // "questionSetId" extra matches the template's own id.
                    TemplateModel templateModel = get_TemplateModel();

                    intent.putExtra("questionSetId", "abc");
                    intent.putExtra("questionset", templateModel);
                    intent.putExtra("custum_draw", true);
                    startActivity(intent);
                }
            }
        });

        challenge_recycler = findViewById(R.id.challenge_recycler);
        // Horizontal strip for the challenge sets that get_Bottom_data loads.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        challenge_recycler.setLayoutManager(layoutManager);


        boardsRecycler = findViewById(R.id.pager);
        // Two-column grid for the boards that get_posts loads.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        boardsRecycler.setLayoutManager(gridLayoutManager);
        chooseGrp = findViewById(R.id.chooseGrp);


        more_group = findViewById(R.id.more_group);
        more_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Show_dialog_For_groups();


            }
        });
        toolbar = findViewById(R.id.toolbar);
        shareIcon = findViewById(R.id.shareIcon);
        addPostFab = findViewById(R.id.addPostFab);
        addAdminFab = findViewById(R.id.addAdminFab);

        onback_img = findViewById(R.id.onback_img);
        onback_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        group_pic = findViewById(R.id.group_pic);

        create_question_linear = findViewById(R.id.create_question_linear);


        // Starts the asynchronous moderator check without waiting for it.
        check_Moderators(userid);


        create_question_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // groupid is read at tap time, so after a switch in onItemClick the newly chosen
                // group is sent.
                Intent intent = new Intent(getApplicationContext(), QuestionSet.class);
                intent.putExtra("groupid", groupid);
                startActivity(intent);

            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        myGrps = findViewById(R.id.myGrps);
        grpTaskRecycler = findViewById(R.id.grpTaskRecycler);
        grpSelectorSpinner = findViewById(R.id.grpSelectorSpinner);


        Bundle bundle = new Bundle();

        // From_Link is read before groupid; get_groups later reads groupid from the intent again
        // and may replace it.
        if (getIntent().hasExtra("From_Link")) {
            from_Link = getIntent().getBooleanExtra("From_Link", false);
            Log.d("From_TaskFragment", "Line 48");
        }
        if (getIntent().hasExtra("groupid")) {
            groupid = getIntent().getStringExtra("groupid");
            Log.d("From_TaskFragment", "Line 52");
        }
        if (from_Link == true) {
            bundle.putBoolean("from_Link", from_Link);
            bundle.putString("groupid", groupid);
            Log.wtf("GROUP_ID", groupid);
        }


        get_groups();
        // get_groups fills tempGrp only in its callback, so this log sees it empty.
        Log.d(TAG, "onCreateView: " + tempGrp);

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite link is built from whatever groupid holds at tap time.
                creategroupInvitelink();
            }
        });
    }


    /**
     * Loads the user's groups once, newest lastmodified first, and drives the rest of the screen
     * from the result. The three pane loads at the end run only in the non-empty branch, where the
     * group lists have entries to index.
     */
    private void get_groups() {


        mDocRef.whereArrayContains("users", userid).orderBy("lastmodified", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        pd.dismiss();

                        // With no groups, only the share icon changes: no groupid is taken from
                        // the lists and none of the three panes loads.
                        if (queryDocumentSnapshots.isEmpty()) {
                            shareIcon.setVisibility(View.GONE);
                        } else {
                            shareIcon.setVisibility(View.VISIBLE);

                            // The model's id is taken from the document id, so that
                            // myGroupIds.indexOf(groupid) can later find the model at the same
                            // index.
                            for (QueryDocumentSnapshot docsnapshot : queryDocumentSnapshots) {
                                myGroupNames.add(docsnapshot.getString("group_name"));
                                myGroupIds.add(docsnapshot.getId());
                                GroupTaskModel groupTaskModel = docsnapshot.toObject(GroupTaskModel.class);
                                groupTaskModel.setId(docsnapshot.getId());
                                if (from_Link) {
                                    Log.wtf("LOOP_ID", groupTaskModel.getId());
                                    if (groupid.equals(groupTaskModel.getId())) {
                                        groupTaskModel_fromLink = groupTaskModel;
                                    }
                                }
                                groupTaskModels.add(groupTaskModel);
                                // Builds the newline-separated name list shown in myGrps.
                                tempGrp.append(docsnapshot.getString("group_name"));
                                tempGrp.append("\n");
                            }
                            String groupname;

                            // Choosing the current group: with no groupid extra, or a null one,
                            // the first and most recently modified group is used. With an extra,
                            // the name comes from the "groupname" extra if present. Example: extra
                            // "g2", ids ["g1","g2"] and no groupname extra picks the name at index
                            // 1.
                            if (getIntent().hasExtra("groupid")) {
                                if (getIntent().getStringExtra("groupid") != null) {
                                    groupid = getIntent().getStringExtra("groupid");
                                    groupname = getIntent().getStringExtra("groupname");
                                    if (groupname == null) {

                                        // An id from the intent that is not among the loaded groups
                                        // takes the first group's name, as groupid falls back below.
                                        groupname = myGroupNames.get(Math.max(0, myGroupIds.indexOf(groupid)));
                                    }
                                } else {
                                    groupname = myGroupNames.get(0);
                                    groupid = myGroupIds.get(0);
                                }
                            } else {

                                groupname = myGroupNames.get(0);
                                groupid = myGroupIds.get(0);
                            }

                            // getGroupTasks, when it runs, replaces this text with the chosen
                            // group's user name.
                            myGrps.setText(tempGrp);
                            chooseGrp.setText(groupname);
                            // A groupid that is not one of the loaded groups falls back to the
                            // first, the most recently modified one (the query orders groups by
                            // lastmodified descending); the loads below use it.
                            if (!myGroupIds.contains(groupid)) groupid = myGroupIds.get(0);

 
                            // From here on groupid is one of myGroupIds, so the indexOf lookups in
                            // get_posts and on the next lines find a group. The sets, boards and
                            // posts listeners are attached in that order.
                            get_Bottom_data(groupid);
 
                            get_posts(groupid);
                            // Without a link, the posts pane follows the selected group; with a
                            // link, the branch below loads it from the linked group's model.
                            if (!from_Link) getGroupTasks(groupTaskModels.get(myGroupIds.indexOf(groupid)));

                            if (from_Link == true) {
                                Log.d("From_TaskFragment", "line 146");
                                if (groupTaskModel_fromLink != null) {
                                    getGroupTasks(groupTaskModel_fromLink);
                                    Toast.makeText(mActivity, "Successfully Joined the " + groupTaskModel_fromLink.getGroup_name(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the dialog closes and the error is logged. The lists stay
                        // empty and no listener is attached, so the canvas tap does nothing unless
                        // the intent gave a groupid.
                        pd.dismiss();
                        Log.e(TAG, "onFailure: ", e);

                    }
                });
    }

    /**
     * templateModels backs the challenge strip and final_boards backs the boards grid; their
     * snapshot listeners rebuild both, and onItemClick clears both on a group switch.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    List<DocumentSnapshot> final_boards = new ArrayList<>();

    /**
     * Builds an in-memory drawing template for the blank canvas instead of reading a stored set.
     * It is stamped with the current week and month, the user and the selected group.
     */
    private TemplateModel get_TemplateModel() {

        TemplateModel model = new TemplateModel();
        model.setId("abc");
        Calendar calendar = Calendar.getInstance(Locale.US);
        // WEEK_OF_YEAR follows Locale.US week rules, where weeks start on Sunday, so the number
        // can differ from one computed in another locale.
        int i = calendar.get(Calendar.WEEK_OF_YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and is stored as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        model.setWeek(i);
        model.setMonth(month);
        model.setName("");
        model.setPrivacy(0);
        model.setSubtype("d01");
        model.setUrl(null);
        model.setIntrourl(null);
        model.setDescription(null);
        model.setTime(0);
        model.setOrder(12);
        model.setUserid(userid);
        model.setChallenge(1);
        model.setGroupid(groupid);
        model.setUsers(null);
        model.setCategory("Drawing");
        model.setLastmodified(0);
        model.setType("drawing");
        model.setTime(0);
        model.setEndtime(0);
        model.setPoints(0);
        model.setSponsorimage(null);
        model.setSponsordescription(null);
        model.setSponsorname(null);
        model.setTemplates(null);

        return model;


    }


    /**
     * Number of boards shown after the latest snapshot; onItemClick resets it to 0 on a group
     * switch.
     */
    int lastPost = 0;
    /**
     * Set true by check_Moderators when the user id is in the moderators list.
     */
    boolean super_user = false;
    /**
     * Filled once in get_groups, with one group name per line.
     */
    StringBuilder tempGrp = new StringBuilder();

    /**
     * For the given group, shows the create-question row to admins only and loads the group image.
     * It then attaches a live listener on that group's "board" documents, newest timeInMills
     * first, which feeds the boards grid. The id must be one of myGroupIds, because its index is
     * used to read groupTaskModels.
     */
    private void get_posts(String groupid) {


        int indexOfGroup = myGroupIds.indexOf(groupid);
        GroupTaskModel groupTaskModel = groupTaskModels.get(indexOfGroup);

        // Admin rights come from the group's admin list containing the current user id.
        if (groupTaskModel.getAdmin().contains(userid)) {
            create_question_linear.setVisibility(View.VISIBLE);
        } else {
            create_question_linear.setVisibility(View.GONE);
        }
        String imageurl = groupTaskModel.getGroupimage();


        // Glide loads the image URL into the circle view; a missing URL falls back to the ic_user
        // drawable.
        if (imageurl != null) {
            Glide.with(this).load(imageurl).into(group_pic);
        } else {
            group_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_user));
        }


        // Removing the old registration first keeps the previous group's boards from overwriting
        // this grid.
        if (boardsRegistration != null) boardsRegistration.remove();
        boardsRegistration = FirebaseFirestore.getInstance().collection("board")
                .whereEqualTo("groupid", groupid)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {


                        // Each snapshot rebuilds final_boards from the full result set, not only
                        // from the changes.
                        if (value != null && value.getDocuments() != null) {
                            List<DocumentSnapshot> list = value.getDocuments();

                            Log.d("SizeOfDoc", " is" + list.size());
                            final_boards.clear();

 

                            for (DocumentSnapshot snapshot : list) {

                                // A board is kept only if its "questionset" has challenge 1 and it
                                // has either a non-empty "uploadedImages" list or a first
                                // "mediatypes" entry of "5". In both cases a "portfolio" field
                                // other than 0 excludes it. Example: challenge 1, uploadedImages
                                // ["x"] and no portfolio is kept; the same board with portfolio 1
                                // is dropped.
                                if (snapshot.contains("questionset")) {

                                    Gson gson = new Gson();
                                    // Gson turns the nested questionset map into a JSON tree and
                                    // reads it back as a TemplateModel.
                                    JsonElement jsonElement = gson.toJsonTree(snapshot.get("questionset"));
                                    TemplateModel templateModel = gson.fromJson(jsonElement, TemplateModel.class);
                                    // The set's id sits beside the map in "questionsetId", not
                                    // inside it.
                                    templateModel.setId(snapshot.getString("questionsetId"));

                                    if (templateModel.getChallenge() == 1) {


                                        if (snapshot.contains("uploadedImages")) {
                                            List<String> keys = (List<String>) snapshot.get("uploadedImages");
                                            if (keys != null && keys.size() > 0) {
 
                                                if (snapshot.contains("portfolio")) {
                                                    if (snapshot.getLong("portfolio") == 0) {
                                                        final_boards.add(snapshot);
                                                    }
                                                } else {
                                                    final_boards.add(snapshot);
                                                }
                                            }
                                        }
 
                                        if (snapshot.contains("mediatypes")) {
                                            List<String> list1 = (List<String>) snapshot.get("mediatypes");
                                            String type = list1.get(0);
                                            // The contains check stops a board that already
                                            // qualified through uploadedImages from being added a
                                            // second time.
                                            if (type.equals("5") && !final_boards.contains(snapshot)) {
 
                                                if (snapshot.contains("portfolio")) {
                                                    if (snapshot.getLong("portfolio") == 0) {
                                                        final_boards.add(snapshot);
                                                    }
                                                } else {
                                                    final_boards.add(snapshot);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
 
                            // Each snapshot creates a new adapter instead of notifying the old
                            // one.
                            lastPost = final_boards.size();
 
                            post_adapter = new Level_Boards_Adapter_3(final_boards, getApplicationContext(), 0);
                            boardsRecycler.setAdapter(post_adapter);
 
                        } else {
                            // A null snapshot, as on a listener error, empties the list and
                            // refreshes any existing adapter.
                            final_boards.clear();
                            if (post_adapter != null)
                                post_adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Detaches the boards, sets and posts listeners and stops the challenge adapter before the
     * activity goes away, so these snapshot listeners deliver no further events into its views.
     */
    @Override
    protected void onDestroy() {
        if (boardsRegistration != null) boardsRegistration.remove();
        if (setsRegistration != null) setsRegistration.remove();
        if (postsRegistration != null) postsRegistration.remove();
        if (challenge_adapter != null) challenge_adapter.stop_listening();
        super.onDestroy();
    }

    private void get_Post_data(String id) {
 

    }

 
    /**
     * Shows the group names in a dialog whose window is 880 pixels wide and wraps its content in
     * height. The adapter gets the same names and ids lists that the activity keeps, and
     * onItemClick closes this dialog through the alertDialog field after switching groups.
     */
    private void Show_dialog_For_groups() {

        View v = LayoutInflater.from(this).inflate(R.layout.group_dialog, null, false);

        alertDialog = new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(true)
                .show();
        alertDialog.getWindow().setLayout(880, WindowManager.LayoutParams.WRAP_CONTENT);
        Group_Names_Adapter group_names_adapter = new Group_Names_Adapter(this, myGroupNames, myGroupIds, this);
        RecyclerView groups_name_recycler = v.findViewById(R.id.groups_name_recycler);
        groups_name_recycler.setLayoutManager(new LinearLayoutManager(this));


        groups_name_recycler.setAdapter(group_names_adapter);
 

    }

    /**
     * Parallel lists for the posts pane, one entry per post at the same index; each posts snapshot
     * clears and refills them.
     */
    ArrayList<String> posts = new ArrayList<>();
    ArrayList<String> postId = new ArrayList<>();
    ArrayList<String> fileUrls = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<Boolean> postedByAdmin = new ArrayList<>();


    /**
     * Sets up the posts pane for one group. It shows admin-only buttons for adding a post or an
     * admin, both opening dialogs bound to this group's model, and attaches a live listener on the
     * group's "posts" subcollection, newest first.
     */
    private void getGroupTasks(GroupTaskModel currGroupTaskModel) {
        if (currGroupTaskModel.getAdmin().contains(userid)) {
            addPostFab.setVisibility(View.VISIBLE);
            addAdminFab.setVisibility(View.VISIBLE);
        } else {
            addPostFab.setVisibility(View.GONE);
            addAdminFab.setVisibility(View.GONE);
        }

        // The click listeners are replaced on every call, so they open dialogs for the most
        // recently loaded group.
        addPostFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewPostDialog addNewPostDialog = new AddNewPostDialog(mActivity, mActivity, currGroupTaskModel);
                addNewPostDialog.setCanceledOnTouchOutside(false);
                addNewPostDialog.show();
            }
        });

        addAdminFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddNewAdminDialog addNewAdminDialog = new AddNewAdminDialog(mActivity, currGroupTaskModel);
                addNewAdminDialog.setCanceledOnTouchOutside(false);
                addNewAdminDialog.show();
            }
        });


        myGrps.setText(currGroupTaskModel.getUserName());
        // This local dialog shadows the field pd and is dismissed on each listener event, whether
        // or not the event carries data.
        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage("Please Wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // The old posts listener is removed first so that posts from a previously shown group stop
        // arriving.
        if (postsRegistration != null) postsRegistration.remove();
        postsRegistration = mDocRef.document(currGroupTaskModel.getId()).
                collection("posts")
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        pd.dismiss();
                        // On a null snapshot the lists and the current adapter are left as they
                        // were.
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        postId.clear();
                        posts.clear();
                        postedByAdmin.clear();
                        fileUrls.clear();
                        fileNames.clear();
                        for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                            posts.add(snapshot.getString("post_name"));
                            postId.add(snapshot.getId());

                            fileUrls.add(snapshot.getString("file_url"));
                            fileNames.add(snapshot.getString("file_name"));

                            // A post is marked as posted by an admin when its posted_by id is in
                            // this group's admin list at load time.
                            if (currGroupTaskModel.getAdmin().contains(snapshot.getString("posted_by"))) {
                                postedByAdmin.add(true);
                            } else {
                                postedByAdmin.add(false);
                            }
                             
                        }


                        // Each snapshot installs a fresh adapter and layout manager over the
                        // rebuilt lists.
                        GroupTaskAdapter groupTaskAdapter = new GroupTaskAdapter(mActivity, postId, posts, postedByAdmin, fileUrls, fileNames, currGroupTaskModel);
                        grpTaskRecycler.setAdapter(groupTaskAdapter);
                        grpTaskRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
                    }
                });
    }

    /**
     * Builds an invite link whose query carries the current userid and groupid, and shortens it
     * through Firebase Dynamic Links with Android and social preview parameters. On success it
     * opens a share chooser with the short link as plain text; on failure the progress dialog
     * closes and nothing else happens.
     */
    private void creategroupInvitelink() {


        Uri longLink = Uri.parse("https://app.example/").buildUpon().appendQueryParameter("userid", userid).appendQueryParameter("groupid", groupid).build();

        final ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setMessage("Generating Link...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(longLink)
                .setDomainUriPrefix("https://invite.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                        .setMinimumVersion(1)
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setDescription(getString(R.string.appdesc))
                        .setTitle("Pods")
                        .build())
                .buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                pd.dismiss();
                if (task.isSuccessful()) {
                    Uri link = task.getResult().getShortLink();
                    String appInviteLink = String.valueOf(link);
                    if (appInviteLink != null) {
                        Log.d("GroupId", appInviteLink);
                    } else {
                        Log.d("GroupId", "It is null bro ");
                    }
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, appInviteLink);
                    sharingIntent.setType("text/plain");
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(sharingIntent, "Send Group Invite"));

                }
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 71 with an OK result and a data Uri is handled; other results are
        // ignored.
        if (requestCode == 71 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            // The Uri is kept as given in filePath, while absFilePath gets a resolved path from
            // which the displayed name is cut.
            filePath = data.getData();

            try {
                // The path resolvers are tried in order and the first non-empty result wins. If
                // none yields a path, or one throws, the path becomes "/file", which later gives
                // fileName "file".
                if (RealPathUtil.getRealPath(mActivity, filePath) != null) {
                    absFilePath = RealPathUtil.getRealPath(mActivity, filePath);
                } else if (!TextUtils.isEmpty(getRealPathFromURI(mActivity, filePath))) {
                    absFilePath = getRealPathFromURI(mActivity, filePath);
                } else if (getRealPathFromURI(filePath) != null) {
                    absFilePath = getRealPathFromURI(filePath);
                } else {
                    absFilePath = "/file";
                }
            } catch (Exception error) {
                Log.e(TAG, "onActivityResult: ", error);
                absFilePath = "/file";
            }
            try {
                // The name is everything after the last slash, so "/storage/Download/report.pdf"
                // gives "report.pdf". A path with no slash gives lastIndexOf -1, so the whole
                // string is kept.
                fileName = absFilePath.substring(absFilePath.lastIndexOf("/") + 1);
            } catch (Exception error) {
                fileName = "file";
            }
            // Relies on the static AddNewPostDialog.fileNameTextView being set when the result
            // arrives, and shows the chosen name there.
            AddNewPostDialog.fileNameTextView.setText("File: " + fileName);
            AddNewPostDialog.fileNameTextView.setVisibility(View.VISIBLE);

            Log.wtf("File name", filePath.toString());

        }
    }

    /**
     * Third resolver in the chain. With no cursor it returns the Uri's own path; otherwise it
     * reads the DATA column of the first row and closes the cursor.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path;
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null) {

            path = contentUri.getPath();

        } else {

            // A null projection returns all columns, so DATA is looked up by name in the first
            // row.
            cursor.moveToFirst();

            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            path = cursor.getString(index);

            cursor.close();

        }

        return path;
    }

    /**
     * This returns "" rather than null on any failure. The caller treats "" as not found and
     * moves on to the next resolver.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {

            // Only the DATA column is requested, since the path is the only value read.
            String[] proj = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);

            // getColumnIndexOrThrow throws when the provider lacks the column, which lands in the
            // catch and yields "".
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            cursor.moveToFirst();

            return cursor.getString(column_index);

        } catch (Exception e) {

            Log.e(TAG, "getRealPathFromURI Exception : " + e.toString());

            return "";

        } finally {
            // The finally block closes the cursor on both the return path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Switches the screen to the group at position, which indexes the three parallel group lists
     * in the same order the dialog was given them. The strip list, board count and board list are
     * reset, the three loaders replace their listeners for the new group, and then the dialog
     * closes.
     */
    @Override
    public void onItemClick(View view, int position) {

        groupid = myGroupIds.get(position);
        String groupname = myGroupNames.get(position);

        chooseGrp.setText(groupname);
        templateModels.clear();
         
        get_Bottom_data(groupid);
        lastPost = 0;
        final_boards.clear();
        get_posts(groupid);
        // The model is taken by position, which matches groupid because the lists share indices.
        getGroupTasks(groupTaskModels.get(position));

         
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

    }


    /**
     * Attaches a live listener on the "Sets" subcollection of a fixed document in "Video_Input",
     * filtered to the given group and ordered by starttime descending. Each snapshot rebuilds the
     * challenge strip.
     */
    private void get_Bottom_data(String id) {
 


        if (setsRegistration != null) setsRegistration.remove();
        setsRegistration = FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("groupid", id)
                .orderBy("starttime", Query.Direction.DESCENDING)
                .addSnapshotListener(new com.google.firebase.firestore.EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                         
                        if (value != null) {
 
                            if (value.size() > 0) {
                                // Each snapshot rebuilds the list behind the adapter's "Create
                                // Space" tile at item 0, as the home's strip does.
                                templateModels.clear();
                                templateModels.add(new TemplateModel());
                                for (DocumentSnapshot snapshot : value) {
                                    TemplateModel model = null;
                                    // A document that cannot be mapped is logged and skipped.
                                    try {
                                        model = snapshot.toObject(TemplateModel.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (model != null) {
                                         
                                        // Only sets whose endtime in milliseconds has not yet
                                        // passed are added.
                                        if (!templateModels.contains(model)) {
                                             
                                            // Example: an endtime of 5,000 ms with a current time
                                            // of 6,000 ms is dropped.
                                            if (model.getEndtime() >= System.currentTimeMillis()) {
                                                templateModels.add(model);
                                            }
                                        }
                                    }
                                }
 
                                // The previous adapter stops listening before it is replaced, as
                                // onDestroy does for the last one.
                                if (challenge_adapter != null) challenge_adapter.stop_listening();
                                challenge_adapter = new Challenge_Adapter(GroupTaskActivity.this, templateModels);
                                // The new adapter is told which group it serves.
                                challenge_adapter.from_group(id);
                                challenge_recycler.setAdapter(challenge_adapter);
                            } else {
 
                                // With no sets at all, the list loses even its leading
                                // placeholder, and the old adapter, if any, is refreshed over the
                                // empty list.
                                templateModels.clear();
                                if (challenge_adapter != null)
                                    challenge_adapter.notifyDataSetChanged();
                            }
                        } else {
 
                            // A null snapshot, as on a listener error, clears the strip in the
                            // same way.
                            templateModels.clear();
                            if (challenge_adapter != null)
                                challenge_adapter.notifyDataSetChanged();
                        }
                    }
                });


    }
}
