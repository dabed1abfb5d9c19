/*
 * Lists the groups whose type_id equals 1, using a live Firestore query that feeds a GroupsAdapter
 * on every change, and removes the listener when the activity is destroyed.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.GroupsAdapter;
import com.solsarix.app.R;

public class SamplePodiumActivity extends AppCompatActivity {
    RecyclerView grouprecycler;
    ListenerRegistration groupsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_podium);
        grouprecycler=findViewById(R.id.grouprecycler);
        grouprecycler.setLayoutManager(new LinearLayoutManager(this));
        // Firestore equality is type-strict, so only documents that store type_id as the number 1
        // match; a string "1" would not.
        groupsListener = FirebaseFirestore.getInstance().collection("groups_data").whereEqualTo("type_id",1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {

                // Every successful result replaces the adapter, including an empty one, so
                // removed groups leave the screen.
                if(error == null && value != null){
                    GroupsAdapter adapter = new GroupsAdapter(SamplePodiumActivity.this, value.getDocuments(),"");
                    grouprecycler.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // groupsListener is always assigned in onCreate, so it is non-null by the time this runs.
        groupsListener.remove();
        super.onDestroy();
    }
}
