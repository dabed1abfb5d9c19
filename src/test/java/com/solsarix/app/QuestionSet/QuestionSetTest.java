package com.solsarix.app.QuestionSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionSetTest {

    static final String SETS = "Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets";

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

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

    @Test
    public void anUnnamedSetIsSavedWithItsQuestionAndHashtagsThenOpens() {
        seedModerators();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("Background").document("m2s6RivDanX8aFptSzuy").set(Collections.singletonMap("Path", "https://cdn.example/bg.png"));
        Map<String, Object> fun = new HashMap<>();
        fun.put("hashtag", "fun");
        fun.put("count", 3);
        fun.put("total_count", 3);
        db.collection("hashtags").document("t1").set(fun);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();

        QuestionSet activity = Robolectric.buildActivity(QuestionSet.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.quest_1)).setText("Draw your pet");
        ((EditText) activity.findViewById(R.id.et_hash_tag)).setText("#Fun #art ");
        activity.findViewById(R.id.create).performClick();
        idle();

        List<DocumentSnapshot> sets = docs(SETS);
        assertEquals(1, sets.size());
        DocumentSnapshot set = sets.get(0);
        assertEquals("My Shots", set.getString("name"));
        assertEquals(Arrays.asList("fun", "art"), set.get("hashtags"));
        assertEquals(Collections.singletonList("me"), set.get("users"));
        assertEquals(Collections.singletonList("https://cdn.example/bg.png"), set.get("templates"));
        List<DocumentSnapshot> questions = docs(SETS + "/" + set.getId() + "/Questions");
        assertEquals("Draw your pet", questions.get(0).getString("question"));
        assertEquals(1L, (long) questions.get(0).getLong("question_no"));

        Map<String, Long> counts = new HashMap<>();
        for (DocumentSnapshot tag : docs("hashtags")) counts.put(tag.getString("hashtag"), tag.getLong("total_count"));
        assertEquals(Long.valueOf(4), counts.get("fun"));
        assertEquals(Long.valueOf(1), counts.get("art"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), next.getComponent().getClassName());
        assertEquals(set.getId(), next.getStringExtra("SetId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheDefaultBackgroundNoSetIsSaved() {
        seedModerators();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();
        QuestionSet activity = Robolectric.buildActivity(QuestionSet.class).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.quest_1)).setText("Draw your pet");
        activity.findViewById(R.id.create).performClick();
        idle();

        assertEquals("Background Not found", ShadowToast.getTextOfLatestToast());
        assertTrue(docs(SETS).isEmpty());
        assertFalse(activity.isFinishing());
    }
}
