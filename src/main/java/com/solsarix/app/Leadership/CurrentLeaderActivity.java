/*
 * Shows a live leaderboard for one template. It reads a template id and a week from the launching
 * intent and subscribes to Votes_Count/<template>/board, ordered by vote descending. At most the
 * first ten documents go to WeekLeaderBaord_Adapter. The snapshot listener is registered in
 * onCreate and removed in onDestroy, so updates stop once the screen is destroyed. The week extra
 * is only logged.
 */
package com.solsarix.app.Leadership;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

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
import com.solsarix.app.Leadership.Adapter.WeekLeaderBaord_Adapter;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class CurrentLeaderActivity extends AppCompatActivity {
    RecyclerView challenge_recycler;
    ImageView cancel;
    String template_model_id,current_Week;
    /**
     * Kept so that onDestroy can detach the Firestore snapshot listener started in get_Data.
     */
    ListenerRegistration boardListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_leader);
        init_Views();
        if (getIntent() != null){
             // template_id names the Votes_Count document that get_Data queries, so it must be
             // supplied by the launcher.
             template_model_id = getIntent().getStringExtra("template_id");
             current_Week = getIntent().getStringExtra("current_week");

             get_Data();
        } else {
            Log.d("LISTT","Intent is null");
        }
    }

    private void init_Views() {

        challenge_recycler = findViewById(R.id.challenge_recycler);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending transition is set right after finishing, so it applies to this
                // screen's exit animation.
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });
    }

    private void get_Data() {
        Log.d("LISTTTT","Template id = "+template_model_id);
        Log.d("LISTTTT","current week = "+current_Week);
        // Each change to the query results calls onEvent again with the full current result set,
        // ordered by highest vote first.
        boardListener = FirebaseFirestore.getInstance().collection("Votes_Count")
                .document(template_model_id)
                .collection("board")
                .orderBy("vote", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // On a query error value is null, and the error is ignored, so the
                        // previously shown board stays.
                        if (value != null){
                            List<DocumentSnapshot> list = new ArrayList<>();
                            list = value.getDocuments();
                            Log.d("LISTTTT",list.toString());
                            // An empty board logs and clears the recycler's adapter.
                            if (list.size() == 0) {
                                Log.d("LISTTTT","List Size is zero");
                                challenge_recycler.setAdapter(null);
                            } else {
                                List<DocumentSnapshot> list_updated = new ArrayList<>();
                                // The list is capped at ten entries in vote order: 15 documents
                                // show ranks 01 to 10, while 10 or fewer are passed unchanged.
                                if (list.size() > 10){
                                    for(int i = 0; i < 10; i++) {
                                        list_updated.add(list.get(i));
                                    }
                                    // The layout manager and adapter are rebuilt on every snapshot
                                    // rather than updated in place.
                                    challenge_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list_updated);
                                    challenge_recycler.setAdapter(weeklistAdapter);
                                } else {
                                    challenge_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                    WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list);
                                    challenge_recycler.setAdapter(weeklistAdapter);
                                }
                            }
                        }
                    }
                });


    }

    @Override
    protected void onDestroy() {
        // The check covers screens where get_Data never ran. Nulling the field prevents a second
        // remove.
        if (boardListener != null) {
            boardListener.remove();
            boardListener = null;
        }
        super.onDestroy();
    }
}
