/*
 * Drives the write-up editor, WriteUpActivity, through Robolectric and checks what it hands on.
 * The first test types a heading and a body, follows the intent the next button starts into the
 * screen that shows the text, posts from there and reads the arguments of the "titledialog"
 * fragment that opens. The second picks a font and a bullet style from the editor's two pickers.
 * It then checks how they shape the page and the heading as text is appended.
 */
package com.solsarix.app.WriteUpModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WriteUpTest {

    @Test
    public void aWriteUpIsWrittenReviewedAndReachesThePublishDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the user id "me" is stored before the activity below
        // is created.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").commit();
        // Seeds Moderators/Admin with an Ids list holding just "admin", which does not include
        // "me".
        FirebaseFirestore.getInstance().collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", Arrays.asList("admin")));
        TemplateModel set = new TemplateModel();
        set.setId("set4");
        set.setName("My hometown");
        set.setType("text");
        // as CustumDialogClass2 opens a "text" challenge
        Intent intent = new Intent(app, WriteUpActivity.class).putExtra("questionset", set)
                .putExtra("questionsetId", "set4").putExtra("from", "NewQuestionSet");
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        WriteUpActivity editor = Robolectric.buildActivity(WriteUpActivity.class, intent).setup().get();

        ((EditText) editor.findViewById(R.id.heading)).setText("Rivers");
        ((EditText) editor.findViewById(R.id.write_up_text)).setText("Two rivers meet here.");
        editor.findViewById(R.id.next).performClick();

        // Takes the intent recorded by the next button; a second call would see only a later start
        // or null.
        Intent review = shadowOf(editor).getNextStartedActivity();
        assertEquals(WriteUpReviewActivity.class.getName(), review.getComponent().getClassName());
        WriteUpReviewActivity reviewer = Robolectric.buildActivity(WriteUpReviewActivity.class, review).setup().get();
        String shown = ((TextView) reviewer.findViewById(R.id.write_up_view)).getText().toString();
        // The shown text is the failure message, so a failed check prints what the second screen
        // displayed.
        assertTrue(shown, shown.startsWith("Rivers") && shown.contains("Two rivers meet here."));
        reviewer.findViewById(R.id.post_write_up).performClick();
        // Runs the main looper's pending work so the dialog fragment is added before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        TitleDialog dialog = (TitleDialog) reviewer.getSupportFragmentManager().findFragmentByTag("titledialog");
        assertEquals("5", dialog.getArguments().getString("mediatype"));
        // Expected markup: the heading inside an h3, the body in a left-to-right paragraph, then
        // one newline.
        assertEquals("<h3>Rivers</h3><p dir=\"ltr\">Two rivers meet here.</p>\n", dialog.getArguments().getString("writeUpText"));
        // Compared by id, since the set is read back out of the fragment's argument bundle.
        assertEquals(set.getId(), ((TemplateModel) dialog.getArguments().getSerializable("questionset")).getId());
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so a fixed 320 by
     * 400 pixel box gives it room for the rows the test taps.
     */
    private static void show(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
    }

    @Test
    public void aChosenFontAndBulletApplyUntilTheBulletsAreTurnedOff() {
        // Only an empty template is passed; font and bullet choices need no user or set id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteUpActivity.class).putExtra("questionset", new TemplateModel());
        WriteUpActivity editor = Robolectric.buildActivity(WriteUpActivity.class, intent).setup().get();
        EditText page = editor.findViewById(R.id.write_up_text);
        Typeface before = page.getTypeface();

        editor.findViewById(R.id.font_option).performClick();
        RecyclerView fonts = editor.findViewById(R.id.font_recycler);
        show(fonts);
        // Position 1 is the picker's second row; its tappable view has the id fonts.
        fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fonts).performClick();
        editor.findViewById(R.id.bullet_option).performClick();
        RecyclerView bullets = editor.findViewById(R.id.bullets_recycler);
        show(bullets);
        // Bullet rows use the same fonts id for their tappable view.
        bullets.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fonts).performClick();
        page.append("Rivers");
        page.append("\n");
        page.append("Hills");
        // Tapping the bullet option a second time turns bullets off before the last newline.
        editor.findViewById(R.id.bullet_option).performClick();
        page.append("\n");

        assertNotSame(before, page.getTypeface());
        // The heading must hold the very same Typeface object as the page, not just an equal one.
        assertSame(page.getTypeface(), ((EditText) editor.findViewById(R.id.heading)).getTypeface());
        // Trace: "Rivers" is typed with no prefix, the first newline starts a bulleted line so
        // "Hills" gets "- ", and the newline typed after bullets are off adds nothing.
        assertEquals("Rivers\n- Hills\n", page.getText().toString());
    }
}
