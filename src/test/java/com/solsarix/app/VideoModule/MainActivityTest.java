/*
 * Seeds two question sets and one question in Firestore, opens MainActivity and checks three
 * things: this week's challenge is listed first, a set's info button shows its numbered questions
 * in a dialog, and its record button starts RecordActivity with the set, its id and the origin
 * "NewQuestionSet".
 */
package com.solsarix.app.VideoModule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds a set document in which only the id, name, week, challenge and order vary between
     * sets; the description is derived from the name.
     */
    private static Map<String, Object> set(String id, String name, long week, long challenge, long order) {
        Map<String, Object> set = new HashMap<>();
        set.put("id", id);
        set.put("name", name);
        set.put("description", name + " for everyone");
        set.put("week", week);
        set.put("challenge", challenge);
        set.put("privacy", 0L);
        set.put("status", 1L);
        set.put("order", order);
        return set;
    }

    @Test
    public void thisWeeksChallengeComesFirstAndASetsQuestionsAndRecorderOpenFromItsRow() {
        CollectionReference sets = FirebaseFirestore.getInstance().collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets");
        // Week numbers depend on the locale's first day of the week, so a fixed locale keeps this
        // number predictable across machines.
        long week = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
        // "sing" gets a week other than the current one (2 in week 1, 1 otherwise) and order 1.
        // "dance" gets this week, challenge 1 and order 2, so "dance" appearing first shows that
        // the challenge outranks order.
        sets.document("sing").set(set("sing", "Sing along", week == 1 ? 2 : 1, 0, 1));
        sets.document("dance").set(set("dance", "Dance week", week, 1, 2));
        Map<String, Object> question = new HashMap<>();
        question.put("question", "Which song?");
        question.put("question_no", 1);
        sets.document("sing").collection("Questions").add(question);

        // The writes above are not awaited; idling the main looper after setup lets the activity's
        // queries and listeners deliver their results.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Measuring and laying out at 1080×1920 makes the RecyclerView create its row views;
        // without this, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Dance week", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Row 1 is "sing", the set the question was added to.
        list.getChildAt(1).findViewById(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog questions = ShadowDialog.getLatestDialog();
        RecyclerView rows = questions.findViewById(R.id.questionrv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals("1. Which song?", ((TextView) rows.getChildAt(0).findViewById(R.id.question)).getText().toString());
        questions.dismiss();
        list.getChildAt(1).findViewById(R.id.record).performClick();

        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("sing", record.getStringExtra("questionsetId"));
        assertEquals("Sing along", ((TemplateModel) record.getSerializableExtra("questionset")).getName());
        assertEquals("NewQuestionSet", record.getStringExtra("from"));
    }
}
