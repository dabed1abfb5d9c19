/*
 * Follows an audio entry from recording to the publish dialog. The test grants RECORD_AUDIO and
 * gives every media source a fake 3000 ms duration. It opens MainAudioActivity with a
 * TemplateModel and the extras a new challenge uses, taps record twice, and then taps postview.
 * The started intent is replayed into mediaActivity, whose postView tap is expected to show the
 * TitleDialog tagged "titledialog". The checks make sure the folder and name passed along both
 * screens still point to the same recording file.
 */
package com.solsarix.app.AudioModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.AudioModule.app.main.MainAudioActivity;
import com.solsarix.app.AudioModule.app.main.mediaActivity;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioShotTest {

    @Test
    public void anAudioShotIsRecordedReviewedAndReachesThePublishDialogWithItsFile() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores a signed-in user id under "login" before any screen is built.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the publish dialog reads the moderators when it opens
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        // MediaInfo(3000, 0) sets a 3000 ms duration and no preparation delay, so playback is
        // ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        TemplateModel set = new TemplateModel();
        set.setId("set9");
        set.setName("Sing it");
        set.setType("audio");
        set.setSubtype("f");
        // as CustumDialogClass2 opens an "audio" challenge
        Intent intent = new Intent(app, MainAudioActivity.class).putExtra("questionset", set)
                .putExtra("questionsetId", "set9").putExtra("from", "NewQuestionSet");
        MainAudioActivity recorder = Robolectric.buildActivity(MainAudioActivity.class, intent).setup().get();

        // The first tap starts recording and the second stops it.
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.record_btn).performClick();
        recorder.findViewById(R.id.postview).performClick();

        Intent review = shadowOf(recorder).getNextStartedActivity();
        assertEquals(mediaActivity.class.getName(), review.getComponent().getClassName());
        String folder = review.getStringExtra("recordpath");
        String name = review.getStringExtra("recordfile");
        assertEquals(app.getExternalFilesDir("/").getAbsolutePath(), folder);
        // The name is checked against the pattern, for example "Record_12_34.mp3", and the name
        // itself is shown if the check fails.
        assertTrue(name, name.matches("Record_[0-9_]+\\.mp3"));

        mediaActivity media = Robolectric.buildActivity(mediaActivity.class, review).setup().get();
        media.findViewById(R.id.postView).performClick();
        // Lets the fragment transaction commit, so findFragmentByTag can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        TitleDialog dialog = (TitleDialog) media.getSupportFragmentManager().findFragmentByTag("titledialog");
        // The dialog receives only the file name, not the folder.
        assertEquals(name, dialog.getArguments().getString("path"));
        assertEquals("4", dialog.getArguments().getString("mediatype"));
        assertEquals("f", dialog.getArguments().getString("subtype"));
        // Joining the dialog's name with image_temp.getRecordPath must give the file the recorder
        // reported.
        assertEquals(new File(folder, name), new File(image_temp.getRecordPath(), dialog.getArguments().getString("path")));
    }
}
