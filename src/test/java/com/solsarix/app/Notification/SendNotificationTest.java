/*
 * Drives the SendNotification screen through its image pick and submit flow, and through its
 * storage permission prompt. MediaProvider is registered under the "media" authority and answers
 * every query with one row whose _data column holds the path of a cache file the test wrote. That
 * lets the screen turn the picked content URI into a real file. The first test then finds that
 * file's bytes under the firebase-storage folder in the app's files directory.
 */
package com.solsarix.app.Notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {

    /** The media provider: each image row names its file in the _data column. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can point the provider at a file before the screen queries it. It
         * must be set before query runs, because query calls getAbsolutePath on it.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, projection and selection. Whatever is asked, the cursor has exactly
            // one _data column and one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports as JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void picksAnImageAndUploadsTheFileItNames() throws IOException {
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        MediaProvider.file = new File(screen.getCacheDir(), "banner.jpg");
        try (FileOutputStream out = new FileOutputStream(MediaProvider.file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // Registered only after the file exists, under the same "media" authority as the content
        // URI returned below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granting read storage first lets the image tap go straight to the picker instead of the
        // permission request checked in the second test.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        screen.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The provider never looks at the row id 7. Any URI under the media authority resolves to
        // banner.jpg.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ((EditText) screen.findViewById(R.id.id)).setText("post-1");
        screen.findViewById(R.id.submit).performClick();
        // Runs the queued main-looper work so the upload and toast callbacks finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        File[] uploads = new File(screen.getFilesDir(), "firebase-storage").listFiles();
        // Exactly one entry under firebase-storage, holding images/banner.jpg, shows the upload
        // kept the picked file's own name and its four bytes.
        assertEquals(1, uploads.length);
        File uploaded = new File(uploads[0], "images/banner.jpg");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(uploaded.toPath()));
        // After the upload the screen still shows this toast, and the test pins its exact text.
        assertEquals("Feature is currently not Available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingTheAskedStoragePermissionOpensThePicker() {
        SendNotification screen = Robolectric.buildActivity(SendNotification.class).setup().get();
        screen.findViewById(R.id.image).performClick();
        // the tap asks for the permission first
        assertEquals(111, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // The answer reuses request code 111 with both storage permissions granted. The screen
        // must then start a picker, so the next activity started for a result has to be
        // ACTION_PICK.
        screen.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
    }
}
