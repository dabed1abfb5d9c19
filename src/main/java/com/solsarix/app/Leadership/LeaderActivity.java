/*
 * Shows two leaderboards for the current month, a weekly one and a monthly one, in two
 * RecyclerViews that the week and month labels switch between. onCreate builds the keys from a
 * US-locale Calendar, such as "3 month" and "2 week". For each board it does a one-time get on
 * Votes_Count/<month>/board and, only if that succeeds, attaches a live snapshot listener. The
 * weekly listener also filters on the week field. Both boards show at most the top 20 by vote, and
 * onDestroy removes both listeners.
 */
package com.solsarix.app.Leadership;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class LeaderActivity extends AppCompatActivity {
    TextView week_text, month_text;
    RecyclerView week_recyler, month_recycler;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Document key shared by both queries. It is set in onCreate before either query starts.
     */
    String current_month="";
    /**
     * Both registrations are assigned later, inside completion callbacks, so they can still be
     * null when onDestroy runs. This is why onDestroy checks them.
     */
    ListenerRegistration weekRegistration, monthRegistration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader);
       init_Views();
        // Locale.US fixes the week rules: Sunday is the first day and a week needs only one day to
        // count as the first week.
        Calendar c = Calendar.getInstance(Locale.US);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        int month = c.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, hence the +1: March (2) gives the key "3 month".
        current_month = String.valueOf(month+1)+" month";
        // WEEK_OF_MONTH counts Sunday-started rows of the month, so a day in the second row gives
        // "2 week". It must match the stored week field exactly for the equality filter to find
        // documents.
        String currentWeek = String.valueOf(c.get(Calendar.WEEK_OF_MONTH))+" week";
        Log.d("LISTT",currentWeek+" Current Week");

        // The fetched documents are not read. Only the success of this get decides whether the
        // live weekly listener is attached.
        FirebaseFirestore
                .getInstance()
                .collection("Votes_Count")
                .document(current_month)
                .collection("board")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            Log.d("LISTT","task is existed line 58");
                            // An equality filter on week combined with ordering on vote is a query
                            // shape that Firestore serves only with a composite index on those
                            // fields.
                            weekRegistration = FirebaseFirestore.getInstance().collection("Votes_Count")
                                    .document(current_month)
                                    .collection("board")
                                    .whereEqualTo("week", currentWeek)
                                    .orderBy("vote", Query.Direction.DESCENDING)
                                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                        @Override
                                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                                            // A null value means the listener got an error. In
                                            // that case nothing changes on screen.
                                            if (value != null){
                                                List<DocumentSnapshot> list = new ArrayList<>();
                                                list = value.getDocuments();
                                                Log.d("LISTT",list.toString());
                                                // An empty result only shows a toast, so any adapter
                                                // set by an earlier snapshot stays visible.
                                                if (list.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "NO users Found!!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    List<DocumentSnapshot> list_updated = new ArrayList<>();
                                                    // The list is capped at the first 20 in vote order:
                                                    // 25 matching documents show ranks 01 to 20.
                                                    if (list.size() > 20){
                                                        for(int i = 0; i < 20; i++) {
                                                            list_updated.add(list.get(i));
                                                        }
                                                        week_recyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                                        WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list_updated);
                                                        week_recyler.setAdapter(weeklistAdapter);
                                                    } else {
                                                        week_recyler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                                        WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list);
                                                        week_recyler.setAdapter(weeklistAdapter);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            Log.d("LISTT","TAsk.getResult is not exist  line 89");
                        }

                    }
                });
        // Starts independently of the weekly fetch. The two can finish in any order because each
        // one writes only its own RecyclerView.
        get_Months_Data();
    }

    private void init_Views() {

        week_text = findViewById(R.id.week);
        month_text = findViewById(R.id.month);
        week_recyler = findViewById(R.id.week_recycler);
        month_recycler = findViewById(R.id.month_recycler);
        // The labels only swap visibility; both listeners keep updating their lists whether shown
        // or not.
        week_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month_recycler.setVisibility(View.GONE);
                week_recyler.setVisibility(View.VISIBLE);
            }
        });
        month_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                week_recyler.setVisibility(View.GONE);
                month_recycler.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs the same gate as the weekly board: a one-time get on the month's board, and on success
     * a live listener with no week filter.
     */
    private void get_Months_Data() {
        FirebaseFirestore
                .getInstance()
                .collection("Votes_Count")
                .document(current_month)
                .collection("board")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            Log.d("LISTT", "task is existed line 58");
                            // Ordering by vote leaves out documents that have no vote field. This
                            // listener stays live until onDestroy and rebuilds the adapter on each
                            // change.
                            monthRegistration = FirebaseFirestore.getInstance().collection("Votes_Count")
                                    .document(current_month)
                                    .collection("board")
                                    .orderBy("vote", Query.Direction.DESCENDING)
                                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                        @Override
                                        public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                                            if (value != null) {
                                                List<DocumentSnapshot> list = new ArrayList<>();
                                                list = value.getDocuments();
                                                Log.d("LISTT", list.toString());
                                                if (list.size() == 0) {
                                                    Toast.makeText(getApplicationContext(), "NO users Found!!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    List<DocumentSnapshot> list_updated = new ArrayList<>();
                                                    // Same 20-entry cap as the weekly board, applied to
                                                    // the month's whole board.
                                                    if (list.size() > 20) {
                                                        for (int i = 0; i < 20; i++) {
                                                            list_updated.add(list.get(i));
                                                        }
                                                        month_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                                        WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list_updated);
                                                        month_recycler.setAdapter(weeklistAdapter);
                                                    } else {
                                                        month_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                                        WeekLeaderBaord_Adapter weeklistAdapter = new WeekLeaderBaord_Adapter(getApplicationContext(), list);
                                                        month_recycler.setAdapter(weeklistAdapter);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            Log.d("LISTT", "TAsk.getResult is not exist  line 89");
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaches whichever listeners were attached; a registration still null here was never
        // created.
        if (weekRegistration != null) weekRegistration.remove();
        if (monthRegistration != null) monthRegistration.remove();
        super.onDestroy();
    }

}
