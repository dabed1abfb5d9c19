/*
 * Exercises UserPrefernce, the screen that edits a user's saved interests, both when opened from
 * SettingsActivity and when opened directly. Each test seeds Interests documents and user u1,
 * stores u1 as the login userid, and idles so the writes and the screen's queries finish. Saved
 * interests show as closable chips in user_chipGroup and the rest as checkable chips in
 * chip_group. Tapping save writes the resulting ordered list to the user's Interests field and
 * finishes the screen.
 */
package com.solsarix.app.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.SettingsActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserPrefernceTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Runs all queued main-looper work so pending Firestore listeners and view updates have
     * happened before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interestsAddedAndRemovedInSettingsAreSaved() {
        String[] names = {"Art", "Comedy", "Dance", "Music", "Poetry", "Sports", "Travel"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> interest = new HashMap<>();
            interest.put("Name", names[i]);
            interest.put("User count", 3L);
            // Seven interests against six saved leave only Travel unsaved, so Travel is the only
            // chip in the other group.
            db.collection("Interests").document("i" + i).set(interest);
        }
        // as sign-up's Preferences saved them
        db.collection("users").document("u1").set(Collections.singletonMap("Interests", Arrays.asList("Art", "Comedy", "Dance", "Music", "Poetry", "Sports")));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "u1").commit();
        idle();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings interests row must start UserPrefernce. The screen is then built from that
        // same intent, as a real launch would do.
        settings.findViewById(R.id.interests).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(UserPrefernce.class.getName(), open.getComponent().getClassName());
        UserPrefernce interests = Robolectric.buildActivity(UserPrefernce.class, open).setup().get();
        idle();

        ChipGroup saved = interests.findViewById(R.id.user_chipGroup);
        ChipGroup others = interests.findViewById(R.id.chip_group);
        assertEquals(6, saved.getChildCount());
        assertEquals("Travel", ((Chip) others.getChildAt(0)).getText().toString());
        ((Chip) saved.getChildAt(1)).performCloseIconClick();
        ((Chip) others.getChildAt(0)).setChecked(true);
        // Closing chip 1 drops Comedy and ticking Travel adds it. The saved list becomes the five
        // remaining names in their old order, followed by Travel.
        interests.findViewById(R.id.save).performClick();
        idle();

        DocumentSnapshot[] user = new DocumentSnapshot[1];
        db.document("users/u1").get().addOnSuccessListener(d -> user[0] = d);
        idle();
        // The list is compared in order, so the newly picked Travel must come last.
        assertEquals(Arrays.asList("Art", "Dance", "Music", "Poetry", "Sports", "Travel"), (List<?>) user[0].get("Interests"));
        assertTrue(interests.isFinishing());
    }

    @Test
    public void aUserWithNoSavedInterestsSavesFivePickedOnes() {
        String[] names = {"Art", "Comedy", "Dance", "Music", "Poetry", "Sports"};
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> interest = new HashMap<>();
            interest.put("Name", names[i]);
            interest.put("User count", 3L);
            db.collection("Interests").document("i" + i).set(interest);
        }
        // This user has no Interests field, so the saved group starts empty and the five ticked
        // chips alone make up the list.
        db.collection("users").document("u1").set(Collections.singletonMap("name", "Asha"));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "u1").commit();
        idle();

        // Built without an intent, unlike the settings path in the first test.
        UserPrefernce interests = Robolectric.buildActivity(UserPrefernce.class).setup().get();
        idle();
        ChipGroup others = interests.findViewById(R.id.chip_group);
        for (int i = 0; i < 5; i++) ((Chip) others.getChildAt(i)).setChecked(true);
        interests.findViewById(R.id.save).performClick();
        idle();

        DocumentSnapshot[] user = new DocumentSnapshot[1];
        db.document("users/u1").get().addOnSuccessListener(d -> user[0] = d);
        idle();
        assertEquals(Arrays.asList("Art", "Comedy", "Dance", "Music", "Poetry"), (List<?>) user[0].get("Interests"));
        assertTrue(interests.isFinishing());
    }
}
