/*
 * Exercises the meme module from template pick to published board. CameraActivity shows the
 * Trending, NewFragment and Gallery tabs; the Gallery tab reads device images from the Images
 * provider, which is registered under the media store authority. EditImageActivity starts the
 * picker for a result, receives the image through image_temp, adds texts, and on save opens
 * TitleDialog. The dialog writes a board to Firestore and stores its images, and
 * assertBoardWithImage and board check that board. The template, png and row helpers seed
 * templates as real PNG files and lay out template rows so they can be tapped.
 */
package com.solsarix.app.MemeModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.MemeModule.EditingLibrary.EditImageActivity;
import com.solsarix.app.MemeModule.EditingLibrary.TextEditorDialogFragment;
import com.solsarix.app.MemeModule.Fragments.Gallery;
import com.solsarix.app.MemeModule.Fragments.NewFragment;
import com.solsarix.app.MemeModule.Fragments.Trending;
import com.solsarix.app.MemeModule.Utils.image_temp;
import com.solsarix.app.R;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.SyncWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics make Bitmap.compress write real image bytes, so saved files have a non-zero
 * length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Advances the looper clock by 200 ms, so posts delayed within that window also run, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aTrendingTemplateGetsATextInTheEditorAndIsPublishedAsABoard() throws Exception {
        SyncWorkManager.start(app);
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        // Storage permissions are granted so the picker and the editor can read and write images.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        template("sun", "Sun", 1, 100);
        // With no paths, the Gallery tab lists nothing.
        Images.paths = new String[0];
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // as QuestionSetFragment opens the editor
        Intent intent = new Intent(app, EditImageActivity.class).putExtra("new", true).putExtra("boardtype", 0);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        // The editor starts the picker for a result as soon as it is set up.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), pick.getComponent().getClassName());
        CameraActivity picker = Robolectric.buildActivity(CameraActivity.class, pick).setup().get();
        idle();
        // The first fragment is the Trending tab, and row 0 is the only template, "Sun".
        row(picker.getSupportFragmentManager().getFragments().get(0), 0).performClick();
        // Picking loads the template off the main thread; the loop polls for up to 100 × 20 ms and
        // stops once the picker finishes.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        // the picker hands the template back through image_temp
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        editor.findViewById(R.id.add_text).performClick();
        idle();
        TextEditorDialogFragment textEditor = (TextEditorDialogFragment) editor.getSupportFragmentManager().findFragmentByTag(TextEditorDialogFragment.TAG);
        ((EditText) textEditor.getView().findViewById(R.id.add_text_edit_text)).setText("WHEN IT BUILDS");
        textEditor.getView().findViewById(R.id.add_text_done_tv).performClick();
        idle();
        FrameLayout frame = editor.findViewById(R.id.image_frame);
        // The added text is expected as the frame's second child.
        assertEquals("WHEN IT BUILDS", ((TextView) frame.getChildAt(1)).getText().toString());
        editor.findViewById(R.id.save).performClick();
        idle();

        TitleDialog dialog = (TitleDialog) editor.getSupportFragmentManager().findFragmentByTag("titledialog");
        // The dialog's "path" argument points at the image the editor saved, which must not be
        // empty.
        File saved = new File(dialog.getArguments().getString("path"));
        assertTrue(saved.length() > 0);
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("Build day");
        dialog.getView().findViewById(R.id.save).performClick();
        // A full second of looper time lets the publish finish its writes before the board is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertBoardWithImage("Build day", saved);
        // the editor was opened for a board of type 0, which keeps its layout and duration
        assertEquals(0L, board().getLong("layouttype").longValue());
        assertEquals(1L, board().getLong("duration").longValue());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTurnKeepsThePickedImageAndItsTexts() {
        ActivityController<EditImageActivity> controller = Robolectric.buildActivity(EditImageActivity.class, new Intent(app, EditImageActivity.class)).setup();
        EditImageActivity editor = controller.get();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The bitmap is placed in image_temp, and the result intent carries nothing, so the editor
        // has to take the image from there.
        image_temp.setPHOTO(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // onDone adds the text without going through the text dialog.
        editor.onDone("WHEN IT BUILDS");

        // recreate rebuilds the activity as a configuration change would, so the image and the
        // text must survive the saved state.
        editor = controller.recreate().get();
        assertNotNull(((ImageView) editor.findViewById(R.id.edit_image)).getDrawable());
        FrameLayout frame = editor.findViewById(R.id.image_frame);
        assertEquals("WHEN IT BUILDS", ((TextView) frame.getChildAt(1)).getText().toString());
    }

    private static DocumentSnapshot board() {
        // A one-element array lets the listener lambda hand out the snapshot it receives.
        QuerySnapshot[] boards = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection("board").get().addOnSuccessListener(q -> boards[0] = q);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one board must exist, so a duplicate publish would fail here.
        assertEquals(1, boards[0].size());
        return boards[0].getDocuments().get(0);
    }

    /** The one board holds the published image, stored under its own id. */
    public static void assertBoardWithImage(String title, File image) {
        DocumentSnapshot board = board();
        assertEquals(title, board.getString("title"));
        // One mediatypes entry per image, and "1" is expected for an image.
        assertEquals(Arrays.asList("1"), board.get("mediatypes"));
        File stored = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        // The stored object's path must sit under the board's own id.
        assertTrue(stored.getPath().contains(board.getId() + "/images/"));
        assertEquals(image.length(), stored.length());
    }

    /** The device's images as the media store lists them, newest first. */
    public static class Images extends ContentProvider {
        /**
         * Set by each test before the provider is registered and read on every query; it has to be
         * non-null because query loops over it.
         */
        static String[] paths;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A single DATA column with one row per path in array order, so a test lists the
            // newest path first.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths)
                cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other operations return null or 0.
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

    private String png(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×40 PNG gives each template or device image a real, decodable file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private void template(String id, String name, long order, long time) throws IOException {
        Map<String, Object> doc = new HashMap<>();
        doc.put("Name", name);
        doc.put("Order", order);
        doc.put("Path", png(id + ".png"));
        doc.put("Status", 1L);
        doc.put("timeInMills", time);
        FirebaseFirestore.getInstance().collection("Background").document(id).set(doc);
    }

    private static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.templates_recycler);
        // Exact 320×800 specs give the list a size, so layout creates holders; without them the
        // holder lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Fragment tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void theMemePickerTabsShowTheTemplatesAndTheDeviceImages() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        template("sun", "Sun", 1, 100);
        template("cat", "Cat", 2, 300);
        template("dog", "Dog", 3, 200);
        // new.png comes first, matching the newest-first order the provider is meant to return.
        Images.paths = new String[]{png("new.png"), png("old.png")};
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);

        CameraActivity picker = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();

        Map<Class<?>, Fragment> tabs = new HashMap<>();
        for (Fragment tab : picker.getSupportFragmentManager().getFragments())
            tabs.put(tab.getClass(), tab);
        // Trending lists all three templates and starts with Sun, which has the lowest Order.
        // NewFragment starts with Cat, which has the highest timeInMills (300).
        assertEquals(3, ((RecyclerView) tabs.get(Trending.class).getView().findViewById(R.id.templates_recycler)).getAdapter().getItemCount());
        assertEquals("Sun", name(tabs.get(Trending.class), 0));
        assertEquals("Cat", name(tabs.get(NewFragment.class), 0));
        GridView gallery = tabs.get(Gallery.class).getView().findViewById(R.id.galleryView);
        assertEquals(2, gallery.getAdapter().getCount());
        // The gallery's first item is the first path the provider returned.
        assertEquals(Images.paths[0], gallery.getAdapter().getItem(0));
    }

    /** The publish dialog's add-media: a trending template, edited, joins the meme in the one board. */
    @Test
    public void aSecondImageAddedThroughThePublishDialogIsPostedInTheSameBoard() throws Exception {
        SyncWorkManager.start(app);
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        template("sun", "Sun", 1, 100);
        Images.paths = new String[0];
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // The photo is set before this editor opens, so the meme being saved has an image.
        image_temp.setPHOTO(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
        EditImageActivity meme = Robolectric.buildActivity(EditImageActivity.class, new Intent(app, EditImageActivity.class).putExtra("docid", "moon")).setup().get();
        meme.findViewById(R.id.save).performClick();
        idle();
        TitleDialog dialog = (TitleDialog) meme.getSupportFragmentManager().findFragmentByTag("titledialog");

        // add-media opens the editor with "addextra", which opens the picker
        dialog.getView().findViewById(R.id.addmedia).performClick();
        // Add-media started a new editor, which is built from that intent.
        EditImageActivity first = Robolectric.buildActivity(EditImageActivity.class, shadowOf(meme).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(first).getNextStartedActivityForResult().intent;
        CameraActivity picker = Robolectric.buildActivity(CameraActivity.class, pick).setup().get();
        idle();
        Fragment trending = picker.getSupportFragmentManager().getFragments().get(0);
        assertTrue(trending instanceof Trending);
        row(trending, 0).performClick();
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        // From this flow, the picker starts a further editor instead of only handing back a
        // result.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        idle();
        editor.findViewById(R.id.save).performClick();
        // This editor's save finishes it at once; unlike the first meme, no title dialog opens.
        assertTrue(editor.isFinishing());
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("Sun and moon");
        dialog.getView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        DocumentSnapshot board = board();
        // Two mediatypes entries and two uploads are expected: the first matches the meme saved
        // before the dialog, and the second is the edited template.
        assertEquals(Arrays.asList("1", "1"), board.get("mediatypes"));
        List<String> media = (List<String>) board.get("uploadedImages");
        assertEquals(2, media.size());
        assertEquals(new File(dialog.getArguments().getString("path")).length(), StoredObjects.file(media.get(0)).length());
        assertTrue(StoredObjects.file(media.get(1)).length() > 0);
    }
}
