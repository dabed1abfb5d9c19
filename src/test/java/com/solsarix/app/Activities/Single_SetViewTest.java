/*
 * Tests the challenge page Single_SetView against Firestore documents seeded in the shapes
 * QuestionSet and UploadPodWorker write, with the current user taken from the login preferences.
 * Sharing a set's link and opening it through ContestsCarouselActivity must add the opener to the
 * set's users. An invite link must make both users follow each other. The story must play the
 * set's public entries newest first, with no duplicates. A set with no users field and no seeded
 * moderators must still open, and the sponsor panel must come back after recreation. Each write or
 * click is followed by idle() so callbacks run before the assertions read the views.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Single_SetViewTest {

    /**
     * Collection path for challenge sets, shared with SponsorsCarouselActivityTest so both seed
     * the place the pages read.
     */
    public static final String SETS = "Video_Input/8SS5s6C0RaSEAnpgzwHP/Sets";

    /**
     * Runs everything queued on the main looper, which is where Firestore task listeners deliver
     * by default, so snapshots reach the views before assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * These tests switch the current user only through the userid entry of the login preferences,
     * so calling this mid-test stands for another person on the device.
     */
    static void login(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", userId).commit();
    }

    /** A challenge set as QuestionSet writes it. */
    public static void seedSet(String id, String name, String... users) {
        // users must hold at least one id, because users[0] becomes the owner userid; endtime is
        // the start plus 86400000 ms, one day later.
        Map<String, Object> set = new HashMap<>();
        set.put("name", name);
        set.put("details", "Your pet, in one line");
        set.put("challenge", 1);
        set.put("style", 0);
        set.put("type", "drawing");
        set.put("userid", users[0]);
        set.put("users", Arrays.asList(users));
        set.put("sponsorname", "");
        set.put("sponsorimage", "");
        set.put("starttime", System.currentTimeMillis());
        set.put("endtime", System.currentTimeMillis() + 86400000L);
        FirebaseFirestore.getInstance().collection(SETS).document(id).set(set);
    }

    /** An entry as UploadPodWorker writes it. */
    public static void seedEntry(String id, String setId, String owner, String title, long visibility, long time) {
        // ownerid is the lowercased owner name, so Meera gives meera; each entry carries one .mp4
        // file URI named after its id, with media type 2.
        Map<String, Object> board = new HashMap<>();
        board.put("questionsetId", setId);
        board.put("questionset", Collections.singletonMap("challenge", 1));
        board.put("visibility", visibility);
        board.put("ownername", owner);
        board.put("ownerid", owner.toLowerCase());
        board.put("title", title);
        board.put("timeInMills", time);
        board.put("uploadedImages", Collections.singletonList("file:///storage/shots/" + id + ".mp4"));
        board.put("mediatypes", Collections.singletonList("2"));
        FirebaseFirestore.getInstance().collection("board").document(id).set(board);
    }

    @Test
    public void theSharedLinkOpensTheSetAndJoinsTheUserToIt() {
        QuestionSetTest.seedModerators();
        seedSet("s1", "Pet Portraits", "asha");
        login("asha");
        // SetId selects the seeded set, and From_notification false marks an ordinary open.
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        idle();
        assertEquals("Pet Portraits", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        page.findViewById(R.id.share_icon).performClick();
        idle();
        Intent share = shadowOf(page).getNextStartedActivity();
        // The share must be aimed at the com.whatsapp package, and its text must contain an https
        // link, which the regex takes up to the first whitespace.
        assertEquals("com.whatsapp", share.getPackage());
        Matcher m = Pattern.compile("https://\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(m.find());

        // Ravi opens the link: the router hands it to the challenge page, which adds him to the set
        login("ravi");
        // The shared link becomes the data of the router's launch intent; the router must answer
        // by starting Single_SetView, which is then built from that same intent.
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(Uri.parse(m.group()))).setup().get();
        idle();
        Intent open = shadowOf(router).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(Single_SetView.class, open).setup();
        idle();

        DocumentSnapshot[] set = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(SETS + "/s1").get().addOnSuccessListener(d -> set[0] = d);
        idle();
        // Opening the link as ravi must append him after the owner, giving [asha, ravi] in that
        // order.
        assertEquals(Arrays.asList("asha", "ravi"), set[0].get("users"));
    }

    @Test
    public void anInviteFromTheChallengePageMakesBothUsersFollowEachOther() {
        QuestionSetTest.seedModerators();
        seedSet("s1", "Pet Portraits", "asha");
        FirebaseFirestore.getInstance().collection("users").document("asha").set(Collections.singletonMap("invitationCode", "QX7P2"));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "asha")
                .putString("fullname", "Asha").putString("phone", "+919000000001").commit();
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        idle();

        // The invite button starts a chooser, so the share text sits in the intent wrapped under
        // EXTRA_INTENT rather than on the started intent itself.
        page.findViewById(R.id.top_invite).performClick();
        idle();
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Matcher m = Pattern.compile("https://\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(m.find());

        // Ravi signs up and opens the link on his new phone
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "ravi")
                .putString("fullname", "Ravi").putBoolean("isFirstDevice", true).commit();
        Robolectric.buildActivity(ContestsCarouselActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(Uri.parse(m.group()))).setup();
        idle();

        DocumentSnapshot[] follows = new DocumentSnapshot[4];
        // Both directions are checked, four documents in all: each user follows the other and is
        // followed by the other.
        String[] paths = {"followers/ravi/followed/asha", "followers/ravi/followed_by/asha", "followers/asha/followed/ravi", "followers/asha/followed_by/ravi"};
        for (int i = 0; i < 4; i++) {
            int n = i;
            FirebaseFirestore.getInstance().document(paths[i]).get().addOnSuccessListener(d -> follows[n] = d);
        }
        idle();
        for (DocumentSnapshot follow : follows) assertTrue(follow.exists());
        // follows[0] is ravi/followed/asha and must carry Asha's name; follows[2] is
        // asha/followed/ravi and must carry Ravi's.
        assertEquals("Asha", follows[0].getString("name"));
        assertEquals("Ravi", follows[2].getString("name"));
    }

    @Test
    public void theStoryShowsTheSetsPublicEntriesNewestFirstOneAfterAnother() {
        QuestionSetTest.seedModerators();
        seedSet("s1", "Pet Portraits", "asha");
        // Of these four entries, b3 has visibility 0 and b4 belongs to another set, so only b2
        // (time 200) and b1 (time 100) qualify, and b2 plays first as the newer.
        seedEntry("b1", "s1", "Meera", "Whiskers", 1, 100);
        seedEntry("b2", "s1", "Ravi", "Rex", 1, 200);
        seedEntry("b3", "s1", "Kiran", "Draft", 0, 300);
        seedEntry("b4", "other", "Asha", "Elsewhere", 1, 400);
        login("asha");

        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        idle();

        TextView name = page.findViewById(R.id.nm_text);
        assertEquals("Ravi", name.getText().toString());
        assertEquals("Rex", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        View story = page.findViewById(R.id.momentz_item);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x = 10000 lands far to the right of the story view; afterwards the next
        // entry, Meera's, must be showing.
        story.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10000, 10, 0));
        idle();
        assertEquals("Meera", ((TextView) page.findViewById(R.id.nm_text)).getText().toString());
        // The list only carries the bar count: two progress bars, one per qualifying entry.
        List<?> bars = Collections.nCopies(((android.view.ViewGroup) page.findViewById(R.id.momentz_bars)).getChildCount(), 0);
        assertEquals(2, bars.size());
    }

    @Test
    public void aSetNoOneHasJoinedOpensWhenNoModeratorsAreListed() {
        // There is no seedModerators call and the users field is deleted, so the title must load
        // with both missing.
        seedSet("s1", "Pet Portraits", "asha");
        FirebaseFirestore.getInstance().document(SETS + "/s1").update("users", FieldValue.delete());
        login("ravi");

        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        idle();

        assertEquals("Pet Portraits", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void anEntryPublishedWhileTheStoryPlaysIsAddedOnce() {
        QuestionSetTest.seedModerators();
        seedSet("s1", "Pet Portraits", "asha");
        seedEntry("b1", "s1", "Meera", "Whiskers", 1, 100);
        login("asha");
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        idle();

        // Because b2 is published after the page is open, it must add exactly one bar for two in
        // all; re-adding b1 from the fresh snapshot would make three.
        seedEntry("b2", "s1", "Ravi", "Rex", 1, 200);
        idle();

        assertEquals(2, ((android.view.ViewGroup) page.findViewById(R.id.momentz_bars)).getChildCount());
    }

    @Test
    public void theSponsorsPanelShowsAgainWhenThePageIsRecreated() {
        QuestionSetTest.seedModerators();
        seedSet("s1", "Pet Portraits", "asha");
        // Replaces the empty sponsorname and adds an intro URL and a description, so the set now
        // has a sponsor panel to show.
        FirebaseFirestore.getInstance().document(SETS + "/s1").update("sponsorname", "Acme",
                "introurl", "file:///sdcard/intro.mp4", "sponsordescription", "Paints for every pet");
        login("asha");
        ActivityController<Single_SetView> page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup();
        idle();

        // Recreating rebuilds the activity and its views, and the new instance must show the
        // sponsor description again.
        page.recreate();
        idle();

        assertEquals("Paints for every pet", ((TextView) page.get().findViewById(R.id.description_text)).getText().toString());
    }
}
