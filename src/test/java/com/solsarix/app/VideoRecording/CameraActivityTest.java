/*
 * Runs CameraActivity against the CameraDevice shadow, with camera and audio granted and the set's
 * questions written to Firestore first. The first test records for three seconds and ends the
 * video as its time limit would. It then follows the file through VideoPreviewActivity's post
 * button to the "titledialog" fragment and checks that the path and the set id survive each hop.
 * The second test opens the camera the way the video module's set list does, from the first row of
 * a set's question dialog, and checks that this question's text is shown while answering.
 */
package com.solsarix.app.VideoRecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.CameraDevice;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * instrumentedPackages lets Robolectric apply the CameraDevice shadow to CameraView, which lies
 * outside the Android SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, instrumentedPackages = "com.otaliastudios.cameraview")
public class CameraActivityTest {

    @Test
    public void theTimedAnswerIsPreviewedAndPostedWithItsSet() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Map<String, Object> question = new HashMap<>();
        question.put("question", "Which song?");
        question.put("question_no", 1);
        // Stored under the set "sing", the same id the intent carries, with question_no 1 so it is
        // numbered first.
        FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .document("sing").collection("Questions").document("q1").set(question);
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
        TemplateModel set = new TemplateModel();
        set.setId("sing");
        set.setSubtype("a");
        set.setTime(20L);
        // As a question row of the set's question list opens it.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("questionset", set).putExtra("questionsetId", "sing");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.captureVideo).performClick();
        // Moves the paused main looper's clock three seconds on, so work scheduled while recording
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read before finishRecording, which clears the shadow's record of the file.
        File answer = CameraDevice.recordingFile();
        // Writes a clip into that file and dispatches onVideoTaken through CameraView's own
        // callbacks.
        CameraDevice.finishRecording();
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(answer.getAbsolutePath(), preview.getStringExtra("path"));
        // Built from the captured intent, as Robolectric records started activities but does not
        // launch them.
        VideoPreviewActivity post = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        post.findViewById(R.id.postView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up after idling, because the dialog's fragment transaction is committed on the
        // main looper.
        DialogFragment title = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertNotNull(title);
        assertEquals(answer.getAbsolutePath(), title.requireArguments().getString("path"));
        // Shows that the recorded clip was actually written to the path passed along.
        assertTrue(answer.length() > 0);
        assertEquals("sing", ((TemplateModel) title.requireArguments().getSerializable("questionset")).getId());
    }

    /** The first of three questions, tapped in the set's question list, is the one shown while answering. */
    @Test
    public void theTappedQuestionIsTheOneAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        com.google.firebase.firestore.CollectionReference sets = FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets");
        Map<String, Object> set = new HashMap<>();
        set.put("id", "sing");
        set.put("name", "Sing along");
        set.put("description", "Sing for everyone");
        set.put("week", 1L);
        set.put("challenge", 0L);
        set.put("privacy", 0L);
        set.put("status", 1L);
        set.put("order", 1L);
        set.put("time", 20L);
        sets.document("sing").set(set);
        String[] texts = {"Which song?", "Who taught you?", "Where do you sing?"};
        // Three questions, q1 to q3, numbered 1 to 3, so the first row should be "Which song?".
        for (int i = 0; i < texts.length; i++) {
            Map<String, Object> question = new HashMap<>();
            question.put("question", texts[i]);
            question.put("question_no", i + 1);
            sets.document("sing").collection("Questions").document("q" + (i + 1)).set(question);
        }
        // Written out in full because this package does not import that MainActivity.
        com.solsarix.app.VideoModule.MainActivity setList = Robolectric.buildActivity(com.solsarix.app.VideoModule.MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = setList.findViewById(R.id.recyclerview);
        // Measuring and laying out the list gives it bounds so it binds child views; without this,
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The info button of the first set opens a dialog listing that set's questions.
        list.getChildAt(0).findViewById(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.questionrv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The question list is laid out for the same reason as above before the first row's record
        // button is tapped.
        rows.getChildAt(0).findViewById(R.id.recordrl).performClick();

        // The dialog belongs to the set list, so the camera intent is recorded on that activity.
        Intent intent = shadowOf(setList).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.captureVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView shown = camera.findViewById(R.id.fragmentframelayout).findViewById(R.id.question);
        // The first row's question, not any other of the three, is expected in the answering
        // overlay.
        assertEquals("Which song?", shown.getText().toString());
    }
}
