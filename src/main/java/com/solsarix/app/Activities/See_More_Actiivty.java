/*
 * Shows every live challenge in a three-column grid that stays in step with Firestore. onCreate
 * sets up the grid with an empty See_More_Adapter and then calls get_Challenges. That method's
 * snapshot listener rebuilds templateModels on every change and passes it to the adapter through
 * update_list. onDestroy detaches the query listener and calls the adapter's stop_listening, so
 * both feeds end with the screen.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.NewUI.Adapter.See_More_Adapter;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every live challenge, past the ten on the home strip. The grid starts with the "Create Space"
 * and "My Spaces" tiles, so the first two list entries are placeholders the adapter never shows.
 */
public class See_More_Actiivty extends AppCompatActivity {

    RecyclerView recyclerView;
    See_More_Adapter adapter;
    /**
     * Cleared and refilled on each snapshot, then passed to update_list.
     */
    List<TemplateModel> templateModels = new ArrayList<>();
    /**
     * Kept so onDestroy can detach the listener; without removal, snapshots would keep arriving
     * after the screen is gone.
     */
    ListenerRegistration registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_more);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.see_more_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts empty; the first snapshot fills it through update_list.
        adapter = new See_More_Adapter(this, new ArrayList<>(), true);
        recyclerView.setAdapter(adapter);

        get_Challenges();
    }

    /**
     * Live challenges, newest start first. A set whose end time has passed is left out, as on the
     * home strip.
     */
    private void get_Challenges() {
        registration = FirebaseFirestore.getInstance().collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("challenge", 1)
                .orderBy("starttime", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // A null snapshot comes with an error; returning keeps the last list on
                        // screen, and before the first success the loader stays visible.
                        if (value == null)
                            return;
                        templateModels.clear();
                        // These two placeholders take the slots of the Create Space and My Spaces
                        // tiles, so real challenges start at index 2; for example, three live sets
                        // give a list of five.
                        templateModels.add(new TemplateModel());
                        templateModels.add(new TemplateModel());
                        for (DocumentSnapshot snapshot : value.getDocuments()) {
                            TemplateModel templateModel = snapshot.toObject(TemplateModel.class);
                            // The end-time filter runs on the device because the query filters
                            // only on challenge; a set whose end time equals the current
                            // millisecond still counts as live.
                            if (templateModel != null && templateModel.getEndtime() >= System.currentTimeMillis()) {
                                templateModels.add(templateModel);
                            }
                        }
                        adapter.update_list(templateModels);
                        // Hidden after the first snapshot that arrives, even when no challenge
                        // passes the filter.
                        findViewById(R.id.loader).setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (registration != null)
            registration.remove();
        adapter.stop_listening();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
