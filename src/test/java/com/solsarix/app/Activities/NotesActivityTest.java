/*
 * Exercises the group board screen in four areas. It posts a link, a poll and a checklist through
 * the topic form, then adds and renames kanban tabs and gives an item a reminder alarm. It keeps a
 * kanban tab's items across page swipes, and it checks the admin rule for adding a board to a
 * closed group. Setup signs a user in, writes that user's id and name to the login prefs, and
 * seeds group g1 with that user and one other. It also starts a loopback HTTP server serving one
 * page with a title and an og:image, stopped after each test. Forms are opened the way the board
 * opens them: the test reads the started intent, builds TopicFromActivity and takes the dialog
 * fragment tagged topicform.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
    /**
     * Bound to port 0, so the system picks a free port; the post text reads it back through
     * getAddress.
     */
    private HttpServer site;
    /**
     * Auth uid of the signed-in user. It is also written to prefs as userid, listed as a member of
     * g1 and used as the kanban owner.
     */
    private String me;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void seedGroupAndSignIn() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", me).putString("fullname", "Asha").commit();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        group.put("users", Arrays.asList(me, "ravi"));
        db.collection("groups_data").document("g1").set(group);
        // A page on this machine stands in for the linked site.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves /tomatoes with a title and an og:image meta tag; the title is what the link
        // preview must show.
        site.createContext("/tomatoes", exchange -> {
            byte[] page = ("<html><head><title>Growing tomatoes</title>"
                    + "<meta property=\"og:image\" content=\"http://localhost/tomato.png\"></head></html>").getBytes(StandardCharsets.UTF_8);
            // Passing the byte count sends a fixed-length body, and closing the stream completes
            // the exchange.
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        site.start();
        idle();
    }

    @After
    public void stopSite() {
        // stop(0) shuts the server down at once without waiting for open exchanges.
        site.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs a one-off query and returns its documents after one idle. getResult throws if the task
     * has not completed by then.
     */
    private static List<DocumentSnapshot> docs(Query query) {
        Task<QuerySnapshot> task = query.get();
        idle();
        return task.getResult().getDocuments();
    }

    /**
     * Passed as the groupinfo extra. It carries only the id g1 and the name, matching the seeded
     * group document.
     */
    private GroupModel group() {
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        group.setGroupName("Garden club");
        return group;
    }

    /** Opens the form the way the board's "new post" option does, and returns its view. */
    private View openForm(NotesActivity board, int option) {
        // The fab opens the list of post kinds, and the option id chooses which form opens.
        board.findViewById(R.id.fab).performClick();
        board.findViewById(option).performClick();
        Intent intent = shadowOf(board).getNextStartedActivity();
        assertEquals(TopicFromActivity.class.getName(), intent.getComponent().getClassName());
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, intent).setup().get();
        idle();
        // The form sits in a dialog fragment tagged topicform, and its root view is returned so
        // callers fill fields directly.
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
    }

    /** The group's kanban board b1 with its tabs t1, t2, ... in order. */
    private void seedKanban(String... tabs) {
        Map<String, Object> board = new HashMap<>();
        board.put("title", "Planting");
        board.put("type", 4);
        board.put("groupId", "g1");
        board.put("ownerid", me);
        db.collection("board").document("b1").set(board);
        for (int i = 0; i < tabs.length; i++) {
            Map<String, Object> tab = new HashMap<>();
            tab.put("title", tabs[i]);
            // Timestamps 1, 2, 3 follow argument order, so ordering by timestamp returns the tabs
            // as passed, with ids t1, t2 and so on.
            tab.put("timestamp", i + 1L);
            db.collection("Kanbanboard").document("b1").collection("tabs").document("t" + (i + 1)).set(tab);
        }
    }

    /**
     * Reads the text of one view in the holder at a position. The recycler must be measured and
     * laid out first, otherwise the holder is null.
     */
    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void waitFor(View saveButton) throws InterruptedException {
        // Waits up to 200 rounds of 50 ms (10 seconds), idling each time, until the save button
        // shows. The test takes that as the end of the link-preview fetch, and the method returns
        // quietly on timeout.
        for (int i = 0; i < 200 && saveButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void postsWithALinkAPollAndAChecklistShowOnTheGroupsBoard() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "g1").putExtra("group", true).putExtra("groupinfo", group());
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();

        View form = openForm(board, R.id.text);
        ((EditText) form.findViewById(R.id.titleText)).setText("Read http://localhost:" + site.getAddress().getPort() + "/tomatoes first");
        waitFor(form.findViewById(R.id.save_text));
        assertEquals("Growing tomatoes", ((TextView) form.findViewById(R.id.websitetitle)).getText().toString());
        form.findViewById(R.id.save_text).performClick();
        idle();

        form = openForm(board, R.id.poll);
        ((EditText) form.findViewById(R.id.titleText)).setText("Which seeds first?");
        ((EditText) form.findViewById(R.id.option1)).setText("Tomato");
        ((EditText) form.findViewById(R.id.option2)).setText("Basil");
        form.findViewById(R.id.save_text).performClick();
        idle();

        form = openForm(board, R.id.list);
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy");
        // add2 reveals the checklist entry, and each add commits the typed text, leaving two
        // items.
        form.findViewById(R.id.add2).performClick();
        ((EditText) form.findViewById(R.id.checklistitem)).setText("Tomato seeds");
        form.findViewById(R.id.add).performClick();
        ((EditText) form.findViewById(R.id.checklistitem)).setText("Basil seeds");
        form.findViewById(R.id.add).performClick();
        form.findViewById(R.id.save_text).performClick();
        idle();

        // Newest first: index 0 is the checklist, 1 the poll and 2 the link post.
        List<DocumentSnapshot> posts = docs(db.collection("topic_database").orderBy("timeInMills", Query.Direction.DESCENDING));
        assertEquals(3, posts.size());
        assertEquals(Arrays.asList("Growing tomatoes"), posts.get(2).get("websiteTitles"));
        // Two filled options and two empty ones, so the poll is stored with four slots.
        assertEquals(Arrays.asList("Tomato", "Basil", "", ""), posts.get(1).get("polloptions"));
        assertEquals("g1", posts.get(0).getString("groupId"));
        // Saving the checklist also writes one Alarmdata document that holds both items.
        List<DocumentSnapshot> lists = docs(db.collection("Alarmdata"));
        assertEquals(1, lists.size());
        assertEquals(2, ((List<?>) lists.get(0).get("checklistmodels")).size());

        RecyclerView rows = board.findViewById(R.id.feedsrecycler);
        // Without a measure and a layout large enough, the recycler creates no holders and text()
        // finds nothing.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        // Four rows for three posts, because row 0 is not a post. The posts follow from position
        // 1, newest first.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("Asha created a list 'Seeds to buy'", text(rows, 1, R.id.title));
        assertEquals("Which seeds first?", text(rows, 2, R.id.topic_name));
        assertTrue(text(rows, 3, R.id.topic_name).startsWith("Read "));
    }

    @Test
    public void aKanbanTabIsAddedAndRenamed() {
        seedKanban("Tab 1");
        idle();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "b1").putExtra("groupinfo", group());
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();
        ViewPager pager = screen.findViewById(R.id.kanbanpager);
        // One seeded tab gives two pages: the tab itself and a trailing page that adds tabs.
        assertEquals(2, pager.getAdapter().getCount());

        // The last page adds a tab.
        pager.setCurrentItem(1);
        idle();
        // Assumes the pager's second child is the add page. The new tab is stored as Tab 2 and
        // sorts after Tab 1 by timestamp.
        pager.getChildAt(1).findViewById(R.id.add).performClick();
        idle();
        assertEquals(Arrays.asList("Tab 1", "Tab 2"), titles(docs(db.collection("Kanbanboard").document("b1").collection("tabs").orderBy("timestamp"))));

        pager.setCurrentItem(0);
        idle();
        // Pages are found by their shown title, because the order of ViewPager children need not
        // follow page order.
        View first = pageShowing(pager, "Tab 1");
        first.findViewById(R.id.edit).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the edit item, which opens the rename dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.edit));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.title)).setText("Sowing");
        rename.findViewById(R.id.save).performClick();
        idle();

        assertEquals(Arrays.asList("Sowing", "Tab 2"), titles(docs(db.collection("Kanbanboard").document("b1").collection("tabs").orderBy("timestamp"))));
        // The rename shows both in the stored tab and in the title on its page.
        assertEquals("Sowing", ((TextView) pageShowing(pager, "Sowing").findViewById(R.id.title)).getText().toString());

        // An item added to the tab shows on its page.
        pageShowing(pager, "Sowing").findViewById(R.id.add).performClick();
        Intent item = shadowOf(screen).getNextStartedActivity();
        // An item added from a tab is started with type 10.
        assertEquals("10", item.getStringExtra("type"));
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, item).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Tomatoes in trays");
        // With a reminder on the item.
        form.findViewById(R.id.alarm).performClick();
        // The alarm button starts AlarmActivity for a result, which is handed back to the host by
        // hand below.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        AlarmActivity alarmScreen = Robolectric.buildActivity(AlarmActivity.class, pick).setup().get();
        alarmScreen.findViewById(R.id.date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picks 20 April 2099 at 07:30 local time; the same instant is rebuilt with Calendar below
        // to check the trigger time.
        datePicker.updateDate(2099, Calendar.APRIL, 20);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        alarmScreen.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alarmScreen.findViewById(R.id.asAlarm).performClick();
        alarmScreen.findViewById(R.id.done).performClick();
        // Robolectric does not carry a result between activities by itself, so AlarmActivity's
        // result code and intent are passed to the host here.
        shadowOf(host).receiveResult(pick, shadowOf(alarmScreen).getResultCode(), shadowOf(alarmScreen).getResultIntent());
        form.findViewById(R.id.save_text).performClick();
        idle();
        // The item is stored under t1, because the rename changed the title but not the tab id.
        DocumentSnapshot saved = docs(db.collection("Kanbanboard").document("b1").collection("tabs").document("t1").collection("items")).get(0);
        assertEquals("07:30", ((Map<?, ?>) saved.get("alarmdata")).get("time"));
        Calendar picked = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the expected instant
        // is exactly 07:30:00.000 on the picked date.
        picked.clear();
        picked.set(2099, Calendar.APRIL, 20, 7, 30);
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm must trigger at that exact millisecond.
        assertEquals(picked.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        RecyclerView items = pageShowing(pager, "Sowing").findViewById(R.id.list);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        assertEquals("Tomatoes in trays", text(items, 0, R.id.topic_name));
    }

    @Test
    public void aKanbanTabKeepsItsItemsAfterSwipingAwayAndBackAndATapOpensAnItem() {
        // Three tabs plus the add page make four pages, indexes 0 to 3.
        seedKanban("Sowing", "Growing", "Harvest");
        // An item as the form writes it to the first tab.
        Map<String, Object> item = new HashMap<>();
        item.put("title", "Tomatoes in trays");
        item.put("type", "10");
        item.put("boardid", "b1");
        item.put("tabid", "t1");
        item.put("userId", me);
        item.put("userName", "Asha");
        item.put("privacy", 1);
        item.put("timeInMills", 1000L);
        // Written straight to the path the form uses: Kanbanboard/b1/tabs/t1/items/i1.
        db.collection("Kanbanboard").document("b1").collection("tabs").document("t1").collection("items").document("i1").set(item);
        idle();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "b1").putExtra("groupinfo", group());
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();
        ViewPager pager = screen.findViewById(R.id.kanbanpager);

        // Swipe to the last page and back.
        swipeTo(pager, 0);
        swipeTo(pager, 3);
        swipeTo(pager, 0);
        // With the default limit of one offscreen page each side, jumping from 0 to 3 drops page
        // 0. Returning rebuilds it, and its list must reload.
        RecyclerView items = pageShowing(pager, "Sowing").findViewById(R.id.list);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        // The rebuilt Sowing page must show the one stored item i1.
        assertEquals(1, items.getAdapter().getItemCount());

        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // A tap opens the item in CollapsingActivity, passing the item id as postId and its tab
        // id.
        assertEquals(CollapsingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("i1", opened.getStringExtra("postId"));
        assertEquals("t1", opened.getStringExtra("tabid"));
        CollapsingActivity post = Robolectric.buildActivity(CollapsingActivity.class, opened).setup().get();
        idle();
        assertEquals("Tomatoes in trays", ((TextView) post.findViewById(R.id.user_post_text)).getText().toString());
    }

    @Test
    public void aBoardIsAddedToAClosedGroupOnlyByAnAdmin() {
        // open set to 0 marks g1 as closed, so only an admin may add a board.
        db.collection("groups_data").document("g1").update("open", 0);
        idle();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class).putExtra("boardid", "g1").putExtra("group", true);
        NotesActivity feed = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();
        RecyclerView rows = feed.findViewById(R.id.feedsrecycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        // Row 0 of the feed holds a horizontal strip, and its first cell is the tile for adding a
        // board.
        RecyclerView strip = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notesrv);
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A non-admin gets the toast and no activity is started.
        assertEquals("You are not allowed to add board to this podium", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(feed).getNextStartedActivity());

        // An admin may: the board is named, created in the group and announced on its feed.
        feed = Robolectric.buildActivity(NotesActivity.class, new Intent(open).putExtra("isAdmin", true)).setup().get();
        idle();
        rows = feed.findViewById(R.id.feedsrecycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        strip = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notesrv);
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 300);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent create = shadowOf(feed).getNextStartedActivity();
        assertTrue(create.getBooleanExtra("new", false));
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class, create).setup().get();
        idle();
        // A new board screen first asks for a name in a dialog; saving creates the board in g1.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.title)).setText("Planting");
        name.findViewById(R.id.save).performClick();
        idle();

        DocumentSnapshot created = docs(db.collection("board")).get(0);
        assertEquals("Planting", created.getString("title"));
        assertEquals("g1", created.getString("groupId"));
        // An announcement post of type 15 goes to the group feed and points at the new board
        // through its boarddid field.
        assertEquals(created.getId(), docs(db.collection("topic_database").whereEqualTo("type", "15")).get(0).getString("boarddid"));
        assertEquals(View.VISIBLE, board.findViewById(R.id.kanbanpager).getVisibility());
    }

    /**
     * Collects the title of each document in query order; a document without one adds null.
     */
    private static List<String> titles(List<DocumentSnapshot> docs) {
        List<String> titles = new ArrayList<>();
        for (DocumentSnapshot doc : docs) {
            titles.add(doc.getString("title"));
        }
        return titles;
    }

    /**
     * Jumps without smooth scrolling, then does an exact 1000 by 2000 measure and layout so the
     * pager builds pages around the new position and drops those beyond its limit, then idles so
     * the pages' loads finish.
     */
    private static void swipeTo(ViewPager pager, int page) {
        pager.setCurrentItem(page, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 2000);
        idle();
    }

    /**
     * Only searches pages the pager currently holds; a dropped page is not found, and the test
     * fails with the AssertionError below.
     */
    private static View pageShowing(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = pager.getChildAt(i).findViewById(R.id.title);
            if (title.equals(shown.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + title);
    }
}
