/*
 * Checks the spin wheel dialog against a value list seeded in the Moderators/WheelTemplate
 * document. The spin helper stores the list and loads it through OnlineData.fetchWheelTemplate. It
 * then shows the dialog on a bare activity, taps rotate and advances the clock ten seconds so the
 * spin ends. The listener records each reported value in votes, and the tests check the count and
 * the value.
 */
package com.solsarix.app.SpinWheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WheelDialogTest {

    /**
     * JUnit makes a new instance per test method, so each test starts with an empty list.
     */
    private final List<Integer> votes = new ArrayList<>();

    /** Seeds the wheel's values, loads them as the home screen does, then spins the dialog to a stop. */
    private WheelDialog spin(List<?> template) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("votes", template);
        FirebaseFirestore.getInstance().collection("Moderators").document("WheelTemplate").set(doc);
        // Each idle lets the Firestore write, then the fetch, complete before the dialog is built.
        shadowOf(Looper.getMainLooper()).idle();
        OnlineData.fetchWheelTemplate();
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelDialog dialog = new WheelDialog(activity, new OnWheelStopListener() {
            @Override
            public void selectedVotes(int v) {
                votes.add(v);
            }

            @Override
            public void onCancelDialog() {
            }
        });
        dialog.show();
        dialog.findViewById(R.id.rotate).performClick();
        // Ten seconds of looper time is given for the spin to come to a stop and report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return dialog;
    }

    @Test
    public void wheelStopsOnAFetchedValueAndReportsIt() {
        // Values are seeded as longs, while the listener reports ints, so the check below compares
        // against ints.
        WheelDialog dialog = spin(Arrays.asList(10L, 20L, 30L, 40L));

        assertEquals(1, votes.size());
        assertTrue(Arrays.asList(10, 20, 30, 40).contains(votes.get(0)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyTemplateCountsAsZeroVotes() {
        spin(Collections.emptyList());

        // An empty list still yields exactly one report, and its value is 0.
        assertEquals(Collections.singletonList(0), votes);
    }
}
