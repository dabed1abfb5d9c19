package com.solsarix.app.VideoModule;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Fragments.CameraRecordFragment;
import com.solsarix.app.VideoModule.Models.TemplateModel;

/**
 * Records a shot for a question set ("questionset", its id in "questionsetId" or "questionSetId")
 * in CameraRecordFragment, which hands the shot to TitleDialog. Opened without a set, it lets the
 * user pick one from the set list first.
 */
public class RecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TemplateModel templateModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        if (templateModel == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_record);
        String questionSetId = getIntent().getStringExtra("questionsetId");
        if (questionSetId == null) {
            questionSetId = getIntent().getStringExtra("questionSetId");
        }
        // A set that was just created travels without its id, which is then only in the extra.
        if (questionSetId != null) {
            templateModel.setId(questionSetId);
        }
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("questionset", templateModel);
            args.putString("from", getIntent().getStringExtra("from"));
            args.putString("visibility", getIntent().getStringExtra("visibility"));
            args.putString("boardid", getIntent().getStringExtra("boardid"));
            args.putString("oldTitle", getIntent().getStringExtra("oldTitle"));
            CameraRecordFragment cameraRecordFragment = new CameraRecordFragment();
            cameraRecordFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.record_container, cameraRecordFragment)
                    .commit();
        }
    }
}
