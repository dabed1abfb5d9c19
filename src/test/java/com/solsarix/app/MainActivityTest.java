/*
 * Follows a group from the group list into its screen and on into one of its boards. The test
 * writes a group and a board linked by groupId into Firestore, opens SamplePodiumActivity, taps
 * the first group row, and checks that MainActivity receives the GroupModel. It then checks the
 * screen's three tabs, the board row listed there, and the NotesActivity intent that a tap on that
 * row starts.
 */
package com.solsarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Activities.SamplePodiumActivity;
import com.solsarix.app.Models.GroupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aGroupFromTheListOpensWithItsThreeTabs() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        group.put("type_id", 1);
        group.put("users", Arrays.asList("me", "ravi"));
        db.collection("groups_data").document("g1").set(group);
        Map<String, Object> board = new HashMap<>();
        board.put("title", "Seeds");
        board.put("groupId", "g1");
        board.put("timeInMills", 1000L);
        db.collection("board").document("b1").set(board);
        // Runs the main looper so the Firestore writes are done before any screen queries them.
        shadowOf(Looper.getMainLooper()).idle();

        SamplePodiumActivity list = Robolectric.buildActivity(SamplePodiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView groups = list.findViewById(R.id.grouprecycler);
        // Measure and layout create the row holders; without them findViewHolderForAdapterPosition
        // returns null.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 2000);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The group travels as a serializable GroupModel under "groupinfo", carrying the document
        // id g1.
        assertEquals("g1", ((GroupModel) open.getSerializableExtra("groupinfo")).getGroupId());

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Notes", tabs.getTabAt(0).getText().toString());
        assertEquals("Files", tabs.getTabAt(1).getText().toString());
        assertEquals("Gallery", tabs.getTabAt(2).getText().toString());

        RecyclerView boards = screen.findViewById(R.id.topicsrecycler);
        boards.measure(0, 0);
        boards.layout(0, 0, 1000, 2000);
        // The board appears because its groupId matches the opened group.
        assertEquals("Seeds", ((TextView) boards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topicname)).getText().toString());
        boards.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent board1 = shadowOf(screen).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), board1.getComponent().getClassName());
        assertEquals("b1", board1.getStringExtra("boardid"));
        // The board intent passes both the board id and the same group on to NotesActivity.
        assertEquals("g1", ((GroupModel) board1.getSerializableExtra("groupinfo")).getGroupId());
    }
}
