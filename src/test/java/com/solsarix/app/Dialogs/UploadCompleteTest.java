/*
 * Robolectric tests that follow a finished upload through the upload-complete dialog, the spin
 * wheel, the UpdateVote service and the share dialog. Each test writes the Firestore documents it
 * needs and idles the main looper so those writes complete before any screen reads them. The tests
 * then click through the real dialogs and check three kinds of result: Firestore contents, the
 * services and activities the application records as started, and the latest dialog shown. The
 * main looper is the only clock the tests drive, so every wait is an idle or idleFor call on it.
 */
package com.solsarix.app.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.SpinWheel.OnlineData;
import com.solsarix.app.SpinWheel.WheelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadCompleteTest {

    /**
     * JUnit creates a new instance for each test method, so these two fields are set up again for
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    public void theWheelsResultBecomesTheStartingVotes() {
        // The template offers a single vote value of 50, so wherever the wheel stops, the expected
        // vote count is 50.
        db.collection("Moderators").document("WheelTemplate").set(Collections.singletonMap("votes", Arrays.asList(50L)));
        Map<String, Object> set = new HashMap<>();
        set.put("challenge", 1L);
        set.put("name", "Sunsets");
        Map<String, Object> board = new HashMap<>();
        board.put("questionset", set);
        board.put("questionsetId", "set1");
        board.put("uploadedImages", Arrays.asList("https://storage.example/b1.png"));
        // The board document gives the dialogs the question set, its id and one uploaded image URL
        // to work with.
        db.collection("board").document("b1").set(board);
        // the upload worker's entry for a public challenge post
        db.collection("week_contest").document("week_7").collection("board").document("b1").set(Collections.singletonMap("vote", 0L));
        // The first idle lets the writes finish before the template is fetched; the second lets
        // the fetched template arrive before the dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        OnlineData.fetchWheelTemplate();
        shadowOf(Looper.getMainLooper()).idle();

        // as UploadPodWorker opens it when the upload is done
        Intent intent = new Intent(app, Upload_Complete_Dialog.class).putExtra("boardid", "b1").putExtra("template_id", "set1")
                .putExtra("template_name", "Sunsets").putExtra("template_challenge", 1L).putExtra("week", 7L).putExtra("visibility", 1L);
        // setup() runs the activity through create, start and resume, which shows the wheel as the
        // latest dialog.
        Robolectric.buildActivity(Upload_Complete_Dialog.class, intent).setup();
        WheelDialog wheel = (WheelDialog) ShadowDialog.getLatestDialog();
        wheel.findViewById(R.id.rotate).performClick();
        // Ten seconds of looper time lets the spin and any delayed callbacks run to the end, at
        // which point the vote service is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Robolectric only records started services, so the test takes the recorded intent and
        // runs the service by hand.
        Intent vote = shadowOf(app).getNextStartedService();
        assertEquals(UpdateVote.class.getName(), vote.getComponent().getClassName());
        // Flags 0 and start id 1, which is the single start this service receives.
        Robolectric.buildService(UpdateVote.class, vote).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The read is asynchronous; getResult is only valid after the following idle completes the
        // task.
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.DocumentSnapshot> entry = db.document("week_contest/week_7/board/b1").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50L, entry.getResult().getLong("vote").longValue());
        // After the vote is written, the share dialog becomes the latest dialog and shows the
        // count taken from the wheel.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof CustomDialogClass);
        assertEquals("Votes - 50", ((TextView) share.findViewById(R.id.textViewVotes)).getText().toString());
    }

    @Test
    public void aVoteUploadStopsTheServiceWhichIsNotRestartedWithoutItsIntent() {
        db.collection("week_contest").document("week_7").collection("board").document("b1").set(Collections.singletonMap("vote", 0L));
        shadowOf(Looper.getMainLooper()).idle();

        // as Upload_Complete_Dialog starts it once the wheel has stopped
        Intent intent = new Intent(app, UpdateVote.class).putExtra("vote", 50).putExtra("week", 7L).putExtra("boardid", "b1");
        // onStartCommand is called directly instead of through the controller so that its return
        // value can be checked.
        UpdateVote service = Robolectric.buildService(UpdateVote.class, intent).create().get();
        int restart = service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service without a fresh intent; isStoppedBySelf confirms the service called stopSelf.
        assertEquals(android.app.Service.START_NOT_STICKY, restart);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sharingAShotWithoutUploadsLeavesTheDialogOpen() {
        // The stored user id matches the board's ownerid, so the in-progress board belongs to the
        // current user.
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").commit();
        Map<String, Object> set = new HashMap<>();
        set.put("challenge", 1L);
        set.put("name", "Sunsets");
        set.put("category", "Drawing");
        // a drawing still in progress: nothing uploaded yet
        Map<String, Object> board = new HashMap<>();
        board.put("questionset", set);
        board.put("questionsetId", "set1");
        board.put("ownerid", "me");
        board.put("complete", 0L);
        db.collection("board").document("b2").set(board);
        shadowOf(Looper.getMainLooper()).idle();

        // as a challenge's template row opens it, without a board id
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // Passing a null board id is how the share dialog is opened from a template row.
        CustomDialogClass share = new CustomDialogClass(host, "Sunsets", "set1", null, -1, 0L);
        share.show();
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.imageViewShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing uploaded, the share tap neither closes this dialog nor shows any other one.
        assertTrue(share.isShowing());
        assertSame(share, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aVideoSharedToInstagramIsAttachedOnlyOnceItsDownloadHasFinished() {
        Map<String, Object> set = new HashMap<>();
        set.put("challenge", 1L);
        set.put("name", "Sunsets");
        set.put("category", "Video");
        Map<String, Object> board = new HashMap<>();
        board.put("questionset", set);
        board.put("questionsetId", "set1");
        board.put("uploadedImages", Arrays.asList("https://storage.example/b3.mp4"));
        db.collection("board").document("b3").set(board);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        CustomDialogClass share = new CustomDialogClass(host, "Sunsets", "set1", "b3", -1, 0L);
        share.show();
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.imageViewShare).performClick();
        // The share tap shows a chooser dialog, and Instagram is picked from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.instagram_share).performClick();

        // a slow network: the video is still downloading after ten seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // While the download has not been reported complete, no activity is started, even after
        // ten seconds.
        assertNull(shadowOf(host).getNextStartedActivity());

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id of the last enqueued request is taken as the request count less one.
        long id = shadowOf(downloads).getRequestCount() - 1;
        // A completion broadcast carrying that id is what releases the pending share.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(host).getNextStartedActivity();
        // The share intent is sent to Instagram's package with the downloaded file, saved under
        // Pictures, as its stream.
        assertEquals("com.instagram.android", sent.getPackage());
        assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Pictures/PodShot.mp4"));
    }
}
