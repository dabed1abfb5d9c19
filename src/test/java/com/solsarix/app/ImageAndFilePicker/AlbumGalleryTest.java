/*
 * Checks that a multi-document pick in the album gallery drops a zero-byte file and still returns
 * the rest. Each test writes one empty and one non-empty jpg under external storage, then drives
 * pickDocuments: it opens the options popup, taps its first entry to start ACTION_OPEN_DOCUMENT,
 * and hands back both file URIs as ClipData. The tests then read the finishing state and the
 * "selectedImages" extra of the result. The two tests pass the empty file first and then last, so
 * its position cannot decide the outcome.
 */
package com.solsarix.app.ImageAndFilePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlbumGalleryTest {

    @Test
    public void anEmptyFileAmongThePickedDocumentsIsLeftOut() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The folder must exist in Robolectric's storage sandbox before files can be created in
        // it.
        dir.mkdirs();
        File blank = new File(dir, "blank.jpg");
        // createNewFile leaves blank.jpg at zero bytes, which is the case under test.
        blank.createNewFile();
        File sea = new File(dir, "sea.jpg");
        Files.write(sea.toPath(), "sea-bytes".getBytes());

        AlbumGallery picker = pickDocuments(blank, sea);

        // When the empty file comes first, the picker is also expected to toast the reason before
        // it goes on to the next item.
        assertEquals("file size zero", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList(sea.getAbsolutePath()), shadowOf(picker).getResultIntent().getSerializableExtra("selectedImages"));
    }

    @Test
    public void theFilesPickedBeforeAnEmptyLastOneAreReturned() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File sea = new File(dir, "sea.jpg");
        Files.write(sea.toPath(), "sea-bytes".getBytes());
        File blank = new File(dir, "blank.jpg");
        blank.createNewFile();

        AlbumGallery picker = pickDocuments(sea, blank);

        // An empty last item must not keep the picker from finishing with what it collected before
        // it.
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList(sea.getAbsolutePath()), shadowOf(picker).getResultIntent().getSerializableExtra("selectedImages"));
    }

    /** Opens the picker's document pick from its menu and hands it the two files, in this order. */
    private static AlbumGallery pickDocuments(File first, File second) {
        AlbumGallery picker = Robolectric.buildActivity(AlbumGallery.class).setup().get();
        picker.findViewById(R.id.options).performClick();
        // The popup's content view may be wrapped in containers, so the loop walks first children
        // until it reaches the ListView; a wrapper that is not a ViewGroup would throw here.
        View shown = shadowOf(picker.getApplication()).getLatestPopupWindow().getContentView();
        while (!(shown instanceof ListView))
            shown = ((ViewGroup) shown).getChildAt(0);
        ListView photos = (ListView) shown;
        // Passing a real item view from the adapter makes the popup's item listener run as it
        // would for a tap on entry 0.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

        // The label is empty; addItem appends the second URI, so the clip holds two items in the
        // order first, second.
        ClipData both = ClipData.newRawUri("", Uri.fromFile(first));
        both.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent chosen = new Intent();
        chosen.setClipData(both);
        // The result is delivered to the picker's onActivityResult with the request code of the
        // intent it started.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        return picker;
    }
}
