package com.solsarix.app.AudioModule.app.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solsarix.app.AudioModule.util.TimeUtils;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an audio shot for an audio challenge from the microphone. Posting hands the question set
 * and the recorded file on to mediaActivity for review.
 */
public class MainAudioActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int PERMISSION_CODE = 46;
    ImageButton recButton;
    TextView timerView, recstatus, postView;
    private MediaRecorder mediaRecorder;
    private boolean isrecording = false;
    private long startTime;
    private final Handler timerHandler = new Handler();
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timerView.setText(TimeUtils.formatTimeIntervalHourMinSec2(SystemClock.elapsedRealtime() - startTime));
            timerHandler.postDelayed(this, 500);
        }
    };
    String recordPath;
    String recordfile;
    TemplateModel questionModel;
    String questionModel_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_audio);

        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        // Notes2Activity names the id "questionSetId", the other callers "questionsetId".
        questionModel_id = getIntent().getStringExtra("questionsetId");
        if (questionModel_id == null)
            questionModel_id = getIntent().getStringExtra("questionSetId");

        recButton = findViewById(R.id.record_btn);
        timerView = findViewById(R.id.record_timer);
        recstatus = findViewById(R.id.record_filename);
        postView = findViewById(R.id.postview);
        timerView.setText(TimeUtils.formatTimeIntervalHourMinSec2(0));
        postView.setVisibility(View.INVISIBLE);
        recButton.setOnClickListener(this);
        postView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.record_btn) {
            if (isrecording) {
                stopRecording();
            } else if (checkPermissions()) {
                startRecording();
            }
        } else if (viewId == R.id.postview) {
            if (isrecording) {
                Toast.makeText(MainAudioActivity.this, "you can't post", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(MainAudioActivity.this, mediaActivity.class);
                intent.putExtra("questionset", questionModel);
                intent.putExtra("questionsetId", questionModel_id);
                intent.putExtra("recordpath", recordPath);
                intent.putExtra("recordfile", recordfile);
                startActivity(intent);
            }
        }
    }

    private void startRecording() {
        recordPath = getExternalFilesDir("/").getAbsolutePath();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        recordfile = "Record_" + simpleDateFormat.format(new Date()) + ".mp3";

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordPath + "/" + recordfile);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("MainAudioActivity", "prepare failed", e);
            Toast.makeText(this, "Recording failed", Toast.LENGTH_SHORT).show();
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        mediaRecorder.start();
        isrecording = true;
        recButton.setImageResource(R.drawable.microphoneon);
        recstatus.setText("Start Recording");
        postView.setVisibility(View.INVISIBLE);
        startTime = SystemClock.elapsedRealtime();
        timerHandler.post(timerRunnable);
    }

    private void stopRecording() {
        boolean recorded = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet; the empty file is of no use
            recorded = false;
            new File(recordPath, recordfile).delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        isrecording = false;
        timerHandler.removeCallbacks(timerRunnable);
        recButton.setImageResource(R.drawable.microphone);
        recstatus.setText(recorded ? recordfile : "Too short, record again");
        postView.setVisibility(recorded ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startRecording();
    }

    /**
     * Leaving the screen ends a recording in progress, so it can be posted on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isrecording)
            stopRecording();
    }
}
