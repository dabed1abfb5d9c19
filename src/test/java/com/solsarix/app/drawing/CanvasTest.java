/*
 * Tests HandleDrawingActivity, the drawing editor, under Robolectric with native graphics so that
 * drawn pixels can be read back. Helpers build the launch intent, start the editor with storage
 * permissions, send straight-line touch strokes to the canvas's fingerPaintView and press save,
 * returning the intent the editor starts next. waitFor idles the main looper while work on other
 * threads finishes. Tests then decode the saved PNG or count the samples of the MP4 named in that
 * intent. Some go on into DisplayImageActivity, the title dialog, the Firestore board documents
 * and their stored files, UploadPodService or TranscoderActivity.
 */
package com.solsarix.app.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.solsarix.app.Drawing.DrawableOnTouchView;
import com.solsarix.app.Drawing.Main.DisplayImageActivity;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity;
import com.solsarix.app.Drawing.Main.TranscoderActivity;
import com.solsarix.app.Drawing.TextAttr;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.SyncWorkManager;
import com.solsarix.app.Services.TitleDialogTempData;
import com.solsarix.app.Services.UploadPodService;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.AndroidUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and PNG coding use real native rendering, so getPixel
 * reflects what was actually drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

    /** The home screen's "draw" shortcut: template "abc", subtype d01, a custom drawing. */
    static Intent drawIntent() {
        TemplateModel template = new TemplateModel();
        template.setId("abc");
        template.setSubtype("d01");
        template.setType("drawing");
        template.setOptions(new ArrayList<>());
        return new Intent(RuntimeEnvironment.getApplication(), HandleDrawingActivity.class)
                .putExtra("questionSetId", "abc")
                .putExtra("questionset", template)
                .putExtra("custum_draw", true);
    }

    static HandleDrawingActivity start(Intent intent) {
        // Both storage permissions are granted up front, so no permission request stands between
        // setup and the canvas.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HandleDrawingActivity activity = Robolectric.buildActivity(HandleDrawingActivity.class, intent).setup().get();
        // Idles once more so work the editor posted while starting has run before tests touch it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static DrawableOnTouchView canvas(HandleDrawingActivity activity) {
        // The drawing view is the first child of main_frame.
        return (DrawableOnTouchView) ((ViewGroup) activity.findViewById(R.id.main_frame)).getChildAt(0);
    }

    static void stroke(View view, float x1, float y1, float x2, float y2) {
        // All events share the down time t; each event's own time is t plus its offset.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves, 20 ms apart, go in equal steps along the line; from (20, 60) to (20, 160)
        // they reach y = 70, 80 and so on up to 160.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        // The up event comes 50 ms after the last move, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** Saves and returns the preview screen's intent. */
    static Intent save(HandleDrawingActivity activity) {
        canvas(activity).findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the recorded intent, so a later call sees only a later start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void strokesAreSavedAndUndoTakesTheLastOneBack() {
        HandleDrawingActivity activity = start(drawIntent());
        View paint = canvas(activity).fingerPaintView;
        // The canvas must be laid out wider than 100 pixels for the stroke at x = 100 to land on
        // it.
        assertTrue(paint.getWidth() > 100);

        stroke(paint, 20, 60, 20, 160);
        stroke(paint, 100, 60, 100, 160);
        // Undo takes back the second stroke, the one at x = 100.
        canvas(activity).findViewById(R.id.undo_btn).performClick();
        Intent preview = save(activity);

        Bitmap saved = BitmapFactory.decodeFile(preview.getStringExtra("image"));
        assertNotNull(saved);
        // The saved picture keeps the canvas's coordinates: the middle of the first stroke, (20,
        // 110), is black, and the middle of the undone stroke is white.
        assertEquals(Color.BLACK, saved.getPixel(20, 110));
        assertEquals(Color.WHITE, saved.getPixel(100, 110));
        // The custum_draw flag of the launch intent is passed on to the preview.
        assertTrue(preview.getBooleanExtra("custum_draw", false));
    }

    /** Back, then "Yes" in the discard dialog, leaves the editor for the home screen. */
    @Test
    public void confirmingTheDiscardLeavesTheEditor() {
        HandleDrawingActivity activity = start(drawIntent());
        activity.onBackPressed();
        // Taps the view with id noBtn in the dialog that back opened; the activity must then be
        // finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Undo, Save and the tool labels stand out on the white canvas. */
    @Test
    public void theToolLabelsShowOnWhite() {
        DrawableOnTouchView canvas = canvas(start(drawIntent()));
        // Eight tools are checked; each label needs text and a contrast ratio against white of at
        // least 4.5, as ColorUtils.calculateContrast computes it.
        for (int id : new int[]{R.id.undo_btn, R.id.save_btn, R.id.brush_btn, R.id.eraser_btn, R.id.text_btn, R.id.sticker_btn, R.id.photo_btn, R.id.background_btn}) {
            android.widget.TextView tool = canvas.findViewById(id);
            assertTrue(tool.getText().length() > 0);
            assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(tool.getCurrentTextColor(), Color.WHITE) >= 4.5);
        }
    }

    /** Idles the main looper until work on other threads (Glide, the encoder) has come back. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 1200 rounds of idling plus a 50 ms sleep, about a minute, before it stops waiting.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final check turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a 40 by 40 PNG of one colour into the app's files directory and returns its absolute
     * path; tests pass that path where a sticker url or template picture is expected.
     */
    static String png(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Counts only pixels exactly equal to the colour, so blended edge pixels of another value are
     * left out.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void aStickerAndATextLandOnTheCanvas() throws Exception {
        Map<String, Object> sticker = new HashMap<>();
        sticker.put("name", "leaf");
        // The sticker's url is a local file path to a green PNG.
        sticker.put("url", png("leaf.png", Color.GREEN));
        // The sticker document is added before the editor starts.
        FirebaseFirestore.getInstance().collection("Stickers").add(sticker);
        HandleDrawingActivity activity = start(drawIntent());
        DrawableOnTouchView canvas = canvas(activity);

        canvas.findViewById(R.id.sticker_btn).performClick();
        RecyclerView stickers = canvas.findViewById(R.id.sticker_list);
        // Idles so the sticker list is filled before its first row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        stickers.getChildAt(0).performClick();
        canvas.findViewById(R.id.text_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking the dialog's view tree rather than by id.
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        input.setText("Hello");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sticker image arrives off the main thread, so the test waits until green shows on
        // the canvas bitmap.
        waitFor(() -> count(canvas.getBitmap(), Color.GREEN) > 0);

        Bitmap saved = BitmapFactory.decodeFile(save(activity).getStringExtra("image"));
        // More than 400 green pixels from the sticker and more than 20 black ones from the text
        // must survive the save.
        assertTrue(count(saved, Color.GREEN) > 400);
        assertTrue(count(saved, Color.BLACK) > 20);
    }

    /**
     * Depth-first search in view-tree order that checks the given view itself first; returns the
     * first match or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A template with one picture (subtype d11) records each scene; added scenes follow the ones before. */
    @Test
    public void scenesAreRecordedAndJoined() throws Exception {
        TemplateModel template = new TemplateModel();
        template.setId("set1");
        template.setSubtype("d11");
        template.setType("drawing");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandleDrawingActivity.class)
                .putExtra("questionset", template)
                .putExtra("questionsetId", "set1")
                .putExtra("url", png("template.png", Color.YELLOW))
                .putExtra("glowing", false);
        HandleDrawingActivity activity = start(intent);
        View paint = canvas(activity).fingerPaintView;

        stroke(paint, 20, 60, 20, 160);
        Intent first = saveScene(activity);
        // The first scene comes with a thumbnail and a list holding one video path.
        assertNotNull(first.getStringExtra("thumbnail"));
        assertEquals(1, first.getStringArrayListExtra("video_paths").size());
        DisplayImageActivity preview = Robolectric.buildActivity(DisplayImageActivity.class, first).setup().get();
        // addScene sets the preview's result; receiveResult hands it to the editor as the answer
        // to the request that started the preview.
        preview.findViewById(R.id.addScene).performClick();
        shadowOf(activity).receiveResult(first, android.app.Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        stroke(paint, 100, 60, 100, 160);
        Intent second = saveScene(activity);
        // The second save names the first scene's video as pathPrev.
        assertEquals(first.getStringExtra("image"), second.getStringExtra("pathPrev"));
        ArrayList<String> scenes = second.getStringArrayListExtra("video_paths");
        assertEquals(2, scenes.size());
        // The joined video's sample count is the two scenes' counts added, so scenes of 30 and 30
        // frames would give 60.
        assertEquals(frames(scenes.get(0)) + frames(scenes.get(1)), frames(second.getStringExtra("image")));
    }

    /** Hands a saved scene to its preview, taps one of the preview's buttons and brings its answer back to the canvas. */
    static void answerPreview(HandleDrawingActivity activity, Intent preview, int button) {
        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, preview).setup().get();
        display.findViewById(button).performClick();
        // The preview's start intent is passed so Robolectric can match the result to the request
        // code it was started with.
        shadowOf(activity).receiveResult(preview, android.app.Activity.RESULT_OK, shadowOf(display).getResultIntent());
    }

    /**
     * A drawing for a set: scene 1 kept, scene 2 discarded, scene 3 published. The video holds the
     * strokes of the kept scenes only; the last picture is the board's thumbnail, uploaded to Storage.
     */
    @Test
    public void aDrawingWithADiscardedSceneIsPublishedWithItsThumbnail() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncWorkManager.start(app);
        // commit() stores the user id "me" synchronously, before the editor opens.
        app.getSharedPreferences("login", android.content.Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        TemplateModel template = new TemplateModel();
        template.setId("set1");
        template.setName("Sea");
        template.setSubtype("d11");
        template.setType("drawing");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The set is written under the Sets collection of a fixed Video_Input document, with the
        // same fields as the launch template.
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document("set1").set(template);
        // Moderators/Admin holds only "admin", not "me".
        db.collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.singletonList("admin")));
        HandleDrawingActivity activity = start(new Intent(app, HandleDrawingActivity.class).putExtra("questionset", template)
                .putExtra("questionsetId", "set1").putExtra("url", png("template.png", Color.YELLOW)).putExtra("glowing", false));
        View paint = canvas(activity).fingerPaintView;
        // Three strokes at x = 20, 100 and 180, each saved as its own scene: the first answered
        // with addScene, the second with editButton, and the third taken on through continue and
        // save.
        stroke(paint, 20, 60, 20, 160);
        answerPreview(activity, saveScene(activity), R.id.addScene);
        stroke(paint, 100, 60, 100, 160);
        answerPreview(activity, saveScene(activity), R.id.editButton);
        stroke(paint, 180, 60, 180, 160);

        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, saveScene(activity)).setup().get();
        display.findViewById(R.id.continueButton).performClick();
        display.findViewById(R.id.saveButton).performClick();
        // Advances the main looper clock by 200 ms so delayed main-thread work runs before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        TitleDialog dialog = (TitleDialog) display.getSupportFragmentManager().findFragmentByTag("titledialog");
        ((EditText) dialog.getView().findViewById(R.id.title)).setText("Waves");
        // After the title is saved, the wait below polls Firestore until there is one board with a
        // thumbnail value.
        dialog.getView().findViewById(R.id.save).performClick();
        waitFor(() -> boards().size() == 1 && !"".equals(String.valueOf(boards().get(0).get("thumbnail"))));

        DocumentSnapshot board = boards().get(0);
        File thumbnail = StoredObjects.file(board.getString("thumbnail"));
        // The thumbnail file sits under the board's id, inside an images folder.
        assertTrue(thumbnail.getPath().endsWith(board.getId() + "/images/" + thumbnail.getName()));
        // The last scene's stroke at x = 180 shows in the thumbnail at its middle, (180, 110).
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(thumbnail.getPath()).getPixel(180, 110));
        File video = StoredObjects.file(((List<String>) board.get("uploadedImages")).get(0));
        // Grabs the last frame of the first uploaded file, the video, with jcodec.
        Bitmap last = AndroidUtil.toBitmap(FrameGrab.getFrameFromFile(video, frames(video.getPath()) - 1));
        // Frame and canvas widths differ, so canvas points are scaled: a 160-pixel frame over a
        // 320-pixel canvas gives 0.5, turning (20, 110) into (10, 55).
        float scale = last.getWidth() / (float) paint.getWidth();
        // The yellow template has full green, so a low green channel marks a black stroke; x = 20
        // and 180 must be stroked, while x = 100, from the scene answered with editButton, must
        // still show the background.
        assertTrue(Color.green(last.getPixel(Math.round(20 * scale), Math.round(110 * scale))) < 80);
        assertTrue(Color.green(last.getPixel(Math.round(180 * scale), Math.round(110 * scale))) < 80);
        assertTrue(Color.green(last.getPixel(Math.round(100 * scale), Math.round(110 * scale))) > 170);
    }

    static List<DocumentSnapshot> boards() {
        // Task.getResult throws unless the task has completed, hence the idle before it.
        com.google.android.gms.tasks.Task<com.google.firebase.firestore.QuerySnapshot> read = FirebaseFirestore.getInstance().collection("board").get();
        shadowOf(Looper.getMainLooper()).idle();
        return read.getResult().getDocuments();
    }

    static Intent saveScene(HandleDrawingActivity activity) throws InterruptedException {
        canvas(activity).findViewById(R.id.save_btn).performClick();
        // Encoding happens off the main thread, so the test waits until the editor has started its
        // next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Scenes are saved as MP4 files.
        assertTrue(next.getStringExtra("image").endsWith(".mp4"));
        return next;
    }

    static int frames(String mp4) throws Exception {
        // The sample count of the first track, read with mp4parser, serves as the frame count.
        return MovieCreator.build(mp4).getTracks().get(0).getSamples().size();
    }

    @Test
    public void aCustomDrawingIsHandedToTheUploadService() {
        HandleDrawingActivity activity = start(drawIntent());
        stroke(canvas(activity).fingerPaintView, 20, 60, 20, 160);
        Intent preview = save(activity);

        // Setting up the preview alone must start the upload service.
        Robolectric.buildActivity(DisplayImageActivity.class, preview).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadPodService.class.getName(), service.getComponent().getClassName());
        // The preview's image path is the first entry TitleDialogTempData.getPath2 holds.
        assertEquals(preview.getStringExtra("image"), TitleDialogTempData.getPath2().get(0));
    }

    /** The home screen's "create" shortcut writes: the text's video goes to the video editor, which can bring the text back. */
    @Test
    public void theWritingModeHandsItsVideoAndTextToTheVideoEditor() throws Exception {
        // The words flag switches the editor to writing mode.
        HandleDrawingActivity activity = start(drawIntent().putExtra("words", true));
        canvas(activity).findViewById(R.id.text_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Good morning");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        canvas(activity).findViewById(R.id.save_btn).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(TranscoderActivity.class.getName(), editor.getComponent().getClassName());
        // The written text becomes a video of at least 30 frames.
        assertTrue(frames(editor.getStringExtra("filePath")) >= 30);
        // The back flag and the text itself, both as text_add and inside the TextAttr, travel with
        // the video so the editor can bring the text back.
        assertTrue(editor.getBooleanExtra("back", false));
        assertEquals("Good morning", editor.getStringExtra("text_add"));
        assertEquals("Good morning", ((TextAttr) editor.getParcelableExtra("attr")).getText());
    }
}
