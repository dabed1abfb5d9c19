package com.solsarix.app.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.GroupsAdapter;
import com.solsarix.app.R;

/**
 * Lists the groups whose "type_id" is 1 and keeps the list live.
 */
public class SamplePodiumActivity extends AppCompatActivity {
    RecyclerView grouprecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_podium);
        grouprecycler=findViewById(R.id.grouprecycler);
        grouprecycler.setLayoutManager(new LinearLayoutManager(this));
        FirebaseFirestore.getInstance().collection("groups_data").whereEqualTo("type_id",1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {

                // Only a non-empty result replaces the adapter. An empty snapshot leaves the
                // previously shown groups on screen.
                if(!value.getDocuments().isEmpty()){
                    GroupsAdapter adapter = new GroupsAdapter(SamplePodiumActivity.this, value.getDocuments(),"");
                    grouprecycler.setAdapter(adapter);
                }
            }
        });
    }
}
