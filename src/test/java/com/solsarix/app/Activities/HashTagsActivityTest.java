/*
 * Checks the list HashTagsActivity shows for one tag, which the activity takes from the "hashtags"
 * extra. Boards are written straight into Firestore and the main looper is idled. The ids are then
 * read from the adapter's "list" field. The single test covers newest-first order by timeInMills
 * and a live insert when a matching board is written later.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HashTagsActivityTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Every board also carries "daily", so only the second tag tells them apart; time becomes
     * timeInMills, the sort key.
     */
    private void board(String id, String tag, long time) {
        Map<String, Object> board = new HashMap<>();
        board.put("hashtags", Arrays.asList("daily", tag));
        board.put("timeInMills", time);
        db.collection("board").document(id).set(board);
    }

    private static List<String> shownIds(HashTagsActivity activity) {
        RecyclerView rows = activity.findViewById(R.id.hashtagrv);
        List<String> ids = new ArrayList<>();
        // The adapter's private "list" field is read by reflection, so renaming that field breaks
        // this helper at run time, not at compile time.
        for (DocumentSnapshot d : ReflectionHelpers.<List<DocumentSnapshot>>getField(rows.getAdapter(), "list")) {
            ids.add(d.getId());
        }
        return ids;
    }

    @Test
    public void listsTheTagsBoardsNewestFirstAndShowsANewOneAsItIsWritten() {
        board("old", "art", 100);
        board("new", "art", 300);
        board("other", "music", 200);
        // created only: the rows themselves are not laid out, the adapter's list is what is checked
        HashTagsActivity activity = Robolectric.buildActivity(HashTagsActivity.class,
                new Intent().putExtra("hashtags", "art")).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("new", "old"), shownIds(activity));

        // At time 200, mid must land between new (300) and old (100); "other" also has time 200
        // but stays out because its tag is music.
        board("mid", "art", 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("new", "mid", "old"), shownIds(activity));
    }
}
