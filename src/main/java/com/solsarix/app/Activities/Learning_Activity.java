/*
 * Listens to boards flagged learning == 1, ordered newest timeInMills first. On every snapshot it
 * replaces the three-column grid's adapter with a new DraftAdapter over the current documents. The
 * listener is added in onCreate and removed in onDestroy, where its field is also cleared. Errors
 * arrive as a null snapshot and are ignored, keeping the last grid.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.solsarix.app.Adapters.DraftAdapter;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning boards (learning 1), newest first. A tile opens the board in learning mode, in
 * Notes2Activity or, for a drawing with scenes, DraftViewActivity.
 */
public class Learning_Activity extends AppCompatActivity {

    RecyclerView learning_recycler;
    TextView empty_text;
    private ListenerRegistration learning_registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty_text = findViewById(R.id.empty_text);
        learning_recycler = findViewById(R.id.learning_recycler);
        learning_recycler.setLayoutManager(new GridLayoutManager(this, 3));

        learning_registration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("learning", 1)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (value == null)
                            return;
                        // The documents are copied into a new list, so each adapter keeps the
                        // snapshot it was built from.
                        List<DocumentSnapshot> boards = new ArrayList<>(value.getDocuments());
                        // An empty result shows the empty text, including the case where every
                        // learning board was deleted while the screen was open.
                        empty_text.setVisibility(boards.isEmpty() ? View.VISIBLE : View.GONE);
                        // A fresh adapter per snapshot rebuilds every tile rather than updating
                        // only the changed ones.
                        learning_recycler.setAdapter(new DraftAdapter(boards, Learning_Activity.this, 2));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (learning_registration != null) {
            learning_registration.remove();
            // With the field cleared, a second pass here does nothing.
            learning_registration = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
