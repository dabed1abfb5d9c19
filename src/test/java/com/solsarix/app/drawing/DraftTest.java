/*
 * Robolectric tests of a drawing draft: a board document seeded in Firestore, with its joined
 * video stored in Storage, is opened in DraftViewActivity, and the rows of its scenes list are
 * checked and tapped to reach the player, the drawing editor or the preview. The draft(...) helper
 * builds every board map, seedDraft runs before each test, and openDraft and continueTheFinalVideo
 * chain the screens by building each next activity from the Intent the previous one started. The
 * two longer tests save a draft through DisplayImageActivity and UploadPodService, post a coloured
 * picture, and open drafts from the profile. These steps share the Firestore and Storage state and
 * the "login" preferences that signedIn writes.
 */
package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.DraftViewActivity;
import com.solsarix.app.Drawing.Main.PlayerActivity;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class DraftTest {

    /**
     * Storage URL of the seeded draft's joined video, passed as the first uploadedImages entry, so
     * the scenes list shows it as "Final Video" straight after the Add Scene tile.
     */
    private static final String FINAL = "gs://app/b1/images/final.mp4";

    /** A drawing draft whose uploadedImages hold its joined video first, then its scenes. */
    private static Map<String, Object> draft(String... uploadedImages) {
        // The question set is nested as a map of type "drawing" and subtype "d01", while the
        // board's questionsetId ("abc" unless a test overrides it) is what the preview's
        // TemplateModel id is later read back from.
        Map<String, Object> questionset = new HashMap<>();
        questionset.put("type", "drawing");
        questionset.put("subtype", "d01");
        Map<String, Object> board = new HashMap<>();
        board.put("title", "Sea");
        board.put("questionset", questionset);
        board.put("questionsetId", "abc");
        // Arrays.asList keeps the argument order; with no arguments it gives an empty list, which
        // differs from a board whose key is removed outright.
        board.put("uploadedImages", Arrays.asList(uploadedImages));
        return board;
    }

    /**
     * Runs before every test: board b1 gets the final video plus two scenes, but only final.mp4
     * gets bytes in Storage (3 of them), so the final video can be downloaded while the scenes
     * exist only as URLs.
     */
    @Before
    public void seedDraft() {
        FirebaseFirestore.getInstance().collection("board").document("b1")
                .set(draft(FINAL, "gs://app/b1/images/s1.mp4", "gs://app/b1/images/s2.mp4"));
        FirebaseStorage.getInstance().getReference().child("b1/images/final.mp4").putBytes(new byte[]{1, 2, 3});
        // Drains pending main-thread tasks so the seeded writes are settled before a test opens
        // the draft.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened from a profile's drafts (DraftAdapter passes the board id). */
    private DraftViewActivity openDraft() {
        // The activity is given only the board id under "boardid"; every row asserted later comes
        // from the board/b1 document.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraftViewActivity.class).putExtra("boardid", "b1");
        DraftViewActivity activity = Robolectric.buildActivity(DraftViewActivity.class, intent).setup().get();
        // setup() runs create, start and resume; idling afterwards lets the document load and the
        // rows bind before callers look them up by position.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String label(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for bound positions; a row's label is its usr_name TextView.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.usr_name)).getText().toString();
    }

    @Test
    public void aDraftOpensWithBothItsScenes() {
        DraftViewActivity activity = openDraft();
        RecyclerView scenes = activity.findViewById(R.id.scenesRecycler);

        // Two scenes, the final video and the Add Scene tile make 4 rows: row 0 is Add Scene, row
        // 1 uploadedImages[0], and rows 2 and 3 the scenes, numbered from 1.
        assertEquals(4, scenes.getAdapter().getItemCount());
        assertEquals("Add Scene", label(scenes, 0));
        assertEquals("Final Video", label(scenes, 1));
        assertEquals("Scene #1", label(scenes, 2));
        assertEquals("Scene #2", label(scenes, 3));

        // Tapping row 3 starts PlayerActivity with uploadedImages[2], so row n plays entry n - 1.
        scenes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.overlay_img).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("gs://app/b1/images/s2.mp4", player.getStringExtra("url"));
    }

    @Test
    public void aDraftWithNoScenesYetAddsOneInTheDrawingEditor() {
        // Overwrites the seeded board with an empty uploadedImages list, leaving only the Add
        // Scene tile.
        FirebaseFirestore.getInstance().collection("board").document("b1").set(draft());
        RecyclerView scenes = openDraft().findViewById(R.id.scenesRecycler);
        assertEquals(1, scenes.getAdapter().getItemCount());

        scenes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.solsarix.app.Drawing.Main.HandleDrawingActivity.class.getName(), editor.getComponent().getClassName());
        // With no scenes the editor gets an empty video_paths list, not a missing one.
        assertTrue(editor.getStringArrayListExtra("video_paths").isEmpty());
    }

    @Test
    public void aDraftWithoutUploadedImagesOpensWithItsAddSceneTile() {
        Map<String, Object> board = draft();
        // The key is removed rather than emptied, to cover a board with no uploadedImages field;
        // it still opens with the lone Add Scene tile.
        board.remove("uploadedImages");
        FirebaseFirestore.getInstance().collection("board").document("b1").set(board);
        RecyclerView scenes = openDraft().findViewById(R.id.scenesRecycler);
        assertEquals(1, scenes.getAdapter().getItemCount());
        assertEquals("Add Scene", label(scenes, 0));
    }

    @Test
    public void aDraftWhoseVideoCannotBeFetchedLeavesTheEditor() {
        // The only entry names gone.mp4, which seedDraft never stored, so fetching it fails.
        FirebaseFirestore.getInstance().collection("board").document("b1").set(draft("gs://app/b1/images/gone.mp4"));
        DraftViewActivity draft = openDraft();
        draft.findViewById(R.id.editDraft).performClick();
        // CanvasTest.start builds the editor from the Intent that editDraft started; with the
        // download failed it is expected to be finishing.
        com.solsarix.app.Drawing.Main.HandleDrawingActivity editor = CanvasTest.start(shadowOf(draft).getNextStartedActivity());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theFinalVideoIsFetchedAndContinuedInThePreview() throws InterruptedException {
        Intent preview = continueTheFinalVideo();
        assertEquals(DisplayImageActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("from_Player", false));
        assertEquals("b1", preview.getStringExtra("oldBoardId"));
        // The preview gets a local file path under "image"; its length 3 matches the {1, 2, 3}
        // that seedDraft stored, showing the stored bytes were fetched, while from_Player and
        // oldBoardId b1 tie it to the opened draft.
        assertEquals(3, new File(preview.getStringExtra("image")).length());
    }

    @Test
    public void theFinalVideoOfAQuestionSetsDraftIsContinuedInThePreview() throws InterruptedException {
        // Only the final video and one scene, with questionsetId "q7"; the preview's serialized
        // TemplateModel is expected to carry that id.
        Map<String, Object> board = draft(FINAL, "gs://app/b1/images/s1.mp4");
        board.put("questionsetId", "q7");
        FirebaseFirestore.getInstance().collection("board").document("b1").set(board);
        Intent preview = continueTheFinalVideo();
        assertEquals(DisplayImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("q7", ((com.solsarix.app.VideoModule.Models.TemplateModel) preview.getSerializableExtra("questionset")).getId());
    }

    /** Opens the draft's final video in the player and taps continue; gives what that starts. */
    private Intent continueTheFinalVideo() throws InterruptedException {
        RecyclerView scenes = openDraft().findViewById(R.id.scenesRecycler);
        // Row 1 is the Final Video row, so this tap starts PlayerActivity with FINAL.
        scenes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overlay_img).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // the drawing editor made its "Pods" folder when the draft was drawn
        new File(player.getExternalFilesDir(null), "Pods").mkdirs();

        // Continue is tapped only after the Pods folder exists.
        player.findViewById(R.id.continue_btn).performClick();
        // The start is not recorded by the click itself, so the test polls until one is queued;
        // getNextStartedActivity then takes it off the queue.
        CanvasTest.waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        return shadowOf(player).getNextStartedActivity();
    }

    /** A drawing's video under the editor's "Pods" folder, as the device reads it: a 64x64 second, the middle frame its thumbnail. */
    private static File video(String name, byte[] bytes) throws Exception {
        // The file goes to <externalFilesDir>/Pods/name, with Pods created first; Clips.describe
        // is given 1000, the one-second length the doc names.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pods/" + name);
        video.getParentFile().mkdirs();
        java.nio.file.Files.write(video.toPath(), bytes);
        com.solsarix.app.VideoModule.Clips.describe(video, 1000);
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(video.getAbsolutePath());
        // Robolectric's retriever knows only what is registered for a path, so width 64, height 64
        // and a 64x64 frame at 500000 µs (0.5 s, the middle of 1000 ms) are added.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, 500000, android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888));
        return video;
    }

    /**
     * A TemplateModel matching the nested question set of draft(): id "abc", type drawing, subtype
     * d01.
     */
    private static com.solsarix.app.VideoModule.Models.TemplateModel drawingSet() {
        com.solsarix.app.VideoModule.Models.TemplateModel set = new com.solsarix.app.VideoModule.Models.TemplateModel();
        set.setId("abc");
        set.setType("drawing");
        set.setSubtype("d01");
        return set;
    }

    /** The drawing's preview, as the drawing editor hands it on: Save Draft, and the upload service it starts. */
    private static void saveDraft(Intent preview) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DisplayImageActivity screen = Robolectric.buildActivity(DisplayImageActivity.class, preview).setup().get();
        // draftButton opens a confirmation dialog, and its yesBtn confirms the save.
        screen.findViewById(R.id.draftButton).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The save is expected to start UploadPodService; getNextStartedService takes that Intent
        // off the queue.
        assertEquals(com.solsarix.app.Services.UploadPodService.class.getName(), started.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the test creates the
        // service and calls startCommand (flags 0, start id 1), then idles so its work settles.
        Robolectric.buildService(com.solsarix.app.Services.UploadPodService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A paint-by-number picture posted through the publish dialog; returns its board. */
    private static com.google.firebase.firestore.DocumentSnapshot postColouredPicture() throws Exception {
        // Storage read and write permissions are granted before the colouring screen saves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.solsarix.app.DrawingByNumber.DrawingByNumber colouring = ColoringTest.coloured();
        colouring.findViewById(R.id.button).performClick();
        // The button opens a TitleDialog, looked up by the tag "titledialog" after 200 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        com.solsarix.app.Dialogs.TitleDialog dialog = (com.solsarix.app.Dialogs.TitleDialog) colouring.getSupportFragmentManager().findFragmentByTag("titledialog");
        ((android.widget.EditText) dialog.getView().findViewById(R.id.title)).setText("Colours");
        dialog.getView().findViewById(R.id.save).performClick();
        // After Save, a second of looper time lets the post finish; the boards are then searched
        // by the title "Colours", and the error gives how many were seen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        java.util.List<com.google.firebase.firestore.DocumentSnapshot> boards = CanvasTest.boards();
        for (com.google.firebase.firestore.DocumentSnapshot board : boards)
            if ("Colours".equals(board.getString("title"))) return board;
        throw new AssertionError("no board for the coloured picture among " + boards.size());
    }

    private static void signedIn() {
        // Starts the sync work, then commits userid "me" and fullname to the "login" preferences
        // so they are written before the next read.
        com.solsarix.app.SyncWorkManager.start(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        // Seeds Moderators/Admin with a single id, "admin", which is not the signed-in user.
        FirebaseFirestore.getInstance().document("Moderators/Admin").set(java.util.Collections.singletonMap("Ids", Arrays.asList("admin")));
    }

    /** Then, in the same session, a coloured picture is posted as a board of its own, with its picture. */
    @Test
    public void aThirdSceneJoinsTheDraftsTwoStoredScenesInStorageAndALaterPictureIsANewBoard() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        signedIn();
        String s1 = HomeFeedTest.stored("b2/images/s1.mp4", new byte[]{1, 1});
        String s2 = HomeFeedTest.stored("b2/images/s2.mp4", new byte[]{2, 2, 2});
        // Byte lengths identify each object: s1 has 2, s2 has 3, and the joined video 5 = 2 + 3.
        String joined = HomeFeedTest.stored("b2/images/final.mp4", new byte[]{1, 1, 2, 2, 2});
        Map<String, Object> board = draft(joined, s1, s2);
        board.put("complete", 0);
        FirebaseFirestore.getInstance().collection("board").document("b2").set(board);
        HomeFeedTest.idle();
        // The new scene has 4 bytes and the re-joined video 9 = 2 + 3 + 4, so later length checks
        // tell the objects apart.
        File scene = video("s3.mp4", new byte[]{3, 3, 3, 3});
        File joinedAgain = video("final.mp4", new byte[]{1, 1, 2, 2, 2, 3, 3, 3, 3});

        // what the drawing editor hands on after the draft's third scene; then Save Draft
        saveDraft(new Intent(app, DisplayImageActivity.class).putExtra("image", joinedAgain.getAbsolutePath()).putExtra("questionset", drawingSet())
                .putExtra("oldBoardId", "b2").putExtra("oldTitle", "Sea").putExtra("draft_new", true)
                .putStringArrayListExtra("video_paths", new java.util.ArrayList<>(Arrays.asList(s1, s2, scene.getAbsolutePath()))));

        java.util.List<String> scenes = (java.util.List<String>) HomeFeedTest.doc("board/b2").get("uploadedImages");
        // the joined video, then the scenes: the two stored ones as they were, the third uploaded
        assertEquals(4, scenes.size());
        // The two stored scenes keep their exact URLs, showing they were not uploaded again.
        assertEquals(Arrays.asList(s1, s2), scenes.subList(1, 3));
        for (int i = 0; i < 4; i++) {
            // Every entry, including the scene handed over as a local path, ends up as a Firebase
            // Storage download URL.
            assertTrue(scenes.get(i).startsWith("https://firebasestorage.googleapis.com/"));
        }
        // Length 9 shows entry 0 is the re-joined video, and length 4 shows entry 3 is the
        // uploaded third scene.
        assertEquals(9, com.solsarix.app.StoredObjects.file(scenes.get(0)).length());
        assertEquals(2, com.solsarix.app.StoredObjects.file(s1).length());
        assertEquals(3, com.solsarix.app.StoredObjects.file(s2).length());
        assertEquals(4, com.solsarix.app.StoredObjects.file(scenes.get(3)).length());

        com.google.firebase.firestore.DocumentSnapshot picture = postColouredPicture();
        File stored = com.solsarix.app.StoredObjects.file(((java.util.List<String>) picture.get("uploadedImages")).get(0));
        // The picture's stored file sits under <its board id>/images/, and b2 still has 4 entries,
        // so the picture did not join the draft.
        assertTrue(stored.getPath().endsWith(picture.getId() + "/images/" + stored.getName()));
        assertTrue(stored.length() > 0);
        assertEquals(4, ((java.util.List<?>) HomeFeedTest.doc("board/b2").get("uploadedImages")).size());
    }

    /** Saved after a picture was posted, a drawing's draft is still a drawing: the profile's drafts open it in the draft view. */
    @Test
    public void aDrawingSavedAsDraftAfterAPostedPictureOpensInTheDraftView() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        signedIn();
        com.solsarix.app.VideoModule.Models.TemplateModel set = drawingSet();
        set.setUsers(new java.util.ArrayList<>(Arrays.asList("ravi")));
        // Seeds the set "abc" named by drawingSet(), with a users list that holds only "ravi".
        FirebaseFirestore.getInstance().document("Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets/abc").set(set);
        // The picture is posted first, so the draft save follows it in the same session.
        postColouredPicture();
        // Unlike the previous test, there is no oldBoardId or draft_new extra, so this saves a
        // drawing as a fresh draft titled "Waves".
        saveDraft(new Intent(app, DisplayImageActivity.class).putExtra("image", video("drawing.mp4", new byte[]{4, 4}).getAbsolutePath())
                .putExtra("questionset", drawingSet()).putExtra("oldTitle", "Waves"));

        Intent fromHome = new Intent(app, com.solsarix.app.NewUI.Profile.Profile_New.class).putExtra("userId", "me");
        com.solsarix.app.NewUI.Profile.Profile_New profile = Robolectric.buildActivity(com.solsarix.app.NewUI.Profile.Profile_New.class, fromHome).setup().visible().get();
        HomeFeedTest.idle();
        ((com.google.android.material.tabs.TabLayout) profile.findViewById(R.id.tablayout)).getTabAt(1).select();
        RecyclerView drafts = profile.findViewById(R.id.drafts_recycler);
        // Measured and laid out by hand at 1080 wide and up to 1920 tall, so that row 0 is bound
        // and its view holder can be found.
        drafts.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        drafts.layout(0, 0, 1080, 1920);
        // Exactly one draft is listed, and tapping it opens DraftViewActivity.
        assertEquals(1, drafts.getAdapter().getItemCount());
        drafts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlay_img).performClick();
        assertEquals(DraftViewActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
