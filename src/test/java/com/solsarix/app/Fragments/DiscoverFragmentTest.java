package com.solsarix.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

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
    public void theDiscoverTabShowsThePublicPostsWithMediaNewestFirst() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").commit();
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.singletonList("mod1")));
        board("b1", "Monsoon sketch", 1, true, 1_700_000_000_000L);
        board("b2", "Ink study", 1, true, 1_700_000_500_000L);
        board("b3", "Only for friends", 0, true, 1_700_000_600_000L);
        board("b4", "A note without a picture", 1, false, 1_700_000_700_000L);
        shadowOf(Looper.getMainLooper()).idle();

        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView feed = home.findViewById(R.id.openrv);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 4000);
        assertEquals(2, feed.getAdapter().getItemCount());
        assertEquals("Ink study", ((TextView) feed.getChildAt(0).findViewById(R.id.topic_name)).getText().toString());
        assertEquals("Monsoon sketch", ((TextView) feed.getChildAt(1).findViewById(R.id.topic_name)).getText().toString());
    }

    @Test
    public void theSharedTabListsOnlyPrivateBoardsSharedWithMe() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").commit();
        GroupActivity home = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView feed = home.findViewById(R.id.grouprecycler);
        assertEquals(View.GONE, feed.getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.introtext)).getText().toString().startsWith("Hi Asha,"));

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
    }
}
