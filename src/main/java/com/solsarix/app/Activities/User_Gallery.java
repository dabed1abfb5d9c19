package com.solsarix.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.SnapshotParser;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.DraftAdapter;
import com.solsarix.app.Adapters.Level_Boards_Adapter2;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own work: the published shots (complete 1), paged, and the saved drafts (complete
 * 0), which reopen for editing.
 */
public class User_Gallery extends AppCompatActivity {

    RecyclerView gallery_recycler, drafts_recycler;
    TextView drafts_text;
    String userid;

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

        Query shots = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", userid)
                .whereEqualTo("complete", 1).orderBy("timeInMills", Query.Direction.DESCENDING);
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(false).setPageSize(12).build();
        FirestorePagingOptions<DocumentSnapshot> options = new FirestorePagingOptions.Builder<DocumentSnapshot>()
                .setLifecycleOwner(this)
                .setQuery(shots, config, new SnapshotParser<DocumentSnapshot>() {
                    @Override
                    public DocumentSnapshot parseSnapshot(DocumentSnapshot snapshot) {
                        return snapshot;
                    }
                })
                .build();
        gallery_recycler.setAdapter(new Level_Boards_Adapter2(options, this, false));

        get_Drafts();
    }

    private void get_Drafts() {
        FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", userid)
                .whereEqualTo("complete", 0).orderBy("timeInMills", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                        if (value == null)
                            return;
                        List<DocumentSnapshot> drafts = new ArrayList<>(value.getDocuments());
                        drafts_text.setVisibility(drafts.isEmpty() ? View.GONE : View.VISIBLE);
                        drafts_recycler.setAdapter(new DraftAdapter(drafts, User_Gallery.this, 1));
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
