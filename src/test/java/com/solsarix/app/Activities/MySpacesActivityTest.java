/*
 * Checks which sets the My Spaces screen lists, and that both it and the see-more grid stop taking
 * board updates once destroyed. The listing test seeds owned, joined, foreign and ended sets and
 * expects only the live ones the user belongs to, newest lastmodified first. The two listener
 * tests sign a user in and seed one board. They read the adapter's private boards list by
 * reflection, destroy the activity, add a second board, and require the list to stay at one.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.Winners.WinnersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MySpacesActivityTest {

    /**
     * Uses update, which fails on a missing document, so it relies on seedSet having created the
     * set first.
     */
    private static void set(String id, String name, long lastmodified, long endtime, String... users) {
        Single_SetViewTest.seedSet(id, name, users);
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).update("lastmodified", lastmodified, "endtime", endtime);
    }

    @Test
    public void mySpacesListsTheLiveSetsIOwnOrJoinedLatestFirst() {
        // One day ahead, so s1 to s3 are still running, while s4's endtime of 1 ms after the epoch
        // has long passed.
        long later = System.currentTimeMillis() + 86400000L;
        set("s1", "Mine", 100, later, "me");
        set("s2", "Joined", 300, later, "asha", "me");
        set("s3", "Not Mine", 200, later, "ravi");
        set("s4", "Ended", 400, 1, "me");
        // The screens read the current user from the login prefs, so the id is committed
        // synchronously before the grid opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();

        // the "My Spaces" tile of the see-more grid
        See_More_Actiivty more = Robolectric.buildActivity(See_More_Actiivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = more.findViewById(R.id.see_more_recycler);
        // Creates and binds the holder for position 1 by hand, because an unmeasured RecyclerView
        // has laid out no child to click.
        RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(1));
        grid.getAdapter().bindViewHolder(tile, 1);
        tile.itemView.findViewById(R.id.see_more).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(MySpacesActivity.class.getName(), open.getComponent().getClassName());

        MySpacesActivity spaces = Robolectric.buildActivity(MySpacesActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // s2 (lastmodified 300) comes before s1 (100). s3 lacks me and s4 has ended, so neither of
        // them is listed.
        assertEquals("[Joined, Mine]", WinnersTest.rows(spaces.findViewById(R.id.recycler_view), R.id.topic_text).toString());
    }

    @Test
    public void aClosedSeeMoreGridNoLongerFollowsTheUsersBoards() {
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        FirebaseFirestore.getInstance().document("board/mine1").set(board(uid, 4000));
        ActivityController<See_More_Actiivty> opened = Robolectric.buildActivity(See_More_Actiivty.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter grid = ((RecyclerView) opened.get().findViewById(R.id.see_more_recycler)).getAdapter();
        // boards is a private adapter field read by reflection; a size of 1 shows the listener
        // delivered the seeded board.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(grid, "boards").size());

        opened.pause().stop().destroy();
        // the user posts again after leaving the grid
        FirebaseFirestore.getInstance().document("board/mine2").set(board(uid, 5000));
        shadowOf(Looper.getMainLooper()).idle();

        // If destroy had left the snapshot listener attached, the second board would raise the
        // size to 2.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(grid, "boards").size());
    }

    @Test
    public void closedMySpacesNoLongerFollowTheUsersBoards() {
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        FirebaseFirestore.getInstance().document("board/mine1").set(board(uid, 4000));
        ActivityController<MySpacesActivity> opened = Robolectric.buildActivity(MySpacesActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter spaces = ((RecyclerView) opened.get().findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(1, ReflectionHelpers.<List<?>>getField(spaces, "boards").size());

        opened.pause().stop().destroy();
        FirebaseFirestore.getInstance().document("board/mine2").set(board(uid, 5000));
        shadowOf(Looper.getMainLooper()).idle();

        // Same check for My Spaces: a listener still attached after destroy would pick up mine2
        // and make the size 2.
        assertEquals(1, ReflectionHelpers.<List<?>>getField(spaces, "boards").size());
    }

    /**
     * A minimal board with only the owner and timeInMills, enough for queries that filter on
     * ownerid.
     */
    private static Map<String, Object> board(String owner, long time) {
        Map<String, Object> board = new HashMap<>();
        board.put("ownerid", owner);
        board.put("timeInMills", time);
        return board;
    }
}
