/*
 * Uses the group's MainActivity tabs to create albums and folders, opens them in
 * FoldderGalleryActivity, and checks uploads, downloads, deletions and the feed post. Before each
 * test the user is signed in, the login preferences and user document are written, and
 * MainActivity is built for group g1. createAndOpen switches the tab, names the new entry in the
 * dialog, taps the first grid row and builds the folder activity from the intent that started.
 * Entries are read back under Images&Files/g1, and their stored bytes are compared through
 * StoredObjects.file.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.ImageAndFilePicker.AlbumGallery;
import com.solsarix.app.ImageAndFilePicker.AlbumImages;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoldderGalleryActivityTest {

    /** The phone's media store: two photos in the camera folder, no videos or audio. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Must be set by a test before the picker queries the provider; if it is still null, a
         * query on the images URI throws NullPointerException.
         */
        static File[] photos;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < photos.length; i++)
                    cursor.addRow(new Object[]{"Camera", photos[i].getAbsolutePath(), String.valueOf(i + 1), "1700000000"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    private MainActivity group;

    @Before
    public void openTheGroup() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", FirebaseAuth.getInstance().getUid()).putString("fullname", "Asha").commit();
        // The uid read here feeds both the userid preference and the users document id, so the two
        // stay the same.
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid())
                .set(Collections.singletonMap("name", "Asha"));
        GroupModel trip = new GroupModel();
        trip.setGroupId("g1");
        trip.setGroupName("Trip");
        // The groupinfo extra carries a GroupModel with id g1; every Images&Files path checked
        // below starts with that id.
        group = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("groupinfo", trip)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a whole collection and drains the looper; getResult throws IllegalStateException if
     * the task has not completed by then.
     */
    private static List<DocumentSnapshot> documents(String path) {
        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection(path).get();
        idle();
        return read.getResult().getDocuments();
    }

    /**
     * Creates any missing parent directories under external storage and returns the file, so paths
     * can be built inline.
     */
    private static File write(String dir, String name, String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Opens the group's tab, creates an entry in it by name and opens that entry. */
    private FoldderGalleryActivity createAndOpen(int tab, int addButton, int grid, String name) {
        ((ViewPager) group.findViewById(R.id.viewpager)).setCurrentItem(tab);
        idle();
        group.findViewById(addButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.albumname)).setText(name);
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        idle();
        laidOut(group.findViewById(grid)).getChildAt(0).performClick();
        Intent open = shadowOf(group).getNextStartedActivity();
        FoldderGalleryActivity folder = Robolectric.buildActivity(FoldderGalleryActivity.class, open).setup().get();
        idle();
        return folder;
    }

    @Test
    public void anAlbumMadeInTheGalleryTabTakesTwoPhotosPickedFromTheDevice() throws IOException {
        // Robolectric's MimeTypeMap starts with no mappings, so jpg is registered so that looking
        // up a type by file extension finds image/jpeg.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        MediaProvider.photos = new File[]{write("DCIM/Camera", "beach.jpg", "beach-bytes"), write("DCIM/Camera", "fort.jpg", "fort-bytes")};
        // Registering under media makes MediaStore's content URIs resolve to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        FoldderGalleryActivity album = createAndOpen(2, R.id.addalbum, R.id.galleryrecycler, "Goa");
        // The album marker is stored as the string "true", not as a boolean.
        assertEquals("true", documents("Images&Files/g1/images").get(0).getString("album"));
        assertEquals("Goa", ((android.widget.TextView) album.findViewById(R.id.title)).getText().toString());

        // Add images: the album picker, the Camera album, both photos chosen by long press, proceed.
        album.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        AlbumGallery gallery = Robolectric.buildActivity(AlbumGallery.class, pick.intent).setup().get();
        GridView albums = gallery.findViewById(R.id.albumGridView);
        // Position 0 is the only album, Camera, because every row the provider returns has the
        // same folder name.
        albums.performItemClick(null, 0, 0);
        Intent openAlbum = shadowOf(gallery).getNextStartedActivity();
        AlbumImages photos = Robolectric.buildActivity(AlbumImages.class, openAlbum).setup().get();
        GridView grid = photos.findViewById(R.id.galleryView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The grid is laid out first so that its child views exist; the long-click listener is
        // then called directly for each of the first two cells.
        for (int i = 0; i < 2; i++)
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
        ((View) photos.getSupportActionBar().getCustomView().findViewById(R.id.proceedBtn)).performClick();
        // Results are passed back by hand along the chain: from the photo grid to the album list,
        // then from the album list to the album activity.
        shadowOf(gallery).receiveResult(openAlbum, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        idle();

        List<DocumentSnapshot> items = documents("Images&Files/g1/images/Goa/images");
        assertEquals(2, items.size());
        for (DocumentSnapshot item : items) {
            assertEquals("1", item.getString("mediatype"));
            File stored = StoredObjects.file(item.getString("images"));
            assertTrue(stored.getPath().contains("Images&Files/g1/images/Goa/"));
            // Each stored file keeps its source name, so its bytes are compared with the file of
            // the same name in the Camera directory; the check holds whatever order the items come
            // back in.
            assertArrayEquals(Files.readAllBytes(new File(MediaProvider.photos[0].getParent(), stored.getName()).toPath()), Files.readAllBytes(stored.toPath()));
        }
        assertEquals(2, laidOut(album.findViewById(R.id.filesrv)).getAdapter().getItemCount());
    }

    @Test
    public void aDocumentUploadedToANewFolderIsDownloadedAndOpened() throws Exception {
        File report = write("Documents", "report.pdf", "%PDF-1.4 minutes of the meeting");
        FoldderGalleryActivity folder = createAndOpen(1, R.id.addfolder, R.id.filesrecycler, "Docs");
        assertEquals("true", documents("Images&Files/g1/files").get(0).getString("folders"));

        folder.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
        // The document picker is expected to use ACTION_GET_CONTENT; the result below carries the
        // chosen file as the intent data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(folder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        idle();

        DocumentSnapshot uploaded = documents("Images&Files/g1/files/Docs/folders").get(0);
        assertEquals("report.pdf", ((java.util.Map<?, ?>) uploaded.get("filedetails")).get("name"));
        File stored = StoredObjects.file(uploaded.getString("files"));
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(stored.toPath()));
        // The stored path is built from the group id, the files area, the folder name and the
        // original file name.
        assertTrue(stored.getPath().endsWith("Images&Files/g1/files/Docs/report.pdf"));

        // Tap the file, then download and open it.
        laidOut(folder.findViewById(R.id.filesrv)).getChildAt(0).performClick();
        // Tapping the file opens a dialog, and this button in it starts the download and then
        // opens the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_choose_button).performClick();
        File downloaded = new File(FoldderGalleryActivity.getFilepathForDoc(folder, "report.pdf"));
        // The download finishes off the main thread, so the test polls up to 200 times at 20 ms,
        // about four seconds. It then waits 50 ms more for the write to finish and idles so the
        // view intent posted to the main thread gets started.
        for (int i = 0; i < 200 && !downloaded.exists(); i++)
            Thread.sleep(20);
        Thread.sleep(50);
        idle();
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(downloaded.toPath()));
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent's URI comes from the app's provider authority, not from a file URI.
        assertEquals("com.solsarix.app.provider", view.getData().getAuthority());
    }

    @Test
    public void aSecondDocumentPickedAddsOnlyThatDocument() throws Exception {
        FoldderGalleryActivity folder = createAndOpen(1, R.id.addfolder, R.id.filesrecycler, "Docs");
        // Two separate picks, each returning one data URI, must leave exactly two entries.
        for (File picked : new File[]{write("Documents", "agenda.txt", "agenda"), write("Documents", "minutes.txt", "minutes")}) {
            folder.findViewById(R.id.card1).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
            shadowOf(folder).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            idle();
        }
        assertEquals(2, documents("Images&Files/g1/files/Docs/folders").size());
    }

    @Test
    public void documentsPickedTogetherAreAllAdded() throws Exception {
        FoldderGalleryActivity folder = createAndOpen(1, R.id.addfolder, R.id.filesrecycler, "Docs");
        Uri agenda = Uri.fromFile(write("Documents", "agenda.txt", "agenda"));
        ClipData both = ClipData.newRawUri("docs", agenda);
        both.addItem(new ClipData.Item(Uri.fromFile(write("Documents", "minutes.txt", "minutes"))));
        folder.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
        // the picker fills in both the first file and the clip list
        Intent picked = new Intent().setData(agenda);
        picked.setClipData(both);
        shadowOf(folder).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals(2, documents("Images&Files/g1/files/Docs/folders").size());
    }

    @Test
    public void aCameraPhotoIsUploadedAndPostedToTheGroupsFeedOnBack() throws Exception {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        FoldderGalleryActivity album = createAndOpen(2, R.id.addalbum, R.id.galleryrecycler, "Goa");
        album.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A camera result puts a Bitmap, not a list of paths, under selectedImages and adds from
        // set to camera; the album must take this path and upload the bitmap.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedImages", photo).putExtra("from", "camera"));
        idle();

        DocumentSnapshot item = documents("Images&Files/g1/images/Goa/images").get(0);
        assertEquals("1", item.getString("mediatype"));
        assertTrue(StoredObjects.file(item.getString("images")).length() > 0);
        // Leaving the album posts a topic to the group feed whose title combines the saved
        // fullname, the number of images added this visit and the album name.
        album.onBackPressed();
        idle();
        assertEquals("Asha added 1 images in Goa", documents("topic_database").get(0).getString("title"));
    }

    @Test
    public void aFileAndThenItsFolderAreDeleted() throws Exception {
        FoldderGalleryActivity folder = createAndOpen(1, R.id.addfolder, R.id.filesrecycler, "Old");
        folder.findViewById(R.id.card1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(folder).getNextStartedActivityForResult();
        shadowOf(folder).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(write("Documents", "notes.txt", "old notes"))));
        idle();

        laidOut(folder.findViewById(R.id.filesrv)).getChildAt(0).performClick();
        // This dialog button deletes the file: both its store entry and its list row disappear.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_choose_button).performClick();
        idle();
        assertEquals(0, documents("Images&Files/g1/files/Old/folders").size());
        assertEquals(0, laidOut(folder.findViewById(R.id.filesrv)).getAdapter().getItemCount());

        // Confirming with the positive button removes the folder's entry from the group's files
        // collection and finishes the activity.
        folder.findViewById(R.id.delete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, documents("Images&Files/g1/files").size());
        assertTrue(folder.isFinishing());
    }

    @Test
    public void aFolderIsNotCreatedWithoutAName() {
        ((ViewPager) group.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        group.findViewById(R.id.addfolder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Pressing OK with an empty name leaves the dialog open and writes no folder entry.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        idle();

        assertTrue(dialog.isShowing());
        assertTrue(documents("Images&Files/g1/files").isEmpty());
    }
}
