/*
 * Shows one question set (its name, description, time limit and ordered question list), and from
 * it either opens the screen that matches the set's type or shares a short link to the set.
 * onCreate takes the set either as a serialized TemplateModel extra or as a "SetId" extra that it
 * fetches from Firestore. In both cases it then loads the set's Questions subcollection and fills
 * the text box when that query finishes. The two listeners wired in init_Views read the shared
 * templateModel and set_id fields, so what they send depends on how far those loads have got when
 * the user clicks.
 */
package com.solsarix.app.QuestionSet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity2;
import com.solsarix.app.DrawingByNumber.DrawingByNumber_Template;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;
import com.solsarix.app.WriteUpModule.WriteUpActivity;

import timber.log.Timber;

public class Set_View extends AppCompatActivity {

    TextView set_name, set_description,quesDesc;
    TextView duration, duration_text;

    MaterialButton rerecord;
    TextView save;

    FirebaseFirestore db;

    Task<DocumentSnapshot> documentTask;
    Task<QuerySnapshot> questionsTask;

    EditText questions;

    ImageView loader;
    private LottieAnimationView loader_rocket;
    /**
     * Question texts are appended here in query order, each followed by a blank line; the
     * questions box shows the finished string.
     */
    String question = "";
    int questionCount = 1;
    /**
     * Id of the set's document under Sets; both Firestore reads and the shared link use it, so it
     * must be assigned before the questions query is built.
     */
    String set_id = "";
    /**
     * Display text for the time limit, such as "30 seconds"; stays empty until a set's time is
     * read.
     */
    String time = "";
    /**
     * True only when the launching intent carried From_notification set to true; it changes where
     * Back leads.
     */
    boolean  From_notification =false;
    /**
     * Set being shown; replaced by the intent extra or by the Firestore document, and handed
     * unchanged to whichever screen the save button opens.
     */
    TemplateModel templateModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set__view);
        init_Views();

        // Placeholder model so the click listeners have an object to read before either source
        // replaces it.
        templateModel = new TemplateModel();

        if (getIntent().hasExtra("From_notification")) {
            From_notification = getIntent().getBooleanExtra("From_notification",false);
        }
        db = FirebaseFirestore.getInstance();
        if (getIntent().hasExtra("questionset")) {
            // The caller's serialized set supplies id, name and time directly, so the set document
            // is not read from Firestore on this path.
            templateModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
            set_id = templateModel.getId();

            String name = templateModel.getName();

            // An empty name leaves whatever text the layout gave set_name.
            if (!name.isEmpty()) {
                set_name.setText(name);
            }

            time = templateModel.getTime() + " seconds";

            // A time of 0 means no limit: 0 shows "No Time Limit" while 45 shows "45 seconds".
            if (templateModel.getTime()==0){
                duration_text.setText("Duration");
                duration.setText("No Time Limit");
            }
            else {
                duration.setText(time);
                duration_text.setText("Duration");
            }


        } else {
            // Without the serialized set only its id is known, so the document is fetched and the
            // views are filled when it arrives.
            set_id = getIntent().getStringExtra("SetId");
            // time is still empty here, so the duration view shows nothing until the fetch fills
            // it.
            duration.setText(time);


            // The set sits under a fixed parent document in Video_Input; the listener runs once
            // the read finishes, whether it succeeded or failed.
            documentTask = db.collection("Video_Input").
                    document("8SS5s6C0RaSEAnpgzwHP")
                    .collection("Sets").document(set_id).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                            if (task.isSuccessful()) {
                                DocumentSnapshot documentSnapshot = task.getResult();
                                // A missing document leaves templateModel as the placeholder and
                                // the views untouched, apart from the toast.
                                if (!documentSnapshot.exists()) {
                                    Toast.makeText(getApplicationContext(), "Something Went wrong",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // toObject builds the model from the document's fields; the id is
                                // then set explicitly from set_id further down.
                                templateModel =documentSnapshot.toObject(TemplateModel.class);
                                String name = documentSnapshot.getString("name");
                                // A null name is treated like an empty one, and surrounding spaces
                                // are trimmed before the emptiness check.
                                name = name == null ? "" : name.trim();
                                if (!name.isEmpty()) {
                                    set_name.setText(name);
                                }
                                if (!documentSnapshot.getString("description").isEmpty()) {
                                    quesDesc.setText(documentSnapshot.getString("description"));
                                }

                                // time is read twice: as text for the label and as a Long to test
                                // for the zero "no limit" case.
                                time = documentSnapshot.get("time").toString() + " seconds";
                                if (documentSnapshot.getLong("time") == 0){
                                    duration_text.setText("Duration");
                                    duration.setText("No Time Limit");
                                }
                                else {
                                    duration.setText(time);
                                    duration_text.setText("Duration");
                                }

                                // Setting the id is what lets the save button proceed, since it
                                // refuses while getId() is null.
                                templateModel.setId(set_id);



                            } else {
                                Toast.makeText(getApplicationContext(), "Something Went wrong",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


        }

        Log.d("SET", set_id);

        // Built right after the branch above without waiting for the document fetch, because it
        // needs only set_id; results come back sorted by question_no ascending.
        FirebaseFirestore.getInstance().collection("Video_Input").
                document("8SS5s6C0RaSEAnpgzwHP").
                collection("Sets").document(set_id)
                .collection("Questions").orderBy("question_no", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (task.isSuccessful()) {


                    // Each document adds its question text and a blank line, so questions "A" and
                    // "B" give "A\n\nB\n\n", and questionCount goes from its start of 1 to 3.
                    for (DocumentSnapshot documentSnapshot : task.getResult()) {
                        question += documentSnapshot.getString("question") + "\n\n";
                        questionCount +=1;
                    }

                    questions.setText(question);


                    // Both loading indicators are hidden only on success; on failure they stay
                    // visible behind the toast.
                    loader_rocket.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);


                } else {
                    Toast.makeText(getApplicationContext(), "Something Went wrong",
                            Toast.LENGTH_SHORT).show();
                }


            }


        });


    }

    /**
     * When opened from a notification, Back opens ContestsCarouselActivity and closes this screen
     * instead of returning to the previous one; otherwise the default behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (From_notification){
            Intent i = new Intent( Set_View.this , ContestsCarouselActivity.class);
            startActivity(i);
            finish();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every view and attaches the two click listeners; it runs before templateModel is
     * assigned in onCreate, which works because the listeners read the field only when clicked.
     */
    private void init_Views() {
        loader_rocket = findViewById(R.id.loader_rocket);
        // The rocket animation stays visible until the questions query succeeds.
        loader_rocket.setVisibility(View.VISIBLE);

        loader = findViewById(R.id.loader);

        set_name = findViewById(R.id.set_name);
        quesDesc= findViewById(R.id.quesDesc);
        duration_text = findViewById(R.id.duration_text);
        duration = findViewById(R.id.duration);
        set_description = findViewById(R.id.set_description);

        rerecord = findViewById(R.id.rerecord);
        save = findViewById(R.id.save);

        questions = findViewById(R.id.questions);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blocks the click until the set has an id; on the Firestore path the id appears
                // only once the fetch completes.
                if (templateModel.getId() == null) {
                    Toast.makeText(getApplicationContext(), "Please wait, the set is still loading",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The set's type picks the next screen. drawing and glowing both open the drawing
                // screen and differ only in the glowing flag; text, audio and coloring have their
                // own screens. wordcloud only shows a toast, and any other type opens the video
                // recorder. Each launched screen gets the set and its id, but coloring does not
                // get the from extra.
                if (templateModel.getType() != null) {
                    Timber.d(templateModel.getType());
                    if (templateModel.getType().equals("drawing")){
                        Intent intent = new Intent(Set_View.this, HandleDrawingActivity2.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("from", "NewQuestionSet");
                        intent.putExtra("glowing", false);
                        startActivity(intent);
                    }
                    else if (templateModel.getType().equals("glowing")){
                        Intent intent = new Intent(Set_View.this, HandleDrawingActivity2.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("glowing", true);
                        intent.putExtra("from", "NewQuestionSet");
                        startActivity(intent);
                    }
                    else if (templateModel.getType().equals("text")){
                        Intent intent = new Intent(Set_View.this, WriteUpActivity.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("from", "NewQuestionSet");
                        startActivity(intent);
                    }
                    else if (templateModel.getType().equals("audio")){
                        Intent intent = new Intent(Set_View.this, MainAudioActivity.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("from", "NewQuestionSet");
                        startActivity(intent);
                    }
                    else if (templateModel.getType().equals("coloring")){
                        Intent intent = new Intent(Set_View.this, DrawingByNumber_Template.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        startActivity(intent);
                    }
                    else if (templateModel.getType().equals("wordcloud")){
                        Toast.makeText(getApplicationContext(),"Not Available Right Now!",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent intent = new Intent(Set_View.this, RecordActivity.class);
                        intent.putExtra("questionset", templateModel);
                        intent.putExtra("questionsetId", templateModel.getId());
                        intent.putExtra("from", "NewQuestionSet");
                        startActivity(intent);
                    }


                } else {
                    // A set with no type also opens the video recorder, and only this branch
                    // closes this screen as well.
                    Intent i = new Intent(getApplicationContext(), RecordActivity.class);
                    i.putExtra("questionset", templateModel);
                    i.putExtra("questionsetId", templateModel.getId());
                    i.putExtra("from", "NewQuestionSet");
                    startActivity(i);
                    finish();
                }

            }
        });

        // This button shares the set through createLink rather than recording anything.
        rerecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createLink();

            }
        });
    }


    /**
     * Builds a short dynamic link whose target carries the set id as the templateid query
     * parameter (id abc gives the base link plus ?templateid=abc), then shares it as plain text
     * through the system chooser. The Android parameters name this app's package with minimum
     * version 1, and the social preview uses the app description string and the title Pods. A
     * failed link creation only shows a toast.
     */
    private void createLink() {
        Uri shareLinkUri = Uri.parse("https://app.example/");

        Uri FDshareLinkUri = shareLinkUri.buildUpon().
                appendQueryParameter("templateid", set_id).build();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(FDshareLinkUri)
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters
                        (new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                .setMinimumVersion(1)
                                .build())

                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setDescription(getString(R.string.appdesc))
                        .setTitle("Pods")
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            // The message embeds templateModel's name, so it uses whichever model
                            // is loaded when the link comes back.
                            String textMessage = "Make 'Shots' on '" + templateModel.getName() + "'. " +
                                    "Check the below link: \n\n" +
                                    shortLink.toString() + "\n\nI Made Shots, Have You?";
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            intent.putExtra(android.content.Intent.EXTRA_TEXT, textMessage);
                            Intent i = Intent.createChooser(intent, "Share your Shot.");
                            startActivity(i);

                        } else {
                            Toast.makeText(getApplicationContext(), "Something went wrong",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


}
