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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        File answer = CameraDevice.recordingFile();
        CameraDevice.finishRecording();
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(answer.getAbsolutePath(), preview.getStringExtra("path"));
        VideoPreviewActivity post = Robolectric.buildActivity(VideoPreviewActivity.class, preview).setup().get();
        post.findViewById(R.id.postView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment title = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertNotNull(title);
        assertEquals(answer.getAbsolutePath(), title.requireArguments().getString("path"));
        assertTrue(answer.length() > 0);
        assertEquals("sing", ((TemplateModel) title.requireArguments().getSerializable("questionset")).getId());
    }
}
