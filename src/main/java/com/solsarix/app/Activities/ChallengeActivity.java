/*
 * Keeps a live Firestore listener on the challenge sets, ordered by starttime newest first. On
 * every snapshot it rebuilds the list of sets that have not ended and passes it to
 * Challenge_Adapter2 through update_list. The listener is registered in onCreate and removed in
 * onDestroy, so updates stop with the screen.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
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
import com.solsarix.app.Adapters.Challenge_Adapter2;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every live challenge, newest first. A tap on a title starts the challenge, or opens the user's
 * entry when they have one (Challenge_Adapter2).
 */
public class ChallengeActivity extends AppCompatActivity {

    RecyclerView challenge_recycler;
    Challenge_Adapter2 challenge_adapter;
    /**
     * Holds only the adapter's starting contents; each snapshot replaces them through update_list.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    ListenerRegistration challenge_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        challenge_recycler = findViewById(R.id.challenge_recycler);
        challenge_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        challenge_adapter = new Challenge_Adapter2(this, templateModels);
        challenge_recycler.setAdapter(challenge_adapter);

        get_Challenges();
    }

    private void get_Challenges() {
        challenge_listener = FirebaseFirestore.getInstance().collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("challenge", 1)
                .orderBy("starttime", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot comes with an error, and the list on screen is left as
                        // it was.
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        // A fresh list is built for each snapshot, so removed or ended challenges
                        // drop out instead of piling up.
                        List<TemplateModel> live = new ArrayList<>();
                        for (DocumentSnapshot dds : queryDocumentSnapshots) {
                            TemplateModel templateModel = null;
                            // A document that cannot be mapped onto TemplateModel is logged with
                            // its id and skipped, and the rest still show.
                            try {
                                templateModel = dds.toObject(TemplateModel.class);
                            } catch (Exception e1) {
                                Log.e("ChallengeActivity", "get_Challenges: " + dds.getId(), e1);
                            }
                            // As on the home strip, a challenge shows until its endtime.
                            if (templateModel != null && templateModel.getEndtime() >= System.currentTimeMillis()) {
                                live.add(templateModel);
                            }
                        }
                        challenge_adapter.update_list(live);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (challenge_listener != null) {
            challenge_listener.remove();
        }
    }
}
