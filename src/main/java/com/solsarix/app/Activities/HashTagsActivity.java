/*
 * Lists the boards whose hashtags array contains the tag from the hashtags extra, newest first by
 * timeInMills. onCreate puts the tag, prefixed with "#", in the title and registers a live
 * Firestore query with no limit. Each result is shown by setting a new ShortBoardAdapter over that
 * result's documents. onDestroy removes the registration.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.ShortBoardAdapter;
import com.solsarix.app.R;

import java.util.List;

import javax.annotation.Nullable;

public class HashTagsActivity extends AppCompatActivity {

    RecyclerView hashtagrv;
    ShortBoardAdapter adapter;
    TextView title;
    /**
     * Kept so onDestroy can stop the live query.
     */
    ListenerRegistration registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tags);

        hashtagrv = (RecyclerView) findViewById(R.id.hashtagrv);
        title = (TextView) findViewById(R.id.title);
        hashtagrv.setLayoutManager(new LinearLayoutManager(this));

        // The same value is shown in the title and matched exactly against each board's hashtags
        // array.
        String hashtag = getIntent().getStringExtra("hashtags");
        title.setText("#" + hashtag);

        // Combining whereArrayContains with orderBy on another field is a Firestore compound
        // query, which needs a matching composite index.
        registration = FirebaseFirestore.getInstance()
                .collection("board")
                .whereArrayContains("hashtags", hashtag )
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                        // Firestore delivers a null snapshot when the listener fails
                        if (snapshot == null) {
                            return;
                        }
                        List<DocumentSnapshot> docs = snapshot.getDocuments();
                        // A new adapter is set for every result, including an empty one.
                        adapter = new ShortBoardAdapter(HashTagsActivity.this,docs);
                        hashtagrv.setAdapter(adapter);
                    }
                });

    }

    @Override
    protected void onDestroy() {
        if (registration != null) {
            // Stops snapshot delivery so onEvent no longer sets adapters on this activity's views
            // after it is destroyed.
            registration.remove();
            registration = null;
        }
        super.onDestroy();
    }
}
