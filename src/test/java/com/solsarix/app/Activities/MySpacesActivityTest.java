package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;
import com.solsarix.app.Winners.WinnersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySpacesActivityTest {

    private static void set(String id, String name, long lastmodified, long endtime, String... users) {
        Single_SetViewTest.seedSet(id, name, users);
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document(id).update("lastmodified", lastmodified, "endtime", endtime);
    }

    @Test
    public void mySpacesListsTheLiveSetsIOwnOrJoinedLatestFirst() {
        long later = System.currentTimeMillis() + 86400000L;
        set("s1", "Mine", 100, later, "me");
        set("s2", "Joined", 300, later, "asha", "me");
        set("s3", "Not Mine", 200, later, "ravi");
        set("s4", "Ended", 400, 1, "me");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();

        // the "My Spaces" tile of the see-more grid
        See_More_Actiivty more = Robolectric.buildActivity(See_More_Actiivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = more.findViewById(R.id.see_more_recycler);
        RecyclerView.ViewHolder tile = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(1));
        grid.getAdapter().bindViewHolder(tile, 1);
        tile.itemView.findViewById(R.id.see_more).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(MySpacesActivity.class.getName(), open.getComponent().getClassName());

        MySpacesActivity spaces = Robolectric.buildActivity(MySpacesActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Joined, Mine]", WinnersTest.rows(spaces.findViewById(R.id.recycler_view), R.id.topic_text).toString());
    }
}
