/*
 * Runs one Firestore query for the challenge sets whose users array holds the signed-in user's id,
 * taken from the "login" preferences. It maps each result to a TemplateModel and hands the list to
 * CertificateAdapter together with MIN_VOTES. A failed query shows a connection message instead of
 * a list. An empty result shows the empty text over an empty adapter.
 */
package com.solsarix.app.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.CertificateAdapter;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The challenges the user has taken part in, each with their votes and rank; a certificate
 * unlocks once an entry has MIN_VOTES votes.
 */
public class CertificateActivity extends AppCompatActivity {

    /**
     * The vote count at which the feed sends its certificate notification (the 20th vote).
     */
    public static final Long MIN_VOTES = 20L;

    RecyclerView recyclerView;
    TextView empty_text;
    SharedPreferences prefs;
    List<TemplateModel> templateModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences("login", MODE_PRIVATE);
        empty_text = findViewById(R.id.empty_text);
        recyclerView = findViewById(R.id.certificate_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // With no stored userid, the query looks for the empty string in users.
        get_Challenges(prefs.getString("userid", ""));
    }

    /**
     * Public challenges whose "users" list holds the user: those they joined or entered.
     */
    private void get_Challenges(String userId) {
        // The sets sit under one fixed Video_Input document, and challenge == 1 selects the
        // challenges. There is no end-time filter here, unlike ChallengeActivity, so ended
        // challenges are listed too.
        FirebaseFirestore.getInstance().collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("challenge", 1)
                .whereArrayContains("users", userId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On failure no adapter is set, and only the message shows.
                        if (!task.isSuccessful()) {
                            empty_text.setText("Check your Internet Connection");
                            empty_text.setVisibility(View.VISIBLE);
                            return;
                        }
                        for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                            // The document id is not among the mapped fields, so it is copied onto
                            // each model from the snapshot.
                            TemplateModel templateModel = snapshot.toObject(TemplateModel.class);
                            templateModel.setId(snapshot.getId());
                            templateModels.add(templateModel);
                        }
                        empty_text.setVisibility(templateModels.isEmpty() ? View.VISIBLE : View.GONE);
                        // The adapter is built only after the results arrive, and it is built
                        // once, since the query is a single get rather than a listener.
                        recyclerView.setAdapter(new CertificateAdapter(CertificateActivity.this, templateModels, MIN_VOTES));
                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back.
        onBackPressed();
        return true;
    }
}
