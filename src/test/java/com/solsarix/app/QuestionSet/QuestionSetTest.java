/*
 * Runs the QuestionSet create-challenge form end to end and checks what lands under the single
 * SETS collection path. The helpers seed the moderator lists and a background document, tap a row
 * only when it is visible and has height, feed a generated PNG through the sponsor picker, and
 * read collections back by idling until a query listener fires. The tests cover the default
 * background versus a picked template, revealing a second question, hashtag counting and the
 * end-time pickers. Each successful create opens Single_SetView with the new set's id and finishes
 * the form.
 */
package com.solsarix.app.QuestionSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.R;
import com.solsarix.app.StoredObjects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QuestionSetTest {

    /**
     * Every set the form creates is read back from this one path, so each test asserts on the same
     * Sets collection.
     */
    static final String SETS = "Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets";

    /**
     * Runs five rounds of idle with a 20 ms sleep between them. This gives results that arrive
     * from outside the main looper time to be posted. The final idle delivers whatever arrived
     * during the last sleep.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches a whole collection and returns its documents. If the success listener has not run
     * after idling, q[0] is still null and getDocuments throws.
     */
    static List<DocumentSnapshot> docs(String path) {
        QuerySnapshot[] q = new QuerySnapshot[1];
        FirebaseFirestore.getInstance().collection(path).get().addOnSuccessListener(s -> q[0] = s);
        idle();
        return q[0].getDocuments();
    }

    /** The moderator lists every challenge screen reads. */
    public static void seedModerators() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
        db.collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Collections.emptyList()));
    }

    /** Taps a row of the form, which must be on screen with a size a finger can hit. */
    /** The create form for a moderator, with the default background stored. */
    private static QuestionSet formWithDefaultBackground() {
        // The form reads the moderator lists on start, so they are seeded before the activity is
        // built.
        seedModerators();
        // Stores a background under the document id the form looks for. The second test shows
        // Create reports "Background Not found" when only another background exists.
        FirebaseFirestore.getInstance().collection("Background").document("m2s6RivDanX8aFptSzuy").set(Collections.singletonMap("Path", "https://cdn.example/bg.png"));
        QuestionSet activity = Robolectric.buildActivity(QuestionSet.class).setup().get();
        idle();
        return activity;
    }

    private static void tap(QuestionSet activity, int id) {
        View view = activity.findViewById(id);
        // Fails if the row is hidden or has zero height, so a tap never passes on a view the user
        // could not reach.
        assertTrue(view.isShown() && view.getHeight() > 0);
        view.performClick();
        idle();
    }

    /** Picks the sponsor's picture as the user does: its row, then the device's picker. */
    private static File pickSponsor(QuestionSet activity) throws IOException {
        // A real 20 by 20 PNG gives the upload a nonzero length that assertStored can compare.
        File picture = new File(activity.getCacheDir(), "acme.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(activity, R.id.add_sponser_img_linear);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the pick request with RESULT_OK and a file URI to the written PNG, as a gallery
        // result arrives.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        return picture;
    }

    private static void assertStored(File picture, String url) {
        // The URL must start with the Firebase storage host prefix, and the object StoredObjects
        // maps it to must be as long as the picked file.
        assertTrue(url.startsWith("https://firebasestorage.googleapis.com/"));
        assertEquals(picture.length(), StoredObjects.file(url).length());
    }

    @Test
    public void anUnnamedSetIsSavedWithItsQuestionAndHashtagsThenOpens() throws IOException {
        seedModerators();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Background").document("m2s6RivDanX8aFptSzuy").set(Collections.singletonMap("Path", "https://cdn.example/bg.png"));
        Map<String, Object> fun = new HashMap<>();
        fun.put("hashtag", "fun");
        // Seeds fun with count and total_count of 3, so creating a set tagged #Fun should raise
        // total_count to 4.
        fun.put("count", 3);
        fun.put("total_count", 3);
        db.collection("hashtags").document("t1").set(fun);
        // The login userid "me" is what the saved set lists as its user.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();

        // Granting read storage up front lets the sponsor row open the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        QuestionSet activity = Robolectric.buildActivity(QuestionSet.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.quest_1)).setText("Draw your pet");
        ((EditText) activity.findViewById(R.id.et_hash_tag)).setText("#Fun #art ");
        File sponsor = pickSponsor(activity);
        // After a sponsor image is picked, the button reads Create.
        assertEquals("Create", ((TextView) activity.findViewById(R.id.create)).getText().toString());
        // the template dialog closed without a pick: Create shows again, and its next tap takes the default background
        tap(activity, R.id.dialog_box_relative);
        // Dismissing the template dialog instead of choosing leaves no template picked.
        ShadowDialog.getLatestDialog().dismiss();
        tap(activity, R.id.create);
        // No set exists after the first tap, so the save happens on the second.
        assertTrue(docs(SETS).isEmpty());
        tap(activity, R.id.create);

        List<DocumentSnapshot> sets = docs(SETS);
        assertEquals(1, sets.size());
        DocumentSnapshot set = sets.get(0);
        // With no name typed, the set is saved as "My Shots".
        assertEquals("My Shots", set.getString("name"));
        // Hashtags are stored without the hash and in lower case, so "#Fun #art " becomes fun and
        // art, in typed order.
        assertEquals(Arrays.asList("fun", "art"), set.get("hashtags"));
        assertEquals(Collections.singletonList("me"), set.get("users"));
        // The stored templates list holds the default background's Path, because no template was
        // chosen.
        assertEquals(Collections.singletonList("https://cdn.example/bg.png"), set.get("templates"));
        assertStored(sponsor, set.getString("sponsorimage"));
        List<DocumentSnapshot> questions = docs(SETS + "/" + set.getId() + "/Questions");
        assertEquals("Draw your pet", questions.get(0).getString("question"));
        // The first question gets question_no 1.
        assertEquals(1L, (long) questions.get(0).getLong("question_no"));

        Map<String, Long> counts = new HashMap<>();
        for (DocumentSnapshot tag : docs("hashtags")) counts.put(tag.getString("hashtag"), tag.getLong("total_count"));
        // fun goes from 3 to 4. art had no document and starts at 1.
        assertEquals(Long.valueOf(4), counts.get("fun"));
        assertEquals(Long.valueOf(1), counts.get("art"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), next.getComponent().getClassName());
        // The form hands the new set's id to Single_SetView as the SetId extra.
        assertEquals(set.getId(), next.getStringExtra("SetId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheDefaultBackgroundTheUserPicksATemplateAndCreates() throws IOException {
        seedModerators();
        Map<String, Object> pattern = new HashMap<>();
        // Only a non-default background exists, so the first Create cannot find the default and
        // must report it.
        pattern.put("Path", "file:///storage/dots.png");
        pattern.put("Order", 1);
        FirebaseFirestore.getInstance().collection("Background").document("dots").set(pattern);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        QuestionSet activity = Robolectric.buildActivity(QuestionSet.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.set_name)).setText("Pets");
        EditText first = activity.findViewById(R.id.quest_1);
        first.setText("Draw your pet");
        // the first question's add icon shows the second question
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.getRight() - 1, 1, 0));
        assertTrue(activity.findViewById(R.id.quest_4).isShown());
        ((EditText) activity.findViewById(R.id.quest_4)).setText("Draw its bed");
        File sponsor = pickSponsor(activity);
        tap(activity, R.id.create);

        // The failed Create shows "Background Not found", saves nothing and keeps the form open.
        assertEquals("Background Not found", ShadowToast.getTextOfLatestToast());
        assertTrue(docs(SETS).isEmpty());
        assertFalse(activity.isFinishing());

        // the template dialog: videos first, then the patterns tab
        tap(activity, R.id.dialog_box_relative);
        AlertDialog templates = (AlertDialog) ShadowDialog.getLatestDialog();
        TabLayout tabs = templates.findViewById(R.id.tablayout_bck);
        // The dialog has two tabs with Videos first. Selecting the second tab shows the pattern
        // list.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        RecyclerView patterns = templates.findViewById(R.id.texture_background);
        assertTrue(patterns.isShown());
        // Measures and lays out the pattern list by hand so its first row is bound and its
        // back_pattern view can be tapped.
        patterns.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        patterns.layout(0, 0, 600, 600);
        // Tapping the only pattern row, dots, makes its Path the set's template, so the next
        // Create succeeds.
        patterns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.back_pattern).performClick();
        idle();
        tap(activity, R.id.create);

        List<DocumentSnapshot> sets = docs(SETS);
        assertEquals(1, sets.size());
        assertEquals("Pets", sets.get(0).getString("name"));
        assertEquals(Collections.singletonList("file:///storage/dots.png"), sets.get(0).get("templates"));
        assertStored(sponsor, sets.get(0).getString("sponsorimage"));
        // Questions are compared as a set, because the order they are read back is not asserted.
        Set<String> questions = new HashSet<>();
        for (DocumentSnapshot question : docs(SETS + "/" + sets.get(0).getId() + "/Questions")) questions.add(question.getString("question"));
        assertEquals(new HashSet<>(Arrays.asList("Draw your pet", "Draw its bed")), questions);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRevealedQuestionLeftEmptyStillOpensTheNewSet() {
        // The second question is revealed but left blank, and Create still saves one set and opens
        // it.
        QuestionSet activity = formWithDefaultBackground();
        EditText first = activity.findViewById(R.id.quest_1);
        first.setText("Draw your pet");
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, first.getRight() - 1, 1, 0));
        assertTrue(activity.findViewById(R.id.quest_4).isShown());
        tap(activity, R.id.create);

        assertEquals(1, docs(SETS).size());
        assertEquals(Single_SetView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickedEndTimeIsSaved() {
        QuestionSet activity = formWithDefaultBackground();
        ((EditText) activity.findViewById(R.id.quest_1)).setText("Draw your pet");
        tap(activity, R.id.end_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, so 0 is January. The date dialog's positive button
        // brings up the time dialog, which is then read as the latest dialog.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tap(activity, R.id.create);

        Calendar picked = Calendar.getInstance();
        picked.set(2030, 0, 15, 18, 30);
        // picked keeps the current seconds and milliseconds from getInstance, so both values are
        // cut to whole minutes before comparing. For example, 18:30:42 and 18:30:00 both fall in
        // the same minute.
        assertEquals(picked.getTimeInMillis() / 60000, docs(SETS).get(0).getLong("endtime") / 60000);
    }
}
