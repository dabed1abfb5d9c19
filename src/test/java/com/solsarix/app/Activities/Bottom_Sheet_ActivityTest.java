/*
 * Tests the weekly challenge bottom sheet: how a challenge link reaches it, which sets it lists,
 * how their cards render, and what its first open does with a typed invite code. Helpers here seed
 * challenge sets and read single documents back. Moderators and vote entries come from the seeders
 * of other test classes. Each test idles the main looper after building an activity, so Firestore
 * reads and pager binding finish before any view is read.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Bottom_Sheet_ActivityTest {

    /**
     * Reads one document by path. The listener stores the snapshot in a one-slot array, because a
     * lambda can only capture effectively final locals. Idling the looper lets the listener run
     * before the return. If the read has not completed by then, null is returned.
     */
    private DocumentSnapshot doc(String path) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    /** A weekly challenge set with the fields the sheet reads, and any others given as name, value pairs. */
    private static void seedSet(String id, int week, Object... fields) {
        Map<String, Object> set = new HashMap<>();
        // Extra fields come as name, value pairs, so the array length must be even or fields[i +
        // 1] throws. They are put first, so the fixed fields below overwrite any pair with the
        // same name.
        for (int i = 0; i < fields.length; i += 2) set.put((String) fields[i], fields[i + 1]);
        set.put("name", "Set " + id);
        set.put("challenge", 1);
        set.put("week", week);
        set.put("userid", "maker");
        // These six fields are 0 on every seeded set.
        for (String field : new String[]{"order", "time", "privacy", "style", "status", "transitiontime"}) set.put(field, 0);
        // Sets are written to the collection named by Single_SetViewTest.SETS, the same one that
        // test reads.
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).set(set);
    }

    @Test
    public void aChallengeLinkOpensTheSheetWithTheWeeksSets() {
        Application app = RuntimeEnvironment.getApplication();
        QuestionSetTest.seedModerators();
        // The week is taken with the US locale. "s1" and "s2" carry this week and must be listed.
        // "old" carries the week before and must not be.
        int week = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
        seedSet("s1", week);
        seedSet("s2", week);
        seedSet("old", week - 1);
        // Three entries on s1, which its card later shows by their first letters.
        SponsorsCarouselActivityTest.entries("s1", "Ravi", "Meera", "Asha");
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();
        // The inner link is percent-encoded inside the outer link's "link" parameter, so its own
        // "challenge=1" query survives as part of one parameter value.
        String link = "https://links.example/?link=" + Uri.encode("https://share.example/?challenge=1");

        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class,
                new Intent(app, ContestsCarouselActivity.class).setData(Uri.parse(link))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(router).getNextStartedActivity();
        // The router may start other activities first. Started intents are taken in order until
        // one targets Bottom_Sheet_Activity.
        while (open != null && !open.getComponent().getClassName().equals(Bottom_Sheet_Activity.class.getName())) {
            open = shadowOf(router).getNextStartedActivity();
        }
        Bottom_Sheet_Activity sheet = Robolectric.buildActivity(Bottom_Sheet_Activity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, sheet.findViewById(R.id.bottom_linear).getVisibility());
        List<String> sets = new ArrayList<>();
        for (TemplateModel set : sheet.templateModels) sets.add(set.getId());
        // The previous week's set is left out, and the two current sets come in the order s1, s2.
        assertEquals(Arrays.asList("s1", "s2"), sets);
        // the sets' cards are the pager's second page
        ViewPager pager = sheet.findViewById(R.id.contest_pager);
        // Switching page and idling lets the pager create and bind that page before its
        // RecyclerView is looked up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = pager.findViewById(R.id.viewpager);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The card shows each seeded entry by its first letter, in the order seeded: "R", "M",
        // "A".
        assertEquals(Arrays.asList("R", "M", "A"), SponsorsCarouselActivityTest.shownEntries(SponsorsCarouselActivityTest.row(cards, 0).itemView));
    }

    @Test
    public void aLiveChallengeShowsItsCountdownAndSponsorAndOneWithNoTimesItsWeeksDates() {
        Application app = RuntimeEnvironment.getApplication();
        QuestionSetTest.seedModerators();
        int week = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
        long now = System.currentTimeMillis();
        // The window runs from one hour ago to five hours ahead. By the time the card binds,
        // slightly less than five hours remain, so the hours field shows 4 whole hours, padded to
        // "04".
        seedSet("live", week, "starttime", now - 3_600_000L, "endtime", now + 5 * 3_600_000L,
                "sponsorname", "Acme", "sponsordescription", "acme");
        // A set with no start or end time, whose label should be dates rather than an expiry.
        seedSet("plain", week);
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();

        Bottom_Sheet_Activity sheet = Robolectric.buildActivity(Bottom_Sheet_Activity.class, new Intent(app, Bottom_Sheet_Activity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = sheet.findViewById(R.id.contest_pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = pager.findViewById(R.id.viewpager);

        View live = SponsorsCarouselActivityTest.row(cards, 0).itemView;
        // Idles again after the card is fetched, so anything posted while it was binding has run
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Live", ((TextView) live.findViewById(R.id.week_text)).getText().toString());
        assertEquals("04", ((TextView) live.findViewById(R.id.hrs)).getText().toString());
        TextView sponsor = live.findViewById(R.id.sponsors);
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        assertEquals("Acme", sponsor.getText().toString());
        String plain = ((TextView) SponsorsCarouselActivityTest.row(cards, 1).itemView.findViewById(R.id.week_text)).getText().toString();
        // The label is the assertion message, so a failure shows what was displayed. The label
        // must be neither empty nor contain "Expired".
        assertFalse(plain, plain.isEmpty() || plain.contains("Expired"));
    }

    @Test
    public void theFirstOpenCreditsTheTypedInviteCodeAndSchedulesTheContactSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Contacts permission is granted before the sheet opens. The test expects the contact sync
        // to be scheduled.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        QuestionSetTest.seedModerators();
        Map<String, Object> inviter = new HashMap<>();
        inviter.put("name", "Meera");
        inviter.put("phone_no", "+447700900123");
        // The inviter's invitationCode equals the "invitecode" preference written below. That
        // match is what the referral records are expected to follow.
        inviter.put("invitationCode", "QX7P2");
        FirebaseFirestore.getInstance().collection("users").document("meera").set(inviter);
        // as sign-up leaves the login preferences when a code was typed
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha")
                .putString("invitecode", "QX7P2").putBoolean("isFirstDevice", true).commit();

        // as the router opens it for a challenge link
        Robolectric.buildActivity(Bottom_Sheet_Activity.class, new Intent(app, Bottom_Sheet_Activity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Referral records are written both ways. The new user's invited_by entry is named after
        // the inviter. The inviter's invited entry is named after the new user's "fullname"
        // preference.
        assertEquals("Meera", doc("Referrals/me/invited_by/meera").getString("name"));
        assertEquals("Asha", doc("Referrals/meera/invited/me").getString("name"));
        // Exactly one unit of work tagged "ContactSyncJob" is queued. get() blocks on the returned
        // future, which is why the test declares throws Exception.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("ContactSyncJob").get().size());
    }
}
