/*
 * Lets the user build a list of group members by typing "@" and a name prefix, searching the
 * group's "users" subcollection in Firestore and returning the chosen user ids to the calling
 * activity. Ids passed in the "selectedusers" extra are looked up first and shown as already
 * chosen. Typing runs onTextChanged, then getTaggedUsers, which fills the suggestion list; picking
 * a suggestion calls notifyClick, and the assigned-users adapter calls deleted to drop one. Two
 * lists, selecteduser (documents) and userlist (ids), are kept index-aligned, and saveusers hands
 * userlist back under "users".
 */
package com.solsarix.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.AssignedUsersAdapter;
import com.solsarix.app.Adapters.TaggingUsersAdapter;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

public class AssignMemberActivity extends AppCompatActivity implements AssignedUsersAdapter.ItemChanged {
    TextView save;
    GroupModel groupModel;
    RecyclerView rv,selectedrv;
    TaggingUsersAdapter adapter;
    AssignedUsersAdapter showadapter;
    /**
     * Replaced wholesale by each successful search, so positions given to notifyClick refer to
     * whichever result list was set last.
     */
    List<DocumentSnapshot> possibletaggedusers = new ArrayList<>();
    int Index = -1;
    EditText adduser;
    boolean isSelected = false;
    /**
     * Index i here and index i in userlist always describe the same user, because every add and
     * remove touches both lists at the same position.
     */
    List<DocumentSnapshot> selecteduser = new ArrayList<>();
    ArrayList<String> userlist = new ArrayList<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_member);
        adduser = findViewById(R.id.adduser);
        rv = findViewById(R.id.rv);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        save = findViewById(R.id.save);
        selectedrv = findViewById(R.id.selectedrv);
        showadapter = new AssignedUsersAdapter(this,selecteduser);
        selectedrv.setLayoutManager(new LinearLayoutManager(this));
        selectedrv.setAdapter(showadapter);
        // Must be present: its group id builds the Firestore path for both the preselected lookups
        // and the search.
        groupModel = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        if (getIntent().hasExtra("selectedusers")){
            for (String userid:getIntent().getStringArrayListExtra("selectedusers")){
               // One lookup per preselected id; each document and its id are appended together
               // when its own lookup succeeds.
               db.collection("groups_data").document(groupModel.getGroupId()).collection("users").document(userid).
                       get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                           @Override
                           public void onComplete(Task<DocumentSnapshot> task) {
                               // A failed lookup is dropped, so that id is absent from the
                               // returned list; successful ones are appended in completion order,
                               // which need not match the order of the extra.
                               if (task.isSuccessful()) {
                                   selecteduser.add(task.getResult());
                                   userlist.add(task.getResult().getId());
                                   showadapter.notifyDataSetChanged();
                               }
                           }
                       });
            }
            rv.setVisibility(View.VISIBLE);
        }
        rv.setLayoutManager(new LinearLayoutManager(this));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveusers(v);
            }
        });
        adduser.requestFocus();
        adduser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only the first "@" counts; for example "hi @jo smith" gives ind 3, the preceding
                // space passes the check, and the search text becomes "jo".
                StringBuilder stringBuilder = new StringBuilder("");
                boolean tag = s.toString().contains("@");
                rv.setVisibility(View.GONE);
                // When "@" follows a character other than a space, as in "a@b", the builder stays
                // empty and the search below still runs with empty text.
                if (tag && !isSelected) {
                    // collect the word following the first "@" as the search text
                    int ind = s.toString().indexOf("@");
                    if (ind == 0) {
                        for (int i = ind + 1; i < s.length(); i++) {
                            if (s.charAt(i) == ' ') {
                                break;
                            } else {
                                stringBuilder.append(s.charAt(i));
                            }
                        }
                    } else if (s.length() > 2 && s.toString().charAt(ind - 1) == ' ') {
                        for (int i = ind + 1; i < s.length(); i++) {
                            if (s.charAt(i) == ' ') {
                                break;
                            } else {
                                stringBuilder.append(s.charAt(i));
                            }
                        }
                    }
                    getTaggedUsers(stringBuilder.toString(), ind);
                    rv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Runs after onTextChanged for every edit, so the suggestion list ends up
                    // visible even when onTextChanged left it hidden.
                    rv.setVisibility(View.VISIBLE);

            }
        });

}


    /**
     * Clears the old suggestions and refreshes the current adapter at once, so stale entries
     * vanish while the query is in flight; the index of "@" is stored only after a successful
     * reply.
     */
    private void getTaggedUsers(String searchText, int index) {

        possibletaggedusers.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // With no group id no query runs and the suggestion list stays empty.
        if (groupModel.getGroupId() != null){
            // prefix search on user_name
            FirebaseFirestore.getInstance().collection("groups_data")
                    .document(groupModel.getGroupId()).collection("users").orderBy("user_name").startAt(searchText.toUpperCase()).endAt(searchText.toLowerCase() + '\uf8ff')
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        Index = index;
                        possibletaggedusers = task.getResult().getDocuments();
                        // The range holds the typed text in any case, and other names between
                        // those; only names that start with the text stay.
                        for (int i = possibletaggedusers.size() - 1; i >= 0; i--) {
                            String name = possibletaggedusers.get(i).getString("user_name");
                            if (name == null || !name.toLowerCase().startsWith(searchText.toLowerCase()))
                                possibletaggedusers.remove(i);
                        }
                        // A fresh adapter is built per reply, so the last query to complete
                        // decides what is shown, whatever order the queries were started in.
                        adapter = new TaggingUsersAdapter(AssignMemberActivity.this, possibletaggedusers);
                        rv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Appends the tapped suggestion to both lists at the same index; nothing checks for
     * duplicates, so picking a user twice adds them twice.
     */
    public void notifyClick(int position) {
        rv.setVisibility(View.GONE);
        selecteduser.add(possibletaggedusers.get(position));
        userlist.add(possibletaggedusers.get(position).getId());
        showadapter.notifyDataSetChanged();

    }

    /**
     * Returns the ids in the order they were added, including preselected ones, and closes the
     * screen.
     */
    void saveusers(View v){
        Intent intent = new Intent();
        intent.putExtra("users",userlist);
        setResult(RESULT_OK,intent);
        finish();

    }

    @Override
    public void deleted(int position) {
            // Both lists are trimmed at the same position so they stay aligned; position must
            // index selecteduser, and userlist.remove(int) removes by index, not by value.
            selecteduser.remove(position);
            userlist.remove(position);
            showadapter.notifyDataSetChanged();
    }
}
