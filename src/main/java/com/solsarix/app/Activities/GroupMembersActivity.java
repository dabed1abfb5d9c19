/*
 * Shows the members of one group in a vertical list and keeps that list in step with Firestore.
 * onCreate gives one shared list to MembersAdapter, along with the isAdmin and id extras. When an
 * id extra is present, it then listens to the users subcollection under that group's document in
 * groups_data. Each event empties the shared list, refills it with the current documents and tells
 * the adapter to redraw. onDestroy removes the listener so no events arrive after the screen is
 * gone.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.MembersAdapter;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class GroupMembersActivity extends AppCompatActivity {

    RecyclerView membersrv;
    MembersAdapter membersAdapter;
    /**
     * The adapter reads this same object, so it is cleared and refilled in place and never
     * replaced.
     */
    List<DocumentSnapshot> list = new ArrayList<>();
    /**
     * Stays null when no id extra was given, which is why onDestroy checks it before removing.
     */
    ListenerRegistration membersRegistration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar17);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        membersrv = (RecyclerView) findViewById(R.id.membersrv);

        // A missing isAdmin extra falls back to false. The id passed here is null when the intent
        // carries no id extra.
        membersAdapter = new MembersAdapter(this,list,getIntent().getBooleanExtra("isAdmin",false),getIntent().getStringExtra("id"));
        membersrv.setLayoutManager(new LinearLayoutManager(this));
        membersrv.setAdapter(membersAdapter);
        if (getIntent().hasExtra("id")) {
            membersRegistration = FirebaseFirestore.getInstance().collection("groups_data").document(getIntent().getStringExtra("id")).collection("users").addSnapshotListener(new EventListener<QuerySnapshot>() {

                @Override
                public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    // Firestore delivers a null snapshot when the listener fails
                    if (snapshot == null) {
                        return;
                    }
                    // Clearing first means a member deleted on the server disappears from the
                    // list, and an empty result leaves the list empty.
                    list.clear();
                    if (!snapshot.isEmpty()) {
                        list.addAll(snapshot.getDocuments());
                    }
                    membersAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (membersRegistration != null) {
            membersRegistration.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }
}
