/*
 * Chooses one of three views for a group's board after up to two Firestore reads, then keeps that
 * view current with a single snapshot listener. onCreate reads the extras and, when it needs to,
 * reads the board document to learn the board and its group. loadGroup then makes sure groupinfo
 * is set, and showBoard picks creation, group feed, kanban pager or item list from the "new"
 * extra, board and the board's type. The fields board, boardid, groupid and groupinfo are shared
 * by every step: the post buttons, tab callbacks and item clicks read them to decide what
 * TopicFromActivity or CollapsingActivity receives.
 */
package com.solsarix.app.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.FeedsAdapter;
import com.solsarix.app.Adapters.ScrollPagerAdapter;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Dialogs.TitleDialogTabs;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nullable;

/**
 * The board screen. A board of a group lists its items (board/{boardid}/items); a list board
 * (type 4) shows its kanban tabs (Kanbanboard/{boardid}/tabs); and the group's own board, opened
 * with the group id as "boardid" ("group" true) or with no board, is the group's feed
 * (topic_database) with its boards in a strip on top. "new" creates a board in the group first,
 * or, with a "path", hands the picked media to TitleDialog.
 */
public class NotesActivity extends AppCompatActivity implements ScrollPagerAdapter.TabClickListener {
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    SharedPreferences prefs;
    Toolbar toolbar;
    RecyclerView feedsrecycler;
    ViewPager kanbanpager;
    FloatingActionButton fab;
    LinearLayout postoptions;
    View pollOption;
    /**
     * Taken from the intent or fetched in loadGroup; showBoard runs only once it is set, and every
     * view and post button reads it.
     */
    GroupModel groupinfo;
    /**
     * Set to null for the group feed, and replaced by the new document id in createBoard.
     */
    String boardid;
    String groupid;
    /**
     * Null means the group feed, or a board that is still to be created; it is set by the board
     * read or by createBoard.
     */
    DocumentSnapshot board;
    Boolean isAdmin;
    /**
     * Lets the dialog's dismiss listener tell a confirmed title apart from a cancelled dialog.
     */
    Boolean creatingBoard = false;
    /**
     * Kanban tab ids in pager order, rebuilt on each snapshot; the pager's positions in
     * onTabDelete and onTitleChange index into it.
     */
    ArrayList<String> tabids = new ArrayList<>();
    /**
     * Holds whichever query listener the chosen view registered, so onDestroy can remove it.
     */
    ListenerRegistration listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        toolbar = findViewById(R.id.toolbar);
        feedsrecycler = findViewById(R.id.feedsrecycler);
        kanbanpager = findViewById(R.id.kanbanpager);
        fab = findViewById(R.id.fab);
        postoptions = findViewById(R.id.postoptions);
        pollOption = findViewById(R.id.poll);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        feedsrecycler.setLayoutManager(new LinearLayoutManager(this));
        // The "login" preferences supply userid and fullname for ownership checks and the new
        // board's owner fields.
        prefs = getSharedPreferences("login", MODE_PRIVATE);

        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        boardid = getIntent().getStringExtra("boardid");
        groupid = getIntent().getStringExtra("groupid");
        groupinfo = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        // With "group" true, boardid carries the group id; for example boardid "g1" makes groupid
        // "g1", the check below sends it to loadGroup, board stays null and the feed is shown.
        if (getIntent().getBooleanExtra("group", false)) {
            groupid = boardid;
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postoptions.setVisibility(postoptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Each button has a group type and a board type; the poll has no board type, and
        // showBoardItems hides the poll button.
        setPostOption(R.id.text, "2", "20");
        setPostOption(R.id.images, "3", "21");
        setPostOption(R.id.files, "4", "22");
        setPostOption(R.id.poll, "6", null);
        setPostOption(R.id.list, "12", "23");

        // The board read is skipped when creating a board, when there is no board id, or when the
        // id is the group's own (&& binds tighter than ||).
        if (getIntent().getBooleanExtra("new", false) || boardid == null || groupid != null && groupid.equals(boardid)) {
            loadGroup();
        } else {
            db.collection("board").document(boardid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // board is set only when the document exists, so a failed read or a missing
                    // document ends in the group feed.
                    if (task.isSuccessful() && task.getResult().exists()) {
                        board = task.getResult();
                        if (groupid == null) {
                            groupid = board.getString("groupId");
                        }
                    } else if (groupid == null) {
                        // No board under this id: the id is the group's own.
                        groupid = boardid;
                    }
                    // Called in every branch, so the view is always chosen after the read
                    // completes, whether it succeeded or not.
                    loadGroup();
                }
            });
        }
    }

    /**
     * Uses the groupinfo passed in when there is one; otherwise it reads groups_data/{groupid};
     * with neither, the activity closes.
     */
    private void loadGroup() {
        if (groupinfo != null) {
            showBoard();
        } else if (groupid != null) {
            db.collection("groups_data").document(groupid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful() && task.getResult().exists()) {
                        groupinfo = new GroupModel(task.getResult());
                        showBoard();
                    } else {
                        Toast.makeText(NotesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Order matters: creation is checked first, then a null board means the feed. After
     * createBoard sets board, this runs again and goes to kanban or items.
     */
    private void showBoard() {
        if (getIntent().getBooleanExtra("new", false) && board == null) {
            // With a "path", all of the intent's extras go unchanged to TitleDialog, and this
            // activity creates no board itself.
            if (getIntent().hasExtra("path")) {
                TitleDialog titleDialog = new TitleDialog();
                titleDialog.setArguments(getIntent().getExtras());
                titleDialog.show(getSupportFragmentManager(), "titledialog");
            } else {
                askBoardTitle();
            }
        } else if (board == null) {
            showGroupFeed();
        } else if (String.valueOf(ScrollPagerAdapter.LIST_TYPE).equals(String.valueOf(board.get("type")))) {
            showKanban();
        } else {
            showBoardItems();
        }
    }

    private void showGroupFeed() {
        getSupportActionBar().setTitle(groupinfo.getGroupName());
        // The feed keeps no board id, even when the group id came in as "boardid".
        boardid = null;
        // The group's feed entries, newest first by timeInMills; each snapshot builds a new
        // adapter.
        listener = db.collection("topic_database").whereEqualTo("groupId", groupinfo.getGroupId()).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                // A null snapshot comes with an error, and the list on screen is kept as it is.
                if (value == null) {
                    return;
                }
                // The first row is the strip of the group's boards.
                ArrayList<DocumentSnapshot> list = new ArrayList<>();
                list.add(null);
                list.addAll(value.getDocuments());
                showFeeds(list, "feeds");
            }
        });
    }

    private void showBoardItems() {
        getSupportActionBar().setTitle(board.getString("title"));
        pollOption.setVisibility(View.GONE);
        listener = db.collection("board").document(boardid).collection("items").orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null) {
                    return;
                }
                // getDocuments gives a List, and showFeeds takes an ArrayList, so it is copied.
                showFeeds(new ArrayList<>(value.getDocuments()), "board");
            }
        });
    }

    /**
     * from ("feeds" or "board") tells FeedsAdapter which source its rows come from.
     */
    private void showFeeds(ArrayList<DocumentSnapshot> list, String from) {
        FeedsAdapter adapter = new FeedsAdapter(this, list, groupinfo, from, isAdmin);
        adapter.setOnItemClickListener(new FeedsAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(String title, String date, String id, String formattedDate, String userid, String userName, String timestamp, String privacy, String type, String boardid, String tabid) {
                Intent intent = new Intent(NotesActivity.this, CollapsingActivity.class);
                intent.putExtra("post", title);
                intent.putExtra("date", date);
                intent.putExtra("time", formattedDate);
                intent.putExtra("postId", id);
                intent.putExtra("userId", userid);
                intent.putExtra("name", userName);
                intent.putExtra("timestamp", timestamp);
                intent.putExtra("privacy", privacy);
                intent.putExtra("type", type);
                intent.putExtra("boardid", boardid);
                intent.putExtra("tabid", tabid);
                intent.putExtra("groupinfo", groupinfo);
                startActivity(intent);
            }
        });
        feedsrecycler.setAdapter(adapter);
    }

    private void showKanban() {
        getSupportActionBar().setTitle(board.getString("title"));
        feedsrecycler.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        kanbanpager.setVisibility(View.VISIBLE);
        // Admins and the board's owner (the signed-in userid equal to ownerid) may edit; this is
        // worked out once when the kanban opens, not on each snapshot.
        boolean canEdit = isAdmin || prefs.getString("userid", "").equals(board.getString("ownerid"));
        // Tabs sorted by ascending timestamp, so a tab added later is appended and existing
        // positions stay in place.
        listener = db.collection("Kanbanboard").document(boardid).collection("tabs").orderBy("timestamp").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if (value == null) {
                    return;
                }
                ArrayList<String> keys = new ArrayList<>();
                ArrayList<String> tabnames = new ArrayList<>();
                // A new list on each snapshot, so the delete and rename callbacks use the latest
                // tab order.
                tabids = new ArrayList<>();
                for (DocumentSnapshot tab : value.getDocuments()) {
                    keys.add(tab.getString("title"));
                    tabnames.add(tab.getString("title"));
                    tabids.add(tab.getId());
                }
                // The page shown is saved and restored around the adapter swap, so a live update
                // does not jump back to the first tab.
                int current = kanbanpager.getCurrentItem();
                kanbanpager.setAdapter(new ScrollPagerAdapter(NotesActivity.this, keys, tabnames, ScrollPagerAdapter.LIST_TYPE,
                        NotesActivity.this, canEdit, boardid, new ArrayList<>(tabids), groupinfo));
                kanbanpager.setCurrentItem(current);
            }
        });
    }

    /**
     * Confirming sets creatingBoard before createBoard, so the dismiss that follows does not close
     * the screen; cancelling closes it, because there is nothing to show.
     */
    private void askBoardTitle() {
        TitleDialogTabs dialog = new TitleDialogTabs(this, new TitleDialogTabs.TitleChange() {
            @Override
            public void onTitleChange(String text, int ref) {
                creatingBoard = true;
                createBoard(text);
            }
        }, "");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!creatingBoard) {
                    finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds the board to the group, and a "created a board" entry to the group's feed.
     */
    private void createBoard(String title) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("ownerid", prefs.getString("userid", ""));
        data.put("ownername", prefs.getString("fullname", ""));
        data.put("date", Util.getDate(new Date()));
        data.put("createdon", Util.parseDateToStore(new Date()));
        data.put("time", Util.getTime(new Date()));
        // Without a "type" extra, the new board is a list (kanban) board.
        data.put("type", getIntent().getIntExtra("type", ScrollPagerAdapter.LIST_TYPE));
        data.put("groupId", groupinfo.getGroupId());
        data.put("timeInMills", System.currentTimeMillis());
        // Copied before groupdata is added, so the feed entry holds the board fields without the
        // group object.
        HashMap<String, Object> notice = new HashMap<>(data);
        data.put("groupdata", groupinfo);
        db.collection("board").add(data).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(NotesActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The generated id becomes boardid, which the kanban or item listener then queries
                // under.
                boardid = task.getResult().getId();
                // The feed entry is marked type "15" and points at the new board; this write and
                // the group update below are not awaited.
                notice.put("type", "15");
                notice.put("boarddid", boardid);
                db.collection("topic_database").add(notice);
                db.collection("groups_data").document(groupinfo.getGroupId()).update("last_message_added", System.currentTimeMillis());
                // The new document is read back to get a DocumentSnapshot for board, and showBoard
                // then opens it.
                task.getResult().get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        board = task.getResult();
                        showBoard();
                    }
                });
            }
        });
    }

    /**
     * Opens the post form of one kind: groupType on the group's feed, boardType on a board.
     */
    private void setPostOption(int id, String groupType, String boardType) {
        // board is checked at click time, so a button set up in onCreate follows the board once it
        // has loaded or been created.
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postoptions.setVisibility(View.GONE);
                Intent intent = new Intent(NotesActivity.this, TopicFromActivity.class);
                intent.putExtra("groupinfo", groupinfo);
                // On the group feed the group's type is sent; on a board the board type is sent,
                // with the board as parent.
                if (board == null) {
                    intent.putExtra("type", groupType);
                    intent.putExtra("boardtitle", groupinfo.getGroupName());
                    // A list belongs to the group: the group id stands as its board.
                    if (groupType.equals("12")) {
                        intent.putExtra("parentid", groupinfo.getGroupId());
                        intent.putExtra("isGroup", true);
                    }
                } else {
                    intent.putExtra("type", boardType);
                    intent.putExtra("parentid", boardid);
                    intent.putExtra("boardtitle", board.getString("title"));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onTabClick(int position, String tabId) {
        // A new item in a kanban tab: type "10", with the board as parent and the tab id sent as
        // "pos".
        Intent intent = new Intent(this, TopicFromActivity.class);
        intent.putExtra("type", "10");
        intent.putExtra("parentid", boardid);
        intent.putExtra("pos", tabId);
        intent.putExtra("boardtitle", board.getString("title"));
        intent.putExtra("groupinfo", groupinfo);
        startActivity(intent);
    }

    @Override
    public void onTabDelete(int position) {
        // Positions past the last known tab are ignored.
        if (position < tabids.size()) {
            db.collection("Kanbanboard").document(boardid).collection("tabs").document(tabids.get(position)).delete();
        }
    }

    @Override
    public void onTitleChange(int position, String title) {
        // Renames the tab at that pager position in Kanbanboard/{boardid}/tabs.
        if (position < tabids.size()) {
            db.collection("Kanbanboard").document(boardid).collection("tabs").document(tabids.get(position)).update("title", title);
        }
    }

    @Override
    public void onItemCLick(int tapPosition, int itemPosition, View... views) {
    }

    @Override
    public void onItemDelete(int position) {
    }

    @Override
    protected void onDestroy() {
        // Without this the query listener would keep delivering snapshots to a destroyed activity.
        if (listener != null) {
            listener.remove();
        }
        // Detaches the pager's adapter before the activity goes away.
        kanbanpager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
