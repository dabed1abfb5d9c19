/*
 * Tests the learning list in Learning_Activity and the published and draft lists in User_Gallery.
 * Board documents are written into Firestore, the activity is built for user "me", and the main
 * looper is idled. Rows are then bound by hand so their overlay image can be clicked. Assertions
 * cover which boards each list holds, their order, and the target and extras of the intent each
 * click starts.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Drawing.Main.DraftViewActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LearningAndGalleryTest {

    /**
     * Each board sets one status field to the given value, copies owner into both ownerid and
     * ownername, gets a file URI thumbnail named after its id, and has one media type.
     */
    private static void board(String id, String owner, String field, long value, String mediatype, long time) {
        Map<String, Object> board = new HashMap<>();
        board.put("ownerid", owner);
        board.put("ownername", owner);
        board.put(field, value);
        board.put("mediatypes", Collections.singletonList(mediatype));
        board.put("thumbnail", "file:///storage/" + id + ".png");
        board.put("timeInMills", time);
        FirebaseFirestore.getInstance().collection("board").document(id).set(board);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // Creating and binding a holder directly gives the row for any position without laying out
        // the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void learningListsTheLearningBoardsAndOpensThemInLearningMode() {
        board("l1", "tutor", "learning", 1, "2", 100);
        board("l2", "tutor", "learning", 1, "2", 200);
        // p1 has learning 0, so only l1 and l2 are listed.
        board("p1", "me", "learning", 0, "2", 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Learning_Activity.class).putExtra("userid", "me");
        Learning_Activity activity = Robolectric.buildActivity(Learning_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.learning_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        bind(list, 0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Notes2Activity.class.getName(), open.getComponent().getClassName());
        // Position 0 is l2 (time 200) ahead of l1 (time 100), so the list runs newest first.
        assertEquals("l2", open.getStringExtra("boardid"));
        assertTrue(open.getBooleanExtra("learning", false));
    }

    @Test
    public void aLearningWriteUpWhoseOwnerHasNoNameIsListed() {
        // The owner id and name are both empty, and the media type is "5"; the board must still be
        // listed and open.
        board("l1", "", "learning", 1, "5", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Learning_Activity.class).putExtra("userid", "me");
        Learning_Activity activity = Robolectric.buildActivity(Learning_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        bind((RecyclerView) activity.findViewById(R.id.learning_recycler), 0).itemView.findViewById(R.id.overlay_img).performClick();
        assertEquals("l1", shadowOf(activity).getNextStartedActivity().getStringExtra("boardid"));
    }

    @Test
    public void theGalleryListsTheUsersPublishedShotsAndReopensADraft() {
        board("s1", "me", "complete", 1, "2", 100);
        // an audio shot and a write-up as the publish dialog writes them: no drawing status
        board("a1", "me", "portfolio", 0, "4", 150);
        board("w1", "me", "portfolio", 0, "5", 200);
        board("d1", "me", "complete", 0, "3", 300);
        board("x1", "ravi", "complete", 1, "2", 400);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), User_Gallery.class).putExtra("userid", "me");
        User_Gallery activity = Robolectric.buildActivity(User_Gallery.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shots = activity.findViewById(R.id.gallery_recycler);
        // Three shots are listed: s1, a1 and w1. d1 has complete 0 and x1 belongs to ravi, and a1
        // and w1 have no complete field at all.
        assertEquals(3, shots.getAdapter().getItemCount());
        // Newest first, the order is w1 (200), a1 (150), s1 (100), so position 1 is a1.
        bind(shots, 1).itemView.findViewById(R.id.overlay_img).performClick();
        assertEquals("a1", shadowOf(activity).getNextStartedActivity().getStringExtra("boardid"));

        RecyclerView drafts = activity.findViewById(R.id.drafts_recycler);
        // Only d1, the board of "me" with complete 0, is a draft.
        assertEquals(1, drafts.getAdapter().getItemCount());
        bind(drafts, 0).itemView.findViewById(R.id.overlay_img).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DraftViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("d1", open.getStringExtra("boardid"));
        // The flag is read under the key "custum_draw" as the activity names it.
        assertTrue(open.getBooleanExtra("custum_draw", false));
    }
}
