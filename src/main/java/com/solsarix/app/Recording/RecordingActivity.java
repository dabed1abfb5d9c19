/*
 * Records microphone audio to a timestamped file in the app's external files directory and hands
 * that file to a review screen. The record button toggles between startRecording and
 * stopRecording, tracked by isrecording. A recording must be stopped before the post view appears;
 * posting then opens reviewScreen() with the set, its id, the folder and the file name. The set
 * and its id arrive as the questionset and questionsetId extras and are only passed along, and
 * leaving the screen while recording stops the recording.
 */
package com.solsarix.app.Recording;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordingActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView pauseView;
    private ImageButton recButton;
    TextView postView;
    private MediaRecorder mediaRecorder;
    private String recordfile;
    /**
     * Request code sent with the microphone permission request.
     */
    private int PERMISSION_CODE = 45;
    /**
     * True between a successful start and the next stop; it drives the record button toggle and
     * blocks posting.
     */
    private boolean isrecording = false;
    Chronometer timer;
    /**
     * Subtracted from the chronometer base on start; stopRecording resets it to 0, so each
     * recording's timer starts at 00:00.
     */
    private long pauseoffset;
    private  String recorPermission = Manifest.permission.RECORD_AUDIO;
    TextView recstatus,equView;
    String recordPath;
    TemplateModel questionModel;
    String questionModel_id;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        questionModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        questionModel_id = getIntent().getStringExtra("questionsetId");


        Log.d("TemplateModel", questionModel.getName());

        init_Views();
    }

    private void init_Views() {
        recButton =  findViewById(R.id.record_btn);
        recButton.setOnClickListener(this);

        timer = findViewById(R.id.record_timer);
        recstatus = findViewById(R.id.record_filename);
        postView = findViewById(R.id.postview);
        pauseView = findViewById(R.id.pauseView);
        pauseView.setVisibility(View.INVISIBLE);
        pauseView.setOnClickListener(this);
        // The post view stays hidden and disabled until a recording has been stopped.
        postView.setEnabled(false);
        postView.setVisibility(View.INVISIBLE);
        postView.setOnClickListener(this);
        equView = findViewById(R.id.equView);

    }

    @Override
    public void onClick(View v)
    {

        int viewId = v.getId();
        switch (viewId) {

            case R.id.record_btn:


                if (isrecording)
                {
                    stopRecording();

                    recButton.setImageDrawable(getResources().getDrawable(R.drawable.microphone));
                    isrecording = false;

                }
                else {
                    // If permission is missing, checkPermissions asks for it and returns false, so
                    // this tap does nothing more; recording starts on a later tap once the
                    // permission is granted.
                    if (checkPermissions()) {
                        startRecording();
                        // startRecording leaves mediaRecorder null when prepare fails, so the
                        // button keeps the off icon and isrecording stays false.
                        if (mediaRecorder == null) {
                            break;
                        }
                        recButton.setImageDrawable(getResources().getDrawable(R.drawable.microphoneon));
                        isrecording = true;
                    }}
                break;


            case R.id.pauseView:
                resolvePause();
                break;

            case R.id.postview:
                // Posting is refused while recording; after a stop it opens the review screen.
                if (isrecording) {

                    Toast.makeText(RecordingActivity.this,
                            "you can't post", Toast.LENGTH_SHORT).show();

                }
                else {
                    uploadfiles();
                }
                resolvePause();
                break;

        }

    }

    /**
     * Only re-enables the record button, and only while a recording is running.
     */
    private void resolvePause()
    {
        if (!isrecording)
        { return;

        }
        recButton.setEnabled(true);

    }

    private void uploadfiles()
    {

        // The destination comes from reviewScreen(), so a subclass can send the file elsewhere;
        // folder and file name go separately and ReviewMediaActivity joins them with a slash.
        Intent intent = new Intent(RecordingActivity.this, reviewScreen());
        intent.putExtra("questionset", questionModel);
        intent.putExtra("questionsetId", questionModel_id);
        intent.putExtra("recordpath",recordPath);
        intent.putExtra("recordfile",recordfile);

        startActivity(intent);
    }

    /** The screen that plays the recording back and posts it. */
    protected Class<?> reviewScreen()
    {
        return ReviewMediaActivity.class;
    }

    /**
     * Resets the views, starts the chronometer, builds the output path and prepares a new
     * MediaRecorder. The recorder calls follow the order MediaRecorder requires: source, output
     * format, encoder, output file, then prepare and start. If prepare throws, the recorder is
     * released and nulled, the timer stopped and the pause view hidden, and the caller detects
     * this through the null.
     */
    private void startRecording()
    {
        pauseView.setVisibility(View.VISIBLE);
        equView.setVisibility(View.INVISIBLE);

        postView.setEnabled(false);
        postView.setVisibility(View.INVISIBLE);
        //starting the chronometer
        timer.setBase(SystemClock.elapsedRealtime()-pauseoffset);
        recstatus.setText("Start Recording");
        timer.start();
        // Name pattern is year_month__day_hour_minute_second with a double underscore before the
        // day. HH is a 24-hour clock.
        recordPath = getExternalFilesDir("/").getAbsolutePath();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM__dd_HH_mm_ss", Locale.CANADA);
        recordfile = "Record_" + simpleDateFormat.format(new Date()) + ".mp3";
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(recordPath + "/" + recordfile);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            timer.stop();
            pauseView.setVisibility(View.INVISIBLE);
            return;
        }
        mediaRecorder.start();

    }


    /**
     * Must follow a successful startRecording, since it stops and releases the current
     * mediaRecorder. It resets the chronometer and pauseoffset and shows the enabled post view,
     * the only place where posting becomes possible.
     */
    private void stopRecording()
    {
        equView.setVisibility(View.INVISIBLE);
        pauseView.setVisibility(View.INVISIBLE);
        timer.setBase(SystemClock.elapsedRealtime());
        recstatus.setText("Stop Recording");
        timer.stop();
        mediaRecorder.stop();
        mediaRecorder.release();
        pauseoffset =0;
        postView.setEnabled(true);
        postView.setVisibility(View.VISIBLE);

    }



    /**
     * Returns true if RECORD_AUDIO is already granted; otherwise it starts the system request and
     * returns false at once, without waiting for the answer.
     */
    private boolean checkPermissions()
    {
        if (ActivityCompat.checkSelfPermission(this,recorPermission) == PackageManager.PERMISSION_GRANTED)
        {
            return true;

        }
        ActivityCompat.requestPermissions(this, new String[] {recorPermission}, PERMISSION_CODE);
        return false;
    }

    /**
     * Width of the default display in pixels, read from WindowManager display metrics.
     */
    public static int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Converts dp to pixels rounding to nearest: 10 dp at density 2.75 gives 27.5 + 0.5, truncated
     * to 28.
     */
    public static int dip2px(Context context, float dpValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @Override
    public void onStop(){
        super.onStop();

        // A running recording is stopped when the screen stops, so the recorder is released; the
        // flag and icon are reset before stopRecording runs.
        if (isrecording)
        {
            isrecording = false;

            recButton.setImageDrawable(getResources().getDrawable(R.drawable.microphone));
            stopRecording();
        }
    }
}
