/*
 * Tests FilePicker, which walks external storage off the main thread and lists documents for the
 * user to pick one. The write helper creates a file of a given size and modification time under
 * Documents, and listed polls the main looper until the walk has set the list's adapter. The first
 * test writes four files and expects only two rows, newest first, with formatted sizes, and a tap
 * that returns the chosen File. The second test shows that onCreate returns before any listing
 * exists.
 */
package com.solsarix.app.ImageAndFilePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    private static File write(String name, int bytes, long modified) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes that many zero bytes, so a count of 0 yields an empty file.
            out.write(new byte[bytes]);
        }
        // The fixed modification times decide the expected order; each later file is
        // 100,000,000,000 ms newer than the one before.
        file.setLastModified(modified);
        return file;
    }

    /** Waits for the storage walk, which runs off the main thread, to hand its list to the screen. */
    private static RecyclerView listed(FilePicker picker) throws InterruptedException {
        RecyclerView list = picker.findViewById(R.id.filesrecycler);
        // Up to 500 rounds of 20 ms, about 10 seconds, are allowed; if the adapter is still null
        // after that, the list is returned anyway and the caller's assertions fail.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            // The walk hands its result to the main thread, so the looper must run before the
            // adapter can appear.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void listsNonEmptyDocumentsNewestFirstAndReturnsTheTappedOne() throws Exception {
        File report = write("report.pdf", 1536, 1_000_000_000_000L);
        write("notes.txt", 500, 1_100_000_000_000L);
        write("empty.doc", 0, 1_200_000_000_000L);
        write("photo.jpg", 800, 1_300_000_000_000L);

        ActivityController<FilePicker> controller = Robolectric.buildActivity(FilePicker.class).setup();
        FilePicker picker = controller.get();
        RecyclerView list = listed(picker);
        // Without measure and layout the RecyclerView creates no children, and getChildAt would
        // return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        shadowOf(Looper.getMainLooper()).idle();

        // Of the four files only two are expected: the empty document and the jpg are not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView firstSize = list.getChildAt(0).findViewById(R.id.size);
        TextView secondSize = list.getChildAt(1).findViewById(R.id.size);
        // notes.txt is newer, so it comes first; report.pdf's 1536 bytes are shown as 1536 / 1024
        // = "1.5 KB".
        assertEquals("500 bytes", firstSize.getText().toString());
        assertEquals("1.5 KB", secondSize.getText().toString());

        // Child 1 is report.pdf, the older of the two listed files.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<?> files = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("files");
        assertEquals(1, files.size());
        assertEquals(report, files.get(0));
    }

    @Test
    public void theScreenOpensBeforeStorageIsWalked() throws Exception {
        write("report.pdf", 1536, 1_000_000_000_000L);

        // Only create() runs and the looper is not idled, so the adapter check below sees the
        // state right after onCreate.
        FilePicker picker = Robolectric.buildActivity(FilePicker.class).create().get();

        // onCreate has returned without listing anything; the list comes once the walk is done
        assertNull(((RecyclerView) picker.findViewById(R.id.filesrecycler)).getAdapter());
        assertEquals(1, listed(picker).getAdapter().getItemCount());
    }
}
