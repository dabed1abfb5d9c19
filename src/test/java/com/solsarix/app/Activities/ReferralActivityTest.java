/*
 * Seeds a user with an invitation code and two invitees under Referrals/me/invited, stores me as
 * the logged-in user id, and opens the referral page to check the code, invite count, points and
 * list rows. A third invitee is then written while the page is open, checking that the live lists
 * grow by exactly one row instead of repeating earlier invitees.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @Test
    public void showsMyCodeAndThePeopleIInvited() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("users").document("me").set(Collections.singletonMap("invitationCode", "QX7P2"));
        for (String id : new String[]{"ravi", "meera"}) {
            Map<String, Object> invited = new HashMap<>();
            invited.put("name", id);
            // Builds a distinct phone from the id length: ravi gives +914000000000 and meera gives
            // +915000000000.
            invited.put("phone", "+91" + id.length() + "000000000");
            db.collection("Referrals").document("me").collection("invited").document(id).set(invited);
        }
        // The activity is built without extras, so the userid entry in the login preferences is
        // what points it at the me documents.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();
        // Draining the main looper before building the activity lets the seeded writes settle
        // first, so the first reads see both invitees.
        shadowOf(Looper.getMainLooper()).idle();

        ReferralActivity activity = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("QX7P2", ((TextView) activity.findViewById(R.id.invitecode)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.refcount)).getText().toString());
        // With two invitees the page must show 200 points, which is 100 per invitee as these
        // numbers stand.
        assertEquals("200", ((TextView) activity.findViewById(R.id.points)).getText().toString());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.addlist)).getChildCount());

        // a third invitee joins while the list is open: each one is listed once
        db.collection("Referrals").document("me").collection("invited").document("kiran").set(Collections.singletonMap("name", "kiran"));
        shadowOf(Looper.getMainLooper()).idle();
        // Re-adding every row on each snapshot would leave 2 + 3 = 5 children; the count must read
        // 3 and both addlist and addlist1 must hold exactly three rows.
        assertEquals("3", ((TextView) activity.findViewById(R.id.refcount)).getText().toString());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.addlist)).getChildCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.addlist1)).getChildCount());
    }
}
