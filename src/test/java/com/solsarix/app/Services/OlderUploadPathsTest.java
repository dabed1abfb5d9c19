/*
 * Exercises the older drawing-upload paths from screen or saved data through to Firestore
 * documents and stored files. A display screen, or hand-filled TitleDialogTempData, prepares a
 * save. The test takes the started service intent off the application shadow and runs that service
 * by hand. It then reads back the resulting board, topic, contest and set documents. Firestore
 * work here is driven by idling the main looper, so each write, service run or read is followed by
 * an idle before its result is used. Setup signs in user "me" through the login preferences and
 * seeds a moderator list.
 */
package com.solsarix.app.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The upload services that drawing screens start themselves, each on its own callers' path. */
@RunWith(RobolectricTestRunner.class)
public class OlderUploadPathsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One instance shared by the seeding helpers and the read-backs, so what a test seeds and what
     * it checks go through the same Firestore object.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Idles the main looper first so callbacks queued there can complete the task; getResult
     * throws IllegalStateException on a task that is still pending, so a read that never finished
     * fails here rather than returning nothing.
     */
    private static <T> T result(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    /**
     * Writes a fixed seven-byte file under the given name in the app's external files dir; tests
     * compare its length with the uploaded copy, so the content only has to be small and known.
     */
    private File drawn(String name) throws IOException {
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 5, 6, 7});
        }
        return file;
    }

    /**
     * Builds set1 with the given subtype and challenge 1, stores it under the Sets collection of
     * the fixed Video_Input document, and idles so the write lands before a screen or service
     * looks the set up. Tests pass "a" for the drawing cases and "d01" for the replayed scene.
     */
    private TemplateModel template(String subtype) {
        TemplateModel set = new TemplateModel();
        set.setId("set1");
        set.setName("Sunsets");
        set.setSubtype(subtype);
        set.setChallenge(1);
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document("set1").set(set);
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    /**
     * Runs before each test: stores user id "me" and name "Mia" under the "login" preferences, the
     * same pair postSetsDrawing puts as owner, and seeds the Admin moderator list with one id.
     * commit() writes synchronously, so the values exist before any screen is built.
     */
    @Before
    public void login() {
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        db.collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
    }

    @Test
    public void aCustomDrawingIsSavedThroughUploadPodService() throws IOException {
        File drawing = drawn("drawing.png");
        // the drawing canvas's hand-over for a custom drawing
        Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("image", drawing.getAbsolutePath()).putExtra("questionset", template("a"))
                .putExtra("url_ref", "https://storage.example/template.png").putExtra("custum_draw", true)
                .putStringArrayListExtra("video_paths", new ArrayList<>()).putExtra("orientation", 0L);
        // setup() runs the display screen through its lifecycle; the following idle lets work it
        // posted finish, after which an upload service start is expected.
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadPodService.class.getName(), started.getComponent().getClassName());
        assertTrue(display.isFinishing());
        // Robolectric only records startService, so the service is built from the captured intent,
        // given one start command with start id 1, and the looper is idled so its writes and file
        // copies complete.
        Robolectric.buildService(UploadPodService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<DocumentSnapshot> boards = result(db.collection("board").get()).getDocuments();
        assertEquals(1, boards.size());
        DocumentSnapshot board = boards.get(0);
        // The title "abc" appears nowhere in the intent; the assertion fixes what the
        // custom-drawing save leaves as the board title.
        assertEquals("abc", board.getString("title"));
        // The first uploadedImages entry is resolved to a local file through StoredObjects.file;
        // its path must end in <board id>/images/<original name>, so the image is filed under the
        // board just created.
        File stored = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        assertTrue(stored.getPath().endsWith(board.getId() + "/images/drawing.png"));
        // Equal lengths (seven bytes from drawn) show the whole drawing was copied, not just an
        // empty file created.
        assertEquals(drawing.length(), stored.length());
    }

    @Test
    public void aSecondCustomDrawingSavedWhileTheServiceRunsGetsItsOwnImage() throws IOException {
        // One service controller is kept across both runs, so the second start command reaches an
        // instance that already handled the first save, which is the case this test is about.
        org.robolectric.android.controller.ServiceController<UploadPodService> service = null;
        for (int run = 1; run <= 2; run++) {
            Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("image", drawn("drawing" + run + ".png").getAbsolutePath()).putExtra("questionset", template("a"))
                    .putExtra("url_ref", "https://storage.example/template.png").putExtra("custum_draw", true)
                    .putStringArrayListExtra("video_paths", new ArrayList<>()).putExtra("orientation", 0L);
            Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            // Only the first run builds the service from its captured intent; later runs reuse the
            // same controller and send a start id equal to the run number.
            if (service == null) service = Robolectric.buildService(UploadPodService.class, started).create();
            service.startCommand(0, run);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<DocumentSnapshot> boards = result(db.collection("board").get()).getDocuments();
        assertEquals(2, boards.size());
        for (DocumentSnapshot board : boards) {
            List<String> images = (List<String>) board.get("uploadedImages");
            // The board id is the failure message, so a failure names the board whose image count
            // is off; a missing list counts as zero instead of throwing.
            assertEquals(board.getId(), 1, images == null ? 0 : images.size());
            // Each image must sit under its own board's folder, so the two drawings are not
            // swapped between boards.
            assertTrue(StoredObjects.file(images.get(0)).getPath().contains(board.getId() + "/images/"));
        }
    }

    @Test
    public void aDrawingPostedInAGroupGetsItsImageAndTheServiceStops() throws IOException {
        // Seeds group g1 before the save, so the group the service is told about exists.
        db.collection("groups_data").document("g1").set(Collections.singletonMap("name", "Sketchers"));
        Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("image", drawn("drawing.png").getAbsolutePath()).putExtra("questionset", template("a"))
                .putExtra("url_ref", "https://storage.example/template.png").putExtra("custum_draw", true)
                .putStringArrayListExtra("video_paths", new ArrayList<>()).putExtra("orientation", 0L);
        Robolectric.buildActivity(DisplayImageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // what the save leaves for the service when the post is made in a group
        TitleDialogTempData.setGroupId("g1");
        // The group id is static state in TitleDialogTempData, so the finally block resets it to
        // null; otherwise it would carry into later tests in the same JVM.
        try {
            org.robolectric.android.controller.ServiceController<UploadPodService> service = Robolectric.buildService(UploadPodService.class, started).create();
            service.startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();

            DocumentSnapshot board = result(db.collection("board").get()).getDocuments().get(0);
            // Exactly one topic_database document is expected when the post is made in a group.
            assertEquals(1, result(db.collection("topic_database").get()).size());
            List<String> images = (List<String>) board.get("uploadedImages");
            assertEquals(1, images == null ? 0 : images.size());
            // isStoppedBySelf shows the service called stopSelf after the group upload, not only
            // that its writes happened.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        } finally {
            TitleDialogTempData.setGroupId(null);
        }
    }

    /** Saves a public drawing of this set as the drawing preview leaves it for UploadPodService, and runs the service. */
    private DocumentSnapshot postSetsDrawing(TemplateModel set) throws IOException {
        // Stores the set under its own id in the Sets collection where set1 is looked up.
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(set.getId()).set(set);
        shadowOf(Looper.getMainLooper()).idle();
        HashMap<String, Object> data = new HashMap<>();
        data.put("title", "Dusk");
        data.put("ownerid", "me");
        data.put("ownername", "Mia");
        data.put("questionset", set);
        data.put("questionsetId", set.getId());
        data.put("visibility", 1);
        data.put("timeInMills", System.currentTimeMillis());
        // Each field is set explicitly, nulls and false flags included, because the holder is
        // static and values left by an earlier test in the same JVM would otherwise remain.
        TitleDialogTempData.setHashMap(data);
        // One media type entry goes with the single path given in path2.
        TitleDialogTempData.setMediatypes(new ArrayList<>(Arrays.asList("1")));
        TitleDialogTempData.setPath2(new ArrayList<>(Arrays.asList(drawn("dusk.png").getAbsolutePath())));
        TitleDialogTempData.setText("Dusk");
        TitleDialogTempData.setThumbnail(null);
        TitleDialogTempData.setDraft_new(false);
        TitleDialogTempData.setOldBoardId(null);
        TitleDialogTempData.setFrom_NotesActivity(false);
        // The service starts with a bare intent carrying no extras, so the save data reaches it
        // only through TitleDialogTempData.
        Robolectric.buildService(UploadPodService.class, new Intent(app, UploadPodService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) assumes the board collection held nothing before this call.
        return result(db.collection("board").get()).getDocuments().get(0);
    }

    /**
     * Set set1 worth 10 points in contest week 7 with the given users list; null models a set
     * nobody has posted to yet.
     */
    private static TemplateModel weekSeven(List<String> users) {
        TemplateModel set = new TemplateModel();
        set.setId("set1");
        set.setName("Sunsets");
        set.setSubtype("a");
        set.setChallenge(1);
        set.setPoints(10);
        set.setWeek(7);
        set.setUsers(users);
        return set;
    }

    @Test
    public void aSetsDrawingOpensItsCompletionDialogForTheSetsWeek() throws IOException {
        DocumentSnapshot board = postSetsDrawing(weekSeven(new ArrayList<>(Arrays.asList("ann"))));

        // The new board must get an entry under week_contest/week_7 with vote 0; the 7 comes from
        // the set's week.
        assertEquals(0L, result(db.document("week_contest/week_7/board/" + board.getId()).get()).getLong("vote").longValue());
        // Started activities are drained until the completion dialog turns up, skipping any
        // others; if none matches, wheel ends null and the next line throws NullPointerException.
        Intent wheel = shadowOf(app).getNextStartedActivity();
        while (wheel != null && !wheel.getComponent().getClassName().equals(com.solsarix.app.Dialogs.Upload_Complete_Dialog.class.getName())) {
            wheel = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(board.getId(), wheel.getStringExtra("boardid"));
        // The dialog receives the set's week as a long extra; the default 0 would show the extra
        // was missing.
        assertEquals(7L, wheel.getLongExtra("week", 0));
    }

    @Test
    public void theFirstDrawingOfASetAddsItsOwnerToTheSetsUsers() throws IOException {
        postSetsDrawing(weekSeven(null));

        // A set with no users list ends with a list holding only the poster's id "me" from the
        // login preferences.
        assertEquals(Arrays.asList("me"), result(db.document("Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets/set1").get()).get("users"));
    }

    @Test
    public void aReplayedSceneUpdatesItsBoardThroughUplaodPodService2() throws IOException {
        // Seeds the existing board b7, owned by "me", that the replayed scene must update in
        // place.
        Map<String, Object> old = new HashMap<>();
        old.put("title", "Old take");
        old.put("ownerid", "me");
        db.collection("board").document("b7").set(old);
        File scene = drawn("scene.mp4");
        // PlayerActivity's continue: the replayed scene goes back to the display screen
        Intent intent = new Intent(app, DisplayImageActivity.class).putExtra("questionset", template("d01")).putExtra("pathPrev", "")
                .putExtra("image", scene.getAbsolutePath()).putExtra("oldBoardId", "b7").putExtra("oldTitle", "")
                .putExtra("orientation", 0L).putExtra("from_Player", true);
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, intent).setup().get();
        // Continue, then save, in that order, lead to the title dialog; idleFor advances the clock
        // 200 ms so posts delayed up to that long run before the fragment is looked up.
        display.findViewById(R.id.continueButton).performClick();
        display.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The dialog is found by its "titledialog" tag; a null here means the save never opened it
        // and the next line throws.
        TitleDialog dialog = (TitleDialog) display.getSupportFragmentManager().findFragmentByTag("titledialog");
        ((android.widget.EditText) dialog.getView().findViewById(R.id.title)).setText("Second take #dusk ");
        dialog.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // This path starts UplaodPodService2, not UploadPodService.
        assertEquals(UplaodPodService2.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UplaodPodService2.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        DocumentSnapshot board = result(db.document("board/b7").get());
        assertEquals("Second take #dusk", board.getString("title").trim());
        assertEquals(Collections.singletonList("dusk"), board.get("hashtags"));
        File stored = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        // The scene is stored under b7's folder, and the board count stays at one, so the old
        // board was updated rather than a new one added.
        assertTrue(stored.getPath().endsWith("b7/images/scene.mp4"));
        assertEquals(1, result(db.collection("board").get()).size());
    }
}
