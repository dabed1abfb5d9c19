/*
 * Walks one challenge entry from the home feed to its deletion. A home row opens the challenge
 * list, and the list's title opens the entry screen. There, a blank comment is refused, a real one
 * is stored, and delete removes the entry and the user from the set. HomeFeedTest supplies the
 * seeded feed, the home screen, and helpers that count and read documents. The signed-in uid goes
 * into the login preferences before any screen opens.
 */
package com.solsarix.app.Activities;

import static com.solsarix.app.NewUI.HomeFeedTest.count;
import static com.solsarix.app.NewUI.HomeFeedTest.doc;
import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static com.solsarix.app.NewUI.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChallengeActivityTest {

    @Test
    public void myEntryFromTheChallengeListOpensInThePostScreenWhereICommentAndDeleteIt() {
        HomeFeedTest.seedFeed();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // getResult() is read at once, so the sign-in task must already be complete when it is
        // returned.
        String me = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).commit();
        Map<String, Object> mine = HomeFeedTest.post(me, "Asha", 500, "My sketch", "1", "set1");
        // The user's own entry is board/mine. It gets a zero vote count in Votes_Count, and the
        // user is added to set1's users alongside one other member.
        db.document("board/mine").set(mine);
        db.document("Votes_Count/set1/board/mine").set(java.util.Collections.singletonMap("vote", 0));
        db.document(HomeFeedTest.SETS + "/set1").update("users", Arrays.asList(me, "ravi"));
        idle();

        New_Ui_Activity home = home();
        // The row's more link makes the home screen start the challenge list.
        row(home, 0).findViewById(R.id.tv_more_no_use).performClick();
        ChallengeActivity challenges = Robolectric.buildActivity(ChallengeActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle();
        RecyclerView list = challenges.findViewById(R.id.challenge_recycler);
        // Exactly one challenge is listed: the set the user took part in.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.text_View);
        assertEquals("Sketch week", title.getText().toString());
        title.performClick();
        Intent entry = shadowOf(challenges).getNextStartedActivity();
        assertEquals(Notes2Activity.class.getName(), entry.getComponent().getClassName());

        Notes2Activity post = Robolectric.buildActivity(Notes2Activity.class, entry).setup().visible().get();
        idle();
        assertEquals("Asha", ((TextView) post.findViewById(R.id.user_name)).getText().toString());
        EditText input = post.findViewById(R.id.editTextAddComment);
        // A single space counts as blank. The field shows an error and no comment is written under
        // board/mine/items.
        input.setText(" ");
        post.findViewById(R.id.imageViewSend).performClick();
        idle();
        assertEquals("Please enter text", input.getError().toString());
        assertEquals(0, count("board/mine/items"));
        input.setText("Done at last");
        post.findViewById(R.id.imageViewSend).performClick();
        idle();
        assertEquals(1, count("board/mine/items"));

        // The delete control is visible on the user's own entry.
        assertEquals(View.VISIBLE, post.findViewById(R.id.delete).getVisibility());
        post.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and the entry goes only after yesBtn in the latest dialog
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        idle();
        assertFalse(doc("board/mine").exists());
        // Deleting the entry also removes the user from set1's users, leaving only the other
        // member.
        assertEquals(java.util.Collections.singletonList("ravi"), doc(HomeFeedTest.SETS + "/set1").get("users"));
    }
}
