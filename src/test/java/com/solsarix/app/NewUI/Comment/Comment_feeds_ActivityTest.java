/*
 * Tests the comment screen end to end. The test seeds the shared feed plus a commenter's user
 * document and one existing comment under the feed's first post, then opens comments from that
 * post's row. It then sends a new comment containing a link and follows both the link and the
 * older commenter's name to the screens they open. Each screen is built from the intent the
 * previous click started, so the clicks must happen in this order. The main looper is idled after
 * each step so Firestore listeners have run before anything is asserted.
 */
package com.solsarix.app.NewUI.Comment;

import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static com.solsarix.app.NewUI.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.ProfileActivity;
import com.solsarix.app.Activities.WebViewActivity;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Comment_feeds_ActivityTest {

    @Test
    public void thePostsCommentsAreListedAndANewOneIsAddedUnderIt() {
        HomeFeedTest.seedFeed();
        Map<String, Object> meera = new HashMap<>();
        meera.put("user_id", "meera");
        meera.put("name", "Meera");
        // The profile screen opened at the end reads this user document to fill in the full name
        // it shows.
        FirebaseFirestore.getInstance().document("users/meera").set(meera);
        Map<String, Object> comment = new HashMap<>();
        comment.put("title", "Nice light");
        comment.put("userName", "Meera");
        comment.put("userId", "meera");
        comment.put("timeInMills", 1000L);
        comment.put("type", "20");
        // board/ravi1 is the newest seeded public post (time 3000 against 2000), so it is feed row
        // 0, whose button opens this list.
        FirebaseFirestore.getInstance().collection("board/ravi1/items").add(comment);
        New_Ui_Activity home = home();
        row(home, 0).findViewById(R.id.buttonPullComment).performClick();
        // The screen is built from the intent the row's comment button started, so it gets
        // whatever extras that click attached.
        Comment_feeds_Activity comments = Robolectric.buildActivity(Comment_feeds_Activity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
        idle();
        RecyclerView list = comments.findViewById(R.id.comment_recycler);
        // Only the one comment seeded above exists, so the count is 1.
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) comments.findViewById(R.id.editTextAddComment)).setText("Lovely colours, see https://example.org/tips");
        comments.findViewById(R.id.imageViewSend).performClick();
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Position 0 holds the comment just sent, so the newest comment is listed first. Its
        // author is the signed-in user whose fullname seedFeed stores in the login preferences.
        View newest = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha", ((TextView) newest.findViewById(R.id.post_user_name)).getText().toString());
        QuerySnapshot[] items = new QuerySnapshot[1];
        // The lambda cannot assign a local variable, so the snapshot is handed out through a
        // one-element array and read after idling.
        FirebaseFirestore.getInstance().collection("board/ravi1/items").whereEqualTo("title", "Lovely colours, see https://example.org/tips").get().addOnSuccessListener(q -> items[0] = q);
        idle();
        assertEquals("Sunset", items[0].getDocuments().get(0).getString("boardname"));
        assertEquals("Asha", items[0].getDocuments().get(0).getString("userName"));

        // a link in a comment opens in the in-app browser
        newest.findViewById(R.id.card).performClick();
        // Tapping the new comment's card starts the in-app browser with the URL found inside the
        // comment text.
        Intent link = shadowOf(comments).getNextStartedActivity();
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("https://example.org/tips", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // a commenter's name opens their profile
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.post_user_name).performClick();
        Intent intent = shadowOf(comments).getNextStartedActivity();
        assertEquals("meera", intent.getStringExtra("userid"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // Idling lets the profile finish loading the user document before its name field is read.
        idle();
        assertEquals("Meera", ((TextView) profile.findViewById(R.id.fullname)).getText().toString());
    }
}
