/*
 * Builds a member picker from the local contacts table, using two adapters: a tap in the contact
 * list adds the contact to the horizontal strip, whose adapter is built on the selected list.
 * onCreate picks one of three modes from the intent extras and sets up the title, the present
 * members or the group list to match. The done button reads the same extras again to pick its
 * action, so both branches must change together. Create mode opens GroupsFormFragment as a dialog,
 * edit mode writes Firestore through saveMembers, and the remaining mode sends selected on the
 * application bus.
 */
package com.solsarix.app.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.gson.Gson;
import com.solsarix.app.Adapters.ContactRecyclerViewAdapter;
import com.solsarix.app.Adapters.ContactsAdapter;
import com.solsarix.app.Adapters.SavedGroupListAdapter;
import com.solsarix.app.Application;
import com.solsarix.app.Fragments.GroupsFormFragment;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks members among my contacts who use the app. With "creategroup" they form a new group (named
 * by "group_name" when given); with "type" = "edit" they replace the members of group "id", whose
 * present members come as "contacts"; otherwise they are the audience of a post, sent back on the
 * app's bus, and one of my groups can be picked for its members instead.
 */
public class AddMembersActivity extends AppCompatActivity {

    RecyclerView selectedrv, rv, grouplistrv;
    EditText search;
    Button done;
    ContactsAdapter adapter;
    ContactRecyclerViewAdapter selectedAdapter;
    /**
     * Contacts with a non-empty user id; the search filter runs over these.
     */
    ArrayList<ContactModel> contacts = new ArrayList<>();
    /**
     * The chosen members; GroupsFormFragment forms the group from them.
     */
    public ArrayList<ContactModel> selected = new ArrayList<>();
    /**
     * The group's members as edit mode received them, the current user included; saveMembers
     * deletes the documents of those not picked again.
     */
    ArrayList<ContactModel> members = new ArrayList<>();
    /**
     * Rows of the group list: a null first entry, then the fetched group documents.
     */
    List<DocumentSnapshot> groups = new ArrayList<>();
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        search = findViewById(R.id.search);
        selectedrv = findViewById(R.id.selectedrv);
        rv = findViewById(R.id.rv);
        grouplistrv = findViewById(R.id.grouplistrv);
        done = findViewById(R.id.done);

        // Only contacts the sync found to be users have a user id.
        for (ContactModel model : PodsDBTools.getDatabase(this).feedDao().getAllContacts()) {
            if (model.getUserId() != null && !model.getUserId().equals("")) {
                contacts.add(model);
            }
        }
        selectedAdapter = new ContactRecyclerViewAdapter(selected);
        selectedrv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedrv.setAdapter(selectedAdapter);
        adapter = new ContactsAdapter(this, contacts);
        adapter.setOnContactClickListener(contact -> {
            // The check goes by name, so tapping a contact already in the strip adds nothing.
            if (!selectedAdapter.CheckItem(contact.getName())) {
                contact.setSelected(true);
                selectedAdapter.add(contact);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (getIntent().getBooleanExtra("creategroup", false)) {
            getSupportActionBar().setTitle(R.string.new_group);
        } else if ("edit".equals(getIntent().getStringExtra("type"))) {
            getSupportActionBar().setTitle(R.string.add_members);
            // Present members arrive as serialized maps, the group's members field as
            // InviteUsersActivity passes it. Gson turns each map into a JSON tree and then into a
            // ContactModel.
            ArrayList<HashMap<String, Object>> present = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("contacts");
            if (present != null) {
                Gson gson = new Gson();
                for (HashMap<String, Object> map : present) {
                    ContactModel member = gson.fromJson(gson.toJsonTree(map), ContactModel.class);
                    members.add(member);
                    // Every present member goes into members, but the current user stays out of
                    // the strip and so cannot be unpicked.
                    if (!prefs.getString("userid", "").equals(member.getUserId())) {
                        selectedAdapter.add(member);
                    }
                }
            }
        } else {
            getSupportActionBar().setTitle(R.string.choose_members);
            // Only the audience mode offers groups to pick from.
            showMyGroups();
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These conditions repeat the ones in onCreate, so each mode's click action
                // matches how it was set up.
                if (getIntent().getBooleanExtra("creategroup", false)) {
                    new GroupsFormFragment().show(getSupportFragmentManager(), "dialog");
                } else if ("edit".equals(getIntent().getStringExtra("type"))) {
                    saveMembers(getIntent().getStringExtra("id"));
                } else {
                    ((Application) getApplicationContext()).bus().send(selected);
                    finish();
                }
            }
        });
    }

    /**
     * My groups, below the add-group row; picking one takes its members.
     */
    private void showMyGroups() {
        // The null first entry stands for the add-group row, and fetched groups are appended after
        // it, newest timeInMills first.
        groups.add(null);
        SavedGroupListAdapter groupListAdapter = new SavedGroupListAdapter(this, groups, "membersActivity");
        grouplistrv.setLayoutManager(new LinearLayoutManager(this));
        grouplistrv.setAdapter(groupListAdapter);
        grouplistrv.setVisibility(View.VISIBLE);
        // Only success is handled: if the query fails, the list keeps just the first row. With no
        // stored userid, the query looks for the empty string.
        FirebaseFirestore.getInstance().collection("groups_data")
                .whereArrayContains("users", prefs.getString("userid", ""))
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .get().addOnSuccessListener(snapshot -> {
                    groups.addAll(snapshot.getDocuments());
                    groupListAdapter.notifyDataSetChanged();
                });
    }

    /**
     * The group's members become me and the chosen ones: its users array, its members list and its
     * users documents; a member no longer chosen loses his document.
     */
    private void saveMembers(String groupId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Each new member's users/{userId} document is rewritten from memberData. These writes are
        // not awaited.
        ArrayList<ContactModel> newMembers = GroupsFormFragment.withMe(this, selected);
        ArrayList<String> users = new ArrayList<>();
        for (ContactModel member : newMembers) {
            users.add(member.getUserId());
            db.collection("groups_data").document(groupId).collection("users").document(member.getUserId()).set(GroupsFormFragment.memberData(member));
        }
        // Worked case: old members A, B and me, with A and C picked. users then holds A, C and me.
        // B is in members but not in users, so B's document is deleted.
        for (ContactModel member : members) {
            if (!users.contains(member.getUserId())) {
                db.collection("groups_data").document(groupId).collection("users").document(member.getUserId()).delete();
            }
        }
        // The group document's users array and members list are replaced in one update. The screen
        // closes when that update completes, whether it succeeded or failed.
        HashMap<String, Object> update = new HashMap<>();
        update.put("users", users);
        update.put("members", newMembers);
        db.collection("groups_data").document(groupId).update(update).addOnCompleteListener(task -> finish());
    }
}
