/*
 * Robolectric tests of publishing challenge answers through TitleDialog and the background upload,
 * and of renaming a post. Before each test the seed starts WorkManager, stores the login, grants
 * storage permissions and writes a moderators document and one follower. Each publish test writes
 * a challenge set under Video_Input and reads it back as a TemplateModel. It then drives a capture
 * screen (paint, video preview or audio review) to the publish dialog, types a title and saves.
 * The checks cover the board document, where StoredObjects keeps the media, the points awarded and
 * the vote and weekly-contest entries. The rename test checks that an empty title is refused and
 * that the dialog stays usable.
 */
package com.solsarix.app.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.R;
import com.solsarix.app.SyncWorkManager;
import com.otaliastudios.cameraview.VideoResult;
import com.solsarix.app.Recording.ReviewMediaActivity;
import com.solsarix.app.Shapes.PaintActivity;
import com.solsarix.app.VideoRecording.VideoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Publishing shots through the publish dialog and the background upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Drains the main looper first; getResult throws if the Task is still unfinished afterwards.
     */
    private static <T> T result(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    private DocumentSnapshot doc(String path) {
        return result(db.document(path).get());
    }

    @Before
    public void seed() {
        SyncWorkManager.start(app);
        // commit stores the user id and full name synchronously, before any screen reads them.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        // Storage permissions are granted up front so no permission prompt interrupts the screens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db.collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        // Gives the user "me" one follower, "fan".
        db.collection("followers").document("me").collection("followed_by").document("fan").set(Collections.singletonMap("name", "Fan"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a challenge set worth 10 points in week 7 with the tag "golden", then drains the
     * looper so the write lands before template() reads it back; subtype is "c", "v" or "a" in
     * these tests.
     */
    private Map<String, Object> set(String id, long challenge, String subtype) {
        Map<String, Object> set = new HashMap<>();
        set.put("id", id);
        set.put("name", "Sunsets");
        set.put("challenge", challenge);
        set.put("points", 10L);
        set.put("week", 7L);
        set.put("subtype", subtype);
        set.put("hashtags", Arrays.asList("golden"));
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(id).set(set);
        shadowOf(Looper.getMainLooper()).idle();
        return set;
    }

    private com.solsarix.app.VideoModule.Models.TemplateModel template(Map<String, Object> set) {
        // Reading the set back from Firestore into TemplateModel makes the screens receive the
        // same object the app would load.
        return doc("Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets/" + set.get("id")).toObject(com.solsarix.app.VideoModule.Models.TemplateModel.class);
    }

    /** Types the title in the shown publish dialog and saves it. */
    private void publish(FragmentActivity host, String title) {
        // The 200 ms gives the dialog time to be shown and attached before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TitleDialog dialog = (TitleDialog) host.getSupportFragmentManager().findFragmentByTag("titledialog");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.title)).setText(title);
        view.findViewById(R.id.save).performClick();
        // A second of idle time lets the save and the upload worker run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sends a DOWN and an UP at the same point 50 ms apart, making a tap, then idles 500 ms for
     * the effects it posts.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aColouredDrawingIsPublishedUploadedAndScored() throws IOException {
        com.solsarix.app.VideoModule.Models.TemplateModel set = template(set("set1", 1, "c"));
        // ShapeDrawingColoring hands on the shape it drew in this file
        try (FileOutputStream out = app.openFileOutput("bitmap_shape.jpeg", Context.MODE_PRIVATE)) {
            // A blank 600×600 bitmap is written in PNG format, though the file name ends in .jpeg;
            // PNG ignores the quality 70.
            android.graphics.Bitmap.createBitmap(600, 600, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 70, out);
        }
        Intent intent = new Intent(app, PaintActivity.class).putExtra("BASE_CIRCLE_COUNT", 4).putExtra("bitmap", "bitmap_shape.jpeg").putExtra("questionSet", set);
        PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, intent).setup().get();
        // One tap on the drawing at (200, 200) before saving.
        tap(paint.findViewById(R.id.image), 200, 200);
        paint.findViewById(R.id.button_save_paint).performClick();
        publish(paint, "My #Sunset art");

        List<DocumentSnapshot> boards = result(db.collection("board").get()).getDocuments();
        assertEquals(1, boards.size());
        DocumentSnapshot board = boards.get(0);
        // The set's tag is appended to the typed title: "My #Sunset art" becomes "My #Sunset art
        // #golden".
        assertEquals("My #Sunset art #golden", board.getString("title"));
        // Tags are stored lower-cased, in title order followed by the set's tags.
        assertEquals(Arrays.asList("sunset", "golden"), board.get("hashtags"));
        assertEquals(1L, board.getLong("visibility").longValue());
        assertEquals(Arrays.asList("me"), board.get("users"));
        assertEquals("set1", board.getString("questionsetId"));
        List<String> media = (List<String>) board.get("uploadedImages");
        assertEquals(1, media.size());
        File stored = StoredObjects.file(media.get(0));
        // The stored file lies under the board's id, in an images folder.
        assertTrue(stored.getPath().endsWith(board.getId() + "/images/" + stored.getName()));
        assertTrue(stored.length() > 0);
        // The thumbnail is the first uploaded media path.
        assertEquals(media.get(0), board.getString("thumbnail"));
        // The score of 10 equals the set's points.
        assertEquals(10L, doc("Points/me").getLong("score").longValue());
        assertEquals(0L, doc("Votes_Count/set1/board/" + board.getId()).getLong("vote").longValue());
        // The "week_7" path comes from the set's week value 7.
        assertEquals(0L, doc("week_contest/week_7/board/" + board.getId()).getLong("vote").longValue());
        assertEquals(Arrays.asList("me"), doc("Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets/set1").get("users"));
        // Skips over other started activities until Upload_Complete_Dialog appears; if it never
        // does, wheel ends up null and the next line throws.
        Intent wheel = shadowOf(app).getNextStartedActivity();
        while (wheel != null && !wheel.getComponent().getClassName().equals(Upload_Complete_Dialog.class.getName())) {
            wheel = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(board.getId(), wheel.getStringExtra("boardid"));
        assertEquals(7L, wheel.getLongExtra("week", 0));
        assertTrue(paint.isFinishing());
    }

    /** Reviews a recording and publishes it with this title. */
    private void publishRecording(com.solsarix.app.VideoModule.Models.TemplateModel set, String setId, File recording, String title) {
        // Registers this file with a 3000 ms duration and no preparation delay, so the review
        // screen's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // RecordingActivity hands its file on to the review screen
        Intent intent = new Intent(app, ReviewMediaActivity.class).putExtra("questionset", set).putExtra("questionsetId", setId)
                .putExtra("recordpath", recording.getParent()).putExtra("recordfile", recording.getName());
        ReviewMediaActivity review = Robolectric.buildActivity(ReviewMediaActivity.class, intent).setup().get();
        review.findViewById(R.id.postView).performClick();
        publish(review, title);
    }

    private File recorded(String name) throws IOException {
        // Eight bytes written to the app's external files dir serve as the recording.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    @Test
    public void aPrivateVideoShotIsUploadedWithoutAWeeklyEntry() throws Exception {
        com.solsarix.app.VideoModule.Models.TemplateModel set = template(set("set2", 1, "v"));
        File video = recorded("answer.mp4");
        // The camera screen's recording, as CameraView hands it over
        Constructor<VideoResult.Stub> stub = VideoResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        VideoResult.Stub taken = stub.newInstance();
        taken.file = video;
        Constructor<VideoResult> result = VideoResult.class.getDeclaredConstructor(VideoResult.Stub.class);
        result.setAccessible(true);
        VideoPreviewActivity.setVideoResult(result.newInstance(taken));
        Intent intent = new Intent(app, VideoPreviewActivity.class).putExtra("questionset", set).putExtra("questionsetId", "set2").putExtra("path", video.getAbsolutePath());
        VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.postView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TitleDialog dialog = (TitleDialog) preview.getSupportFragmentManager().findFragmentByTag("titledialog");
        ((android.widget.Spinner) dialog.getView().findViewById(R.id.privacy)).setSelection(1);
        // This title already holds #golden and ends with a space.
        publish(preview, "First try #golden ");

        DocumentSnapshot board = result(db.collection("board").get()).getDocuments().get(0);
        assertEquals(0L, board.getLong("visibility").longValue());
        assertTrue(((List<?>) board.get("users")).contains("me"));
        assertEquals(Arrays.asList("3"), board.get("mediatypes"));
        File stored = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        // Compares the board id folder, the images folder and the file name, so a private upload
        // lands in the same place as a public one.
        assertEquals(board.getId() + "/images/answer.mp4", stored.getParentFile().getParentFile().getName() + "/images/" + stored.getName());
        assertEquals(video.length(), stored.length());
        assertEquals(10L, doc("Points/me").getLong("score").longValue());
        // The vote entry exists with visibility 0, while the weekly contest entry below is not
        // written at all.
        assertEquals(0L, doc("Votes_Count/set2/board/" + board.getId()).getLong("visibility").longValue());
        assertTrue(!doc("week_contest/week_7/board/" + board.getId()).exists());
    }

    @Test
    public void anAudioShotIsUploadedUnderItsBoardsAudioFolder() throws IOException {
        com.solsarix.app.VideoModule.Models.TemplateModel set = template(set("set3", 1, "a"));
        // An .mp3 recording is expected to get media type "4" and to be stored under images/Audio.
        File recording = recorded("Record_today.mp3");
        publishRecording(set, "set3", recording, "Morning song");

        DocumentSnapshot board = result(db.collection("board").get()).getDocuments().get(0);
        assertEquals("Morning song #golden", board.getString("title"));
        assertEquals(Arrays.asList("4"), board.get("mediatypes"));
        List<String> media = (List<String>) board.get("uploadedImages");
        File stored = StoredObjects.file(media.get(0));
        assertTrue(stored.getPath().endsWith(board.getId() + "/images/Audio/Record_today.mp3"));
        assertEquals(recording.length(), stored.length());
        assertEquals(10L, doc("Points/me").getLong("score").longValue());
        assertEquals(0L, doc("week_contest/week_7/board/" + board.getId()).getLong("vote").longValue());
    }

    @Test
    public void everyTagOfTheTitleIsSavedAndCounted() throws Exception {
        com.solsarix.app.VideoModule.Models.TemplateModel set = template(set("set4", 1, "a"));
        // "song" already exists with a total_count of 2, so this post should raise it to 3, while
        // "birds" starts at 1.
        Map<String, Object> used = new HashMap<>();
        used.put("hashtag", "song");
        used.put("count", 1L);
        used.put("total_count", 2L);
        db.collection("hashtags").document("t1").set(used);
        publishRecording(set, "set4", recorded("Record_birds.mp3"), "Morning #song #birds");

        DocumentSnapshot board = result(db.collection("board").get()).getDocuments().get(0);
        // Title tags come first in title order, then the set's "golden".
        assertEquals(Arrays.asList("song", "birds", "golden"), board.get("hashtags"));
        // the tags are counted on a thread of their own
        for (int i = 0; i < 25; i++) {
            // Each sleep gives the counting thread time to run, and each idle runs what it posts
            // back to the main looper, about 500 ms in all.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Map<String, Long> counts = new HashMap<>();
        // Maps each tag name to its total_count across all hashtag documents.
        for (DocumentSnapshot tag : result(db.collection("hashtags").get()).getDocuments()) counts.put(tag.getString("hashtag"), tag.getLong("total_count"));
        assertEquals(Long.valueOf(3), counts.get("song"));
        assertEquals(Long.valueOf(1), counts.get("birds"));
    }

    @Test
    public void anEmptyTitleIsRefusedWhenRenamingAPost() {
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Old name");
        db.collection("board").document("b9").set(post);
        FragmentActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // the bundle ShortBoardAdapter's edit gives the dialog
        TitleDialog dialog = new TitleDialog();
        // Bundle with "boardid" and "title", the renaming form of the dialog.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("boardid", "b9");
        bundle.putString("title", "Old name");
        dialog.setArguments(bundle);
        dialog.show(host.getSupportFragmentManager(), "titledialog");
        // Saving an empty title must show the toast and leave the stored title alone.
        publish(host, "");

        assertEquals("Enter a title", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("Old name", doc("board/b9").getString("title"));
        // The save button is still enabled, so the second publish below can rename the post.
        assertTrue(dialog.getView().findViewById(R.id.save).isEnabled());
        publish(host, "New name");
        assertEquals("New name", doc("board/b9").getString("title"));
    }
}
