package com.solsarix.app.VideoModule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Fragments.QuestionSetFragment;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.util.ArrayList;

/**
 * The video module's set list (QuestionSetFragment). A set taken from it is recorded in
 * RecordActivity.
 */
public class MainActivity extends AppCompatActivity implements QuestionSetFragment.NotifyCameraFrament {

    /**
     * Receives the text progress of the recorder's work and closes when the work ends.
     */
    public interface ProgressPublish {
        void onProgress(String progress);

        void onDismiss();
    }

    /**
     * The work that reports progress runs in the camera fragment, so the listener goes there.
     */
    public static void setProgressListener(ProgressPublish listener) {
        CameraRecordFragment.setProgressListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        QuestionSetFragment questionSetFragment =
                (QuestionSetFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (questionSetFragment == null) {
            questionSetFragment = new QuestionSetFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, questionSetFragment)
                    .commit();
        }
        questionSetFragment.setOnNotifyCameraFragment(this);
    }

    @Override
    public void onQuestionSelected(ArrayList<QuestionsModel> questionsModelList, TemplateModel templateModel) {
        Intent intent = new Intent(this, RecordActivity.class);
        intent.putExtra("questionset", templateModel);
        intent.putExtra("questionsetId", templateModel.getId());
        intent.putExtra("from", "NewQuestionSet");
        startActivity(intent);
    }
}
