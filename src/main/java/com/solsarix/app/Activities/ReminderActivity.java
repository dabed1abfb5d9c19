/*
 * Shows one reminder post, named by the "postId" intent extra, together with its comment thread. A
 * live listener on the Alarmdata document redraws the title, description, alarm time, assigned
 * user names and a numbered checklist on every change. A second live listener streams the post's
 * comments, newest first, into a CommentDataAdapter. The reply box opens a CommentDialog, and the
 * adapter can push a comment back for editing through editedComment. The options menu leads to
 * editing in TopicFromActivity or to a confirmed delete. Both listener registrations are removed
 * in onDestroy; with no postId, the screen shows a toast and closes.
 */
package com.solsarix.app.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.AssignedUsersAdapter;
import com.solsarix.app.Adapters.CommentDataAdapter;
import com.solsarix.app.Dialogs.CommentDialog;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Implementing notifyCommented lets CommentDataAdapter call editedComment on this activity when a
 * comment is chosen for editing.
 */
public class ReminderActivity extends AppCompatActivity implements CommentDataAdapter.notifyCommented {
    TextView desc, day, title, time, assignedusers;
    GroupModel groupmodel;
    public String postId;
    LinearLayout ll, ll2, ckeckboxes;
    ListenerRegistration listenerRegistration;
    ListenerRegistration postListenerRegistration;
    private RecyclerView recyclerView;
    private EditText replyText;
    /**
     * result holds the latest post snapshot; editpost does nothing until the first snapshot has
     * arrived.
     */
    private DocumentSnapshot result;
    LinearLayout people;
    private EventListener<QuerySnapshot> eventListener;
    private CommentDataAdapter commentDataAdapter;
    /**
     * commenttime, edit and commentId are filled by editedComment to describe the comment being
     * edited.
     */
    public Long commenttime;
    private String commentid = "";
    public Boolean edit = false;
    FrameLayout frameLayout;
    ProgressDialog progressDialog;
    RecyclerView peoplerv;
    AssignedUsersAdapter showadapter;
    /**
     * selecteduser is cleared on every post update and is the list handed to showadapter.
     */
    List<DocumentSnapshot> selecteduser = new ArrayList<>();
    ArrayList<CheckBox> checkBoxes=new ArrayList<>();
    public String commentId = "";

    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        desc = findViewById(R.id.desc);
        title = findViewById(R.id.title);
        day = findViewById(R.id.day);
        people = findViewById(R.id.people);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        time = findViewById(R.id.time);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar14));
        recyclerView = findViewById(R.id.reply_recycler);
        ckeckboxes = findViewById(R.id.ckeckboxes);
        ll = findViewById(R.id.ll);
        ll2 = findViewById(R.id.ll2);
        replyText = findViewById(R.id.reply_text);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading");
        progressDialog.setCanceledOnTouchOutside(false);
        frameLayout = findViewById(R.id.commentbox);
        assignedusers = findViewById(R.id.assignedusers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each comment snapshot builds a new adapter over the full list. A null snapshot, as on an
        // error, throws at getDocuments; the exception is caught and printed, so the previous list
        // stays on screen.
        eventListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                try {
                    List<DocumentSnapshot> list = value.getDocuments();
                    Log.i("", "onEvent: " + list.size());
                    // The list is ordered newest first, so position 0 is the newest comment.
                    if (!commentid.equals("")) {
                        recyclerView.scrollToPosition(0);
                    }
                    commentDataAdapter = new CommentDataAdapter(list, "", ReminderActivity.this);
                    recyclerView.setAdapter(commentDataAdapter);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };

        peoplerv = findViewById(R.id.peoplerv);
    showadapter=new AssignedUsersAdapter(ReminderActivity.this, selecteduser, "reminder");
        groupmodel = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        postId = getIntent().getStringExtra("postId");
        // The current reply text and commentId are put into the dialog's arguments before the box
        // is cleared. Reversing these steps would send an empty comment.
        replyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                CommentDialog CommentDialog = new CommentDialog();
                Bundle args = new Bundle();
                args.putString("comment", replyText.getText().toString());
                args.putString("commentid", commentId);
                replyText.setText("");
                CommentDialog.setArguments(args);
                CommentDialog.show(ft, "commentdialog");
            }
        });
        // Without a postId there is nothing to query, so the screen shows a toast and closes.
        if (postId != null) {
            // Comments are matched by postId and sorted by timeInMills descending. In Firestore,
            // combining an equality filter with an order on another field needs a composite index.
            listenerRegistration = db.collection("comment_database")
                    .whereEqualTo("postId", postId)
                    .orderBy("timeInMills", Query.Direction.DESCENDING)
                    .addSnapshotListener(ReminderActivity.this.eventListener);
            postListenerRegistration = FirebaseFirestore.getInstance().collection("Alarmdata").document(postId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                    if (error != null || value == null) {
                        return;
                    }
// Clearing before the rebuild stops checklist rows and selected users from piling up on each
// update.
selecteduser.clear();
ckeckboxes.removeAllViews();

                    // The isDestroyed checks keep the dialog from being shown or dismissed on a
                    // destroyed activity, because a snapshot can arrive late.
                    if(!isDestroyed()){
                        progressDialog.show();
                    }

                    result = value;
                    title.setText(result.getString("title"));
                    // An absent or empty description hides the view, so no blank line is left.
                    if (result.getString("desc") != null && !result.getString("desc").equals("")) {
                        desc.setText(result.getString("desc"));
                        desc.setVisibility(View.VISIBLE);

                    } else {
                        desc.setVisibility(View.GONE);
                    }

                    // Only the "time" entry of the alarmdata map is displayed; a null or empty map
                    // hides the whole time row.
                    HashMap hm = (HashMap) result.get("alarmdata");
                    if (hm != null && !hm.isEmpty()) {
                        time.setText(hm.get("time").toString());
                        time.setVisibility(View.VISIBLE);
                        day.setVisibility(View.VISIBLE);
                        ll.setVisibility(View.VISIBLE);
                    } else {
                        time.setVisibility(View.GONE);
                        day.setVisibility(View.GONE);
                        ll.setVisibility(View.GONE);
                    }
                    // names is shared by all lookups for this snapshot. Each finished read appends
                    // "name," and the label is reset to the builder minus the final comma.
                    // Example: A then B gives "A", then "A,B". Order follows completion, not list
                    // order, and users whose document does not exist are skipped.
                    ArrayList<String> assusers = (ArrayList<String>) result.get("assignedUsers");
                    StringBuilder names=new StringBuilder();
                    if (assusers != null && assusers.size() > 0) {
                        ll2.setVisibility(View.VISIBLE);
                        for (int i = 0; i < assusers.size(); i++) {
                            FirebaseFirestore.getInstance().collection("users").document(assusers.get(i)).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
if(task.isSuccessful() && task.getResult().exists()){

    names.append(task.getResult().getString("name")).append(",");
    assignedusers.setText(names.toString().substring(0,names.length()-1));
                                }
                            }});

                        }
                    } else {
                        ll2.setVisibility(View.GONE);
                    }

                    // Each checklist entry is a map whose "title" is shown next to a 100x100
                    // square holding its 1-based number.
                    ArrayList<HashMap<String,Object>> checklistValues = (ArrayList<HashMap<String,Object>>) result.get("checklistmodels");
                    if (checklistValues != null) {
                        TextView[] checkview=new TextView[checklistValues.size()];

                        for(int i=0;i<checklistValues.size();i++){
                            LinearLayout.LayoutParams layparam=new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layparam.setMargins(0,5,0,5);
                            LinearLayout linearLayout=new LinearLayout(ReminderActivity.this);
                            linearLayout.setLayoutParams(layparam);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams checkboxparam=new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            // checkboxparam is one LayoutParams object shared by the CheckBox and
                            // the title view, so the gravity set further down applies to both.
                            checkboxparam.weight=1;
                            checkboxparam.setMarginStart(15);
                            CheckBox checkBox=new CheckBox(ReminderActivity.this);
                            checkBox.setLayoutParams(checkboxparam);
                            LinearLayout.LayoutParams layparams=new LinearLayout.LayoutParams(100,100);
                            checkview[i]=new TextView(ReminderActivity.this);
                            checkview[i].setTextColor(getResources().getColor(R.color.White));
                            checkview[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                            checkview[i].setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                            checkview[i].setGravity(Gravity.CENTER);
                            checkview[i].setLayoutParams(layparams);
                            TextView editView=new TextView(ReminderActivity.this);
                            editView.setTextSize(16);
                            checkboxparam.gravity= Gravity.CENTER_VERTICAL;
                            editView.setLayoutParams(checkboxparam);
                            linearLayout.addView(checkview[i]);
                            linearLayout.addView(editView);
                            // Numbering starts at one, so the entry at index 2 shows "3".
                            checkview[i].setText(""+(i+1));
                            editView.setText(checklistValues.get(i).get("title").toString());
                            checkBoxes.add(checkBox);
                            ckeckboxes.addView(linearLayout);
                        }
                    }
                    // The dialog closes once the synchronous rebuild is done; assigned-user names
                    // may still be loading.
                    if(!isDestroyed()) {
                        progressDialog.dismiss();
                    }

                }
            });


        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean editedComment(String comment, String commentid, long commentTime) {
        replyText.setText(comment);
        this.commentId = commentid;
        this.edit = true;
        this.commenttime = commentTime;
        return false;
    }

    @Override
    protected void onDestroy() {
        // Both live listeners are removed so no snapshot updates views after the activity is
        // destroyed.
        if (listenerRegistration != null) {
            listenerRegistration.remove();
        }
        if (postListenerRegistration != null) {
            postListenerRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.postmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                editpost();
                return true;
            case R.id.delete:
                deletepost();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Opens TopicFromActivity with the post's title, id and timestamp, and with the group from the
     * "groupinfo" extra. It returns early while no post snapshot has arrived.
     */
    private void editpost() {
        if (result == null) {
            return;
        }
        Intent intent = new Intent(this, TopicFromActivity.class);
        intent.putExtra("Topic", result.getString("title"));
        intent.putExtra("post_id", postId);
        intent.putExtra("timestamp", result.get("timeInMills").toString());
        intent.putExtra("type", "12");
        intent.putExtra("groupinfo", groupmodel);
        intent.putExtra("parentid", groupmodel.getGroupId());
        intent.putExtra("isGroup", true);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then deletes only the Alarmdata document for postId. On success the
     * screen closes; on failure it shows a toast and stays open.
     */
    private void deletepost() {

        new AlertDialog.Builder(this)
                .setTitle("Delete this post")
                .setMessage("Are you sure you want to delete?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        db.collection("Alarmdata").document(postId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(ReminderActivity.this, "Post Deleted Sucessfully", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ReminderActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Choosing no just closes the dialog and leaves the post untouched.
                dialog.cancel();
            }
        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();

    }
}
