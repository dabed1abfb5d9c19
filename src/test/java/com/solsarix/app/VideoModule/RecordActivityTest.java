/*
 * Drives RecordActivity under Robolectric, with CameraDevice shadowing the camera view and
 * question sets seeded in the Firestore collection that MainActivityTest uses. Most tests open the
 * screen as a challenge's record button does, then tap capture. The first tap shows the question;
 * three seconds of clock later recording begins, and a second tap ends it with a two-second clip
 * and a preview dialog. The tests follow saving, re-recording, cancelling, a failed join, opening
 * without a set, and recreating the screen.
 */
package com.solsarix.app.VideoModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.Services.QuestionVideoCreationService;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera library's package must be instrumented for the CameraDevice shadow of CameraView to
 * take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, instrumentedPackages = "com.otaliastudios.cameraview")
public class RecordActivityTest {

    private static CollectionReference sets() {
        return FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets");
    }

    /** Opened as a challenge's record button opens it: the set, its id and where it comes from. */
    private RecordActivity openFromChallenge(TemplateModel set) {
        return screenFromChallenge(set).get();
    }

    private ActivityController<RecordActivity> screenFromChallenge(TemplateModel set) {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio permissions are granted before the activity is built, so its permission
        // checks pass during setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(app, RecordActivity.class)
                .putExtra("questionset", set)
                .putExtra("questionsetId", "dance")
                .putExtra("from", "NewQuestionSet");
        // setup takes the activity to resumed; idling then runs what it posted, and the controller
        // is returned so tests can recreate the screen.
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theAnswerToTheSetsQuestionGoesToThePublishDialogWithTheSet() {
        Map<String, Object> question = new HashMap<>();
        question.put("question", "What makes you dance?");
        question.put("question_no", 1);
        question.put("url", "");
        sets().document("dance").collection("Questions").add(question);
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
        TemplateModel set = new TemplateModel();
        set.setName("Dance week");
        set.setSubtype("a");
        set.setTime(30L);
        RecordActivity activity = openFromChallenge(set);

        // The first tap shows the question inside fragmentframelayout and starts
        // QuestionVideoCreationService, both checked without advancing the clock.
        activity.findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = activity.findViewById(R.id.fragmentframelayout).findViewById(R.id.question);
        assertEquals("What makes you dance?", shown.getText().toString());
        Intent clip = shadowOf(activity).getNextStartedService();
        assertEquals(QuestionVideoCreationService.class.getName(), clip.getComponent().getClassName());
        // The question stays up three seconds; then the answer is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File answer = CameraDevice.recordingFile();
        // The answer goes to Pods/Shot_dance_0.mp4 under the app's external files dir, where
        // "dance" is the questionsetId extra.
        assertEquals(new File(activity.getExternalFilesDir(null), "Pods/Shot_dance_0.mp4"), answer);
        // The second tap stops the recording: CameraDevice writes a two-second clip to that file
        // and reports onVideoTaken, after which the latest dialog offers save.
        activity.findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment title = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertNotNull(title);
        assertEquals(answer.getAbsolutePath(), title.requireArguments().getString("path"));
        assertTrue(answer.length() > 0);
        // The set passed on carries the id "dance", which the test never set on it; only the
        // questionsetId extra held that value.
        assertEquals("dance", ((TemplateModel) title.requireArguments().getSerializable("questionset")).getId());
        assertEquals("videomodule", title.requireArguments().getString("from"));
        assertEquals("3", title.requireArguments().getString("mediatype"));
    }

    /** The question shows for three seconds, then the answer is recorded until the button is tapped. */
    private static void answer(RecordActivity activity) {
        // Three seconds of clock must pass between the taps so that the second tap stops a
        // recording that has already started.
        activity.findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The set "dance", of one question. */
    private static TemplateModel oneQuestionSet() {
        Map<String, Object> question = new HashMap<>();
        question.put("question", "Why?");
        question.put("question_no", 1);
        sets().document("dance").collection("Questions").add(question);
        TemplateModel set = new TemplateModel();
        set.setName("Dance week");
        return set;
    }

    /** Recording again, or cancelling the preview, returns to the first question without publishing. */
    @Test
    public void recordingAgainOrCancellingThePreviewStartsOverWithoutPublishing() {
        RecordActivity activity = openFromChallenge(oneQuestionSet());

        answer(activity);
        // The set has one question, so one answer brings up the preview dialog.
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.rerecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(preview.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("titledialog"));
        assertEquals("Question 1 of 1", ((TextView) activity.findViewById(R.id.question)).getText().toString());

        answer(activity);
        // After the second answer, the latest dialog is expected to be an AlertDialog, and its
        // positive button must also end without a title dialog and back at question 1.
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(second.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("titledialog"));
        assertEquals("Question 1 of 1", ((TextView) activity.findViewById(R.id.question)).getText().toString());
    }

    /**
     * Two answers are joined by Transcoder under the progress dialog. Joining redraws the video on
     * the GPU, which Robolectric lacks, so the join fails here: the set then starts over.
     */
    @Test
    @Config(shadows = {CameraDevice.class, Mp4Media.Extractor.class, Mp4Media.Muxer.class})
    public void aFailedJoinOfTheAnswersStartsTheSetOver() throws InterruptedException {
        for (int i = 1; i <= 2; i++) {
            Map<String, Object> question = new HashMap<>();
            question.put("question", "Question " + i + "?");
            question.put("question_no", i);
            sets().document("dance").collection("Questions").add(question);
        }
        // Codecs are registered before the screen opens, ahead of any transcode.
        Mp4Media.install();
        TemplateModel set = new TemplateModel();
        set.setName("Dance week");
        RecordActivity activity = openFromChallenge(set);
        TextView status = activity.findViewById(R.id.question);

        answer(activity);
        answer(activity);
        // Polls up to 1500 times at 20 ms, about 30 seconds, until the screen is back at question
        // 1 of 2. Sleeping lets work off the main thread progress, and idling runs what it posts
        // back.
        for (int i = 0; i < 1500 && !"Question 1 of 2".contentEquals(status.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Question 1 of 2", status.getText().toString());
        // The latest dialog is the progress dialog, titled with the set name and already dismissed
        // once the join has failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Dance week", ((TextView) progress.findViewById(R.id.txt_name)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("Something Went wrong!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASetTheSetListOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // With no extras at all, the activity finishes during setup and starts MainActivity.
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuestionShownWhileTheScreenTurnsIsNotLeftOverTheNewScreen() {
        ActivityController<RecordActivity> screen = screenFromChallenge(oneQuestionSet());
        // One tap shows the question fragment, and the screen is recreated before three seconds
        // pass.
        screen.get().findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // After recreation, the record fragment in record_container must have no child fragments,
        // so the question's fragment was not restored.
        Fragment record = screen.get().getSupportFragmentManager().findFragmentById(R.id.record_container);
        assertTrue(record.getChildFragmentManager().getFragments().isEmpty());
    }
}
