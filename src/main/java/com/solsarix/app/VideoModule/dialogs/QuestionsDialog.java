/*
 * Shows a template's description and lists its questions, loaded from Firestore, in a
 * RecyclerView. onCreate fills the description at once, then queries the Questions of this
 * template's set under the given Video_Input document. The rows appear only when the query
 * completes. Tapping a question opens CameraActivity with the template, its id and the chosen
 * question as extras. The record and close buttons both just dismiss the dialog.
 */
package com.solsarix.app.VideoModule.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Adapters.QuestionsAdapter;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoRecording.CameraActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionsDialog extends Dialog {
    List<QuestionsModel> questionsModels = new ArrayList<>();
    public Dialog d;
    RecyclerView questionrv;
    TextView desctext;
    Button record;
    /**
     * Only the value 1 makes the record button visible. Any other value leaves the visibility the
     * layout sets.
     */
    int from = 0;

    private final String id;
    public Context c;
    private TemplateModel templateModel;

    /**
     * templateModel must be non-null, since onCreate reads its description and id. The id names
     * the Video_Input document that the query starts from.
     */
    public QuestionsDialog(Context c, TemplateModel templateModel, String id, int from) {
        super(c);
        this.c = c;
        this.templateModel = templateModel;
        this.id = id;
        this.from = from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.questiondialog);
        record = findViewById(R.id.record);
        if (from == 1) {
            record.setVisibility(View.VISIBLE);
        }
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        questionrv = findViewById(R.id.questionrv);
        desctext = findViewById(R.id.desctext);
        ImageView close = findViewById(R.id.close);
        // Replaces the default window background with a transparent one, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        desctext.setText(templateModel.getDescription());
        questionrv.setLayoutManager(new LinearLayoutManager(c));
        // Reads Video_Input/{id}/Sets/{template id}/Questions sorted by question_no ascending, so
        // documents numbered 3, 1, 2 come back as 1, 2, 3.
        FirebaseFirestore.getInstance().collection("Video_Input").document(id).collection("Sets").document(templateModel.getId()).collection("Questions").orderBy("question_no", Query.Direction.ASCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // On failure no adapter is ever set, so the list stays empty and no message is
                // shown.
                if (!task.isSuccessful()) return;

                ArrayList<QuestionsModel> questionsModels = new ArrayList<>();
                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                    // Each document's fields are mapped onto a QuestionsModel, keeping the query's
                    // order.
                    QuestionsModel questionsModel = documentSnapshot.toObject(QuestionsModel.class);
                    questionsModels.add(questionsModel);

                }
                QuestionsAdapter questionsAdapter = new QuestionsAdapter(c, questionsModels);
                // The dialog stays open while CameraActivity starts. The template is passed both
                // whole and by its id.
                questionsAdapter.setOnQuestionSelectedListener(question -> c.startActivity(new Intent(c, CameraActivity.class)
                        .putExtra("questionset", templateModel).putExtra("questionsetId", templateModel.getId()).putExtra("question", question)));
                questionrv.setAdapter(questionsAdapter);
            }
        });


    }


}
