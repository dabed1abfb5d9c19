/*
 * Lists one user's boards from Firestore and splits them into drafts and finished shots. onCreate
 * reads the "userid" extra, gives shots a three-column grid and drafts a horizontal row, and then
 * starts get_Drafts. Its snapshot listener replaces both adapters on every change. The drafts
 * heading shows only while there is at least one draft, and onDestroy removes the listener.
 */
package com.solsarix.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.DraftAdapter;
import com.solsarix.app.Adapters.Level_Boards_Adapter_3;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own work: the published shots (a finished drawing or any other shot), and the saved
 * drawing drafts (complete 0), which reopen for editing.
 */
public class User_Gallery extends AppCompatActivity {

    RecyclerView gallery_recycler, drafts_recycler;
    TextView drafts_text;
    /**
     * Owner id from the "userid" extra; the query matches boards whose ownerid equals it.
     */
    String userid;
    ListenerRegistration drafts_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gallery);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        userid = getIntent().getStringExtra("userid");
        gallery_recycler = findViewById(R.id.gallery_recycler);
        drafts_recycler = findViewById(R.id.drafts_recycler);
        drafts_text = findViewById(R.id.drafts_text);
        gallery_recycler.setLayoutManager(new GridLayoutManager(this, 3));
        drafts_recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        get_Drafts();
    }

    private void get_Drafts() {
        // One query feeds both lists, newest first by timeInMills, so drafts and shots each keep
        // that order after the split.
        drafts_listener = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", userid)
                .orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        // A null snapshot means an error; the previous adapters stay in place.
                        if (value == null)
                            return;
                        // "complete" is a drawing's status (0 unfinished); other shots have none
                        List<DocumentSnapshot> drafts = new ArrayList<>(), shots = new ArrayList<>();
                        for (DocumentSnapshot board : value.getDocuments())
                            (board.contains("complete") && board.getLong("complete") == 0 ? drafts : shots).add(board);
                        // New adapters on each snapshot rather than updating the old ones, so both
                        // lists always show the latest query result.
                        gallery_recycler.setAdapter(new Level_Boards_Adapter_3(shots, User_Gallery.this, 1));
                        drafts_text.setVisibility(drafts.isEmpty() ? View.GONE : View.VISIBLE);
                        drafts_recycler.setAdapter(new DraftAdapter(drafts, User_Gallery.this, 1));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null only if onDestroy runs before get_Drafts has set it.
        if (drafts_listener != null)
            drafts_listener.remove();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
