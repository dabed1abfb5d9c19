/*
 * End-to-end Robolectric tests of the group task screens. Each test logs a user in through the
 * "login" shared preferences and seeds groups, posts, boards or challenge sets into Firestore. It
 * then starts activities from Intents, clicks their views, and checks both what Firestore holds
 * and what the lists show. Screens are chained by taking the Intent one activity started and
 * building the next activity from it. Async work is settled by idling the main looper, or by
 * waitFor's polling loop where idling alone is not enough.
 */
package com.solsarix.app.GroupTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.StoredObjects;
import com.solsarix.app.Activities.Bottom_Sheet_Activity;
import com.solsarix.app.Activities.ContestsCarouselActivity;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.GroupTask.Dialog.AddNewPostDialog;
import com.solsarix.app.QuestionSet.QuestionSet;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupTaskTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Seeded before each test with an empty Ids list, so no test user appears in it.
     */
    @Before
    public void seed() {
        // the moderators list GroupTaskActivity and the router read
        db.collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
    }

    /**
     * Stores the id, the name and a phone number built from the id, so "u2" gives "+44u2". Calling
     * it again mid-test switches which user the next screen sees.
     */
    private static void login(String id, String name) {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", id).putString("fullname", name).putString("phone", "+44" + id).commit();
    }

    /**
     * Every seeded group has u1 as its only admin, whatever its member list is. lastmodified sets
     * the order: in the hub test the group with 20 is row 0 and the one with 10 is row 1.
     */
    private void group(String id, String name, long lastmodified, List<String> users) {
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", name);
        group.put("userName", "Asha");
        group.put("admin", Collections.singletonList("u1"));
        group.put("users", users);
        group.put("lastmodified", lastmodified);
        db.collection("groups_data").document(id).set(group);
    }

    /**
     * Every post gets the id p1, so a second call for the same group overwrites the first post.
     */
    private void post(String groupId, String name) {
        Map<String, Object> post = new HashMap<>();
        post.put("post_name", name);
        post.put("posted_by", "u1");
        post.put("timeInMills", 5L);
        db.collection("groups_data").document(groupId).collection("posts").document("p1").set(post);
    }

    /**
     * Idles once, then reads the result. getResult throws if the task has not finished by then, so
     * this only suits tasks that complete on the main looper.
     */
    private <T> T get(com.google.android.gms.tasks.Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    /**
     * Polls up to 200 times, idling the looper and sleeping 20 ms each round, which gives work on
     * other threads about four seconds. If the condition is still false after that, the assert
     * fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds and sets up the activity, then idles so work posted during start-up has run before
     * the test reads any view.
     */
    private static <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks a file through the chooser the activity started for request 71. */
    private static void pickFile(Activity activity, String name) throws Exception {
        // Writes a small real file in the app's files directory, so the Uri handed back points at
        // actual content.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("brief".getBytes());
        }
        // The latest activity started for result must be a chooser, and it is answered with the
        // file's Uri as its data.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * RecyclerView creates child views only on layout, so measuring and laying out in a 1000x2000
     * box is what makes child i readable. i is a child index, not an adapter position.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(i);
    }

    /**
     * Creates a group from the create screen. The next screen must be GroupTaskActivity with the
     * new group's id, and that group must list the creator as its only admin and user, with a
     * users subdocument holding the creator's name.
     */
    @Test
    public void creatingAGroupMakesTheUserItsAdminAndMemberAndOpensIt() {
        login("u1", "Asha");
        GroupTaskCreateGroupActivity create = start(GroupTaskCreateGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTaskCreateGroupActivity.class));
        ((EditText) create.findViewById(R.id.groupNameEditText)).setText("Sketch club");
        create.findViewById(R.id.createGroupBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupTaskActivity.class.getName(), next.getComponent().getClassName());
        DocumentSnapshot group = get(db.collection("groups_data").document(next.getStringExtra("groupid")).get());
        assertEquals("Sketch club", group.getString("group_name"));
        assertEquals(Collections.singletonList("u1"), group.get("admin"));
        assertEquals(Collections.singletonList("u1"), group.get("users"));
        assertEquals("Asha", get(group.getReference().collection("users").document("u1").get()).getString("name"));
    }

    @Test
    public void theHubOpensTheTappedGroupWithItsPosts() {
        login("u1", "Asha");
        group("g1", "Newest", 20, Collections.singletonList("u1"));
        group("g2", "Older", 10, Collections.singletonList("u1"));
        post("g2", "Draw a cat");
        Group_Middle_Activity hub = start(Group_Middle_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Group_Middle_Activity.class));

        // Row 1 is g2, the group with the lower lastmodified, so the hub lists groups newest
        // first.
        row(hub.findViewById(R.id.groups_name_recycler), 1).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals("g2", next.getStringExtra("groupid"));
        // The group screen is built from the hub's own Intent, so it gets only the extras the hub
        // set.
        GroupTaskActivity groupTask = start(GroupTaskActivity.class, next);

        assertEquals("Older", ((TextView) groupTask.findViewById(R.id.chooseGrp)).getText().toString());
        TextView postName = row(groupTask.findViewById(R.id.grpTaskRecycler), 0).findViewById(R.id.postNameTextView);
        assertEquals("Draw a cat", postName.getText().toString());
    }

    /**
     * An admin adds a post with a file through AddNewPostDialog. The post document must hold the
     * name, the file name and a file_url that StoredObjects resolves to an existing file, and the
     * admin label must be visible on the row.
     */
    @Test
    public void anAdminAddsAPostWithAFile() throws Exception {
        login("u1", "Asha");
        group("g1", "Sketch club", 20, Collections.singletonList("u1"));
        GroupTaskActivity groupTask = start(GroupTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class).putExtra("groupid", "g1").putExtra("groupname", "Sketch club"));

        groupTask.findViewById(R.id.addPostFab).performClick();
        AddNewPostDialog dialog = (AddNewPostDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.postNameEditText)).setText("Draw a cat");
        dialog.findViewById(R.id.addFileBtn).performClick();
        pickFile(groupTask, "brief.pdf");
        // fileNameTextView is read as a static field of the dialog class, not through the dialog
        // instance.
        assertEquals("File: brief.pdf", AddNewPostDialog.fileNameTextView.getText().toString());
        dialog.findViewById(R.id.addPostBtn).performClick();
        RecyclerView posts = groupTask.findViewById(R.id.grpTaskRecycler);
        // The post does not show after a single idle, so waitFor polls until the list has one row.
        waitFor(() -> posts.getAdapter().getItemCount() == 1);

        DocumentSnapshot post = get(db.collection("groups_data").document("g1").collection("posts").get()).getDocuments().get(0);
        assertEquals("Draw a cat", post.getString("post_name"));
        assertEquals("brief.pdf", post.getString("file_name"));
        assertTrue(StoredObjects.file(post.getString("file_url")).isFile());
        assertEquals(View.VISIBLE, row(posts, 0).findViewById(R.id.adminTextView).getVisibility());
    }

    /**
     * u2 is a member but not the admin, so the add-post button must be hidden. Tapping the post
     * opens its comments, where a comment with a file is sent.
     */
    @Test
    public void aMemberCommentsOnAPostWithAFile() throws Exception {
        login("u2", "Ben");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ben@example.com", "pw");
        group("g1", "Sketch club", 20, Arrays.asList("u1", "u2"));
        post("g1", "Draw a cat");
        // No groupid extra is given; with g1 the only group seeded, that is the group the screen
        // must show.
        GroupTaskActivity groupTask = start(GroupTaskActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class));
        assertEquals(View.GONE, groupTask.findViewById(R.id.addPostFab).getVisibility());

        row(groupTask.findViewById(R.id.grpTaskRecycler), 0).performClick();
        GroupTaskCommentActivity comments = start(GroupTaskCommentActivity.class, shadowOf(groupTask).getNextStartedActivity());
        comments.findViewById(R.id.addFileBtn).performClick();
        pickFile(comments, "cat.png");
        ((EditText) comments.findViewById(R.id.editTextAddComment)).setText("Here is mine");
        comments.findViewById(R.id.imageViewSend).performClick();
        RecyclerView list = comments.findViewById(R.id.commentRecycler);
        // The adapter can still be null before the first comments arrive, hence the null check
        // inside the condition.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        QuerySnapshot saved = get(db.collection("groups_data").document("g1").collection("posts").document("p1").collection("comments").get());
        assertEquals("Here is mine", saved.getDocuments().get(0).getString("comment_msg"));
        assertEquals("cat.png", saved.getDocuments().get(0).getString("file_name"));
        TextView shown = row(list, 0).findViewById(R.id.textViewComment);
        // The row shows the sender's name, a colon, the message and a trailing newline.
        assertEquals("Ben: Here is mine\n", shown.getText().toString());
    }

    /**
     * The admin's share link is opened by u2 through ContestsCarouselActivity and by u3 through
     * Bottom_Sheet_Activity. Each user must end up in the group's users array in the order they
     * joined.
     */
    @Test
    public void anInviteLinkJoinsAnotherUserToTheGroup() {
        login("u1", "Asha");
        group("g1", "Sketch club", 20, Collections.singletonList("u1"));
        GroupTaskActivity admin = start(GroupTaskActivity.class, new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class));
        admin.findViewById(R.id.shareIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity is a chooser; the share Intent is its EXTRA_INTENT, and the link is
        // that Intent's EXTRA_TEXT.
        Intent share = shadowOf(admin).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));

        login("u2", "Ben");
        ContestsCarouselActivity router = start(ContestsCarouselActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(link));
        Intent opened = null;
        // Drains every activity the router started and keeps the last one aimed at
        // GroupTaskActivity; the others are ignored.
        for (Intent i; (i = shadowOf(router).getNextStartedActivity()) != null; )
            if (GroupTaskActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        // The toast and u2's member document are checked only after the group screen starts from
        // the router's Intent.
        start(GroupTaskActivity.class, opened);
        assertEquals("Successfully Joined the Sketch club", ShadowToast.getTextOfLatestToast());
        assertEquals("Ben", get(db.document("groups_data/g1/users/u2").get()).getString("name"));

        // the same link opened on the challenge sheet
        login("u3", "Cy");
        start(Bottom_Sheet_Activity.class, new Intent(RuntimeEnvironment.getApplication(), Bottom_Sheet_Activity.class).setData(link));
        // u1 comes from seeding, then u2 and u3 follow in the order they joined.
        assertEquals(Arrays.asList("u1", "u2", "u3"), get(db.document("groups_data/g1").get()).get("users"));
    }

    /**
     * The groupid "gone" names a group the user is not in. With only g1 seeded, the screen must
     * fall back to that group.
     */
    @Test
    public void aGroupIdTheUserIsNotInOpensTheirNewestGroup() {
        login("u1", "Asha");
        group("g1", "Sketch club", 20, Collections.singletonList("u1"));
        GroupTaskActivity groupTask = start(GroupTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class).putExtra("groupid", "gone"));

        assertEquals("Sketch club", ((TextView) groupTask.findViewById(R.id.chooseGrp)).getText().toString());
    }

    /**
     * A board tied to g1 must show as a single item, and updating that board must not add a second
     * item.
     */
    @Test
    public void aGroupBoardShowsOnceAlsoAfterItChanges() {
        login("u1", "Asha");
        group("g1", "Sketch club", 20, Collections.singletonList("u1"));
        Map<String, Object> board = new HashMap<>();
        board.put("groupid", "g1");
        board.put("timeInMills", 5L);
        board.put("questionset", Collections.singletonMap("challenge", 1L));
        board.put("questionsetId", "abc");
        board.put("uploadedImages", Collections.singletonList("https://cdn.example/cat.png"));
        board.put("mediatypes", Collections.singletonList("5"));
        db.collection("board").document("b1").set(board);
        GroupTaskActivity groupTask = start(GroupTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class).putExtra("groupid", "g1").putExtra("groupname", "Sketch club"));
        RecyclerView boards = groupTask.findViewById(R.id.pager);
        assertEquals(1, boards.getAdapter().getItemCount());

        // Changing a field delivers the board again, and a count still at 1 shows it replaced its
        // item rather than being appended.
        db.collection("board").document("b1").update("title", "Cat");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, boards.getAdapter().getItemCount());
    }

    /**
     * endtime is one day (86,400,000 ms) after now. starttime sets the order in the strip, with
     * 200 shown before 100.
     */
    private void challengeSet(String id, String groupId, String name, long starttime) {
        Map<String, Object> set = new HashMap<>();
        set.put("name", name);
        set.put("groupid", groupId);
        set.put("challenge", 1L);
        set.put("starttime", starttime);
        set.put("endtime", System.currentTimeMillis() + 86_400_000L);
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document(id).set(set);
    }

    /**
     * Both g1 sets must appear once each after the Create Space tile, later starttime first, even
     * after one of them is updated. The tiles open the set page or the create screen, and a set
     * made there joins the strip with groupid g1 and challenge 0.
     */
    @Test
    public void theGroupsChallengeSetsShowOnceEachAfterTheCreateTile() throws InterruptedException {
        login("u1", "Asha");
        group("g1", "Sketch club", 20, Collections.singletonList("u1"));
        challengeSet("s1", "g1", "Portraits", 100L);
        challengeSet("s2", "g1", "Still life", 200L);
        GroupTaskActivity groupTask = start(GroupTaskActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupTaskActivity.class).putExtra("groupid", "g1").putExtra("groupname", "Sketch club"));
        // an update to a set delivers the group's sets again
        db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets").document("s1").update("name", "Portraits in ink");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView strip = groupTask.findViewById(R.id.challenge_recycler);
        // Create Space plus two sets makes 3, not 5, so the sets delivered again after the update
        // replaced the earlier ones.
        assertEquals(3, strip.getAdapter().getItemCount());
        assertEquals("Create Space", tile(strip, 0));
        // Still life has starttime 200 and Portraits 100, so the later start comes first.
        assertEquals("Still life", tile(strip, 1));
        assertEquals("Portraits in ink", tile(strip, 2));

        // a set's tile opens its challenge page, the Create Space tile the create screen for this group
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.circularChallenge).performClick();
        Intent set = shadowOf(groupTask).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), set.getComponent().getClassName());
        assertEquals("s1", set.getStringExtra("SetId"));
        // Scrolls back to tile 0 so its view holder exists before it is clicked.
        tile(strip, 0);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.circularChallenge).performClick();
        Intent create = shadowOf(groupTask).getNextStartedActivity();
        assertEquals(QuestionSet.class.getName(), create.getComponent().getClassName());
        assertEquals("g1", create.getStringExtra("groupid"));

        // the set made there belongs to the group, not to the public challenges, and joins its strip
        QuestionSetTest.seedModerators();
        db.collection("Background").document("m2s6RivDanX8aFptSzuy").set(Collections.singletonMap("Path", "https://cdn.example/bg.png"));
        // QuestionSet is built from the Create Space tile's Intent, so it carries groupid g1.
        QuestionSet questionSet = start(QuestionSet.class, create);
        ((EditText) questionSet.findViewById(R.id.quest_1)).setText("Draw the club's mascot");
        questionSet.findViewById(R.id.create).performClick();
        // The new set reaches the strip only after more than one idle, so waitFor polls until a
        // fourth tile appears.
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
        // The saved set is found by the name "My Shots". Its groupid g1 and challenge 0 set it
        // apart from the seeded sets, which have challenge 1.
        DocumentSnapshot made = get(db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .whereEqualTo("name", "My Shots").get()).getDocuments().get(0);
        assertEquals("g1", made.getString("groupid"));
        assertEquals(0L, (long) made.getLong("challenge"));
    }

    /** The title on tile i of the strip, which shows one tile at a time. */
    private static String tile(RecyclerView strip, int i) {
        // The strip shows one tile at a time, so it scrolls to i and lays out. Tile i is then read
        // through its adapter position, because the child index would always be 0.
        strip.scrollToPosition(i);
        row(strip, 0);
        return ((TextView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.contestText)).getText().toString();
    }
}
