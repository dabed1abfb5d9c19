package com.solsarix.app.VideoModule.Fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.briverix.ffmpeg.examples.dialogs.ProgressDialog;
import com.briverix.ffmpeg.examples.dialogs.VideoDialog;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.otaliastudios.cameraview.CameraException;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.otaliastudios.transcoder.common.TrackType;
import com.otaliastudios.transcoder.source.BlankAudioDataSource;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.MainActivity;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.VideoPickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Future;

/**
 * Records a shot for a question set: each question is shown (QuestionsFragment), then its answer
 * is recorded. The answers, each after its question's clip, are joined into one video, previewed
 * (VideoDialog) and handed to TitleDialog.
 */
public class CameraRecordFragment extends Fragment implements QuestionSetFragment.NotifyCameraFrament,
        VideoDialog.notifyCameraFrag, ProgressDialog.OnDismissListener {

    private static MainActivity.ProgressPublish progressPublish;

    private CameraView camera;
    private ImageView captureVideo, changeCamera;
    private Chronometer chronometer;
    private TextView questionText;
    private FrameLayout fragmentframelayout;

    private TemplateModel templateModel;
    private ArrayList<QuestionsModel> questionsModels = new ArrayList<>();
    private final ArrayList<File> answers = new ArrayList<>();
    private boolean recording = false, reRecording = false, questionsLoaded = false;
    private Future<Void> merging;

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));
    }

    public static void setProgressListener(MainActivity.ProgressPublish listener) {
        progressPublish = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_record, container, false);
        templateModel = (TemplateModel) getArguments().getSerializable("questionset");
        questionText = view.findViewById(R.id.question);
        fragmentframelayout = view.findViewById(R.id.fragmentframelayout);
        chronometer = view.findViewById(R.id.countdownText);
        camera = view.findViewById(R.id.camera);
        camera.setLifecycleOwner(getViewLifecycleOwner());
        camera.addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(@NonNull VideoResult result) {
                onAnswerTaken(result.getFile());
            }

            @Override
            public void onCameraError(@NonNull CameraException exception) {
                Toast.makeText(getContext(), "Got CameraException #" + exception.getReason(), Toast.LENGTH_LONG).show();
            }
        });
        chronometer.setOnChronometerTickListener(c -> {
            long elapsedMillis = SystemClock.elapsedRealtime() - c.getBase();
            c.setText((timeLimit() - elapsedMillis) / 1000 + "");
        });

        captureVideo = view.findViewById(R.id.captureVideo);
        captureVideo.setOnClickListener(v -> {
            if (recording) {
                camera.stopVideo();
            } else if (!questionsLoaded) {
                loadQuestions();
            } else if (answers.size() < questionsModels.size()) {
                showQuestion(questionsModels.get(answers.size()));
            } else {
                startRecording();
            }
        });
        changeCamera = view.findViewById(R.id.changeCamera);
        changeCamera.setOnClickListener(v -> {
            if (camera.isTakingVideo()) return;
            camera.setFacing(camera.getFacing() == Facing.BACK ? Facing.FRONT : Facing.BACK);
        });
        view.findViewById(R.id.pickVideo).setOnClickListener(v ->
                startActivity(new Intent(getContext(), VideoPickerActivity.class)));

        questionText.setText(templateModel.getName());
        loadQuestions();
        return view;
    }

    private void loadQuestions() {
        FirebaseFirestore.getInstance()
                .collection("Video_Input")
                .document("8SS5s6C0RaSEAnpgzwHP")
                .collection("Sets")
                .document(templateModel.getId())
                .collection("Questions")
                .orderBy("question_no", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(task -> {
                    if (getView() == null) return;
                    if (!task.isSuccessful()) {
                        Toast.makeText(getContext(), "Something Went wrong!!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<QuestionsModel> questions = new ArrayList<>();
                    for (QueryDocumentSnapshot d : task.getResult()) {
                        QuestionsModel questionsModel = d.toObject(QuestionsModel.class);
                        // Questions are stored without their own id; the clip files are named by it.
                        questionsModel.setId(d.getId());
                        questions.add(questionsModel);
                    }
                    onQuestionSelected(questions, templateModel);
                });
    }

    @Override
    public void onQuestionSelected(ArrayList<QuestionsModel> questionsModelList, TemplateModel templateModel) {
        this.templateModel = templateModel;
        questionsModels = questionsModelList;
        questionsLoaded = true;
        answers.clear();
        showNextQuestionNumber();
    }

    private void showNextQuestionNumber() {
        if (answers.size() < questionsModels.size()) {
            questionText.setText("Question " + (answers.size() + 1) + " of " + questionsModels.size());
        }
    }

    /**
     * The set's time is in seconds; a set without one gets a minute per answer.
     */
    private long timeLimit() {
        return templateModel.getTime() > 0 ? templateModel.getTime() * 1000L : 60000L;
    }

    private void showQuestion(QuestionsModel questionsModel) {
        captureVideo.setVisibility(View.GONE);
        changeCamera.setVisibility(View.GONE);
        fragmentframelayout.setVisibility(View.VISIBLE);
        String template = "template" + (new Random().nextInt(15) + 1);
        int assetresourceId = getResources().getIdentifier(template, "drawable", requireContext().getPackageName());
        QuestionsFragment questionsFragment = new QuestionsFragment(assetresourceId);
        questionsFragment.setDialogStateListener(new QuestionsFragment.OnDialogStateChangedListener() {
            @Override
            public void onStart(QuestionsModel questionsModel) {
                questionText.setText(questionsModel.getQuestion());
            }

            @Override
            public void onDismiss() {
                fragmentframelayout.setVisibility(View.GONE);
                captureVideo.setVisibility(View.VISIBLE);
                changeCamera.setVisibility(View.VISIBLE);
                startRecording();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", questionsModel);
        bundle.putSerializable("template", templateModel);
        questionsFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().add(R.id.fragmentframelayout, questionsFragment).commit();
    }

    private File podsFolder() {
        File folder = new File(requireContext().getExternalFilesDir(null), "Pods");
        folder.mkdirs();
        return folder;
    }

    private void startRecording() {
        if (camera.isTakingVideo()) return;
        recording = true;
        File file = new File(podsFolder(), "Shot_" + templateModel.getId() + "_" + answers.size() + ".mp4");
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.setVisibility(View.VISIBLE);
        chronometer.start();
        camera.takeVideo(file, (int) timeLimit());
    }

    private void onAnswerTaken(File file) {
        if (!recording) return;
        recording = false;
        chronometer.stop();
        chronometer.setVisibility(View.GONE);
        answers.add(file);
        if (answers.size() < questionsModels.size()) {
            showNextQuestionNumber();
        } else {
            joinAnswers();
        }
    }

    /**
     * Where QuestionsFragment has the question's clip made (QuestionVideoCreationService) or
     * downloaded (DownloadService).
     */
    private File questionClip(int position) {
        if (position >= questionsModels.size()) return new File("");
        return new File(Environment.getExternalStorageDirectory() + "/" + templateModel.getId(),
                questionsModels.get(position).getId() + "question.mp4");
    }

    private void joinAnswers() {
        boolean clips = false;
        for (int i = 0; i < answers.size(); i++) {
            clips |= questionClip(i).length() > 0;
        }
        if (answers.size() == 1 && !clips) {
            preview(answers.get(0));
            return;
        }
        File shot = new File(podsFolder(), "Shot_" + templateModel.getId() + ".mp4");
        TranscoderOptions.Builder builder = Transcoder.into(shot.getAbsolutePath());
        for (int i = 0; i < answers.size(); i++) {
            File clip = questionClip(i);
            if (clip.length() > 0) {
                builder.addDataSource(TrackType.VIDEO, clip.getAbsolutePath());
                builder.addDataSource(TrackType.AUDIO, new BlankAudioDataSource(clipDurationUs(clip)));
            }
            builder.addDataSource(answers.get(i).getAbsolutePath());
        }
        progressPublish = null;
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setOnDismissListener(this);
        ProgressDialog.Companion.setName(templateModel.getName());
        progressDialog.show(getChildFragmentManager(), ProgressDialog.Companion.getTAG());
        merging = builder.setListener(new TranscoderListener() {
            @Override
            public void onTranscodeProgress(double progress) {
                if (progressPublish != null) progressPublish.onProgress((int) (progress * 100) + " %");
            }

            @Override
            public void onTranscodeCompleted(int successCode) {
                closeProgress();
                preview(shot);
            }

            @Override
            public void onTranscodeCanceled() {
                answers.clear();
                showNextQuestionNumber();
            }

            @Override
            public void onTranscodeFailed(@NonNull Throwable exception) {
                Log.d("CameraRecordFragment", "merge failed " + exception.getMessage());
                closeProgress();
                answers.clear();
                showNextQuestionNumber();
                Toast.makeText(getContext(), "Something Went wrong!!", Toast.LENGTH_SHORT).show();
            }
        }).transcode();
    }

    private long clipDurationUs(File clip) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 3000000L : Long.parseLong(duration) * 1000L;
        } catch (RuntimeException e) {
            return 3000000L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void closeProgress() {
        if (progressPublish != null) {
            progressPublish.onDismiss();
            progressPublish = null;
        }
    }

    /**
     * The stop button of the progress dialog cancels the merge.
     */
    @Override
    public void onDismiss() {
        progressPublish = null;
        if (merging != null) merging.cancel(true);
    }

    private void preview(File shot) {
        reRecording = false;
        VideoDialog videoDialog = VideoDialog.show(shot);
        Bundle bundle = new Bundle();
        bundle.putString("path", shot.getAbsolutePath());
        videoDialog.setArguments(bundle);
        videoDialog.setNotifyCameraFragCallback(this);
        // Closing the preview, other than to record again, goes on to the publish form.
        videoDialog.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && !reRecording
                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                openTitleDialog(shot);
            }
        });
        videoDialog.show(getChildFragmentManager(), VideoDialog.Companion.getTAG());
    }

    @Override
    public void onReRecord() {
        reRecording = true;
        Fragment videoDialog = getChildFragmentManager().findFragmentByTag(VideoDialog.Companion.getTAG());
        if (videoDialog instanceof DialogFragment) ((DialogFragment) videoDialog).dismiss();
        answers.clear();
        showNextQuestionNumber();
    }

    private void openTitleDialog(File shot) {
        String from = getArguments().getString("from");
        TitleDialog title = new TitleDialog();
        Bundle args = new Bundle();
        args.putInt("boardtype", 1);
        args.putString("path", shot.getAbsolutePath());
        args.putString("mediatype", "3");
        args.putSerializable("questionset", templateModel);
        if ("e".equals(templateModel.getSubtype())) {
            args.putString("subtype", "e");
        } else if ("f".equals(templateModel.getSubtype())) {
            args.putString("subtype", "f");
        } else {
            args.putString("subtype", "a");
        }
        args.putString("from", "videomodule");
        // A shot added to a board keeps that board's visibility and becomes its child.
        args.putString("fromm", "NotesActivity".equals(from) ? "NotesActivity" : "CameraRecordFragment");
        args.putString("visibility", getArguments().getString("visibility"));
        args.putString("parentboardid", getArguments().getString("boardid"));
        args.putString("oldTitle", getArguments().getString("oldTitle"));
        title.setArguments(args);
        title.setStyle(TitleDialog.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        title.show(requireActivity().getSupportFragmentManager(), "titledialog");
        answers.clear();
        showNextQuestionNumber();
    }
}
