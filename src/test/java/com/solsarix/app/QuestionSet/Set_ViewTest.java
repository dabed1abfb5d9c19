/*
 * Opens Set_View as a shared set link would, with a SetId extra, using Single_SetViewTest's
 * seeding and Sets path. For an existing set it checks three things. The screen shows the name,
 * the duration and the questions in question_no order. Save starts HandleDrawingActivity2 for that
 * set with glowing false. The rerecord button reads Share and sends text carrying a link. For a
 * missing id the test expects an error toast, and save starts nothing.
 */
package com.solsarix.app.QuestionSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Single_SetViewTest;
import com.solsarix.app.Drawing.Main.HandleDrawingActivity2;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Set_ViewTest {

    private static void question(String text, long no) {
        Map<String, Object> q = new HashMap<>();
        q.put("question", text);
        q.put("question_no", no);
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS + "/s1/Questions").add(q);
    }

    @Test
    public void aSetLinkShowsItsQuestionsInOrderStartsTheDrawingAndSharesAgain() {
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        // A time of 30 should display as "30 seconds".
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s1").update("description", "Your pet", "time", 30);
        // The tail is added first with number 2, so the ears-then-tail text shows sorting by
        // question_no rather than by insertion.
        question("Draw the tail", 2);
        question("Draw the ears", 1);

        // as the link handler opens a shared set
        Set_View page = Robolectric.buildActivity(Set_View.class,
                new Intent(RuntimeEnvironment.getApplication(), Set_View.class).putExtra("SetId", "s1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Pet Portraits", ((TextView) page.findViewById(R.id.set_name)).getText().toString());
        assertEquals("30 seconds", ((TextView) page.findViewById(R.id.duration)).getText().toString());
        // Each question, the last included, is followed by two newlines.
        assertEquals("Draw the ears\n\nDraw the tail\n\n", ((TextView) page.findViewById(R.id.questions)).getText().toString());

        page.findViewById(R.id.save).performClick();
        Intent start = shadowOf(page).getNextStartedActivity();
        assertEquals(HandleDrawingActivity2.class.getName(), start.getComponent().getClassName());
        assertEquals("s1", start.getStringExtra("questionsetId"));
        // The getter's default is true, so the assert passes only if the extra is present and
        // false.
        assertEquals(false, start.getBooleanExtra("glowing", true));

        assertEquals("Share", ((TextView) page.findViewById(R.id.rerecord)).getText().toString());
        page.findViewById(R.id.rerecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does, and the
        // text is read from that inner intent.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text doubles as the failure message, so a mismatch prints what was actually shared.
        assertTrue(text, text.startsWith("Make 'Shots' on 'Pet Portraits'.") && text.contains("https://"));
    }

    @Test
    public void aLinkToADeletedSetSaysSoAndSaveStartsNothing() {
        Set_View page = Robolectric.buildActivity(Set_View.class,
                new Intent(RuntimeEnvironment.getApplication(), Set_View.class).putExtra("SetId", "gone")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A SetId with no document behind it only shows this toast.
        assertEquals("Something Went wrong", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.save).performClick();
        // Save starts no activity when the set never loaded.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
