/*
 * Runs a timed, question-driven video recording screen. onCreate reads a question set, its id and
 * an optional question from the launching Intent, derives the time limit, configures the camera
 * and wires the views. The record control shows a QuestionsFragment over the hidden camera. When
 * that fragment is dismissed, recording starts into a file on external storage, and a chronometer
 * counts the set's time limit down and stops the video once it is exceeded. The finished
 * VideoResult goes to VideoPreviewActivity, whose result either re-arms the question flow for
 * another take or opens the exit dialog; question_Show and is_recording carry this state between
 * the click handler, fragment callback, camera listener and onActivityResult.
 */
package com.solsarix.app.VideoRecording;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Adapters.BottomAdapter;
import com.solsarix.app.VideoModule.CustomViews.PersistentTopSheetBehavior;
import com.solsarix.app.VideoModule.Fragments.QuestionsFragment;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class CameraActivity extends AppCompatActivity {

    private static final CameraLogger LOG = CameraLogger.create("DemoApp");

    /**
     * Read only in Setup_Camera, where it decides whether the frame-rate logging processor is
     * attached.
     */
    private static final boolean USE_FRAME_PROCESSOR = true;
    private static final boolean DECODE_BITMAP = false;

    private CameraView camera;
    Chronometer chronometer;


    NestedScrollView topSheet;
    PersistentTopSheetBehavior topSheetBehavior;
    private CountDownTimer countDownTimer;
    /**
     * Sixty seconds unless setTimeinMills finds a template, in which case it becomes the template
     * time in milliseconds; showQuestionDialog passes it to takeVideo as the maximum video
     * duration.
     */
    private int timeInMilliseconds = 60000;

    /**
     * Picks the top sheet peek height in init_Views, 24dp when false and 112dp when true;
     * captureVideo sets it to true and applies the larger height itself.
     */
    public boolean topSheetEnabled = false;
    /**
     * True means the next record tap shows a question and starts a take; false means the tap stops
     * the running take. It returns to true on a file error or when the preview asks to record
     * again.
     */
    boolean question_Show = true;
    /**
     * Set just before takeVideo starts. onVideoTaken opens the preview only while it is true, and
     * the exit dialog clears it before stopping so no preview is launched on exit.
     */
    boolean is_recording=false;
    /**
     * Receives each file made on the ".pods" branch of getVideoFilePath; showQuestionDialog
     * records into its first entry.
     */
    ArrayList<File> temp=new ArrayList<>();


    RecyclerView bottomrecyclerview;
    BottomAdapter bottomAdapter;

    ImageView captureVideo;
    ImageView changeCamera;

    String templatemodel_id;
    private QuestionsModel currentQuestionModel;
    private TemplateModel currentTemplateModel;
    FrameLayout fragmentframelayout;

    /**
     * Absolute path from getVideoFilePath, forwarded to the preview as the "path" extra;
     * onVideoTaken launches the preview only when it is non-null.
     */
    String file_path;
    /**
     * Request code that onActivityResult matches to recognise the preview's answer.
     */
    int LAUNCH_SECOND_ACTIVITY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        templatemodel_id = getIntent().getStringExtra("questionsetId");
        currentTemplateModel = (TemplateModel) getIntent().getSerializableExtra("questionset");
        currentQuestionModel = (QuestionsModel) getIntent().getSerializableExtra("question");
        // Must run after the extras are read, since it depends on both currentTemplateModel and
        // templatemodel_id.
        setTimeinMills();
        Setup_Camera();
        init_Views();
    }

    /**
     * Does nothing without a template. With one, it converts the template time from seconds to
     * milliseconds, so 45 becomes 45000. It also starts a question fetch when a set id arrived but
     * no question did.
     */
    private void setTimeinMills() {
        if (currentTemplateModel != null) {
            if (templatemodel_id != null && currentQuestionModel == null) {
                // The fetch is asynchronous, so currentQuestionModel stays null until it
                // completes, and captureVideo ignores taps until then.
                getQuestions(templatemodel_id);
            }
            timeInMilliseconds = (int) (currentTemplateModel.getTime() * 1000L);
        }
    }

    /**
     * Reads the set's Questions subcollection sorted by question_no ascending. Each document
     * overwrites currentQuestionModel in turn, so after completion the field holds the document
     * that sorts last; an empty result leaves it unchanged.
     */
    private void getQuestions(String id) {
        FirebaseFirestore.getInstance().collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP").
                collection("Sets").document(id).collection("Questions").orderBy("question_no", Query.Direction.ASCENDING).
                get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A failed task or a null result is dropped without feedback.
                if (!task.isSuccessful() || task.getResult() == null) return;
                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                    currentQuestionModel = documentSnapshot.toObject(QuestionsModel.class);
                }
            }
        });
    }

    private void init_Views() {

        captureVideo = findViewById(R.id.captureVideo);
        captureVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureVideo();
            }
        });

        changeCamera=findViewById(R.id.changeCamera);
        changeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facing switches are ignored while a picture or video capture is in progress.
                if (camera.isTakingPicture() || camera.isTakingVideo()) return;
                if (camera.getFacing() == Facing.BACK){
                    camera.setFacing(Facing.FRONT);
                }else {
                    camera.setFacing(Facing.BACK);
                }
            }
        });

        //FrameLayout
        fragmentframelayout=findViewById(R.id.fragmentframelayout);

        topSheet = findViewById(R.id.topSheet);
        // The peek height decides how much of the instruction sheet stays visible while it is
        // collapsed.
        topSheetBehavior = PersistentTopSheetBehavior.from(topSheet);
        if (!topSheetEnabled) {
            topSheetBehavior.setPeekHeight(convertDpToPixel(24f));
        } else {
            topSheetBehavior.setPeekHeight(convertDpToPixel(112f));
        }
        // Posted so the scroll runs after layout, when the sheet's content has been measured,
        // leaving its last rows in view.
        topSheet.post(new Runnable() {
            @Override
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });
        topSheetBehavior.setTopSheetCallback(new PersistentTopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Nothing to do here
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset, Boolean isOpening) {
            }
        });

        //Bottom RecyclerView initialization's
        bottomrecyclerview=findViewById(R.id.bottomrecyclerview);
        bottomrecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Initial adapter with the six instructions and a false flag; captureVideo swaps in a new
        // adapter built with true.
        bottomAdapter = new BottomAdapter(this,setUpInstructionsList1(),false);
        bottomrecyclerview.setAdapter(bottomAdapter);

    }

    private void Setup_Camera() {
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        camera = findViewById(R.id.camera);
        // Lets CameraView open, close and release the camera as the activity resumes, pauses and
        // is destroyed.
        camera.setLifecycleOwner(this);
        chronometer = findViewById(R.id.countdownText);
        // Fires once a second while the chronometer runs. The label shows the limit minus whole
        // elapsed seconds, so with a 30-second limit at 12.5 s it reads 18. After 31.2 s, 31
        // exceeds 30 and the video is stopped.
        chronometer.setOnChronometerTickListener(c -> {
            if (currentTemplateModel != null) {
                long timeLimit = currentTemplateModel.getTime();
                long elapsedMillis = SystemClock.elapsedRealtime() - c.getBase();
                c.setText(timeLimit-((int) elapsedMillis / 1000) + "");
                if (((double) ((elapsedMillis/1000)) > (timeLimit))) {
                    camera.stopVideo();
                }
            }
        });
        camera.addCameraListener(new Listener());

        if (USE_FRAME_PROCESSOR) {
            // Logs the gap between consecutive frame timestamps and the rate it implies, e.g. a 33
            // ms gap gives 1000 / 33 = 30 FPS.
            camera.addFrameProcessor(new FrameProcessor() {
                private long lastTime = System.currentTimeMillis();
                @Override
                public void process(@NonNull Frame frame) {
                    long newTime = frame.getTime();
                    long delay = newTime - lastTime;
                    lastTime = newTime;
                    LOG.v("Frame delayMillis:", delay, "FPS:", 1000 / delay);
                }
            });
        }

        ValueAnimator animator = ValueAnimator.ofFloat(1F, 0.8F);
        animator.setDuration(300);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();

        // The screen's pixel size supplies the aspect ratio that candidate capture sizes are
        // compared against.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Together with the max selectors below, keeps each side of the capture size between 500
        // and 1500 pixels.
        SizeSelector w = SizeSelectors.minWidth(500);
        SizeSelector h = SizeSelectors.minHeight(500);
        SizeSelector dimensions = SizeSelectors.and(w, h); // Make sure both are satisfied

        SizeSelector maxW = SizeSelectors.maxWidth(1500);
        SizeSelector maxH = SizeSelectors.maxHeight(1500);
        SizeSelector dimensions1 = SizeSelectors.and(maxW, maxH); // Make sure both are satisfied

        // Screen aspect ratio, with growing tolerance
        SizeSelector ratio = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0f);
        // Twenty-one selectors accept the screen ratio at tolerances from 0 up to 0.20 in steps of
        // 0.01.
        SizeSelector ratio1 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.01f);
        SizeSelector ratio2 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.02f);
        SizeSelector ratio3 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.03f);
        SizeSelector ratio4 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.04f);
        SizeSelector ratio5 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.05f);
        SizeSelector ratio6 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.06f);
        SizeSelector ratio7 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.07f);
        SizeSelector ratio8 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.08f);
        SizeSelector ratio9 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.09f);
        SizeSelector ratio10 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.1f);
        SizeSelector ratio11 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.11f);
        SizeSelector ratio12 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.12f);
        SizeSelector ratio13 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.13f);
        SizeSelector ratio14 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.14f);
        SizeSelector ratio15 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.15f);
        SizeSelector ratio16 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.16f);
        SizeSelector ratio17 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.17f);
        SizeSelector ratio18 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.18f);
        SizeSelector ratio19 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.19f);
        SizeSelector ratio20 = SizeSelectors.aspectRatio(AspectRatio.of(width, height), 0.20f);
        // SizeSelectors.or uses the first child that matches any available size, so the tightest
        // ratio tolerance wins. Only when no ratio fits does the last entry fall back to the size
        // bounds alone. For example, 1920x1080 is rejected by the 1500-pixel width cap, while
        // 1440x1080 passes the bounds.
        SizeSelector greater720p = SizeSelectors.or(
                SizeSelectors.and(ratio, dimensions, dimensions1), // Try to match both constraints
                SizeSelectors.and(ratio1, dimensions, dimensions1),
                SizeSelectors.and(ratio2, dimensions, dimensions1),
                SizeSelectors.and(ratio3, dimensions, dimensions1),
                SizeSelectors.and(ratio4, dimensions, dimensions1),
                SizeSelectors.and(ratio5, dimensions, dimensions1),
                SizeSelectors.and(ratio6, dimensions, dimensions1),
                SizeSelectors.and(ratio7, dimensions, dimensions1),
                SizeSelectors.and(ratio8, dimensions, dimensions1),
                SizeSelectors.and(ratio9, dimensions, dimensions1),
                SizeSelectors.and(ratio10, dimensions, dimensions1),
                SizeSelectors.and(ratio11, dimensions, dimensions1),
                SizeSelectors.and(ratio12, dimensions, dimensions1),
                SizeSelectors.and(ratio13, dimensions, dimensions1),
                SizeSelectors.and(ratio14, dimensions, dimensions1),
                SizeSelectors.and(ratio15, dimensions, dimensions1),
                SizeSelectors.and(ratio16, dimensions, dimensions1),
                SizeSelectors.and(ratio17, dimensions, dimensions1),
                SizeSelectors.and(ratio18, dimensions, dimensions1),
                SizeSelectors.and(ratio19, dimensions, dimensions1),
                SizeSelectors.and(ratio20, dimensions, dimensions1),
                SizeSelectors.and(dimensions, dimensions1) // If none is found, at least try to match the dimensions
        );

        // The same selector governs both still pictures and video.
        camera.setPictureSize(greater720p);
        camera.setVideoSize(greater720p);

        // 1,500,000 bits per second, i.e. 1.5 Mbit/s for recorded video.
        camera.setVideoBitRate(1500000);
    }

    /**
     * Receives CameraView events; only onVideoTaken moves the recording flow forward, and the
     * other callbacks log or show toasts.
     */
    private class Listener extends CameraListener {

        @Override
        public void onCameraError(@NonNull CameraException exception) {
            super.onCameraError(exception);
            // Camera errors are shown as a long toast carrying the library's reason code.
            message("Got CameraException #" + exception.getReason(), true);
        }

        @Override
        public void onPictureTaken(@NonNull PictureResult result) {
            super.onPictureTaken(result);
            // A snapshot taken during recording is only reported, never processed.
            if (camera.isTakingVideo()) {
                message("Captured while taking video. Size=" + result.getSize(), false);
                return;
            }
            long callbackTime = System.currentTimeMillis();
            if (mCaptureTime == 0) mCaptureTime = callbackTime - 300;
            LOG.w("onPictureTaken called! Launching activity. Delay:", callbackTime - mCaptureTime);
            mCaptureTime = 0;
            LOG.w("onPictureTaken called! Launched activity.");
        }

        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
            LOG.w("onVideoTaken called! Launching activity.");
            // The exit dialog clears is_recording before stopping, so this branch does not open
            // the preview when the user is leaving.
            if(is_recording) {
                // The result goes to the preview through a static setter; only the set, its id and
                // the path travel in the Intent.
                VideoPreviewActivity.setVideoResult(result);
                Intent intent=new Intent(CameraActivity.this, VideoPreviewActivity.class);
                intent.putExtra("questionset",currentTemplateModel);
                intent.putExtra("questionsetId",templatemodel_id);
                intent.putExtra("path",file_path);
                    if(file_path!=null){
                        // The countdown label is hidden before the preview takes over; a null path
                        // shows a toast instead and stays on this screen.
                        chronometer.setVisibility(View.GONE);
                        startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
                    }else{
                        Toast.makeText(getApplicationContext(),"MediaFile is not Created!!",Toast.LENGTH_SHORT).show();
                    }
            }
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
            LOG.w("onVideoRecordingStart!");
        }

        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
            LOG.w("onVideoRecordingEnd!");
        }

        @Override
        public void onExposureCorrectionChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            super.onExposureCorrectionChanged(newValue, bounds, fingers);
        }

        @Override
        public void onZoomChanged(float newValue, @NonNull float[] bounds, @Nullable PointF[] fingers) {
            super.onZoomChanged(newValue, bounds, fingers);
            // Each zoom change is echoed as a short toast.
            message("Zoom:" + newValue, false);
        }

        @Override
        public void onCameraOpened(CameraOptions options) {
        }
    }

    /**
     * Six fixed instruction lines; captureVideo also uses their count to compute an insertion
     * position.
     */
    public static ArrayList<String> setUpInstructionsList1(){
        ArrayList<String> arrayList=new ArrayList<>();
        arrayList.add("Click ‘Change Camera’ icon on top right to toggle between front and back camera.");
        arrayList.add("Click on the ‘Record’ button to start the video recording.");
        arrayList.add("Question will be displayed first, recording will start after that (automatically).\n");
        arrayList.add("Reverse time counter will be shown at bottom right of the camera section.");
        arrayList.add("Once recording is finished, next question comes-up and process repeats.");
        arrayList.add("Check preview of the final video before saving. You can also re-record video.");
        return arrayList;
    }

    /**
     * Important messages are logged as warnings with a long toast; others are logged as info with
     * a short toast.
     */
    private void message(@NonNull String content, boolean important) {
        if (important) {
            LOG.w(content);
            Toast.makeText(this, content, Toast.LENGTH_LONG).show();
        } else {
            LOG.i(content);
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back is intercepted, so the screen only closes through the dialog's OK button.
     */
    @Override
    public void onBackPressed() {
        ShowAlertDialog();
    }

    private void ShowAlertDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Are you sure to Exit")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before stopVideo so the onVideoTaken that follows
                        // skips the preview, then finish closes the screen.
                        if(is_recording){
                            is_recording=false;
                            chronometer.stop();
                            camera.stopVideo();
                        }
                        finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // getButton works only after show().
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(Color.TRANSPARENT);
        negativeButton.setTextColor(Color.BLACK);
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(Color.TRANSPARENT);
        positiveButton.setTextColor(Color.BLACK);

    }

    /**
     * Does nothing until a question is loaded. Each tap rebuilds the instruction list with the
     * current question, then either starts a question-and-record cycle or stops the running take,
     * depending on question_Show.
     */
    private void captureVideo() {
        if (currentQuestionModel == null) return;

        bottomAdapter = new BottomAdapter(this,setUpInstructionsList1(),true);
        bottomrecyclerview.setAdapter(bottomAdapter);
        // After item 0 is removed, the question line is added at position 5, the list size of six
        // minus one.
        bottomAdapter.removeItem(0);
        bottomAdapter.addItem(setUpInstructionsList1().size()-1,"Current Question: "+currentQuestionModel.getQuestion());

        // Expands the sheet to 112dp and scrolls it down so the added question line shows.
        topSheetEnabled=true;
        topSheetBehavior.setPeekHeight(convertDpToPixel(112f));
        topSheet.post(new Runnable() {
            @Override
            public void run() {
                topSheet.fullScroll(View.FOCUS_DOWN);
            }
        });
        // Without a template only the sheet is updated; neither recording nor stopping happens.
        if(currentTemplateModel!=null){
            if (question_Show) {
                question_Show = false;
                try {
                    // The file is created before the question is shown, so a storage failure
                    // aborts the take and re-arms question_Show for a retry.
                    file_path=getVideoFilePath(getApplicationContext());
                    showQuestionDialog(currentQuestionModel);
                } catch (IOException e) {
                    e.printStackTrace();
                    question_Show = true;
                    Toast.makeText(getApplicationContext(),"Something Went wrong!!",Toast.LENGTH_SHORT).show();
                }
            } else {
                stopTimer();
                chronometer.stop();
                // Stopping here causes onVideoTaken, which opens the preview while is_recording is
                // still true.
                camera.stopVideo();
            }
        }
    }

    private void stopTimer() {

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty grantResults array also counts as granted and opens the camera
        // if it is closed.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (valid && !camera.isOpened()) {
            camera.open();
        }
    }

    private long mCaptureTime;
    public void starttimer() {
        // Counts timeInMilliseconds down in one-second ticks, writing the remaining time back into
        // the field on each tick; setTimeinMills restores the full limit.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                timeInMilliseconds = (int) millisUntilFinished;
                updatetimer();
            }
            private void updatetimer() {
                // Splits the remaining milliseconds into minutes and seconds; 75000 gives 1 minute
                // and 15 seconds.
                int min = timeInMilliseconds / 60000;
                int sec = timeInMilliseconds % 60000 / 1000;

                String time = "";
                time = time + min;
                time = time + ":";

                if (sec < 10)
                    time += "0";
            }
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Scales by the system density divided by the 160 dpi baseline and rounds; 24dp at 480 dpi
     * gives 72 px, and 112dp gives 336 px.
     */
    public static int convertDpToPixel(float dp){
        return Math.round(dp*(Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Hides the camera and its controls, then shows a QuestionsFragment in their place. The
     * fragment's dismissal brings them back and starts recording for the given question.
     */
    private void showQuestionDialog(QuestionsModel questionsModel) {

        chronometer.setVisibility(View.GONE);
        changeCamera.setVisibility(View.GONE);
        captureVideo.setVisibility(View.GONE);
        //FrameLayout
        fragmentframelayout.setVisibility(View.VISIBLE);
        camera.setVisibility(View.GONE);

        Random random = new Random();
        // nextInt(15) yields 0 to 14, so the name ranges over template1 to template15.
        // getIdentifier returns 0 when no drawable of that name exists.
        String template = "template" + (random.nextInt(15) + 1);
        int assetresourceId = getResources().getIdentifier(template, "drawable", getPackageName());
        QuestionsFragment questionsFragment = new QuestionsFragment(assetresourceId);
        questionsFragment.setDialogStateListener(new QuestionsFragment.OnDialogStateChangedListener() {
            @Override
            public void onStart(QuestionsModel questionsModel) {}
            @Override
            public void onDismiss() {
                fragmentframelayout.setVisibility(View.GONE);
                chronometer.setVisibility(View.VISIBLE);
                captureVideo.setVisibility(View.VISIBLE);
                changeCamera.setVisibility(View.VISIBLE);
                camera.setVisibility(View.VISIBLE);

                // If a capture is already running, the views are restored but no new recording
                // starts.
                if (camera.isTakingPicture() || camera.isTakingVideo()) return;
                is_recording=true;
                // Resets timeInMilliseconds to the template's full limit before it becomes the
                // video's maximum duration.
                setTimeinMills();
                // Zeroing the base makes the tick listener measure elapsed time from this moment.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setVisibility(View.VISIBLE);
                chronometer.start();
                // Records into the first file added to temp, or into file_path when temp is
                // empty. Paths appended by later getVideoFilePath calls are not used here.
                camera.takeVideo(temp.isEmpty() ? new File(file_path) : temp.get(0),timeInMilliseconds);

            }
        });

        // The fragment receives the question and the template under the keys "question" and
        // "template".
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", questionsModel);
        bundle.putSerializable("template", currentTemplateModel);
        questionsFragment.setArguments(bundle);

        // The fragment is added into the container made visible above; commit applies it
        // asynchronously.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(R.id.fragmentframelayout, questionsFragment);
        t.commit();
    }

    /**
     * Returns an empty string when the app's external files directory is unavailable. Otherwise it
     * makes a hidden ".pods" folder at the external storage root and creates, if absent, a file
     * named after the current question id with ".mp4". That file is recorded in temp. A question
     * id "q7" gives ".pods/q7.mp4".
     */
    private String getVideoFilePath(Context context) throws IOException {
        if (context.getExternalFilesDir(null) == null) {
            return "";
        }
        final File sampleDir = new File(Environment.getExternalStorageDirectory()+ File.separator + "/.pods");

        boolean isFolderCreated=false;
        if (!sampleDir.exists()) {
            isFolderCreated=sampleDir.mkdirs();
        }else{
            isFolderCreated=true;
        }


        if (isFolderCreated) {

                File filename = new File(Environment.getExternalStorageDirectory()+ File.separator + "/.pods" + File.separator +currentQuestionModel.getId()+ ".mp4");
                if (!filename.exists()) {
                    // createNewFile may throw IOException, which propagates to captureVideo's
                    // catch.
                    filename.createNewFile();
                }
                temp.add(filename);
                return filename.getAbsolutePath();
        }else{
            // Used when the ".pods" folder cannot be made. The file is named after the template id
            // in a folder of the same name, and it is not added to temp.
            File sampleDir1 = new File(Environment.getExternalStorageDirectory()
                    .toString() + "/" + currentTemplateModel.getId());
            sampleDir1.mkdirs();
            String folderName = sampleDir1.toString();
            File filename = new File(folderName, currentTemplateModel.getId() + ".mp4");
            if (!filename.exists()) {
                filename.createNewFile();
            }
            return filename.getAbsolutePath();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK with "record" re-arms the question flow and the time limit so the next tap
        // starts a new take. Other result strings change nothing, and RESULT_CANCELED brings up
        // the exit dialog.
        if(requestCode==LAUNCH_SECOND_ACTIVITY){
            if(resultCode==Activity.RESULT_OK){
                String result=data.getStringExtra("result");
                if(result.equals("record")) {
                    question_Show=true;
                    setTimeinMills();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                onBackPressed();
            }
        }
    }
}
