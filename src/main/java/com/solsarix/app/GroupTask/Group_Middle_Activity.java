/*
 * Keeps a live Firestore listener on the groups whose users array holds the stored user id, newest
 * lastmodified first. Each snapshot rebuilds the two parallel lists of names and ids that the
 * adapter holds by reference, toggles the empty-state text and refreshes the list. The listener is
 * removed in onDestroy, and a tap reads the same index from both lists.
 */
package com.solsarix.app.GroupTask;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.solsarix.app.GroupTask.Adapter.Group_Names_Adapter;
import com.solsarix.app.GroupTask.Adapter.ItemClickListener;
import com.solsarix.app.R;

import java.util.ArrayList;

/**
 * The group hub: the user's task groups, most recently modified first. A tap opens the group in
 * GroupTaskActivity; the button creates a new one.
 */
public class Group_Middle_Activity extends AppCompatActivity implements ItemClickListener {
    private static final String TAG = "GrpMiddleAct";

    SharedPreferences prefs;
    private String userid;
    private Toolbar toolbar;
    private RecyclerView groups_name_recycler;
    private TextView noGroupsTextView;
    private MaterialButton createGroupBtn;
    /**
     * The same index in both lists is the same group; they are only cleared and refilled together.
     */
    private ArrayList<String> myGroupNames = new ArrayList<>();
    private ArrayList<String> myGroupIds = new ArrayList<>();
    private ListenerRegistration groupsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_middle);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        toolbar = findViewById(R.id.toolbar);
        groups_name_recycler = findViewById(R.id.groups_name_recycler);
        noGroupsTextView = findViewById(R.id.noGroupsTextView);
        createGroupBtn = findViewById(R.id.createGroupBtn);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        createGroupBtn.setOnClickListener(v -> startActivity(new Intent(this, GroupTaskCreateGroupActivity.class)));

        // The adapter gets these very lists, so clearing and refilling them below changes what it
        // shows once notified.
        Group_Names_Adapter group_names_adapter = new Group_Names_Adapter(this, myGroupNames, myGroupIds, this);
        groups_name_recycler.setLayoutManager(new LinearLayoutManager(this));
        groups_name_recycler.setAdapter(group_names_adapter);

        // The same groups GroupTaskActivity loads: those whose users array holds this user.
        groupsListener = FirebaseFirestore.getInstance().collection("groups_data").whereArrayContains("users", userid)
                .orderBy("lastmodified", Query.Direction.DESCENDING)
                .addSnapshotListener((value, error) -> {
                    // On error the snapshot is null, and the rows already shown stay on screen.
                    if (value == null) {
                        Log.e(TAG, "onEvent: ", error);
                        return;
                    }
                    myGroupNames.clear();
                    myGroupIds.clear();
                    // Rebuilt from scratch each time, because every snapshot carries the full
                    // result set and not just the changes.
                    for (QueryDocumentSnapshot snapshot : value) {
                        myGroupNames.add(snapshot.getString("group_name"));
                        myGroupIds.add(snapshot.getId());
                    }
                    noGroupsTextView.setVisibility(myGroupIds.isEmpty() ? View.VISIBLE : View.GONE);
                    group_names_adapter.notifyDataSetChanged();
                });
    }

    @Override
    protected void onDestroy() {
        // Stops snapshot updates once the screen is destroyed, so the callback no longer touches
        // its views.
        if (groupsListener != null) {
            groupsListener.remove();
            groupsListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, GroupTaskActivity.class);
        // position indexes the lists as they stood at the last refresh.
        intent.putExtra("groupid", myGroupIds.get(position));
        intent.putExtra("groupname", myGroupNames.get(position));
        startActivity(intent);
    }
}
