/*
 * Opens the image-post screen on the feed seeded by the home feed test and checks several paths:
 * the comments button, the options button when no admin list exists, an admin deleting a post, the
 * add-space guard on a challenge entry, and back from an embedded web page. Every test starts from
 * HomeFeedTest.seedFeed and reuses its post ravi1 and set set1. It also uses that test's idle
 * after each action, so Firestore reads and click handlers finish before the asserts.
 */
package com.solsarix.app.Activities;

import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Notes2ActivityTest {

    @Before
    public void seed() {
        HomeFeedTest.seedFeed();
    }

    /** An image post opened as the feed's and profiles' adapters open it. */
    private static Notes2Activity open(String boardid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notes2Activity.class).putExtra("boardid", boardid);
        Notes2Activity post = Robolectric.buildActivity(Notes2Activity.class, intent).setup().visible().get();
        idle();
        return post;
    }

    @Test
    public void theCommentsButtonOpensThePostsComments() {
        // as the post's own comment box writes them
        for (String[] comment : new String[][]{{"c1", "Lovely colours", "1"}, {"c2", "The sky!", "2"}}) {
            // Each row holds an id, a text and a timestamp; type 20 and privacy 1 are written on
            // every comment.
            Map<String, Object> item = new HashMap<>();
            item.put("title", comment[1]);
            item.put("userName", "Meera");
            item.put("userId", "meera");
            item.put("timeInMills", Long.parseLong(comment[2]));
            item.put("type", "20");
            item.put("privacy", 1);
            // All six list keys are present as empty lists rather than left out.
            for (String list : new String[]{"uploadedImages", "uploadedFiles", "urls", "metaImageURls", "websiteTitles", "mediatypes"}) {
                item.put(list, Collections.emptyList());
            }
            FirebaseFirestore.getInstance().document("board/ravi1/items/" + comment[0]).set(item);
        }
        Notes2Activity post = open("ravi1");
        View button = post.findViewById(R.id.buttonPullComment);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        // Both seeded comments load into the comment list, and the button hides once it has been
        // used.
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.comment_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aPostOpensWhenNoAdminListIsStored() {
        // With Moderators/Admin gone, the screen must still open, and the options button stays
        // hidden.
        FirebaseFirestore.getInstance().document("Moderators/Admin").delete();
        Notes2Activity post = open("ravi1");
        assertEquals(View.GONE, post.findViewById(R.id.options).getVisibility());
    }

    @Test
    public void anAdminDeletingAPostTakesItsOwnerOffTheSet() {
        // boss is the only admin id and becomes the current user. The set's users list holds the
        // post owner ravi and boss.
        FirebaseFirestore.getInstance().document("Moderators/Admin").set(Collections.singletonMap("Ids", Collections.singletonList("boss")));
        FirebaseFirestore.getInstance().document(HomeFeedTest.SETS + "/set1").update("users", Arrays.asList("ravi", "boss"));
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "boss").commit();
        Notes2Activity post = open("ravi1");

        post.findViewById(R.id.options).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Position 1 of the popup list is Delete, and the dialog's yes button confirms it.
        menu.performItemClick(null, 1, 1); // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        idle();

        // Only boss is left in set1's users, so deleting the post removed its owner from the set.
        assertEquals(Collections.singletonList("boss"), HomeFeedTest.doc(HomeFeedTest.SETS + "/set1").get("users"));
    }

    @Test
    public void addSpaceOnAnEntryOpenedFromItsChallengeTellsWhyNothingOpens() {
        String me = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        FirebaseFirestore.getInstance().document("board/mine").set(HomeFeedTest.post(me, "Asha", 500, "My sketch", "1", "set1"));
        idle();
        // as the challenge list opens the user's own entry
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Notes2Activity.class).putExtra("questionSetId", "set1").putExtra("isAdmin", true);
        Notes2Activity post = Robolectric.buildActivity(Notes2Activity.class, intent).setup().visible().get();
        idle();
        assertEquals("Asha", ((TextView) post.findViewById(R.id.user_name)).getText().toString());
        post.findViewById(R.id.add_space).performClick();
        idle();
        assertEquals("QuestionId and BoardId is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFromAWebPageOnAnImagePostReturnsToThePost() {
        // One URL on the post gives the link button a page to open; opening it hides the main
        // layout.
        FirebaseFirestore.getInstance().document("board/ravi1").update("urls", Collections.singletonList("https://example.org/sunsets"));
        Notes2Activity post = open("ravi1");
        post.findViewById(R.id.img_urls).performClick();
        assertEquals(View.GONE, post.findViewById(R.id.main_layout).getVisibility());

        // Back must close the web page and show the post again rather than finish the activity.
        post.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, post.findViewById(R.id.main_layout).getVisibility());
        assertFalse(post.isFinishing());
    }
}
