/*
 * Robolectric test, with native graphics, that follows the collage screen from picking images to
 * publishing. It answers the picker with three solid-colour PNGs, presses post and reads the
 * TitleDialog's arguments. The collage file must be 1080 pixels wide, with red, green, blue and
 * white in the four cells of a 2×2 grid. Saving with a title must write a board holding that file,
 * as checked by MemeTest.assertBoardWithImage, and finish the activity.
 */
package com.solsarix.app.Collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.MemeModule.MemeTest;
import com.solsarix.app.R;
import com.solsarix.app.SyncWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a 60×30 bitmap filled with one colour to the cache dir as PNG and returns its file
     * Uri; PNG is lossless and ignores the quality 100.
     */
    private Uri image(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void threePickedImagesAreLaidOutInAGridAndTheCollageIsPublished() throws IOException {
        SyncWorkManager.start(app);
        // commit stores the login user and name synchronously, before the activity is built.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        // Seeds the moderators list with "admin" only, so the user "me" is not among them.
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        // the meme picker's collage button starts it with no extras
        PuzzleMainActivity activity = Robolectric.buildActivity(PuzzleMainActivity.class).setup().get();
        activity.findViewById(R.id.pick_images).performClick();
        // The recorded intent is passed back to receiveResult below, which routes the result to
        // the request that started it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // newRawUri creates the first item and two more are added, forming a three-image
        // multi-select result.
        ClipData picked = ClipData.newRawUri("images", image("red.png", Color.RED));
        picked.addItem(new ClipData.Item(image("green.png", Color.GREEN)));
        picked.addItem(new ClipData.Item(image("blue.png", Color.BLUE)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);

        activity.findViewById(R.id.post_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TitleDialog dialog = (TitleDialog) activity.getSupportFragmentManager().findFragmentByTag("titledialog");
        // Media type "1" is the same value the upload tests use for a photo post.
        assertEquals("1", dialog.getArguments().getString("mediatype"));
        Bitmap collage = BitmapFactory.decodeFile(dialog.getArguments().getString("path"));
        assertEquals(1080, collage.getWidth());
        int[] expected = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int cell = 0; cell < 4; cell++) {
            // 540-pixel cells in a 1080-wide image have centres at 270 and 810; cell % 2 picks the
            // column and cell / 2 the row, so cell 3 samples (810, 810), which is expected white
            // because there are only three images.
            int pixel = collage.getPixel(270 + 540 * (cell % 2), 270 + 540 * (cell / 2));
            // JPEG is lossy: compare which channels are bright
            assertEquals(expected[cell] & 0xffffff, brightChannels(pixel));
        }

        ((EditText) dialog.getView().findViewById(R.id.title)).setText("Three colours");
        dialog.getView().findViewById(R.id.save).performClick();
        // Advances the clock by a second so delayed work from the save runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MemeTest.assertBoardWithImage("Three colours", new File(dialog.getArguments().getString("path")));
        assertTrue(activity.isFinishing());
    }

    /**
     * Maps each channel above 200 to full and everything else to 0. For example, a JPEG red read
     * back as (250, 12, 8) gives 0xff0000, which equals Color.RED & 0xffffff.
     */
    private static int brightChannels(int pixel) {
        int r = Color.red(pixel) > 200 ? 0xff0000 : 0, g = Color.green(pixel) > 200 ? 0xff00 : 0, b = Color.blue(pixel) > 200 ? 0xff : 0;
        return r | g | b;
    }
}
