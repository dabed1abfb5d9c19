/*
 * Robolectric tests of the background upload worker. Each test fills the static
 * TitleDialogTempData the way the publish dialog would, enqueues UploadPodWorker through
 * WorkManager, then runs the main looper and reads Firestore back. The cancel test waits until the
 * worker exposes an unfinished uploadTask. It then takes the "Cancel" action from notification 999
 * and hands its broadcast intent to NotificationReceiver, expecting the notification removed and
 * no board written. The group tests check the album marker under the group's images path and the
 * one uploaded image on the board. Because TitleDialogTempData is shared static state, the group
 * tests clear the group id once their upload has run.
 */
package com.solsarix.app.BroadcastRecievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Services.TitleDialogTempData;
import com.solsarix.app.SyncWorkManager;
import com.solsarix.app.WorkManager.UploadPodWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadCancelTest {

    @Test
    public void cancellingAnUploadRemovesItsNotificationAndItsBoard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 4096-byte file of zeros serves as the photo, giving the worker real bytes to upload.
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[4096]);
        }
        // what TitleDialog hands the upload worker for a new photo post
        enqueueUpload("Sunset", new ArrayList<>(Collections.singletonList(photo.getPath())), null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most 200 main-looper tasks and stops as soon as uploadTask exists and is not yet
        // complete, so the cancel below lands mid-upload; the cap ends the loop if the task never
        // shows up.
        for (int i = 0; i < 200 && (UploadPodWorker.uploadTask == null || UploadPodWorker.uploadTask.isComplete()); i++) {
            main.runOneTask();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 999 is the id the progress notification is looked up under; the cancel action is
        // expected at index 0.
        Notification progress = shadowOf(manager).getNotification(999);
        NotificationCompat.Action cancel = NotificationCompat.getAction(progress, 0);
        assertEquals("Cancel", cancel.getTitle().toString());
        // the action's broadcast, received while the upload is under way
        new NotificationReceiver().onReceive(app, shadowOf(cancel.getActionIntent()).getSavedIntent());
        // Lets work posted by the receiver finish before the notification is checked.
        main.idle();

        assertNull(shadowOf(manager).getNotification(999));
        // The query is issued after the cancel, and idling below completes the Task; getResult
        // would throw on an unfinished Task.
        Task<QuerySnapshot> boards = FirebaseFirestore.getInstance().collection("board").get();
        main.idle();
        // Zero board documents shows the cancelled upload never created its board.
        assertEquals(0, boards.getResult().size());
    }

    @Test
    public void aGroupPostMarksItsTitleAsAnAlbumOfTheGroup() {
        // what TitleDialog hands the upload worker for a post in group g1
        enqueueUpload("Trip", new ArrayList<>(), "g1");
        // Drains the looper so the worker's writes happen while the group id is still "g1".
        shadowOf(Looper.getMainLooper()).idle();
        // later posts in this run are outside any group
        TitleDialogTempData.setGroupId(null);

        // The album document is keyed by group id and post title, here "g1" and "Trip".
        Task<DocumentSnapshot> album = FirebaseFirestore.getInstance().document("Images&Files/g1/images/Trip").get();
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is compared as the string "true", not as a boolean.
        assertEquals("true", album.getResult().getString("album"));
    }

    @Test
    public void aGroupPostUploadsItsPhotoToItsBoard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "trip.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[4096]);
        }
        // what TitleDialog hands the upload worker for a photo posted in group g1
        enqueueUpload("Trip", new ArrayList<>(Collections.singletonList(photo.getPath())), "g1");
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared only after the upload has run, for the same reason as in the album test.
        TitleDialogTempData.setGroupId(null);

        Task<QuerySnapshot> boards = FirebaseFirestore.getInstance().collection("board").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, boards.getResult().size());
        List<?> images = (List<?>) boards.getResult().getDocuments().get(0).get("uploadedImages");
        // A missing field counts as zero images, so the assert reports a count mismatch instead of
        // throwing a NullPointerException.
        assertEquals(1, images == null ? 0 : images.size());
    }

    /** Hands the upload worker a post as TitleDialog does, with one "1" media type, and enqueues it. */
    private static void enqueueUpload(String title, ArrayList<String> paths, String groupId) {
        Application app = RuntimeEnvironment.getApplication();
        // Called on every enqueue, ahead of the preferences write and the WorkManager lookup
        // below.
        SyncWorkManager.start(app);
        // commit writes synchronously, so "userid" is stored before the worker is enqueued.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        HashMap<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("ownerid", "me");
        // Visibility 1 is stored as a long, matching how Firestore returns numbers.
        post.put("visibility", 1L);
        post.put("timeInMills", System.currentTimeMillis());
        TitleDialogTempData.setHashMap(post);
        TitleDialogTempData.setPath2(paths);
        // Always one "1" entry, even when paths is empty, as in the album test.
        TitleDialogTempData.setMediatypes(new ArrayList<>(Collections.singletonList("1")));
        TitleDialogTempData.setAllHashTags(new ArrayList<>());
        TitleDialogTempData.setText(title);
        // Null old board id and thumbnail, as for a new post rather than an edit.
        TitleDialogTempData.setOldBoardId(null);
        TitleDialogTempData.setGroupId(groupId);
        TitleDialogTempData.setThumbnail(null);
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(UploadPodWorker.class).build());
    }
}
