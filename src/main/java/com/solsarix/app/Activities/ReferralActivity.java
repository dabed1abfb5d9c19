/*
 * Shows the signed-in user's invitation code, their referral totals and a table of the people they
 * invited, all read from Firestore. onCreate takes the user id from the "login" preferences. It
 * makes a one-time read of that user's document for the code, and registers a live listener on the
 * user's "invited" subcollection. Each snapshot from that listener recomputes the count, points
 * and money, swaps in a new ReferralAdapter and calls setupLayout. setupLayout rebuilds two
 * side-by-side columns and starts two async reads per invitee. The live listener is kept in a
 * field so onDestroy can remove it; the per-row reads are one-shot and are not tracked.
 */
package com.solsarix.app.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.ReferralAdapter;
import com.solsarix.app.CustomViews.LoadingIndicatorView;
import com.solsarix.app.R;
import com.solsarix.app.Utils.BulletTextUtil;

import java.util.ArrayList;
import java.util.List;

public class ReferralActivity extends AppCompatActivity {
    SharedPreferences prefs;
    TextView invitecount, invitecode;
    /**
     * One Firestore instance serves the profile read, the live invite listener and every per-row
     * query in setupLayout.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    ReferralAdapter adapter;
    RecyclerView rv;
    LoadingIndicatorView progressBar;
    int total = 0;
    LinearLayout addlist, addlist1;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ListenerRegistration invitedListener;
    TextView points;
    TextView textView5;
    TextView money;
    TextView notes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refferal);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The "login" preferences hold the "userid" key that names both the users document and the
        // Referrals document read below.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        invitecount = findViewById(R.id.refcount);
        invitecode = findViewById(R.id.invitecode);
        textView5 = findViewById(R.id.textView5);
        addlist = findViewById(R.id.addlist);
        points = findViewById(R.id.points);
        money = findViewById(R.id.money);
        notes = findViewById(R.id.notes);
        addlist1 = findViewById(R.id.addlist1);
        // The rules text is built once here and never changes with the referral data.
        CharSequence levelTwo = BulletTextUtil.makeBulletList(10,
                "Each referral gets you 40 points.",
                "Points can be redeemed every month once you reach Rs 1,000.",
                " Every ten points are equal to rupees one.",
                "Referral money will be credited to paytm account of your choice.",
                "Referral is counted if the app is installed on a new device.",
                "Every month, points start from fresh.",
                "All the referrals will be thoroughly investigated.",
                "Any attempt to commit fraud and get fake referrals will lead be penalised.",
                "Referral campaign can be changed or discontinuted any time depending upon circumstances."
        );
        notes.setText(levelTwo);
        progressBar = findViewById(R.id.progressBar);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FirebaseAuth.getInstance().getCurrentUser();
        // With no stored user id, no reads or listeners start, so the figures and lists keep their
        // layout defaults.
        if (!prefs.getString("userid", "").equals("")) {
            db.collection("users").document(prefs.getString("userid", ""))
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                // The field is checked for presence and then for null, because
                                // calling toString on a null value would throw inside the
                                // callback.
                                if (task.getResult().contains("invitationCode")) {
                                    if (task.getResult().get("invitationCode") != null) {
                                        invitecode.setText(task.getResult().get("invitationCode").toString());
                                    }
                                }
                            }
                        }
                    });
            // The registration is kept so onDestroy can detach it; without that, snapshots would
            // keep arriving after the screen closes.
            invitedListener = db.collection("Referrals").document(prefs.getString("userid", "")).collection("invited")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                            // On an error or a null snapshot, the previous figures and rows stay
                            // as they were.
                            if (error != null || value == null) {
                                return;
                            }
                            if (!value.isEmpty()) {
                                textView5.setVisibility(View.GONE);
                                // The count is the number of documents in the invited
                                // subcollection, so each invite document counts once.
                                invitecount.setText(value.size() + "");
                                // Integer arithmetic: 3 invites give 3 * 100 / 10 = 30.
                                money.setText(value.size() * 100 / 10 + "");
                                // Points are 100 per invite document, so 3 invites show 300.
                                points.setText(value.size() * 100 + "");

                                Log.i("ddd", "onEvent: " + value.getDocuments());
                                List<DocumentSnapshot> filteredArray = new ArrayList<>();
                                filteredArray = value.getDocuments();
                                // A fresh adapter is built on every snapshot instead of updating
                                // the old one.
                                adapter = new ReferralAdapter(ReferralActivity.this, value.getDocuments());
                                rv.setAdapter(adapter);
                                setupLayout(filteredArray);

                            } else {
                                // With no invites the empty-state text is shown, the figures are
                                // forced to "0" and the lists are emptied.
                                textView5.setVisibility(View.VISIBLE);
                                invitecount.setText("0");
                                money.setText("0");
                                points.setText("0");
                                rv.setAdapter(null);
                                setupLayout(new ArrayList<>());
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

    }

    /**
     * Rebuilds the two columns for the given invitee documents: addlist gets a name-and-phone row
     * for each one, and addlist1 gets a row with that invitee's own referral count. Rows are
     * appended in list order, so index i in both columns refers to the same invitee. An empty list
     * just leaves both columns cleared.
     */
    private void setupLayout(List<DocumentSnapshot> filteredArray) {

        // Each live update rebuilds the rows from the whole list.
        addlist.removeAllViews();
        addlist1.removeAllViews();
        for (int i = 0; i < filteredArray.size(); i++) {
            String name = "";
            String phone = "";
            // Each name/phone row is sized to the full screen width in pixels.
            int width = getResources().getDisplayMetrics().widthPixels;
            // A missing name or phone field leaves an empty string, so the row is still added and
            // the columns stay aligned.
            if (filteredArray.get(i).contains("name")) {
                name = filteredArray.get(i).get("name").toString();
            }
            if (filteredArray.get(i).contains("phone")) {
                phone = filteredArray.get(i).get("phone").toString();
            }

            // n0 keeps LinearLayout's default horizontal orientation, and both of its text views
            // have weight 1, so name and phone split the row in half.
            LinearLayout n0 = new LinearLayout(this);
            LinearLayout.LayoutParams linparams = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            n0.setLayoutParams(linparams);
            n0.setPadding(15, 5, 5, 5);

            LinearLayout n1 = new LinearLayout(this);
            LinearLayout.LayoutParams linparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            n1.setLayoutParams(linparam);
            n1.setPadding(10, 5, 5, 5);
            // These views are final locals so the async callbacks below each write into their own
            // row's views, whatever order the reads finish in.
            final TextView tv = new TextView(this);
            tv.setText(name);
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setPadding(10, 0, 0, 0);
            tv.setTextSize(14);
            n0.addView(tv);

            final TextView phoneText = new TextView(this);
            phoneText.setMaxLines(1);
            phoneText.setEllipsize(TextUtils.TruncateAt.END);
            phoneText.setText(phone);
            LinearLayout.LayoutParams po = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            po.gravity = Gravity.CENTER;
            phoneText.setLayoutParams(po);
            n0.addView(phoneText);


            final TextView p1 = new TextView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.2f);
            layoutParams.gravity = Gravity.CENTER;
            p1.setLayoutParams(layoutParams);

            final TextView refcount = new TextView(this);
            LinearLayout.LayoutParams ref = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ref.gravity = Gravity.CENTER;
            refcount.setLayoutParams(ref);
            n1.addView(refcount);
            // Reads this invitee's per-day post documents. The total is computed when the read
            // completes, after the row has already been added.
            db.collection("Postcount").document(filteredArray.get(i).getId()).collection("Date").get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            List<DocumentSnapshot> datadocs = task.getResult().getDocuments();
                            int totalcount = 0;
                            // Each day counts for at most 4 posts
                            for (int i1 = 0; i1 < datadocs.size(); i1++) {
                                // Each day's value is parsed from its string form. Example: days
                                // with 2, 7 and 4 posts give 2 + 4 + 4 = 10. A day without
                                // "user_post_count", or with a non-integer value, throws inside
                                // this callback.
                                if (Integer.parseInt(datadocs.get(i1).get("user_post_count").toString()) > 4) {
                                    totalcount = totalcount + 4;
                                } else {
                                    totalcount = Integer.parseInt(datadocs.get(i1).get("user_post_count").toString()) + totalcount;
                                }
                            }

                            p1.setText(totalcount + "");
                            progressBar.setVisibility(View.GONE);
                        }

                    });
            // Counts the invitee's own invite documents, which is the second level of referrals,
            // and writes the number into that row's refcount view.
            db.collection("Referrals").document(filteredArray.get(i).getId())
                    .collection("invited").get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            int size = task.getResult().getDocuments().size();
                            Log.i("=====", "onComplete: " + size);
                            refcount.setText(size + "");
                        }
                    });
            // Both column rows are added right away and filled in later as their async reads
            // complete.
            addlist.addView(n0);
            addlist1.addView(n1);
        }

    }

    @Override
    protected void onDestroy() {
        // Only the live invite listener is detached here; per-row reads already in flight still
        // complete.
        if (invitedListener != null) {
            invitedListener.remove();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts the same as the back button.
        onBackPressed();
        return true;
    }

}
