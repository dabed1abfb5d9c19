/*
 * Tests a sponsor's carousel of challenge sets, opened by openAcme with the sponsor name, image
 * and description extras. set() seeds sets with a sponsor, a challenge flag, a week and a
 * category, and entries() seeds published written shots. row() lays the list out so a given
 * position has a bound view holder, and shownEntries() reads the owner initials a row's inner list
 * actually displays. Together they check which sets appear and in what order, the entries under a
 * row, a row's share link, and the category tabs that filter the list.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SponsorsCarouselActivityTest {

    /**
     * Defaults the category to Actor.
     */
    private static void set(String id, String name, String sponsor, long challenge, long week) {
        set(id, name, sponsor, challenge, week, "Actor");
    }

    private static void set(String id, String name, String sponsor, long challenge, long week, String category) {
        Map<String, Object> set = new HashMap<>();
        set.put("name", name);
        set.put("sponsorname", sponsor);
        // The image and description are derived from the sponsor name, so Acme's sets carry the
        // same values openAcme passes as extras.
        set.put("sponsorimage", "file:///storage/" + sponsor + ".png");
        set.put("sponsordescription", sponsor + " makes paints");
        set.put("challenge", challenge);
        set.put("week", week);
        set.put("category", category);
        set.put("userid", "asha");
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).set(set);
    }

    @Test
    public void theCarouselShowsThatSponsorsPublicSetsNewestWeekFirst() {
        // Only s1 and s2 should appear, because s3 has challenge 0 and s4 belongs to another
        // sponsor; position 0 shows the sponsor name, making 3 items, and week 12 must rank before
        // week 10.
        QuestionSetTest.seedModerators();
        set("s1", "Paint a Sunset", "Acme", 1, 10);
        set("s2", "Paint the Sea", "Acme", 1, 12);
        set("s3", "Hidden", "Acme", 0, 14);
        set("s4", "Bake a Cake", "Other", 1, 12);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();

        SponsorsCarouselActivity carousel = openAcme();

        RecyclerView cards = carousel.findViewById(R.id.viewpager);
        assertEquals(3, cards.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each position is bound into a freshly created holder of view type 0 without any
            // layout pass, so position 0 yields Acme and the rest yield set names.
            RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
            cards.getAdapter().bindViewHolder(card, i);
            names.add(((TextView) card.itemView.findViewById(R.id.set_name)).getText().toString());
        }
        assertEquals("[Acme, Paint the Sea, Paint a Sunset]", names.toString());
    }

    /** Acme's carousel, as the sponsor image on a challenge card opens it. */
    private static SponsorsCarouselActivity openAcme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SponsorsCarouselActivity.class)
                .putExtra("sponsorName", "Acme").putExtra("sponsorImg", "file:///storage/Acme.png").putExtra("sponsorDesc", "Acme makes paints");
        SponsorsCarouselActivity carousel = Robolectric.buildActivity(SponsorsCarouselActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return carousel;
    }

    /**
     * Measures and lays out at 1080 by 1600, scrolls, then lays out again because a scroll only
     * takes effect on the next layout; findViewHolderForAdapterPosition gives null for a position
     * that is not laid out.
     */
    static RecyclerView.ViewHolder row(RecyclerView cards, int position) {
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1600);
        cards.scrollToPosition(position);
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1600);
        return cards.findViewHolderForAdapterPosition(position);
    }

    /** Published written shots (mediatype "5") answering a challenge set, one per owner, newest first. */
    static void entries(String setId, String... owners) {
        for (int i = 0; i < owners.length; i++) {
            Map<String, Object> board = new HashMap<>();
            board.put("questionsetId", setId);
            board.put("questionset", Collections.singletonMap("challenge", 1));
            board.put("visibility", 1);
            board.put("mediatypes", Collections.singletonList("5"));
            board.put("ownername", owners[i]);
            // Times drop by one millisecond per owner, so the first owner listed is the newest;
            // document ids are setId-owner, so repeating an owner overwrites that entry.
            board.put("timeInMills", 1_700_000_000_000L - i);
            FirebaseFirestore.getInstance().collection("board").document(setId + "-" + owners[i]).set(board);
        }
    }

    /** Each entry tile of a challenge row's list, laid out, shows its owner's initial. */
    static List<String> shownEntries(View challengeRow) {
        RecyclerView shots = challengeRow.findViewById(R.id.show_level_videos);
        // An AT_MOST height of 4000 lets the inner list grow to fit its tiles, and a tile is
        // counted only if its initial is visible and laid out with a nonzero height.
        shots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        shots.layout(0, 0, 1080, shots.getMeasuredHeight());
        List<String> initials = new ArrayList<>();
        for (int i = 0; i < shots.getChildCount(); i++) {
            TextView initial = shots.getChildAt(i).findViewById(R.id.usr_name);
            if (initial.getVisibility() == View.VISIBLE && initial.getHeight() > 0) initials.add(initial.getText().toString());
        }
        return initials;
    }

    @Test
    public void aChallengeRowShowsItsThreeEntries() {
        QuestionSetTest.seedModerators();
        set("s1", "Write a Haiku", "Acme", 1, 10);
        entries("s1", "Ravi", "Meera", "Asha");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();
        SponsorsCarouselActivity carousel = openAcme();

        // Row 1 is the first set after the sponsor row, and its initials must follow the seeded
        // newest-first order R, M, A.
        assertEquals(Arrays.asList("R", "M", "A"), shownEntries(row(carousel.findViewById(R.id.viewpager), 1).itemView));
    }

    @Test
    public void aSetRowSharesItsLinkAndTheCategoryTabsSwitchTheList() {
        QuestionSetTest.seedModerators();
        set("s1", "Act a Scene", "Acme", 1, 10, "Actor");
        set("s2", "Dance a Step", "Acme", 1, 11, "Dancer");
        set("s3", "Sing a Song", "Acme", 1, 12, "Singer");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha").commit();
        SponsorsCarouselActivity carousel = openAcme();

        RecyclerView cards = carousel.findViewById(R.id.viewpager);
        // Before any tab is picked, row 1 is s3, the newest week, so its share text must contain
        // templateid=s3 once URL-decoded.
        View share = row(cards, 1).itemView.findViewById(R.id.share_icon);
        assertTrue(share.isShown());
        share.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(carousel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(android.net.Uri.decode(sent.getStringExtra(Intent.EXTRA_TEXT)).contains("templateid=s3"));

        TabLayout tabs = carousel.findViewById(R.id.tablayout);
        // There is one tab per seeded category, with Actor first; picking a tab narrows the list
        // to that category's single set, with no sponsor row ahead of it.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Actor", tabs.getTabAt(0).getText().toString());
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("Dance a Step", ((TextView) row(cards, 0).itemView.findViewById(R.id.set_name)).getText().toString());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sing a Song", ((TextView) row(cards, 0).itemView.findViewById(R.id.set_name)).getText().toString());
    }
}
