/*
 * Seeds Firestore with board and group documents, then opens the home activity and checks three of
 * its tabs. The Discover list should show public boards with media, newest first, and offer newer
 * boards through a banner. The Shared list should show private boards whose users include the
 * signed-in user. The group list should lose a group once the user is removed from it. Lists are
 * measured and laid out by hand so their rows exist to be read, and pullToRefresh reproduces a
 * finger pull so the refresh path runs.
 */
package com.solsarix.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * Every board is owned by ravi, has users ravi and me, and one interest. The tests treat
     * visibility 1 as public and 0 as private. With media the board gets media type "1" and one
     * image URL; without it, neither field exists. set is asynchronous, so callers idle the main
     * looper before reading.
     */
    private static void board(String id, String title, int visibility, boolean media, long time) {
        Map<String, Object> board = new HashMap<>();
        board.put("title", title);
        board.put("ownerid", "ravi");
        board.put("boardtype", 1);
        board.put("visibility", visibility);
        board.put("Interests", Collections.singletonList("Painting"));
        board.put("timeInMills", time);
        board.put("users", Arrays.asList("ravi", "me"));
        if (media) {
            board.put("mediatypes", Collections.singletonList("1"));
            board.put("uploadedImages", Collections.singletonList("file:///sdcard/" + id + ".jpg"));
        }
        FirebaseFirestore.getInstance().collection("board").document(id).set(board);
    }

    @Test
    public void theDiscoverTabShowsThePublicPostsWithMediaNewestFirst() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").commit();
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.singletonList("mod1")));
        // Only b1 and b2 are public and have media. b3 is private and b4 has no media, so the feed
        // is expected to hold two rows. b2's media type becomes "3", which is the board that shows
        // a play overlay below.
        board("b1", "Monsoon sketch", 1, true, 1_700_000_000_000L);
        board("b2", "Ink study", 1, true, 1_700_000_500_000L);
        FirebaseFirestore.getInstance().collection("board").document("b2").update("mediatypes", Collections.singletonList("3"));
        board("b3", "Only for friends", 0, true, 1_700_000_600_000L);
        board("b4", "A note without a picture", 1, false, 1_700_000_700_000L);
        shadowOf(Looper.getMainLooper()).idle();

        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView feed = home.findViewById(R.id.openrv);
        // Exact measure specs and a 4000-pixel height lay out every row, so getChildAt can reach
        // them. Without layout the RecyclerView has no children.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        assertEquals(2, feed.getAdapter().getItemCount());
        // b2's time is 500 000 ms later than b1's, so newest first puts it at the top.
        assertEquals("Ink study", ((TextView) feed.getChildAt(0).findViewById(R.id.topic_name)).getText().toString());
        assertTrue(feed.getChildAt(0).findViewById(R.id.mediaContainer).isShown());
        ImageView play = feed.getChildAt(0).findViewById(R.id.video_overlay);
        assertTrue(play.isShown() && play.getDrawable() != null);
        assertEquals("Monsoon sketch", ((TextView) feed.getChildAt(1).findViewById(R.id.topic_name)).getText().toString());

        // A new post is offered, not shown; pulling the list down reloads it.
        board("b5", "Harbour at dusk", 1, true, 1_700_000_900_000L);
        shadowOf(Looper.getMainLooper()).idle();
        TextView newBoards = home.findViewById(R.id.new_Boards);
        assertEquals(View.VISIBLE, newBoards.getVisibility());
        assertEquals("New boards", newBoards.getText().toString());
        assertEquals(2, feed.getAdapter().getItemCount());
        pullToRefresh(feed);
        assertEquals(View.GONE, newBoards.getVisibility());
        assertEquals(3, feed.getAdapter().getItemCount());
    }

    /**
     * Pulls the list down as a finger does. Robolectric draws no frames, so the end of the
     * spinner's move, which hands the pull on to the refresh listener, is delivered as a frame would.
     */
    private static void pullToRefresh(RecyclerView list) throws Exception {
        // The list's direct parent must be the SwipeRefreshLayout, or this cast throws.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // A press near the top, then moves in 30-pixel steps down to y = 1000, far past the
        // distance that arms a refresh, then release. This leaves the layout refreshing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 10, 0));
        for (int y = 40; y <= 1000; y += 30)
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 540, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 540, 1000, 0));
        assertTrue(refresh.isRefreshing());
        // onAnimationEnd is protected on View, so it is looked up by reflection. Calling it on
        // every child except the list reaches the spinner without naming its class.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++)
            if (refresh.getChildAt(i) != list)
                animationEnd.invoke(refresh.getChildAt(i));
        // Runs the refresh listener's reload and the Firestore reads it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSharedTabListsOnlyPrivateBoardsSharedWithMe() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").commit();
        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView feed = home.findViewById(R.id.grouprecycler);
        assertEquals(View.GONE, feed.getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.introtext)).getText().toString().startsWith("Hi Asha,"));

        // b1 is private and shared with me. b2 is private but ends up with ravi as its only user,
        // and b3 is public, so only b1 should be listed.
        board("b1", "Our trek plan", 0, true, 1_700_000_000_000L);
        board("b2", "Ravi's own plan", 0, true, 1_700_000_100_000L);
        FirebaseFirestore.getInstance().collection("board").document("b2").update("users", Collections.singletonList("ravi"));
        board("b3", "Open sketch", 1, true, 1_700_000_200_000L);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, feed.getVisibility());
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        assertEquals(1, feed.getAdapter().getItemCount());
        assertEquals("Our trek plan", ((TextView) feed.getChildAt(0).findViewById(R.id.topic_name)).getText().toString());

        // Pulling the list down reads the shared boards again.
        RecyclerView.Adapter<?> shown = feed.getAdapter();
        pullToRefresh(feed);
        // A refresh installs a new adapter rather than updating the old one, which is what
        // assertNotSame checks.
        assertNotSame(shown, feed.getAdapter());
        assertEquals(1, feed.getAdapter().getItemCount());
    }

    @Test
    public void theGroupsTabDropsTheLastGroupILeave() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").commit();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "trekkers");
        group.put("users", Arrays.asList("ravi", "me"));
        group.put("timeInMills", 1_700_000_000_000L);
        FirebaseFirestore.getInstance().collection("groups_data").document("g7").set(group);
        shadowOf(Looper.getMainLooper()).idle();
        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = home.findViewById(R.id.grouplistrv);
        // The add-group row and the group.
        assertEquals(2, groups.getAdapter().getItemCount());

        // Removing me from g7's users is expected to drop the group from the list, leaving only
        // the add-group row.
        FirebaseFirestore.getInstance().collection("groups_data").document("g7").update("users", Collections.singletonList("ravi"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, groups.getAdapter().getItemCount());
    }
}
