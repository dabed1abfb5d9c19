/*
 * Drives the recording screen the way the set chooser opens it, with RECORD_AUDIO granted so
 * recording can start. One tap on the record button starts the recorder, a second tap stops it,
 * and the post-view button hands the take to the review screen. The test reaches the activity's
 * private recorder through reflection and its Robolectric shadow. It then checks that the recorder
 * listens to the microphone. It also checks that the folder and file name passed to the review
 * screen join to exactly the recorder's output path.
 */
package com.solsarix.app.Recording;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Test
    public void theMicrophoneIsRecordedIntoTheFileHandedOnForReview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TemplateModel set = new TemplateModel();
        set.setId("set2");
        set.setName("Hum along");
        // as CustumDialogClass2's audio/video chooser opens it
        Intent intent = new Intent(app, RecordingActivity.class).putExtra("questionset", set)
                .putExtra("questionsetId", "set2").putExtra("from", "NewQuestionSet");
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class, intent).setup().get();

        activity.findViewById(R.id.record_btn).performClick();
        // The recorder is only reachable through its private field; if the field is renamed,
        // getDeclaredField throws NoSuchFieldException and the test fails instead of skipping the
        // check.
        Field field = RecordingActivity.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(activity));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        activity.findViewById(R.id.record_btn).performClick();
        activity.findViewById(R.id.postview).performClick();

        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewMediaActivity.class.getName(), review.getComponent().getClassName());
        // Comparing File objects joins the folder extra and the file-name extra with File's own
        // separator handling, so a trailing slash on the folder does not cause a mismatch.
        assertEquals(new File(review.getStringExtra("recordpath"), review.getStringExtra("recordfile")), new File(recorder.getOutputPath()));
    }
}
