/*
 * Checks the Preferences interest picker against seeded Firestore data: six interests, each with a
 * user count of 3, and user u1, whose id is stored as "userid" in the "login" shared preferences.
 * Each test builds the activity, ticks chips in display order, taps next and idles the main looper
 * so Firestore listeners settle. Together they cover three cases: saving five picks with affiliate
 * categories added in, raising each picked interest's count by one, and refusing fewer than five
 * picks.
 */
package com.solsarix.app.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Before;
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
public class PreferencesTest {

    /**
     * One Firestore instance is shared by the seed, the helpers and the asserts, so reads see what
     * both the seed and the screen wrote.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void seed() {
        String[] names = {"Art", "Comedy", "Dance", "Music", "Poetry", "Sports"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> interest = new HashMap<>();
            interest.put("Name", names[i]);
            interest.put("User count", 3L);
            // Only Art gets an affiliate list, so picking Art should add Drawing to the saved
            // interests.
            if (i == 0) interest.put("Affiliate Category", Collections.singletonList("Drawing"));
            db.collection("Interests").document("i" + i).set(interest);
        }
        db.collection("users").document("u1").set(Collections.singletonMap("name", "Asha"));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "u1").commit();
        // Flushes the seed writes before any activity queries the Interests collection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The six-chip check guards that every seeded interest loaded before any chip is ticked. Chips
     * 0 to count-1 are ticked, and next is tapped once.
     */
    private Preferences pick(int count) {
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChipGroup chips = activity.findViewById(R.id.chip_group);
        assertEquals(6, chips.getChildCount());
        for (int i = 0; i < count; i++) ((Chip) chips.getChildAt(i)).setChecked(true);
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads one document synchronously by capturing it from the success listener into a one-slot
     * array and idling the looper. If the listener never ran, the result is null.
     */
    private DocumentSnapshot doc(String path) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        db.document(path).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    @Test
    public void fivePickedInterestsAreSavedToTheUser() {
        Preferences activity = pick(5);

        List<String> saved = (List<String>) doc("users/u1").get("Interests");
        // Five picks, Art through Poetry, plus Drawing from Art's affiliate list give six saved
        // names.
        assertEquals(6, saved.size());
        assertTrue(saved.containsAll(Arrays.asList("Art", "Drawing", "Comedy", "Dance", "Music", "Poetry")));
        assertEquals(true, doc("users/u1").get("InterestSet"));
        // Art's count goes from the seeded 3 to 4.
        assertEquals(4, ((Number) doc("Interests/i0").get("User count")).intValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingCountsEachPickedInterestOnceAndARefusedTryCountsNone() {
        // Distinct counts of 10, 20 … 60 show which interests were raised and by how much.
        for (int i = 0; i < 6; i++) db.document("Interests/i" + i).update("User count", 10L * (i + 1));
        shadowOf(Looper.getMainLooper()).idle();
        Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChipGroup chips = activity.findViewById(R.id.chip_group);

        // Ticks four chips, i1 to i4. That is below the minimum, so this first tap on next must
        // leave every count unchanged.
        for (int i = 1; i < 5; i++) ((Chip) chips.getChildAt(i)).setChecked(true);
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 6; i++) assertEquals(10 * (i + 1), ((Number) doc("Interests/i" + i).get("User count")).intValue());

        ((Chip) chips.getChildAt(5)).setChecked(true);
        // With chip 5 added, five chips (i1 to i5) are ticked and each goes up by exactly one, for
        // example i1 from 20 to 21. The unticked i0 stays at 10, and the refused try counted
        // nothing.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, ((Number) doc("Interests/i0").get("User count")).intValue());
        for (int i = 1; i < 6; i++) assertEquals(10 * (i + 1) + 1, ((Number) doc("Interests/i" + i).get("User count")).intValue());
    }

    @Test
    public void fewerThanFiveAreNotSaved() {
        Preferences activity = pick(4);

        // Four picks bring up the minimum-of-five toast, leave Interests unset and keep the
        // activity open.
        assertEquals("Select a minimum of 5 categories", ShadowToast.getTextOfLatestToast());
        assertNull(doc("users/u1").get("Interests"));
        assertFalse(activity.isFinishing());
    }
}
