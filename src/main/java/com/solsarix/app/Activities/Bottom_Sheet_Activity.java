/*
 * Shows the weekly challenge sheet: onCreate reads the saved login id, handles any incoming
 * dynamic link, wires the buttons, then loads this week's challenge sets from Firestore into a
 * ViewPager. Dynamic-link handling branches on the "isFirstDevice" preference. On a first run it
 * also asks for contacts permission, scheduling a daily contact sync once permission is granted,
 * and records a referral from any stored invite code. In that first-run path, a link carrying a
 * user id writes mutual referral and follower documents plus a local contact row. Links naming a
 * board, template set, group or challenge instead open the matching screen or join the group. The
 * Firestore handle, userId and sharedPreferences are shared by every callback, so the preference
 * must be loaded before the link check runs.
 */
package com.solsarix.app.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.core.app.ActivityCompat;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.Contestant_bottom_Recycler;
import com.solsarix.app.Adapters.Contestants_Viewpager_adapter;
import com.solsarix.app.Interface_Callback.Main_Viewpager_Dataset;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.QuestionSet.Set_View;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Winners.WinnersActivity;
import com.solsarix.app.WorkManager.ContactSyncListenableWorker;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity holding the fetched challenge sets and the logged-in user's id; all Firestore work is
 * asynchronous, so each result arrives in a callback after onCreate has returned.
 */
public class Bottom_Sheet_Activity extends AppCompatActivity {

    ImageView back_btn,loader;
    LinearLayout bottom_linear;
    TextView winners;
    Contestants_Viewpager_adapter contestants_viewpager_adapter;
    /**
     * Static, so it outlives any single instance; onDestroy clears it only when it still points at
     * the destroyed instance's button.
     */
    static TextView start;
    /**
     * Taken from the default Firestore instance when the activity object is constructed, before
     * onCreate runs.
     */
    private FirebaseFirestore db=FirebaseFirestore.getInstance();
    /**
     * Read from the "login" preferences in onCreate and null when no id is saved; it is used as a
     * document id in every referral, follower and group write.
     */
    private String userId;
    /**
     * Filled by get_Bottom_data with one model per set document, in query order; entries are only
     * appended, never cleared.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    /**
     * Holds one formatted question block per set, inserted by getQuestions at the slot given by
     * question_size.
     */
    List<String> questionsModels = new ArrayList<>();
    /**
     * question_size counts finished question fetches; template_size is the number of sets
     * returned, and equality of the two means every set's questions have arrived.
     */
    int question_size = 0;
    int template_size = 0;
    SharedPreferences sharedPreferences;
    private Main_Viewpager_Dataset main_viewpager_dataset;
    /**
     * Value of the "setAdapter" extra, null when the extra is absent; onBackPressed uses it to
     * decide whether to play the slide-down transition.
     */
    String direct_open = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom__sheet);

        if (getIntent().hasExtra("setAdapter")) {
            direct_open = getIntent().getStringExtra("setAdapter");
        }
        // Must run before Check_Dynamic_Links, which reads the first-device flag, the invite code
        // and userId from these preferences.
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);

        // The link and referral lookups are asynchronous, so their callbacks fire after the views
        // are bound and the set query has started.
        Check_Dynamic_Links();
        // Views are bound before get_Bottom_data so its success callback can show bottom_linear.
        init_Views();
        get_Bottom_data();
    }

    /**
     * Binds the sheet's views and attaches click handlers for the winners list, the start button
     * and the back arrow.
     */
    private void init_Views() {
        bottom_linear=findViewById(R.id.bottom_linear);
        winners=findViewById(R.id.winners);
        winners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getApplicationContext(), WinnersActivity.class);
                startActivity(intent);
            }
        });
        start=findViewById(R.id.start);
        // The start button begins hidden and only becomes usable once something sets it visible
        // again.
        start.setVisibility(View.GONE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contests carousel, with a left slide matching the sheet's horizontal
                // navigation.
                Intent intent=new Intent(Bottom_Sheet_Activity.this, ContestsCarouselActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
            }
        });
        back_btn=findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes through onBackPressed so the arrow and the system back key share the same
                // exit transition.
                onBackPressed();
            }
        });
        loader=findViewById(R.id.loader);
    }

    public void intentContestsCarouselView(View view) {

    }

    /**
     * Loads this week's challenge sets, keeping only documents with challenge equal to 1 and week
     * equal to the current week number, and fills the contest pager.
     */
    private void get_Bottom_data(){
        // Week numbering depends on the locale's first day of the week; with Locale.US weeks start
        // on Sunday and January 1 always falls in week 1, so the app's week numbers stay fixed
        // whatever the device locale is.
        Calendar calendar = Calendar.getInstance(Locale.US);
        final int week = calendar.get(Calendar.WEEK_OF_YEAR);
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("challenge",1)
                .whereEqualTo("week",week)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // An unsuccessful task does nothing here; the toast comes from the failure
                        // listener below.
                        if(task.isSuccessful()){
                            QuerySnapshot querySnapshot=  task.getResult();
                            // Recorded before the loop so getQuestions can tell when it has
                            // received one question block per set.
                            template_size = task.getResult().size();
                            for (DocumentSnapshot documentSnapshot : querySnapshot){
                                TemplateModel templateModel = new TemplateModel();
                                templateModel.setId(documentSnapshot.getId());
                                templateModel.setName(documentSnapshot.getString("name"));
                                templateModel.setDescription(documentSnapshot.getString("description"));
                                // Read as a raw Object and cast, so the stored order must be an
                                // integer value.
                                templateModel.setOrder((Long)documentSnapshot.get("order"));
                                templateModel.setIntrourl(documentSnapshot.getString("introurl"));
                                // getLong returns null for a missing field, so absent numeric
                                // fields reach the model as null.
                                templateModel.setTime(documentSnapshot.getLong("time"));
                                templateModel.setPrivacy(documentSnapshot.getLong("privacy"));
                                templateModel.setStyle(documentSnapshot.getLong("style"));
                                templateModel.setStatus(documentSnapshot.getLong("status"));
                                templateModel.setSubtype(documentSnapshot.getString("subtype"));
                                templateModel.setUserid(documentSnapshot.getString("userid"));
                                templateModel.setTransitiontime(documentSnapshot.getLong("transitiontime"));
                                templateModel.setUrl(documentSnapshot.getString("url"));
                                templateModel.setChallenge(documentSnapshot.getLong("challenge"));
                                templateModel.setWeek(documentSnapshot.getLong("week"));
                                // starttime and endtime are set only when present, so the model
                                // keeps its own default for a missing field rather than receiving
                                // null.
                                if (documentSnapshot.contains("starttime"))
                                    templateModel.setStarttime(documentSnapshot.getLong("starttime"));
                                if (documentSnapshot.contains("endtime"))
                                    templateModel.setEndtime(documentSnapshot.getLong("endtime"));
                                templateModel.setSponsorname(documentSnapshot.getString("sponsorname"));
                                templateModel.setSponsorimage(documentSnapshot.getString("sponsorimage"));
                                templateModel.setSponsordescription(documentSnapshot.getString("sponsordescription"));
                                // The users field is cast without a check; an absent field is
                                // stored explicitly as null so consumers can tell it from an empty
                                // list.
                                if(documentSnapshot.contains("users")){
                                    templateModel.setUsers((List<String>) documentSnapshot.get("users"));
                                }else {
                                    templateModel.setUsers(null);
                                }
                                templateModels.add(templateModel);
                            }
                            // The adapter is built only after every document has been added, using
                            // the application context, and then attached to the pager.
                            contestants_viewpager_adapter = new Contestants_Viewpager_adapter(getApplication(),templateModels);
                            ((ViewPager) findViewById(R.id.contest_pager)).setAdapter(contestants_viewpager_adapter);
                            // The bottom section is made visible only after a successful load.
                            bottom_linear.setVisibility(View.VISIBLE);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Fetches one set's questions ordered by question_no ascending, formats them into one numbered
     * block, and stores that block at the next slot in questionsModels.
     */
    private void getQuestions(final String setId){
        // A fresh list per call keeps one set's questions separate from another set's while
        // several fetches are in flight.
        final List<String> q = new ArrayList<>();

            db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP")
                    .collection("Sets").document(setId).collection("Questions")
                    .orderBy("question_no",Query.Direction.ASCENDING).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()){

                                for (DocumentSnapshot documentSnapshot : task.getResult()){

                                    q.add(documentSnapshot.getString("question"));
                                }


                                // Inserting at index question_size, which equals the list's
                                // current size, appends, so blocks land in the order fetches
                                // complete rather than the order the sets were requested.
                                questionsModels.add(question_size, set_questions(q));

                                    // Counts completions; for example, with template_size 3, the
                                    // third finished fetch raises this to 3 and the size check
                                    // below passes.
                                    question_size = question_size + 1;

                                // The nested checks only log both list sizes once every set's
                                // questions have arrived and the two counts agree.
                                if(question_size  == template_size){
                                    if(templateModels != null && questionsModels != null){
                                        if(templateModels.size() > 0 && questionsModels.size() > 0){
                                            if(templateModels.size() == questionsModels.size()){
                                                Log.d("LISTT","Template mdoels = "+templateModels.size());
                                                Log.d("LISTT","Question mdoels = "+questionsModels.size());
                                            }
                                        }
                                    }

                                }
                            }else {
                                // Failed question fetches do not advance question_size, so the
                                // completion check above is not reached in that case.
                                Toast.makeText(getApplicationContext(), "Something Went wrong", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

    }

    /**
     * Numbers each question from 1 and follows each with a blank line; for example, ["A", "B"]
     * becomes "1. A\n\n2. B\n\n", and an empty list gives an empty string.
     */
    private String set_questions(List<String> strings){
        String question_set = "";
        int i = 1;
        for (String question : strings){
            // String concatenation turns a null question into the text "null" rather than
            // throwing.
            question_set =  question_set + String.valueOf(i) + ". " + question + "\n\n";
            i = i + 1;
        }
        return question_set;
    }

    @Override
    public void onBackPressed() {


        // The superclass call finishes the activity first; the transition set afterwards applies
        // to that closing animation.
        super.onBackPressed();
        // Any non-null "setAdapter" value, "1" included, skips the custom transition; only a
        // launch without the extra slides down.
        if (direct_open != null) {
            if (direct_open.equals("1")) {
            }
        } else {
            overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

        }
    }

    /**
     * Handles referrals and dynamic links; the first-device path does extra one-time work, and
     * both paths route a link to a screen or action by its query parameters.
     */
    private void Check_Dynamic_Links(){

        // The flag defaults to false, so a missing preference takes the plain link-handling path.
        if (sharedPreferences.getBoolean("isFirstDevice", false)) {
            // Asked on every first-device launch; the contact sync is scheduled only once the
            // permission is held.
            askContactPermission();
            if (sharedPreferences.contains("invitecode")) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                // Looks up the inviter whose invitationCode matches the saved invite code.
                db.collection("users").whereEqualTo("invitationCode", sharedPreferences.getString("invitecode", ""))
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    if (task.getResult() != null) {
                                        if (!task.getResult().getDocuments().isEmpty()) {
                                            // Only the first matching user is treated as the
                                            // inviter.
                                            DocumentSnapshot snapshot = task.getResult().getDocuments().get(0);
                                            HashMap<String, String> data = new HashMap<>();
                                            // The time is stored as a string of epoch
                                            // milliseconds, not as a number.
                                            data.put("time", System.currentTimeMillis() + "");
                                            data.put("name", snapshot.getString("name"));
                                            data.put("phone", snapshot.getString("phone_no"));
                                            // Writes the inviter's name and phone into this user's
                                            // invited_by document, keyed by the inviter's id.
                                            db.collection("Referrals").document(userId).collection("invited_by").document(snapshot.getId()).set(data);
                                            // The same map is refilled with this user's own name
                                            // and phone for the inviter's invited document keyed
                                            // by this user's id.
                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                            data.put("phone", sharedPreferences.getString("phone", ""));
                                            db.collection("Referrals").document(snapshot.getId()).collection("invited").document(userId).set(data);
                                            // Cleared only when a matching inviter was found; the
                                            // flag is also cleared unconditionally further down.
                                            sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
                                        }
                                    }
                                }
                            }
                        });
            }
            // Resolves any dynamic link in the launch intent; a null result means the intent
            // carried no link.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();

                                String templateId = deepLink.getQueryParameter("templateid");

                                Log.i("--->", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("postid") + "   " + deepLink.getQueryParameter("postshare") + "   " + deepLink.getQueryParameter("name"));
                                String id = deepLink.getQueryParameter("id");
                                String phone = deepLink.getQueryParameter("userPhone");
                                String name = deepLink.getQueryParameter("name");
                                String boardId = deepLink.getQueryParameter("boardid");
                                // Parameters are tried in a fixed order: board, then template,
                                // group, challenge and finally user id; only the first present one
                                // is acted on.
                                if(boardId!=null)
                                {
                                    Intent intent = new Intent(Bottom_Sheet_Activity.this, Notes2Activity.class);

                                    intent.putExtra("boardid", boardId);
                                    intent.putExtra("link", true);
                                    startActivity(intent);
                                }
                                else if (templateId != null) {
                                    // Reads the same templateid parameter again and passes it to
                                    // the set screen under the extra name "SetId".
                                    String setId = deepLink.getQueryParameter("templateid");
                                    Intent intent = new Intent(getApplicationContext(), Set_View.class);
                                    intent.putExtra("SetId", setId);
                                    startActivity(intent);
                                }
                                else if (deepLink.getQueryParameter("groupid")!= null) {
                                    String groupId = deepLink.getQueryParameter("groupid");
                                    // arrayUnion adds userId to the group's users array only if it
                                    // is not already there.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).update("users", FieldValue.arrayUnion(userId));
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("name", sharedPreferences.getString("fullname", ""));
                                    map.put("phone", sharedPreferences.getString("phone", ""));
                                    map.put("id", sharedPreferences.getString("userid", ""));
                                    // add creates a document with a generated id, so opening the
                                    // same group link again adds another member entry.
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).collection("users").add(map);
                                }

                                else if(deepLink.getQueryParameter("challenge") != null){
                                    // Only the value "1" reopens this sheet, with a bottom-up
                                    // animation; any other challenge value does nothing.
                                    if(deepLink.getQueryParameter("challenge").equals("1")){
                                        Intent intent=new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom,R.anim.open_top);
                                    }
                                } else if (id != null) {

                                    HashMap<String, Object> data = new HashMap<>();
                                    data.put("time", System.currentTimeMillis() + "");
                                    data.put("name", name);
                                    data.put("phone", phone);
                                    @SuppressLint("HardwareIds")
                                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    // The referral is written only when no user document has this
                                    // device's Android id, which keeps a device already tied to an
                                    // account from being counted as a new referral.
                                    db.collection("users").whereEqualTo("device_id", deviceId).get()
                                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                @Override
                                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                    if (task.isSuccessful()) {
                                                        if (task.getResult().isEmpty()) {
                                                            // The link user's name and phone go into this user's
                                                            // invited_by entry; the map is then refilled with
                                                            // this user's details for the linked user's invited
                                                            // entry.
                                                            db.collection("Referrals").document(userId).collection("invited_by").document(id).set(data);
                                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                                            data.put("phone", sharedPreferences.getString("phone", ""));
                                                            db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                                        }
                                                    }
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // If the device lookup fails, the referral is written
                                            // anyway, with the same two-step map refill.
                                            db.collection("Referrals").document(userId).collection("invited_by").document(id).set(data);
                                            data.put("name", sharedPreferences.getString("fullname", ""));
                                            data.put("phone", sharedPreferences.getString("phone", ""));
                                            db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                        }
                                    });
                                    // data1 first carries the link user's details for this user's
                                    // followed and followed_by documents, then this user's own
                                    // details for the linked user's documents.
                                    HashMap<String, Object> data1 = new HashMap<>();
                                    data1.put("name", name);
                                    data1.put("phone", phone);
                                    db.collection("followers").document(userId).collection("followed").document(id).set(data1);
                                    db.collection("followers").document(userId).collection("followed_by").document(id).set(data1);
                                    data1.put("name", sharedPreferences.getString("fullname", ""));
                                    data1.put("phone", sharedPreferences.getString("phone", ""));
                                    // A complete listener fires on success or failure, so the
                                    // local contact row is saved either way once this write
                                    // settles.
                                    db.collection("followers").document(id).collection("followed_by").document(userId).set(data1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            ContactModel model = new ContactModel();
                                            model.setUserId(id);
                                            model.setName(name);
                                            model.setNumber(phone);
                                            // The local row is marked followed with status "1" so
                                            // the contact list shows this user as already
                                            // followed.
                                            model.setFollowedstatus("1");
                                            PodsDBTools.getDatabase(Bottom_Sheet_Activity.this).feedDao().addContact(model);
                                        }
                                    });
                                    db.collection("followers").document(id).collection("followed").document(userId).set(data1);
                                }
                                // Cleared after any resolved link, whichever branch ran.
                                sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
                                if (deepLink.getQueryParameter("postshare") != null && deepLink.getQueryParameter("postshare").equals("postshare")) {
                                    String post = deepLink.getQueryParameter("postid");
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
            // Also cleared right after the listeners are registered, before they fire, so the next
            // launch takes the plain path even if the link lookup or referral query failed.
            sharedPreferences.edit().putBoolean("isFirstDevice", false).apply();
        } else{
            // Handles links for returning devices; here the group branch is checked before the
            // template branch, unlike the first-device path.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();

                                // templateid is read up front, but board and group links take
                                // precedence over it.
                                String templateId = deepLink.getQueryParameter("templateid");
                                if(deepLink.getQueryParameter("boardid") != null)
                                {
                                    String boardId = deepLink.getQueryParameter("boardid");
                                    Intent intent = new Intent(Bottom_Sheet_Activity.this, Notes2Activity.class);

                                    intent.putExtra("boardid", boardId);
                                    intent.putExtra("link", true);
                                    startActivity(intent);
                                }
                                else if(deepLink.getQueryParameter("groupid")!= null)
                                {
                                    String groupId =  deepLink.getQueryParameter("groupid");

                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).update("users", FieldValue.arrayUnion(userId));
                                    HashMap<String,Object> map = new HashMap<>();
                                    map.put("name", sharedPreferences.getString("fullname",""));
                                    map.put("phone", sharedPreferences.getString("phone",""));
                                    map.put("id", sharedPreferences.getString("userid",""));
                                    FirebaseFirestore.getInstance().collection("groups_data").document(groupId).collection("users").add(map);
                                }

                                else if (templateId != null) {
                                    String setId = deepLink.getQueryParameter("templateid");
                                    Intent intent = new Intent(getApplicationContext(), Set_View.class);
                                    intent.putExtra("SetId", setId);
                                    startActivity(intent);

                                }
                                else if(deepLink.getQueryParameter("challenge") != null){
                                    if(deepLink.getQueryParameter("challenge").equals("1")){
                                        Intent intent=new Intent(getApplicationContext(), Bottom_Sheet_Activity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.open_activity_from_bottom,R.anim.open_top);
                                    }
                                } else {
                                    // Any other link is logged with its id and invite code before
                                    // the referral and follow handling below.
                                    Log.i("", "onSuccess: " + deepLink + "   " + deepLink.getQueryParameter("id") + "   " + deepLink.getQueryParameter("invitecode"));
                                    String id = deepLink.getQueryParameter("id");
                                    String phone = deepLink.getQueryParameter("userPhone");
                                    String name = deepLink.getQueryParameter("name");
                                    String postid = deepLink.getQueryParameter("postid");

                                    // The flag is read again when the callback fires, so the
                                    // referral and follow writes run only if it is true at that
                                    // moment.
                                    if (sharedPreferences.getBoolean("isFirstDevice", false)) {

                                        HashMap<String,Object> data = new HashMap<>();
                                        data.put("time",System.currentTimeMillis()+"");
                                        data.put("name",name);
                                        data.put("phone",phone);
                                        @SuppressLint("HardwareIds")
                                        String deviceId = Settings.Secure.getString(getContentResolver(),
                                                Settings.Secure.ANDROID_ID);
                                        // Uses the same device check as the first-device path: a
                                        // referral is recorded only for a device no user document
                                        // already claims, or when the lookup fails.
                                        db.collection("users").whereEqualTo("device_id", deviceId).get()
                                                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                        if(task.isSuccessful()){
                                                            if(task.getResult().isEmpty()){
                                                                db.collection("Referrals").document(userId).collection("invited_by").document(id).set(data);
                                                                data.put("name",sharedPreferences.getString("fullname",""));
                                                                data.put("phone",sharedPreferences.getString("phone",""));
                                                                db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                                            }
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                db.collection("Referrals").document(userId).collection("invited_by").document(id).set(data);
                                                data.put("name",sharedPreferences.getString("fullname",""));
                                                data.put("phone",sharedPreferences.getString("phone",""));
                                                db.collection("Referrals").document(id).collection("invited").document(userId).set(data);
                                            }
                                        });
                                        // Builds the mirrored follower documents in the same order
                                        // as the first-device path, reusing one map for both
                                        // users' details.
                                        HashMap<String,Object> data1 = new HashMap<>();
                                        data1.put("name",name);
                                        data1.put("phone",phone);
                                        db.collection("followers").document(userId).collection("followed").document(id).set(data1);
                                        db.collection("followers").document(userId).collection("followed_by").document(id).set(data1);
                                        data1.put("name",sharedPreferences.getString("fullname",""));
                                        data1.put("phone",sharedPreferences.getString("phone",""));
                                        db.collection("followers").document(id).collection("followed_by").document(userId).set(data1).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                ContactModel model = new ContactModel();
                                                model.setUserId(id);
                                                model.setName(name);
                                                model.setNumber(phone);
                                                model.setFollowedstatus("1");
                                                // Stores the followed contact locally once the
                                                // linked user's followed_by write completes.
                                                PodsDBTools.getDatabase(Bottom_Sheet_Activity.this).feedDao().addContact(model);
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
     * Requests READ_CONTACTS with request code 11 when it is missing; when it is already held, it
     * schedules the daily contact sync instead.
     */
    void askContactPermission(){
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The result comes back through onRequestPermissionsResult, which calls this method
            // again so the granted case schedules the sync.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 11);
        }
        else {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            // Runs the contact sync worker every 24 hours, only while a network connection is
            // available, tagged "ContactSyncJob".
            PeriodicWorkRequest syncContactRequest = new PeriodicWorkRequest.Builder(ContactSyncListenableWorker.class, 24, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag("ContactSyncJob")
                    .build();
            // enqueue adds a new periodic request on each call; it does not replace an existing
            // one with the same tag.
            WorkManager.getInstance(this).enqueue(syncContactRequest);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11 with a granted first result schedules the sync; a denial or an
        // empty result array leaves nothing scheduled.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            askContactPermission();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The contest pager's list page holds the challenge cards.
        RecyclerView cards = findViewById(R.id.viewpager);
        // The listener is stopped only when that view exists and holds a
        // Contestant_bottom_Recycler adapter; any other adapter is left untouched.
        if (cards != null && cards.getAdapter() instanceof Contestant_bottom_Recycler)
            ((Contestant_bottom_Recycler) cards.getAdapter()).stop_listening();
        // The context check keeps a newer instance's button, for example one opened by a challenge
        // link, from being dropped when an older instance is destroyed.
        if (start != null && start.getContext() == this) {
            start = null;
        }
    }
}
