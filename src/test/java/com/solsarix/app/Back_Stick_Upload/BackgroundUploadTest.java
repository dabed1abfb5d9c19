/*
 * Tests the two-screen image upload for moderators. MainBackground_Upload takes picked images and
 * a name and order per row. On save it starts UploadActivity with the collection named in "to".
 * UploadActivity stores the file in Storage and writes a document. image writes a small PNG.
 * pickedRows taps add image, answers the picker request with the given result, and lays out the
 * list so its rows exist as child views. The tests cover a full round trip read back as a
 * Background, the preview matching the picked bitmap, the picker reopened from the upload screen,
 * and two kinds of bad input being rejected.
 */
package com.solsarix.app.Back_Stick_Upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.MainBackground_Upload;
import com.solsarix.app.Back_Stick_Upload.Activities.Image_upload.UploadActivity;
import com.solsarix.app.Drawing.Background;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File image(MainBackground_Upload pick) throws Exception {
        File picked = new File(pick.getCacheDir(), "dots.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 4x4 ARGB bitmap saved as PNG. PNG is lossless, so the stored bytes can be compared
            // exactly later.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    /** Taps add image, hands the picker's result back and lays out the rows it made. */
    private static RecyclerView pickedRows(MainBackground_Upload pick, Intent result) {
        ShadowActivity shadow = shadowOf(pick);
        pick.findViewById(R.id.add_image_button).performClick();
        // Answering the exact intent the screen started for a result makes the reply match that
        // request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        RecyclerView rows = pick.findViewById(R.id.recycler_view);
        // A RecyclerView creates no child views until it is measured and laid out; the exact
        // 480x800 size leaves room for the rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    @Test
    public void pickedImageIsStoredAndReadBackAsABackground() throws Exception {
        MainBackground_Upload pick = Robolectric.buildActivity(MainBackground_Upload.class,
                new Intent().putExtra("to", "Background")).setup().get();
        File picked = image(pick);

        // the moderator picks the image, names and orders it, and saves
        RecyclerView rows = pickedRows(pick, new Intent().setData(Uri.fromFile(picked)));
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_name)).setText("Dots");
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_order)).setText("3");
        // Saving is expected to start UploadActivity, whose intent is replayed on the next line.
        pick.findViewById(R.id.save_button).performClick();

        // the upload screen puts the file into Storage and the row into the collection named by "to"
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(pick).getNextStartedActivity())
                .setup().get();
        upload.findViewById(R.id.upload_button).performClick();
        // Lets the Storage upload and the Firestore write finish before reading back.
        idle();

        // read back the way the drawing screen lists backgrounds
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection("Background")
                .orderBy("Order", Query.Direction.ASCENDING).get();
        // The query is built on the line above; this idle lets its result arrive before getResult.
        idle();
        assertEquals(1, read.getResult().size());
        Background background = read.getResult().getDocuments().get(0).toObject(Background.class);
        assertEquals("Dots", background.getName());
        assertEquals(3, background.getOrder());
        // Besides name and order, the document is expected to carry status 1.
        assertEquals(1, background.getStatus());
        // StoredObjects.file maps the stored path to a local file, so the stored bytes can be
        // compared with the picked file's bytes.
        assertArrayEquals(Files.readAllBytes(picked.toPath()),
                Files.readAllBytes(StoredObjects.file(background.getPath()).toPath()));
    }

    @Test
    public void theUploadScreenPreviewsThePickedImage() throws Exception {
        MainBackground_Upload pick = Robolectric.buildActivity(MainBackground_Upload.class,
                new Intent().putExtra("to", "Background")).setup().get();
        RecyclerView rows = pickedRows(pick, new Intent().setData(Uri.fromFile(image(pick))));
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_name)).setText("Dots");
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_order)).setText("3");
        ImageView row = rows.getChildAt(0).findViewById(R.id.image);
        // Keeps the row's bitmap from before the save, so the upload screen's preview can be
        // compared with it.
        Bitmap picked = ((BitmapDrawable) row.getDrawable()).getBitmap();
        pick.findViewById(R.id.save_button).performClick();

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(pick).getNextStartedActivity())
                .setup().get();
        RecyclerView previews = upload.findViewById(R.id.recycler_view_final);
        previews.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        previews.layout(0, 0, 480, 800);

        ImageView preview = previews.getChildAt(0).findViewById(R.id.image_preview);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // sameAs compares size, config and pixels, not object identity.
        assertTrue(shown.sameAs(picked));
    }

    @Test
    public void thePickerOpenedAfterAnUploadSavesIntoTheSameCollection() {
        // "[]" gives the upload screen an empty list, so tapping upload is expected to reopen the
        // picker, still carrying "Stickers".
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent()
                .putExtra("to", "Stickers").putExtra("myArrayObj", "[]")).setup().get();
        upload.findViewById(R.id.upload_button).performClick();

        assertEquals("Stickers", shadowOf(upload).getNextStartedActivity().getStringExtra("to"));
    }

    @Test
    public void twoPickedImagesAreNotSavedWhileOneHasNoOrder() throws Exception {
        MainBackground_Upload pick = Robolectric.buildActivity(MainBackground_Upload.class,
                new Intent().putExtra("to", "Background")).setup().get();
        File picked = image(pick);
        // The clip holds the same file twice and the intent has no data URI, so the picker result
        // yields two rows.
        ClipData clip = ClipData.newRawUri("images", Uri.fromFile(picked));
        clip.addItem(new ClipData.Item(Uri.fromFile(picked)));
        Intent picks = new Intent();
        picks.setClipData(clip);
        RecyclerView rows = pickedRows(pick, picks);

        // only the first image is named and ordered
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_name)).setText("Dots");
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_order)).setText("3");
        ShadowActivity shadow = shadowOf(pick);
        // Drops earlier started activities, so the null check below sees only what save started.
        shadow.clearNextStartedActivities();
        pick.findViewById(R.id.save_button).performClick();

        assertNull(shadow.getNextStartedActivity());
        // With the second row missing both name and order, save shows this toast and starts
        // nothing.
        assertEquals("Fields are Empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageWhoseOrderIsNotANumberIsNotUploaded() throws Exception {
        MainBackground_Upload pick = Robolectric.buildActivity(MainBackground_Upload.class,
                new Intent().putExtra("to", "Background")).setup().get();
        RecyclerView rows = pickedRows(pick, new Intent().setData(Uri.fromFile(image(pick))));
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_name)).setText("Dots");
        ((EditText) rows.getChildAt(0).findViewById(R.id.image_order)).setText("first");
        // The order typed on the line above is "first", which is not a number.
        pick.findViewById(R.id.save_button).performClick();

        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(pick).getNextStartedActivity())
                .setup().get();
        upload.findViewById(R.id.upload_button).performClick();
        // Lets the upload attempt finish before checking the toast and the storage folder.
        idle();

        assertEquals("Order must be a number", ShadowToast.getTextOfLatestToast());
        // No file is expected under the local Storage images folder, so the upload never started.
        assertFalse(new File(upload.getFilesDir(), "firebase-storage/images").exists());
    }
}
