/*
 * Checks the leaderboards that the rankings button on a card opens. The first test seeds a
 * challenge set and eleven vote tallies, opens CurrentLeaderActivity from the set's card, and
 * expects ten rows in descending order with padded ranks. The second seeds monthly tallies across
 * weeks, opens LeaderActivity from a sponsor carousel card, and expects separate week and month
 * lists. The third test closes the board and then adds a vote, and expects the lists to stay as
 * they were. Firestore data comes from helpers shared with other tests, and rows reads the text of
 * one view across a list's rows.
 */
package com.solsarix.app.Leadership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsarix.app.Activities.SponsorsCarouselActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.Single_SetViewTest;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.solsarix.app.Winners.WinnersTest.rows;
import static com.solsarix.app.Winners.WinnersTest.tally;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * Creates and binds a holder through the adapter directly, so a card at any position can be
     * reached without measuring or scrolling the pager.
     */
    private static RecyclerView.ViewHolder card(RecyclerView cards, int position) {
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(position));
        cards.getAdapter().bindViewHolder(card, position);
        return card;
    }

    @Test
    public void aChallengeCardOpensItsBoardOfTheTenMostVoted() {
        QuestionSetTest.seedModerators();
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        // The eleven entries differ only in the number i; the board is expected to keep ten of
        // them, from User11 down to User2, which leaves User1 out.
        for (int i = 1; i <= 11; i++) tally("Votes_Count/s1/board", "b" + i, "User" + i, i, 1, 51);
        // Signs in as asha, the same name that is passed to seedSet for this set.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "asha").commit();
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        // Lets the Firestore reads the page started deliver their results before its cards are
        // used.
        shadowOf(Looper.getMainLooper()).idle();

        card(page.findViewById(R.id.viewpager), 0).itemView.findViewById(R.id.rankings).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(CurrentLeaderActivity.class.getName(), open.getComponent().getClassName());
        // The set id travels to the board under "template_id".
        assertEquals("s1", open.getStringExtra("template_id"));
        CurrentLeaderActivity board = Robolectric.buildActivity(CurrentLeaderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = board.findViewById(R.id.challenge_recycler);
        List<String> names = rows(list, R.id.user_name);
        assertEquals(10, names.size());
        assertEquals("User11", names.get(0));
        assertEquals("User2", names.get(9));
        // Ranks are padded to two digits, so rank 1 is shown as "01".
        assertEquals("[01, 02]", rows(list, R.id.rank_Text).subList(0, 2).toString());
        // The top row shows 11, the number passed for User11.
        assertEquals("11", rows(list, R.id.votes_count).get(0));
        assertNotNull(((ImageView) board.findViewById(R.id.cancel)).getDrawable());
    }

    @Test
    public void aSponsorCardOpensTheMonthsBoardForThisWeekAndTheWholeMonth() {
        QuestionSetTest.seedModerators();
        Calendar now = Calendar.getInstance(Locale.US);
        // Calendar.MONTH counts from zero, so a +1 gives the month's number in the path; for
        // March, MONTH is 2 and the path holds "3 month". Locale.US fixes the week rules that
        // WEEK_OF_MONTH uses.
        String month = "Votes_Count/" + (now.get(Calendar.MONTH) + 1) + " month/board";
        String week = now.get(Calendar.WEEK_OF_MONTH) + " week";
        tally(month, "b1", "Meera", 4, 1, week);
        tally(month, "b2", "Ravi", 7, 1, week);
        // Kiran is filed under "0 week", which is never the current week's key. Kiran is therefore
        // expected in the month list but not in the week list.
        tally(month, "b3", "Kiran", 12, 1, "0 week");
        Single_SetViewTest.seedSet("s1", "Paint a Sunset", "asha");
        // The sponsor name ties the set to the "Acme" carousel opened below.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s1").update("sponsorname", "Acme", "week", 10);
        SponsorsCarouselActivity carousel = Robolectric.buildActivity(SponsorsCarouselActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SponsorsCarouselActivity.class).putExtra("sponsorName", "Acme")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Uses the second card of the carousel.
        card(carousel.findViewById(R.id.viewpager), 1).itemView.findViewById(R.id.rankings).performClick();
        Intent open = shadowOf(carousel).getNextStartedActivity();
        assertEquals(LeaderActivity.class.getName(), open.getComponent().getClassName());
        LeaderActivity board = Robolectric.buildActivity(LeaderActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[Ravi, Meera]", rows(board.findViewById(R.id.week_recycler), R.id.user_name).toString());
        // The month list holds all three entries in descending order of the values 12, 7 and 4.
        assertEquals("[Kiran, Ravi, Meera]", rows(board.findViewById(R.id.month_recycler), R.id.user_name).toString());
        assertEquals("This week", ((TextView) board.findViewById(R.id.week)).getText().toString());
        assertEquals("This month", ((TextView) board.findViewById(R.id.month)).getText().toString());
    }

    @Test
    public void aClosedBoardNoLongerFollowsTheVotes() {
        Calendar now = Calendar.getInstance(Locale.US);
        String month = "Votes_Count/" + (now.get(Calendar.MONTH) + 1) + " month/board";
        String week = now.get(Calendar.WEEK_OF_MONTH) + " week";
        tally(month, "b1", "Meera", 4, 1, week);
        ActivityController<LeaderActivity> opened = Robolectric.buildActivity(LeaderActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView weekList = opened.get().findViewById(R.id.week_recycler);
        RecyclerView monthList = opened.get().findViewById(R.id.month_recycler);
        // The adapters shown before closing are kept so they can be compared after the late vote.
        RecyclerView.Adapter weekShown = weekList.getAdapter();
        RecyclerView.Adapter monthShown = monthList.getAdapter();
        assertEquals("[Meera]", rows(weekList, R.id.user_name).toString());

        opened.pause().stop().destroy();
        // a vote comes in after the user has closed the board
        tally(month, "b2", "Ravi", 7, 1, week);
        shadowOf(Looper.getMainLooper()).idle();

        // The same adapter objects remain after the vote, so the destroyed board set no new lists
        // in response to it.
        assertSame(weekShown, weekList.getAdapter());
        assertSame(monthShown, monthList.getAdapter());
    }
}
