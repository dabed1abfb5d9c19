/*
 * Shows the comments of one board and lets the user add new ones, backed by the Firestore
 * subcollection board/{parentid}/items. onCreate needs a non-null "parentid" extra or the screen
 * closes; with it, init_Views binds the views and showComments starts a snapshot listener that
 * rebuilds the list, newest first, on each change. post_Comment builds a full item map from the
 * typed text, the stored login prefs and the signed-in user, and adds it to the same
 * subcollection, so the listener then shows the new comment. The listener registration is kept so
 * onDestroy can detach it.
 */
package com.solsarix.app.NewUI.Comment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.KanbanFeedsAdapter;
import com.solsarix.app.R;

import java.text.DateFormat;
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

public class Comment_feeds_Activity extends AppCompatActivity {
    public RecyclerView comment_recycler;
    ImageView empty_img;
    TextView empty_text;
    private List<DocumentSnapshot> commentslist = new ArrayList<>();
    public KanbanFeedsAdapter adapter;
    /**
     * One flag per shown comment, passed to the adapter; a fresh all-false array is made on every
     * snapshot, so the flags reset whenever the list changes.
     */
    private boolean[] restored;
    String parentid;
    Activity activity;
    String board_title_text;
    ProgressBar spinner_post_comment;
    EditText editTextAddComment;
    ImageView imageViewSend;
    SharedPreferences prefs;
    /**
     * Stays null when the screen finishes in onCreate before showComments runs, which is why
     * onDestroy checks it.
     */
    private ListenerRegistration commentsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_feeds);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "login" preferences supply the "userid" and "fullname" written into each new
        // comment.
        prefs=getSharedPreferences("login", Context.MODE_PRIVATE);
        activity = this;

        // A missing extra and a null value both close the screen without binding views, so no
        // listener is started.
        if (getIntent().hasExtra("parentid")) {
            parentid = getIntent().getStringExtra("parentid");
            // The "title" extra may be absent; post_Comment then stores an empty board name.
            board_title_text = getIntent().getStringExtra("title");
            if (parentid != null){
                init_Views();
            }else {
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops further snapshot callbacks from touching the views of a
        // destroyed activity.
        if (commentsListener != null) {
            commentsListener.remove();
            commentsListener = null;
        }
        super.onDestroy();
    }

    private void init_Views() {
        empty_img=findViewById(R.id.empty_img);
        empty_text=findViewById(R.id.empty_text);
        spinner_post_comment = findViewById(R.id.spinner_post_comment);
        editTextAddComment = findViewById(R.id.editTextAddComment);
        imageViewSend = findViewById(R.id.imageViewSend);
        comment_recycler=findViewById(R.id.comment_recycler);
        showComments();
        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post_Comment();
            }
        });
    }

    private void showComments() {
        // Ordering by timeInMills descending puts the newest comment first; post_Comment sets that
        // field to the current epoch millis, so a fresh comment sorts to the top.
        commentsListener = FirebaseFirestore.getInstance().collection("board").document(parentid).collection("items")
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
                        // snapshots is null when the listener reports an error
                        if (snapshots != null && snapshots.getDocuments()!=null){
                            if (snapshots.size() > 0) {
                                comment_recycler.setVisibility(View.VISIBLE);
                                empty_img.setVisibility(View.GONE);
                                empty_text.setVisibility(View.GONE);
                                // The whole list, adapter and layout manager are rebuilt from each
                                // snapshot rather than patched with document changes.
                                commentslist.clear();
                                commentslist.addAll(snapshots.getDocuments());
                                restored = new boolean[snapshots.getDocuments().size()];
                                // The cast holds because commentslist is created as an ArrayList
                                // and never reassigned.
                                adapter = new KanbanFeedsAdapter(activity, (ArrayList<DocumentSnapshot>) commentslist, restored);
                                comment_recycler.setAdapter(adapter);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                                comment_recycler.setLayoutManager(layoutManager);
                                adapter.notifyDataSetChanged();
                                adapter.setOnItemClickListener(new KanbanFeedsAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClickListener(String ownerid, String projectid, String stageid, String projectname, String stagename, String stagenamevalue, String itemid, String date, String datevalue, String index, String datavalue) {

                                    }
                                });
                                adapter.notifyDataSetChanged();
                            }else {
                                // A snapshot that arrives but holds no documents shows the
                                // empty-state image and text instead of the list.
                                comment_recycler.setVisibility(View.GONE);
                                empty_img.setVisibility(View.VISIBLE);
                                empty_text.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // The error in e is not shown; only a fixed debug message is logged.
                            comment_recycler.setVisibility(View.GONE);
                            empty_img.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.VISIBLE);
                            Log.d("LISTT","Documents null");
                        }
                    }
                });
    }

    private void post_Comment() {
        // trim() makes input of only spaces count as empty, so it gets the "Please enter text"
        // error and nothing is sent.
        String comment_text = editTextAddComment.getText().toString().trim();
        if (comment_text!=null){
            if (!comment_text.isEmpty() && comment_text.length()>0){
                comment_recycler.setVisibility(View.VISIBLE);
                empty_img.setVisibility(View.GONE);
                empty_text.setVisibility(View.GONE);
                // Hiding the send button while the spinner shows keeps the user from sending the
                // same text twice before the write completes.
                imageViewSend.setVisibility(View.GONE);
                spinner_post_comment.setVisibility(View.VISIBLE);
                // Besides the text, the map sets empty lists, nulls and fixed values for the other
                // item fields, such as "memberes" "All", "privacy" 1 and "type" "20".
                Map<String, Object> userdata = new HashMap<>();
                userdata.put("title", comment_text);
                userdata.put("alarmdata", new ArrayList<String>());
                userdata.put("assignedUsers", new ArrayList<String>());
                userdata.put("boardid", parentid);
                if (board_title_text!=null){
                    userdata.put("boardname", board_title_text);
                }else {
                    userdata.put("boardname", "");
                }
                userdata.put("checklistmodels", new ArrayList<String>());
                // Calendar.getInstance(Locale.US) still uses the device's default time zone, so
                // "date" is the local day formatted as dd-MMM-yyyy, with the month name taken from
                // the device's default locale.
                Calendar utcCalendar = Calendar.getInstance(Locale.US);
                Date currentLocalTime = utcCalendar.getTime();
                DateFormat date = new SimpleDateFormat("dd-MM-yyyy");
                String localTime = date.format(new Date(System.currentTimeMillis()));
                System.out.println("Current time => " + currentLocalTime);
                SimpleDateFormat local = new SimpleDateFormat("dd-MMM-yyyy");
                String currentDate = local.format(currentLocalTime);
                userdata.put("date",  currentDate);
                userdata.put("desc", "");
                userdata.put("filedetails", new ArrayList<String>());
                userdata.put("groupId", null);
                // If generatePin throws, the map has no "id" key and the comment is still posted
                // without one.
                try {
                    userdata.put("id", generatePin());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userdata.put("mediatypes", new ArrayList<String>());
                userdata.put("memberes", "All");
                userdata.put("metaImageURls", new ArrayList<String>());
                userdata.put("postId", null);
                userdata.put("privacy", 1);
                userdata.put("tabid", null);
                Calendar calendar = Calendar.getInstance(Locale.US);
                int amPm = calendar.get(Calendar.AM_PM);
                // HOUR is the 12-hour field, 0 to 11, so noon and midnight read 0 and are shown as
                // 12; for example, five past noon gives hour 0 and amPm PM, and the string "12:05
                // pm".
                int hour = calendar.get(Calendar.HOUR);
                if (hour == 0)
                    hour = 12;
                String time = "";
                if (amPm == Calendar.AM)
                    time = hour + ":" + String.format("%02d",calendar.get(Calendar.MINUTE)) + " am";
                else
                    time = hour + ":" + String.format("%02d",calendar.get(Calendar.MINUTE)) + " pm";
                userdata.put("time",  time);
                userdata.put("timeInMills", System.currentTimeMillis());
                userdata.put("type", "20");
                userdata.put("uploadedFiles", new ArrayList<String>());
                userdata.put("uploadedImages", new ArrayList<String>());
                userdata.put("urls", new ArrayList<String>());
                // Missing preference values are stored as empty strings.
                userdata.put("userId", prefs.getString("userid",""));
                userdata.put("userName", prefs.getString("fullname",""));
                userdata.put("websiteTitles", new ArrayList<String>());
                // userPic is null when no one is signed in or the account has no photo URL.
                if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl()!=null ) {
                    userdata.put("userPic", FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());}
                else {
                    userdata.put("userPic", null);
                }
                // add() creates a document with a generated ID; the snapshot listener then
                // delivers it, so the list is not updated by hand here.
                FirebaseFirestore.getInstance().collection("board").document(parentid).collection("items")
                        .add(userdata)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            @Override
                            public void onComplete(Task<DocumentReference> task) {
                                // The send button and spinner are always swapped back; the input
                                // is cleared only on success.
                                imageViewSend.setVisibility(View.VISIBLE);
                                spinner_post_comment.setVisibility(View.GONE);
                                if (task.isSuccessful()){
                                    editTextAddComment.getText().clear();
                                } else {
                                    Toast.makeText(activity, "Could not post comment", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }else {
                // The message shows on the input field, and the send button and spinner are left
                // as they were.
                editTextAddComment.setError("Please enter text");
            }
        }
    }

    /**
     * Seeding with the current time means two calls in the same millisecond return the same value.
     */
    public static int generatePin() throws Exception {
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        // nextInt(9999) returns 0 to 9998, so k is 9999 to 19997, and only a draw of 0 fails the
        // check below.
        int k = rand.nextInt(9999) + 9999;
        if (k < 10000 || k > 99999) {
            // The retry draws again from the same generator without reseeding; it throws only if
            // this draw is also 0, so a returned PIN is always between 10000 and 19997.
            k = rand.nextInt(9999) + 9999;
            if (k < 10000 || k > 99999) {
                throw new Exception("Unable to generate PIN at this time..");
            }
        }
        return k;
    }
}
