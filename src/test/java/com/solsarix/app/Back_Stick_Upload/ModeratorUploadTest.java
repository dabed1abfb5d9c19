/*
 * Runs the moderator upload screens for images, video backgrounds and songs, then reads back what
 * each one stored. picked writes an 8-byte file. pick taps add image, answers the chooser with
 * that file, lays out the list, and types the first row's name and order. result idles the main
 * looper before reading a task. The image path goes through UploadActivity, while the video and
 * song screens are expected to store directly on save and then finish.
 */
package com.solsarix.app.Back_Stick_Upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.MainBackground_Upload;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.UploadActivity;
import com.solsarix.app.Back_Stick_Upload.Activities.Music_upload.MainActivity_Audio;
import com.solsarix.app.Back_Stick_Upload.Activities.Video_upload.MainActivity_video;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModeratorUploadTest {

    /**
     * The Robolectric application, used for the cache directory and for explicit intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T> T result(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        // getResult needs the task to be complete, which the idle above brings about.
        return task.getResult();
    }

    private File picked(String name) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Eight bytes, which the stored-length checks compare against.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        return file;
    }

    /** Picks the file on the screen's chooser, then types the row's name and order. */
    private void pick(Activity activity, File file, String name, String order) {
        activity.findViewById(R.id.add_image_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Advances the main clock by 100 ms as well as running queued work, so delayed posts from
        // the result handling also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // measure(0, 0) passes UNSPECIFIED for both sides; the layout then gives the list
        // 1000x2000 to place its rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_name)).setText(name);
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_order)).setText(order);
    }

    @Test
    public void aModeratorsBackgroundLandsInItsCollection() throws IOException {
        // New_Ui_Activity's background shortcut for moderators
        Intent intent = new Intent(context, MainBackground_Upload.class).putExtra("to", "Background");
        MainBackground_Upload screen = Robolectric.buildActivity(MainBackground_Upload.class, intent).setup().get();
        pick(screen, picked("sunset.png"), "Sunset", "3");
        screen.findViewById(R.id.save_button).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        // Saving on the image screen opens UploadActivity rather than storing right away.
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
        upload.findViewById(R.id.upload_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<DocumentSnapshot> backgrounds = result(FirebaseFirestore.getInstance().collection("Background").get()).getDocuments();
        assertEquals(1, backgrounds.size());
        assertEquals("Sunset", backgrounds.get(0).getString("Name"));
        // Firestore returns whole numbers as Long, hence the long comparisons.
        assertEquals(3L, backgrounds.get(0).getLong("Order").longValue());
        assertEquals(1L, backgrounds.get(0).getLong("Status").longValue());
        File stored = StoredObjects.file(backgrounds.get(0).getString("Path"));
        // The image is expected under an "images/" path in Storage.
        assertTrue(stored.getPath().contains("images/"));
        assertEquals(8, stored.length());
    }

    @Test
    public void videoBackgroundsAndSongsLandWhereTheEditorsReadThem() throws IOException {
        // New_Ui_Activity's video and audio shortcuts for moderators
        Intent video = new Intent(context, MainActivity_video.class).putExtra("to", "Background");
        MainActivity_video videos = Robolectric.buildActivity(MainActivity_video.class, video).setup().get();
        pick(videos, picked("waves.mp4"), "Waves", "2");
        // These screens store on save without a separate upload screen; one idle after both saves
        // lets both finish.
        videos.findViewById(R.id.save_button).performClick();
        Intent audio = new Intent(context, MainActivity_Audio.class).putExtra("to", "Background");
        MainActivity_Audio songs = Robolectric.buildActivity(MainActivity_Audio.class, audio).setup().get();
        pick(songs, picked("tune.mp3"), "Tune", "1");
        songs.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Although "to" says Background, the video is expected in "VideoBackground".
        List<DocumentSnapshot> backgrounds = result(FirebaseFirestore.getInstance().collection("VideoBackground").get()).getDocuments();
        assertEquals(1, backgrounds.size());
        assertEquals("Waves", backgrounds.get(0).getString("Name"));
        assertEquals(2L, backgrounds.get(0).getLong("Order").longValue());
        assertEquals(8, StoredObjects.file(backgrounds.get(0).getString("Path")).length());
        // The video document also points at a generated thumbnail, which must exist as a file.
        assertTrue(StoredObjects.file(backgrounds.get(0).getString("Thumbnail")).isFile());
        List<DocumentSnapshot> tracks = result(FirebaseFirestore.getInstance().collection("Audio_Input").get()).getDocuments();
        assertEquals(1, tracks.size());
        // Song documents use lower-case field names ("name", "status", "url"), unlike the
        // capitalised image fields.
        assertEquals("Tune", tracks.get(0).getString("name"));
        assertEquals(1L, tracks.get(0).getLong("status").longValue());
        assertEquals(8, StoredObjects.file(tracks.get(0).getString("url")).length());
        assertTrue(videos.isFinishing() && songs.isFinishing());
    }

    @Test
    public void everySongPickedAtOnceGetsARow() throws IOException {
        MainActivity_Audio songs = Robolectric.buildActivity(MainActivity_Audio.class,
                new Intent(context, MainActivity_Audio.class).putExtra("to", "Background")).setup().get();
        songs.findViewById(R.id.add_image_button).performClick();
        // the picker gives the first song as data and both in the clip
        Uri first = Uri.fromFile(picked("one.mp3"));
        ClipData clip = ClipData.newRawUri("songs", first);
        clip.addItem(new ClipData.Item(Uri.fromFile(picked("two.mp3"))));
        // The first song is in both the data URI and the clip, and two rows are expected, so that
        // song must not be counted twice.
        Intent picks = new Intent().setData(first);
        picks.setClipData(clip);
        ShadowActivity shadow = shadowOf(songs);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picks);

        assertEquals(2, ((RecyclerView) songs.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
