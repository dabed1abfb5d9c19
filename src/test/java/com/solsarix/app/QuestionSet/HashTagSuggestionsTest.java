/*
 * Checks the hashtag field of the QuestionSet screen. Typing a tag lists stored tags in name order
 * starting from the typed prefix, and tapping a row completes the tag in the field.
 */
package com.solsarix.app.QuestionSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HashTagSuggestionsTest {

    /**
     * Forces a measure and layout at a fixed 480 by 1600 so the RecyclerView binds rows without a
     * window. It then reads each child's tv_tag text in display order.
     */
    private static List<String> shown(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            tags.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString());
        }
        return tags;
    }

    /** The suggestion list is a FirebaseUI list over "hashtags" ordered by name, starting at what was typed. */
    @Test
    public void typedTagListsStoredTagsFromItOnAndATapCompletesIt() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        for (String tag : Arrays.asList("dance", "art", "camera", "cake")) {
            db.collection("hashtags").document(tag).set(Collections.singletonMap("hashtag", tag));
        }
        // Empty moderator lists are seeded because the screen reads them on start.
        db.collection("Moderators").document("Users").set(Collections.singletonMap("Ids", new ArrayList<>()));
        db.collection("Moderators").document("Admin").set(Collections.singletonMap("Ids", new ArrayList<>()));
        QuestionSet screen = Robolectric.buildActivity(QuestionSet.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText tags = screen.findViewById(R.id.et_hash_tag);
        // Typing "#" and then appending "ca" enters the tag as two edits, the way a user types
        // after the hash.
        tags.setText("#");
        tags.append("ca");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = screen.findViewById(R.id.tag_recycler_view);
        // The list starts at "ca" and continues in name order, so cake and camera come before
        // dance. Art sorts before the prefix and is not shown.
        assertEquals(Arrays.asList("#cake", "#camera", "#dance"), shown(rows));

        rows.getChildAt(1).findViewById(R.id.tv_tag).performClick();
        // Tapping the second row replaces the partial tag with "#camera" and adds a trailing space
        // for the next tag.
        assertEquals("#camera ", tags.getText().toString());
    }
}
