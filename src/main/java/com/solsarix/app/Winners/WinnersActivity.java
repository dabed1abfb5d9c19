/*
 * Shows an animated banner and the contests from the previous week. init_Views, run from onCreate,
 * loads the GIF with Glide and starts a one-time Firestore query on the "Sets" subcollection of a
 * fixed "Video_Input" document. The query keeps sets with challenge 1 and a week equal to last
 * week's number. Each result is mapped to a TemplateModel and added to templateModels, and a
 * ContestItemsAdapter is attached afterwards; tapping a contest leads to ContestWinnersActivity.
 */
package com.solsarix.app.Winners;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Winners.Adapter.ContestItemsAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WinnersActivity extends AppCompatActivity {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private ContestItemsAdapter adapter;
    /**
     * Filled only by the query callback, and only added to, once for each onCreate.
     */
    List<TemplateModel> templateModels = new ArrayList<>();


    RecyclerView recyclerViewContests;
    ImageView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winners);

        init_Views();

    }

    private void init_Views() {

        banner = findViewById(R.id.imageViewWinners);

        Glide.with(this)
                .asGif()
                .load(R.drawable.winners)
                .into(banner);

        recyclerViewContests = findViewById(R.id.recyclerViewContests);

        get_Bottom_data();
    }


    private void get_Bottom_data() {

        // contests of the previous week
        Calendar cal = Calendar.getInstance(Locale.US);
        // WEEK_OF_YEAR under Locale.US of the date one week back; in week 1 this is last year's final week.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        int weeknumber = cal.get(Calendar.WEEK_OF_YEAR);

        // Both filters are equality checks, so the stored week must use the same US week numbering
        // to match.
        db.collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .whereEqualTo("challenge",1)
                .whereEqualTo("week",weeknumber)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {

                // When the query fails, no adapter is attached and the list stays empty.
                if(task.isSuccessful()){

                    QuerySnapshot querySnapshot = task.getResult();

                    for(DocumentSnapshot documentSnapshot: querySnapshot){

                        // toObject fills TemplateModel from the document's fields by property
                        // name.
                        TemplateModel templateModel = documentSnapshot.toObject(TemplateModel.class);
                        templateModels.add(templateModel);


                    }

                    Log.d("WINNERS","Questions set size = "+templateModels.size());
                    set_Recycler_Data();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private void set_Recycler_Data() {
        // The adapter is attached only after all results have been added, so no per-item change
        // notices are needed.
        recyclerViewContests.setLayoutManager(new LinearLayoutManager(this));

        adapter = new ContestItemsAdapter(this,templateModels);
        recyclerViewContests.setAdapter(adapter);
    }
}
