/*
 * Shows live vote rankings for one question set, whose id arrives as the "questionSetId" extra. A
 * snapshot listener watches that set's "board" subcollection under "Votes_Count", keeping only
 * documents with visibility 1, ordered by vote from highest to lowest. Each update rebuilds list2
 * and attaches a new Winners_Adapter. curr_Week decides between fifteen plain rows and five prize
 * rows. The listener is removed in onDestroy so updates stop once the activity is gone.
 */
package com.solsarix.app.Winners;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solsarix.app.R;
import com.solsarix.app.Winners.Adapter.Winners_Adapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class ContestWinnersActivity extends AppCompatActivity {

    TextView winner_Text;
    RecyclerView winners_recycler;

    /**
     * Reassigned on each snapshot, either to the query's own list or to a trimmed copy of it.
     */
    List<DocumentSnapshot> list2 = new ArrayList<>();

    ListenerRegistration registration;

    /**
     * Chooses top fifteen versus top five. onCreate sets it to true before the listener is
     * attached, so the first snapshot already sees it.
     */
    boolean curr_Week = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_winners);

        init_Views();

        Calendar cal = Calendar.getInstance(Locale.US);
        int weeknumber = cal.get(Calendar.WEEK_OF_YEAR);

        String questionSetId = getIntent().getStringExtra("questionSetId");

        winner_Text.setText("Top Shots");
        curr_Week = true;




        // Without the extra, no query runs and the screen stays empty.
        if(questionSetId != null){

            registration = FirebaseFirestore.getInstance().collection("Votes_Count")
                    .document(questionSetId).collection("board")
                    .whereEqualTo("visibility",1)
                    .orderBy("vote", Query.Direction.DESCENDING)
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                            // Firestore passes a null snapshot together with an error; the error
                            // is only logged here.
                            if (queryDocumentSnapshots != null){
                                List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();

                                Log.d("LISTTT",list.toString());

                                // An empty result still rebuilds the adapter, so rows left over
                                // from an earlier snapshot disappear. Passing !curr_Week gives the
                                // same flag the non-empty branch would use.
                                if(list.size() == 0){
                                    Toast.makeText(getApplicationContext(), "No Shots Available", Toast.LENGTH_SHORT).show();
                                    list2 = new ArrayList<>();
                                    set_recycler_ViewData(!curr_Week);
                                }else {

                                    if (curr_Week) {

                                        // Copies the first 15 documents in vote order, so 20
                                        // results show ranks 1 to 15; 15 or fewer are used as they
                                        // are.
                                        if(list.size() > 15){
                                            // start over on every snapshot update
                                            list2 = new ArrayList<>();
                                            for (int i=0;i<15;i++) {
                                                list2.add(list.get(i));
                                            }
                                        }else {
                                            list2 = list;
                                        }

                                        set_recycler_ViewData(false);

                                    } else {

                                        // The same trimming at 5 rows, with the adapter in prize
                                        // mode.
                                        if(list.size() > 5){
                                            list2 = new ArrayList<>();
                                            for (int i=0;i<5;i++) {
                                                list2.add(list.get(i));
                                            }
                                        }else {
                                            list2 = list;
                                        }

                                        set_recycler_ViewData(true);
                                    }
                                }
                            }else {
                                Log.d("LISTTT", "Query document snapshot is null from line 72  ContestWinnerActivity");
                            }
                        }
                    });
        }
    }

    /**
     * the parameter becomes the adapter's winners flag; layout manager and adapter are recreated
     * on each call.
     */
    private void set_recycler_ViewData(boolean winners) {

        // A new layout manager starts at the top, so each update puts the list back at its first
        // row.
        winners_recycler.setLayoutManager(new LinearLayoutManager(ContestWinnersActivity.this));
        Winners_Adapter winners_adapter =  new Winners_Adapter(ContestWinnersActivity.this,list2, winners);
        winners_recycler.setAdapter(winners_adapter);
    }

    @Override
    protected void onDestroy() {
        // registration stays null when no extra was given, because no listener was attached.
        if (registration != null) {
            registration.remove();
        }
        super.onDestroy();
    }

    private void init_Views() {

        winner_Text = findViewById(R.id.winner_Text);
        winners_recycler = findViewById(R.id.winner_recycler);
    }



}
