package com.solsarix.app.AudioModule.app.main;

import android.os.Bundle;

import com.solsarix.app.Recording.RecordingActivity;

/**
 * Records an audio shot for an audio challenge with RecordingActivity's recorder. Posting hands the
 * question set and the recorded file on to mediaActivity for review.
 */
public class MainAudioActivity extends RecordingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Notes2Activity names the id "questionSetId", the other callers "questionsetId".
        if (!getIntent().hasExtra("questionsetId"))
            getIntent().putExtra("questionsetId", getIntent().getStringExtra("questionSetId"));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<?> reviewScreen() {
        return mediaActivity.class;
    }
}
