/*
 * Drives the bookmark flow end to end. Each test signs in, copies the uid into the "login"
 * preferences and seeds Firestore. It then builds each activity from the intent the previous
 * screen started, so a click on one screen leads to the next one. The group screen's menu starts
 * both the board and the bookmarks screen. The popup on a board row toggles a bookmark, and the
 * bookmarks list is read back through its RecyclerView. Firestore callbacks and posted UI work run
 * on the main looper, so every write or click is followed by idle() before anything is asserted.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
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
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

    /**
     * Runs every task queued on the main looper, which is where Firestore listeners and posted UI
     * work land in these tests. Without it, screens would still show the state from before the
     * last write or click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ravi's public post in group g1. */
    private static Map<String, Object> post(String title, long timeInMills) {
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("type", 2);
        post.put("groupId", "g1");
        post.put("userId", "ravi");
        post.put("privacy", 1);
        // timeInMills is the only field a caller sets besides the title. The group, author and
        // other fields are the same for every post built here.
        post.put("timeInMills", timeInMills);
        return post;
    }

    /**
     * Measures with zero specs and lays the list out in a 1000 by 5000 box so its adapter binds
     * rows. findViewHolderForAdapterPosition returns only the holders of laid-out rows, so without
     * this the lookups that follow would return null.
     */
    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        return rows;
    }

    /**
     * Depth-first search for the first ListView under a view, returning null if there is none. The
     * popup's content view wraps its list, so the tests dig the list out to count and click its
     * items.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBookmarkedPostShowsInTheGroupsBookmarks() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        // The screens get the signed-in uid through the "login" preferences. commit() writes it
        // synchronously, so it is in place before any activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).commit();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        // Both the signed-in user and the posts' author are members of g1.
        group.put("users", Arrays.asList(me, "ravi"));
        db.collection("groups_data").document("g1").set(group);
        for (String title : new String[]{"Compost tips", "Frost tonight"}) {
            // Times come from the title lengths. "Compost tips" has 12 characters and gets 12000.
            // "Frost tonight" has 13 and gets 13000. That gives the two posts distinct, fixed
            // times.
            db.collection("topic_database").add(post(title, title.length() * 1000L));
        }
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        // The group screen receives the group through the "groupinfo" extra, and only its id is
        // set here.
        MainActivity groupScreen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("groupinfo", info)).setup().get();
        idle();

        // The feed menu item makes the group screen start the board. getNextStartedActivity hands
        // back that intent, so the board is built exactly as the click launched it.
        shadowOf(groupScreen).clickMenuItem(R.id.feed);
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class, shadowOf(groupScreen).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView rows = laidOut(board.findViewById(R.id.feedsrecycler));
        // The post with the smaller time, 12000, is expected at adapter position 2, which makes it
        // the row that gets bookmarked.
        assertEquals("Compost tips", ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.topic_name)).getText().toString());
        // Opens the row's overflow popup. Once the looper has run, it is found as the latest popup
        // window on the application shadow.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feedmenu).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(menu.getContentView());
        // The author's edit and delete are hidden: only Bookmark is offered.
        assertEquals(1, items.getAdapter().getCount());
        // Clicks the single item at position 0, which bookmarks the post. Only the position is
        // given; the view is null and the id is 0.
        items.performItemClick(null, 0, 0);
        idle();

        // Same menu route as the feed: the bookmarks screen is built from whatever intent the
        // group screen's click started.
        shadowOf(groupScreen).clickMenuItem(R.id.bookmarks);
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, shadowOf(groupScreen).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView saved = laidOut(bookmarks.findViewById(R.id.bookmarkslist));
        // Only the bookmarked post is listed, not the other post in g1.
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals("Compost tips", ((TextView) saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_name)).getText().toString());

        // Bookmark again: the post is taken out.
        rows = laidOut(board.findViewById(R.id.feedsrecycler));
        // The board is laid out again before its holder is looked up, so the lookup sees the rows
        // as they are after the first bookmark. The same position is then toggled a second time.
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.feedmenu).performClick();
        listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        idle();
        // The bookmarks screen built earlier is not rebuilt. It must follow the live change to
        // show an empty list after the second toggle.
        assertEquals(0, laidOut(bookmarks.findViewById(R.id.bookmarkslist)).getAdapter().getItemCount());
    }

    @Test
    public void aBookmarkAddedFromTheBookmarksScreenIsListedThere() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", FirebaseAuth.getInstance().getUid()).putString("fullname", "Asha").commit();
        // This group document holds only a name, with no members list.
        FirebaseFirestore.getInstance().collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        // As the group screen's Bookmarks item opens it.
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class).putExtra("groupinfo", info)).setup().get();
        idle();

        // The floating button shows the options menu. Its "Text" entry then starts the host of the
        // post form.
        bookmarks.findViewById(R.id.fabbookmark).performClick();
        TextView text = bookmarks.findViewById(R.id.status);
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.optionsmenu).getVisibility());
        assertEquals("Text", text.getText().toString());
        text.performClick();
        // The host shows the form as a DialogFragment tagged "topicform". The test reaches the
        // form's view through the fragment manager after idle.
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, shadowOf(bookmarks).getNextStartedActivity()).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Frost dates for our town");
        form.findViewById(R.id.save_text).performClick();
        idle();

        // A post written from the bookmarks screen is listed there without any separate bookmark
        // click.
        RecyclerView saved = laidOut(bookmarks.findViewById(R.id.bookmarkslist));
        assertEquals(1, saved.getAdapter().getItemCount());
        assertEquals("Frost dates for our town", ((TextView) saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_name)).getText().toString());
    }

    @Test
    public void aBookmarkWithTwoLinksShowsItsTitleAsWritten() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).commit();
        // A title holding two web addresses, which the row must show verbatim.
        Map<String, Object> post = post("Frost dates www.frost.org and seeds www.seeds.com", 1000L);
        // "saved" holds the uids that bookmarked a post. Seeding the signed-in uid there makes
        // this a bookmark without going through the popup.
        post.put("saved", Collections.singletonList(me));
        FirebaseFirestore.getInstance().collection("topic_database").add(post);
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookmarksActivity.class).putExtra("groupinfo", info)).setup().get();
        idle();

        RecyclerView saved = laidOut(bookmarks.findViewById(R.id.bookmarkslist));
        assertEquals("Frost dates www.frost.org and seeds www.seeds.com",
                ((TextView) saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topic_name)).getText().toString());
    }
}
