/*
 * Drives three winners screens against Firestore data seeded in the shape the upload worker
 * writes, then reads their lists back as plain strings. Tallies live under per-set or per-week
 * board collections and carry votes, a visibility flag and a week number. The assertions require
 * hidden shots (visibility 0) to be left out, one list to run by votes and another by rank. Each
 * check follows an idle of the main looper, so callbacks and listener updates queued there have
 * run.
 */
package com.solsarix.app.Winners;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Single_SetViewTest;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WinnersTest {

    /**
     * Week numbers follow US rules, with weeks starting on Sunday, whatever the default locale of
     * the machine running the tests.
     */
    static final int WEEK = Calendar.getInstance(Locale.US).get(Calendar.WEEK_OF_YEAR);
    /** The week before, as the screens count it; in week 1 that is last year's final week. */
    static final int LAST_WEEK = lastWeek();

    /**
     * Steps the calendar back seven days instead of subtracting 1 from WEEK, so the year wrap is
     * handled: with WEEK at 13 this gives 12, and in week 1 it gives the previous year's last
     * week, such as 52.
     */
    private static int lastWeek() {
        Calendar week = Calendar.getInstance(Locale.US);
        week.add(Calendar.WEEK_OF_YEAR, -1);
        return week.get(Calendar.WEEK_OF_YEAR);
    }

    /** The texts of one view in every row the list's adapter holds, in order. */
    public static List<String> rows(RecyclerView list, int id) {
        // A fresh holder is created and bound for each position, so every item is read even if the
        // list never laid it out. A null adapter gives an empty list, and the id must name a
        // TextView or the cast fails.
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** An entry's tally as the upload worker writes it. */
    public static void tally(String path, String boardId, String owner, long votes, long visibility, Object week) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("boardid", boardId);
        entry.put("ownername", owner);
        entry.put("userid", owner.toLowerCase());
        entry.put("vote", votes);
        entry.put("visibility", visibility);
        entry.put("week", week);
        // The write is not awaited; callers idle the main looper before reading.
        FirebaseFirestore.getInstance().collection(path).document(boardId).set(entry);
    }

    private static void set(String id, String name, long week) {
        Single_SetViewTest.seedSet(id, name, "asha");
        // Overwriting the set's week field is what places it in last week's or this week's
        // contest.
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).update("week", week);
    }

    @Test
    public void lastWeeksContestShowsItsPublicShotsByVotes() {
        set("s1", "Pet Portraits", LAST_WEEK);
        set("s2", "City Skylines", WEEK);
        tally("Votes_Count/s1/board", "b1", "Meera", 3, 1, LAST_WEEK);
        tally("Votes_Count/s1/board", "b2", "Ravi", 9, 1, LAST_WEEK);
        // Only the first two tallies are visible; the 20-vote one has the most votes but
        // visibility 0, so it must not appear.
        tally("Votes_Count/s1/board", "b3", "Kiran", 20, 0, LAST_WEEK);

        // as the winners button of the contest sheet opens it
        WinnersActivity contests = Robolectric.buildActivity(WinnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WinnersActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = contests.findViewById(R.id.recyclerViewContests);
        // Only the set dated last week is listed; the one dated this week is left out.
        assertEquals("[Pet Portraits]", rows(list, R.id.textViewContestName).toString());

        // Clicking the first row should start the contest's winners screen with the set id in
        // questionSetId.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
        Intent open = shadowOf(contests).getNextStartedActivity();
        assertEquals("s1", open.getStringExtra("questionSetId"));
        ContestWinnersActivity winners = Robolectric.buildActivity(ContestWinnersActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView shots = winners.findViewById(R.id.winner_recycler);
        // Visible shots run by votes, 9 before 3, and no_increment numbers them from 1.
        assertEquals("[Ravi, Meera]", rows(shots, R.id.textViewUserOne).toString());
        assertEquals("[1, 2]", rows(shots, R.id.no_increment).toString());
    }

    @Test
    public void aContestsListEmptiesWhenItsLastShotIsHidden() {
        tally("Votes_Count/s1/board", "b1", "Meera", 3, 1, LAST_WEEK);
        ContestWinnersActivity winners = Robolectric.buildActivity(ContestWinnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContestWinnersActivity.class).putExtra("questionSetId", "s1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shots = winners.findViewById(R.id.winner_recycler);
        assertEquals("[Meera]", rows(shots, R.id.textViewUserOne).toString());

        // Hiding the only shot after the screen opened must empty its list without reopening it,
        // so the screen has to follow live changes to the board.
        FirebaseFirestore.getInstance().document("Votes_Count/s1/board/b1").update("visibility", 0L);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", rows(shots, R.id.textViewUserOne).toString());
    }

    @Test
    public void theTopTabKeepsEachUsersBestShotAndTheWinnersTabFollowsRank() {
        // Weekly boards sit under week_contest/week_N/board, where N is the week number; week 13
        // gives week_contest/week_13/board.
        String thisWeek = "week_contest/week_" + WEEK + "/board";
        tally(thisWeek, "b1", "Meera", 5, 1, WEEK);
        tally(thisWeek, "b2", "Meera", 8, 1, WEEK);
        tally(thisWeek, "b3", "Ravi", 6, 1, WEEK);
        tally(thisWeek, "b4", "Kiran", 10, 0, WEEK);
        String lastWeek = "week_contest/week_" + LAST_WEEK + "/board";
        tally(lastWeek, "b5", "Asha", 40, 1, LAST_WEEK);
        tally(lastWeek, "b6", "Ravi", 30, 1, LAST_WEEK);
        // Ranks are set only on last week's board, and the rank-1 shot has fewer votes (30 against
        // 40), so the winners tab must order by rank, not votes.
        FirebaseFirestore.getInstance().document(lastWeek + "/b5").update("rank", 2);
        FirebaseFirestore.getInstance().document(lastWeek + "/b6").update("rank", 1);

        // as the winners shortcut on the home screen opens it
        All_WinnersActivity page = Robolectric.buildActivity(All_WinnersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), All_WinnersActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The top tab keeps one entry per user at that user's best visible shot: the user with 5
        // and 8 votes counts 8 and comes ahead of 6, and the hidden 10-vote shot is left out.
        assertEquals("[Meera, Ravi]", rows(page.findViewById(R.id.top_recycler), R.id.name).toString());
        RecyclerView winners = page.findViewById(R.id.winner_recycler);
        assertEquals("[Ravi, Asha]", rows(winners, R.id.name).toString());
        // Prize texts come per row in rank order, so the rank-1 row shows the larger amount.
        assertEquals("[Won ₹40000, Won ₹32500]", rows(winners, R.id.votes).toString());

        // the week picker: this week's ranked winners
        FirebaseFirestore.getInstance().document(thisWeek + "/b3").update("rank", 1);
        FirebaseFirestore.getInstance().document(thisWeek + "/b1").update("rank", 2);
        page.findViewById(R.id.week_Button).performClick();
        // The week button must open an AlertDialog whose current_week option and ok button select
        // this week.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.current_week).performClick();
        picker.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Ravi, Meera]", rows(winners, R.id.name).toString());
    }
}
