/*
 * Tests the post detail screen, reached from a board row or a notification tap. Editing a post
 * keeps its time, and comments are written and edited through the comment dialog. Back from a
 * notified post opens its group, text with links shows once, a like adds to likes given meanwhile,
 * and a picture opens the viewer. Groups, posts and comments are written to Firestore first. The
 * screen finds them by the ids in its intent extras. Each step idles the main looper so writes,
 * reads and fragment transactions finish before assertions.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.MainActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollapsingActivityTest {
    /**
     * One Firestore instance used for seeding and for reading back.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Ravi's post p1 in group g1 as the push service builds the tap for a comment on it. */
    private static CollapsingActivity openedFromNotification() {
        // The tap carries the post id, group id, location "notification", post text, author and
        // type, all as string extras.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), CollapsingActivity.class)
                .putExtra("postId", "p1").putExtra("groupid", "g1").putExtra("location", "notification")
                .putExtra("post", "Sow the tomatoes").putExtra("userId", "ravi").putExtra("type", "2");
        return Robolectric.buildActivity(CollapsingActivity.class, tap).setup().get();
    }

    /**
     * Zero specs and a 1000 by 5000 layout make the list bind its rows, so
     * findViewHolderForAdapterPosition can find them. It is called again after each data change.
     */
    private static void layout(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
    }

    @Test
    public void aPostIsEditedAndItsCommentWrittenAndEdited() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", me).putString("fullname", "Asha").commit();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        group.put("users", Arrays.asList(me));
        db.collection("groups_data").document("g1").set(group);
        db.collection("users").document(me).set(Collections.singletonMap("name", "Asha"));
        // A text post as the post form writes it.
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Sow the tomatoes");
        post.put("type", 2);
        post.put("groupId", "g1");
        post.put("userId", me);
        post.put("userName", "Asha");
        post.put("privacy", 1);
        post.put("timeInMills", 1000L);
        db.collection("topic_database").document("p1").set(post);
        idle();

        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "g1").putExtra("group", true).putExtra("groupinfo", info);
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();
        RecyclerView rows = board.findViewById(R.id.feedsrecycler);
        layout(rows);
        // The single post is expected at adapter position 1. The detail intent this click starts
        // is kept and reused below to reopen the screen.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(board).getNextStartedActivity();
        CollapsingActivity screen = Robolectric.buildActivity(CollapsingActivity.class, detail).setup().get();
        idle();
        assertEquals("Sow the tomatoes", ((TextView) screen.findViewById(R.id.user_post_text)).getText().toString());
        // The edit item shows because the post's userId is the signed-in user.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit).getVisibility());

        // Edit the post.
        shadowOf(screen).clickMenuItem(R.id.edit);
        // Edit starts TopicFromActivity, whose form fragment, tagged "topicform", is prefilled
        // with the current title.
        Intent edit = shadowOf(screen).getNextStartedActivity();
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, edit).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        assertEquals("Sow the tomatoes", ((EditText) form.findViewById(R.id.titleText)).getText().toString());
        ((EditText) form.findViewById(R.id.titleText)).setText("Sow the tomatoes on Sunday");
        form.findViewById(R.id.save_text).performClick();
        idle();
        Task<DocumentSnapshot> edited = db.collection("topic_database").document("p1").get();
        idle();
        assertEquals("Sow the tomatoes on Sunday", edited.getResult().getString("title"));
        // The title changed but timeInMills is still 1000, so saving an edit keeps the post's
        // original time.
        assertEquals(1000L, (long) edited.getResult().getLong("timeInMills"));

        // Comment, then edit the comment in the comment box.
        screen = Robolectric.buildActivity(CollapsingActivity.class, detail).setup().get();
        // Rebuilt from the same detail intent, so the screen starts from the stored, edited post.
        idle();
        ((EditText) screen.findViewById(R.id.reply_text)).setText("Which variety?");
        screen.findViewById(R.id.reply_send_button).performClick();
        idle();
        RecyclerView comments = screen.findViewById(R.id.reply_recycler);
        layout(comments);
        assertEquals(1, comments.getAdapter().getItemCount());
        // Tapping editcomment on the row and then the reply box opens the "commentdialog"
        // fragment, prefilled with that comment's text.
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.editcomment).performClick();
        screen.findViewById(R.id.reply_text).performClick();
        idle();
        View box = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("commentdialog")).getView();
        assertEquals("Which variety?", ((EditText) box.findViewById(R.id.comment)).getText().toString());
        ((EditText) box.findViewById(R.id.comment)).setText("Which variety, cherry?");
        box.findViewById(R.id.send).performClick();
        idle();

        Task<QuerySnapshot> saved = db.collection("comment_database").get();
        idle();
        List<DocumentSnapshot> all = saved.getResult().getDocuments();
        // The edit rewrites the same comment document rather than adding one. There is still one
        // document, now with the new text and postId p1.
        assertEquals(1, all.size());
        assertEquals("Which variety, cherry?", all.get(0).getString("comment"));
        assertEquals("p1", all.get(0).getString("postId"));
        // Laid out again so the row rebinds and shows the edited text.
        layout(comments);
        assertEquals("Which variety, cherry?", ((TextView) comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void backFromANotifiedPostWithoutABoardOpensItsGroup() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        db.collection("groups_data").document("g1").set(group);
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Sow the tomatoes");
        post.put("type", 2);
        post.put("groupId", "g1");
        post.put("userId", "ravi");
        post.put("timeInMills", 1000L);
        db.collection("topic_database").document("p1").set(post);
        idle();
        // The post's author is another member, and no login preference is written in this test.
        CollapsingActivity screen = openedFromNotification();
        idle();
        // Another member's post: no edit icon.
        assertEquals(View.GONE, screen.findViewById(R.id.edit).getVisibility());

        // The intent has no board id, so back starts MainActivity. That screen then loads g1's
        // name from groups_data.
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity groupScreen = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        idle();
        assertEquals("Garden club", groupScreen.groupinfo.getGroupName());
        // The group screen opened this way shows 3 tabs.
        assertEquals(3, ((TabLayout) groupScreen.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void aPostWithTwoLinksShowsItsTextOnce() {
        // Text with two web addresses, which must appear exactly once and unchanged.
        String text = "See www.example.com and www.example.org today";
        // As a board's list opens a post.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollapsingActivity.class)
                .putExtra("post", text).putExtra("postId", "p1").putExtra("userId", "ravi").putExtra("type", "2");
        CollapsingActivity screen = Robolectric.buildActivity(CollapsingActivity.class, open).setup().get();
        idle();

        assertEquals(text, ((TextView) screen.findViewById(R.id.user_post_text)).getText().toString());
    }

    @Test
    public void aLikeAddsToTheLikesOthersGaveMeanwhile() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", FirebaseAuth.getInstance().getUid()).commit();
        db.collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        Map<String, Object> comment = new HashMap<>();
        comment.put("postId", "p1");
        comment.put("comment", "Which variety?");
        comment.put("userId", "ravi");
        comment.put("userName", "Ravi");
        comment.put("timeInMills", 1000L);
        // The comment starts with 1 like, given by its author.
        comment.put("total_likes", 1L);
        comment.put("liked_by", Collections.singletonList("ravi"));
        db.collection("comment_database").document("c1").set(comment);
        idle();
        CollapsingActivity screen = openedFromNotification();
        idle();
        RecyclerView comments = screen.findViewById(R.id.reply_recycler);
        layout(comments);
        idle();

        // Meera likes the comment just before Asha does.
        db.collection("comment_database").document("c1").update("total_likes", FieldValue.increment(1), "liked_by", FieldValue.arrayUnion("meera"));
        comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like).performClick();
        idle();

        Task<DocumentSnapshot> liked = db.collection("comment_database").document("c1").get();
        idle();
        assertEquals(3L, (long) liked.getResult().getLong("total_likes"));
    }

    @Test
    public void aPictureOfAPostWithSeveralOpensTheViewer() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        db.collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Our tomatoes");
        post.put("type", 3);
        post.put("groupId", "g1");
        post.put("userId", "ravi");
        post.put("timeInMills", 1000L);
        // Two image URIs, each with its own media type entry, shown in uploadedimagerecycler.
        post.put("uploadedImages", Arrays.asList("file:///red.png", "file:///green.png"));
        post.put("mediatypes", Arrays.asList("1", "1"));
        db.collection("topic_database").document("p1").set(post);
        idle();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), CollapsingActivity.class)
                .putExtra("postId", "p1").putExtra("groupid", "g1").putExtra("post", "Our tomatoes").putExtra("userId", "ravi").putExtra("type", "3");
        CollapsingActivity screen = Robolectric.buildActivity(CollapsingActivity.class, tap).setup().get();
        idle();
        RecyclerView pictures = screen.findViewById(R.id.uploadedimagerecycler);
        layout(pictures);

        // Clicking the second picture, at position 1, opens ImageSliderDialog under the tag
        // "dialog".
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ImageSliderDialog);
    }
}
