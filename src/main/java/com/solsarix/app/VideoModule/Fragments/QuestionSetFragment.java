/*
 * Shows the question sets a user can record, fetched from Firestore, and passes the questions of a
 * chosen set to a listener. Active sets are read in their stored order. This week's challenge sets
 * come first, followed by public non-challenge sets and the user's own private sets. Tapping a set
 * loads its questions ordered by question_no and calls the listener given to
 * setOnNotifyCameraFragment. That listener is called without a null check, so it must be set
 * before a set is tapped. A spinner entry and a button open the meme editor and the set creator.
 */
package com.solsarix.app.VideoModule.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.MemeModule.EditingLibrary.EditImageActivity;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Adapters.TemplateAdapter;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class QuestionSetFragment extends Fragment {

    RecyclerView recyclerView;
    SharedPreferences prefs;
    private TemplateAdapter templateAdapter;
    /**
     * Receiver of the loaded questions; set from outside through setOnNotifyCameraFragment.
     */
    private NotifyCameraFrament notifyCameraFrament;
    List<DocumentSnapshot> documentSnapshotList;
    private QuestionsModel currentQuestionModel;
    private TemplateModel currentTemplateModel;
    ImageView loader,back_Btn;
    TextView create_Shots;
    Spinner spinn_memes;
    /**
     * Index 0 is the screen's own mode; selecting index 1 opens the meme editor.
     */
    String[] spinnerItems={"Shots","Memes"};
    public void setOnNotifyCameraFragment(NotifyCameraFrament notifyCameraFrament)
    {
        this.notifyCameraFrament = notifyCameraFrament;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question_set, container, false);
        // Read later for the "userid" key, which decides whether a private set belongs to the
        // current user.
        prefs = view.getContext().getSharedPreferences("login", Context.MODE_PRIVATE);
        recyclerView = view.findViewById(R.id.recyclerview);
        loader = view.findViewById(R.id.loader);
        create_Shots =  view.findViewById(R.id.create_shots);
        back_Btn=view.findViewById(R.id.back_btn);
        back_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        spinn_memes=  view.findViewById(R.id.spinn_memes);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(view.getContext(), R.layout.spinner_item_meme_shots, spinnerItems);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinn_memes.setAdapter(spinnerAdapter);









        spinn_memes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner reports index 0 on first layout as well, so only index 1 triggers
                // navigation.
                if(i==1){
                    Intent intent=new Intent(getContext(), EditImageActivity.class);
                    intent.putExtra("new",true);
                    intent.putExtra("boardtype",0);
                    getContext().startActivity(intent);
                    // Resetting to index 0 means a later choice of "Memes" is a new selection and
                    // opens the editor again.
                    spinn_memes.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        create_Shots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), QuestionSet.class);
                v.getContext().startActivity(intent);
            }
        });

        // The animated loader shows until the set list has loaded; it is hidden only on a
        // successful query.
        Glide.with(this).asGif().load(R.drawable.loader).into(loader);
        loader.setVisibility(View.VISIBLE);
        setUpDataInRecyclerView(1);
        return view;
    }

    private void setUpDataInRecyclerView(int position) {
        // Fetches only sets whose status is 1, ordered by "order" ascending; that order is kept
        // inside each of the two groups built below.
        FirebaseFirestore.getInstance()
                .collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .orderBy("order", Query.Direction.ASCENDING)
                .whereEqualTo("status", 1)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    Calendar cal = Calendar.getInstance(Locale.US);
                    // Calendar with Locale.US numbers weeks by US rules, and this number is
                    // compared with each set's stored week.
                    int weekNumber = cal.get(Calendar.WEEK_OF_YEAR);

                    List<TemplateModel> totalTemplateModelList = new ArrayList<>();
                    List<TemplateModel> challengeTemplateModelList = new ArrayList<>();
                    List<TemplateModel> nonChallengeTemplateModelList = new ArrayList<>();
                    List<Integer> total_number_of_sets=new ArrayList<>();
                    for (QueryDocumentSnapshot d : task.getResult())
                    {
                        TemplateModel templateModel = d.toObject(TemplateModel.class);
                        // only this week's challenge sets are listed first
                        if (templateModel.getWeek() == weekNumber && templateModel.getChallenge() == 1) {
                            challengeTemplateModelList.add(templateModel);
                        }

                        // A non-challenge set is kept when public (privacy 0), and a private set
                        // (privacy 1) is kept only when its userid matches the stored login id,
                        // with "" when none is saved.
                        if (templateModel.getPrivacy() == 0 && templateModel.getChallenge() == 0) {
                            nonChallengeTemplateModelList.add(templateModel);
                        }
                        else if(templateModel.getPrivacy() == 1 && templateModel.getUserid().equals(prefs.getString("userid","")))
                        {
                            nonChallengeTemplateModelList.add(templateModel);
                        }

                    }

                    // Challenge sets go first, so with 2 challenge and 5 other sets the list holds
                    // 7 items with the challenge ones at positions 0 and 1.
                    totalTemplateModelList.addAll(challengeTemplateModelList);
                    totalTemplateModelList.addAll(nonChallengeTemplateModelList);
                    Log.d("TemplateModels", String.valueOf(totalTemplateModelList));
                    // The single stored value is the challenge count, passed to the adapter as the
                    // number of leading challenge entries.
                    total_number_of_sets.add(challengeTemplateModelList.size());
                    templateAdapter = new TemplateAdapter(getActivity(), totalTemplateModelList, "8SS5s6C0RaSEAnpgzwHP",total_number_of_sets.get(0));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(templateAdapter);
                    // Reached only on success; on a failed query the loader stays visible and the
                    // list stays empty.
                    loader.setVisibility(View.GONE);
                    templateAdapter.addTemplateSeletedListener(new TemplateAdapter.SetTemplateSelectedListener() {
                        @Override
                        public void clickedItem(TemplateModel templateModel) {
                            // Each tap starts a fresh query for that set's questions, so repeated
                            // taps fetch again.
                            FirebaseFirestore.getInstance()
                                    .collection("Video_Input")
                                    .document("8SS5s6C0RaSEAnpgzwHP")
                                    .collection("Sets")
                                    .document(templateModel.getId())
                                    .collection("Questions")
                                    .orderBy("question_no", Query.Direction.ASCENDING)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                            // On failure the tap is dropped silently and the
                                            // listener is not called.
                                            if (!task.isSuccessful()) {
                                                return;
                                            }
                                            ArrayList<QuestionsModel> questionsModels = new ArrayList<>();
                                            for (QueryDocumentSnapshot d : task.getResult()) {
                                                QuestionsModel questionsModel = d.toObject(QuestionsModel.class);
                                                questionsModels.add(questionsModel);
                                            }
                                            // The first question by question_no is kept as the
                                            // current one only when the set has any questions.
                                            if (!questionsModels.isEmpty()) {
                                                currentQuestionModel = questionsModels.get(0);
                                            }


                                            // Called even when the set has no questions, in which
                                            // case the list is empty.
                                            notifyCameraFrament.onQuestionSelected(questionsModels,templateModel);
                                        }
                                    });
                        }
                    });
                }
            }
        });
    }

    private void getData(){

        // Loads every Video_Input document with status 1 into documentSnapshotList when the query
        // succeeds.
        FirebaseFirestore.getInstance()
                .collection("Video_Input")
                .whereEqualTo("status",1)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            documentSnapshotList=task.getResult().getDocuments();
                            for (DocumentSnapshot d:documentSnapshotList){

                            }
                        }
                    }
                });

    }




    /**
     * Callback to the host: receives a set's questions ordered by question_no together with the
     * set that was tapped.
     */
    public interface NotifyCameraFrament{
        void onQuestionSelected(ArrayList<QuestionsModel> questionsModelList,TemplateModel templateModel);
    }

}
