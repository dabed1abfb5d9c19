/*
 * Robolectric tests of TagActivity, which places person tags on a board photo and saves them as a
 * reshare. Before each test, the current user's id and name go into the "login" preferences, two
 * contacts go into the Room database, and board b1 is written to Firestore. b1's snapshot is also
 * handed to DataSnapTemp. Tests tap the InstaTag photo at pixel points, pick people from the list,
 * and save. They then read back b1's Tag_count and a new board document with reshare true, whose
 * locationdata list holds one map per tag. After each test the database is closed and the
 * PodsDBTools singleton is cleared.
 */
package com.solsarix.app.TagModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.HashTagsActivity;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;
import com.solsarix.app.TagModule.instatag.InstaTag;
import com.solsarix.app.TagModule.models.TagsView;
import com.solsarix.app.TagModule.utilities.DataSnapTemp;
import com.solsarix.app.database.PodsDBTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TagActivityTest {

    /**
     * Shared by seed, open and closeDatabase; the same application context must be used so all of
     * them reach the same database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void seed() {
        // commit() writes at once, so the values are in place before TagActivity is built.
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "me").putString("fullname", "Mia").commit();
        ContactModel contact = new ContactModel();
        contact.setNumber("+919800000001");
        contact.setName("Ravi");
        contact.setUserId("ravi");
        // Insertion order matters: the tests expect list position 0 to be this contact (user id
        // ravi) and position 1 to be the next one.
        PodsDBTools.getDatabase(context).feedDao().addContact(contact);
        ContactModel second = new ContactModel();
        second.setNumber("+919800000002");
        second.setName("Asha");
        second.setUserId("asha");
        PodsDBTools.getDatabase(context).feedDao().addContact(second);

        // b1's fields as the screens read them; the "sunset" entry in hashtags is what
        // HashTagsActivity matches in the last test.
        Map<String, Object> board = new HashMap<>();
        board.put("title", "My #sunset");
        board.put("ownername", "Mia");
        board.put("timeInMills", System.currentTimeMillis());
        board.put("uploadedImages", Arrays.asList("https://storage.example/sunset.png"));
        board.put("mediatypes", Arrays.asList("1"));
        board.put("hashtags", Arrays.asList("sunset"));
        board.put("boardtype", 1);
        board.put("ownerid", "ravi");
        db.collection("board").document("b1").set(board);
        // set() completes asynchronously, so the looper is idled before b1 is read back.
        shadowOf(Looper.getMainLooper()).idle();
        // As ShortBoardAdapter does before it opens the screen
        DataSnapTemp.setDocumentSnapshot(result(db.collection("board").document("b1").get()));
    }

    @After
    public void closeDatabase() throws Exception {
        // Closes the database and nulls PodsDBTools' static INSTANCE by reflection, so the next
        // test's getDatabase opens a fresh one instead of reusing a closed instance.
        PodsDBTools.getDatabase(context).close();
        Field instance = PodsDBTools.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Idles the main looper so the Task can complete, then returns its value; getResult throws if
     * the task is still pending or holds its failure.
     */
    private static <T> T result(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    /**
     * setup() takes the activity through create, start and resume; the 100 ms idle runs work it
     * posts right after showing.
     */
    private TagActivity open() {
        ActivityController<TagActivity> controller = Robolectric.buildActivity(TagActivity.class, new Intent(context, TagActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.get();
    }

    /**
     * A DOWN and an UP at the same point 50 ms apart reads as a tap, not a drag. The coordinates
     * are relative to the view, so x and y are photo pixels. The 500 ms idle lets posted or
     * delayed click handling run.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aTagPlacedOnThePhotoIsSavedWithItsPosition() {
        TagActivity activity = open();
        InstaTag photo = activity.findViewById(R.id.imagemain);
        tap(photo, 120f, 80f);
        // The tap on the photo should reveal relative1, the panel holding the people list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative1).getVisibility());

        RecyclerView people = activity.findViewById(R.id.rv_some_one_to_be_tagged);
        // A click on a whole row tags that person at the last tapped point, so the photo now holds
        // one tag.
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, photo.getListOfTagsToBeTagged().size());
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Saving counts the tag on the original board as well as writing the reshare.
        assertEquals(1L, result(db.collection("board").document("b1").get()).getLong("Tag_count").longValue());
        // b1 has no reshare field, so this query finds only the new document.
        QuerySnapshot reshares = result(db.collection("board").whereEqualTo("reshare", true).get());
        assertEquals(1, reshares.size());
        DocumentSnapshot reshare = reshares.getDocuments().get(0);
        assertEquals("My #sunset", reshare.getString("Originaltitle"));
        List<Map<String, Object>> tags = (List<Map<String, Object>>) reshare.get("locationdata");
        assertEquals(1, tags.size());
        assertEquals("Ravi", tags.get(0).get("namee"));
        assertEquals("ravi", tags.get(0).get("useridd"));
        // The saved x and y equal the tap point within 0.01, so positions are stored in the photo
        // view's own pixels.
        assertEquals(120.0, ((Number) tags.get(0).get("mAddTagInX")).doubleValue(), 0.01);
        assertEquals(80.0, ((Number) tags.get(0).get("mAddTagInY")).doubleValue(), 0.01);
        assertTrue(activity.isFinishing());
    }

    /**
     * A save with no tags must leave the screen open and usable: the later save on the same
     * activity still writes both tags.
     */
    @Test
    public void aSaveWithNoTagWarnsAndALaterSaveWritesTheTags() {
        TagActivity activity = open();
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please tag at least one user", ShadowToast.getTextOfLatestToast());
        // One document means the refused save wrote nothing beyond seeded b1.
        assertEquals(1, result(db.collection("board").get()).size());

        tagTwoPeople(activity);

        DocumentSnapshot reshare = result(db.collection("board").whereEqualTo("reshare", true).get()).getDocuments().get(0);
        List<Map<String, Object>> tags = (List<Map<String, Object>>) reshare.get("locationdata");
        assertEquals(2, tags.size());
        // locationdata keeps the order in which the tags were placed.
        assertEquals(Arrays.asList("ravi", "asha"), Arrays.asList(tags.get(0).get("useridd"), tags.get(1).get("useridd")));
        assertTrue(activity.isFinishing());
    }

    /**
     * Uses the checkbox and saveselected path instead of row clicks; each person is ticked at
     * their own point and must appear once, at that point.
     */
    @Test
    public void peopleCheckedAtTwoPointsAreEachTaggedOnce() {
        TagActivity activity = open();
        InstaTag photo = activity.findViewById(R.id.imagemain);
        RecyclerView people = activity.findViewById(R.id.rv_some_one_to_be_tagged);
        tap(photo, 120f, 80f);
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.some_one_check).performClick();
        activity.findViewById(R.id.saveselected).performClick();
        tap(photo, 60f, 150f);
        people.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.some_one_check).performClick();
        activity.findViewById(R.id.saveselected).performClick();
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DocumentSnapshot reshare = result(db.collection("board").whereEqualTo("reshare", true).get()).getDocuments().get(0);
        List<Map<String, Object>> tags = (List<Map<String, Object>>) reshare.get("locationdata");
        assertEquals(2, tags.size());
        // The second entry is the person ticked after the second tap, with that tap's x of 60.
        assertEquals("asha", tags.get(1).get("useridd"));
        assertEquals(60.0, ((Number) tags.get(1).get("mAddTagInX")).doubleValue(), 0.01);
    }

    /** Tags the first two people at two points of the photo and saves. */
    private static void tagTwoPeople(TagActivity activity) {
        // Tap, then pick a row, twice: each pick takes the point tapped just before it, giving the
        // positions the callers assert.
        InstaTag photo = activity.findViewById(R.id.imagemain);
        RecyclerView people = activity.findViewById(R.id.rv_some_one_to_be_tagged);
        tap(photo, 120f, 80f);
        people.findViewHolderForAdapterPosition(0).itemView.performClick();
        tap(photo, 60f, 150f);
        people.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 pixels, so its rows exist as child
     * views for getChildAt to return.
     */
    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    /**
     * Goes from the hashtag list, through the tag screen, and back. After the save the list shows
     * two rows, the reshare first, with its tags drawn on its own photo.
     */
    @Test
    public void twoPeopleTaggedFromAHashtagsListShowAsAReshareRowThere() {
        // The moderators seeded by QuestionSetTest are part of the setup this list screen is
        // tested with elsewhere.
        QuestionSetTest.seedModerators();
        HashTagsActivity list = Robolectric.buildActivity(HashTagsActivity.class, new Intent().putExtra("hashtags", "sunset")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = laidOut(list.findViewById(R.id.hashtagrv));
        // a row's follow button follows the owner, then opens the tag screen for the post
        rows.getChildAt(0).findViewById(R.id.follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tag screen is built from the exact intent the list started, so it gets whatever
        // extras the follow button put in.
        TagActivity activity = Robolectric.buildActivity(TagActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) activity.findViewById(R.id.view_text)).setText("Golden hour #sunset");
        tagTwoPeople(activity);

        // Laid out again because the reshare row only appears after the save; a stale layout would
        // still show one row.
        rows = laidOut(list.findViewById(R.id.hashtagrv));
        assertEquals(2, rows.getChildCount());
        View reshare = rows.getChildAt(0);
        // The reshare row shows its own new text as the topic and the board's title as the
        // original.
        assertEquals("Golden hour #sunset", ((TextView) reshare.findViewById(R.id.topic_name)).getText().toString());
        assertEquals("My #sunset", ((TextView) reshare.findViewById(R.id.originaltitle)).getText().toString());
        InstaTag photo = reshare.findViewById(R.id.image1);
        assertTrue(photo.isShown());
        // each tag's arrow tip stands at the point it was placed
        List<TagsView> tags = photo.getListOfTagsToBeTagged();
        assertEquals(2, tags.size());
        // The points tagTwoPeople tapped, in order: x must match the tag view's horizontal centre
        // and y its bottom edge, each within 1 pixel.
        float[][] points = {{120f, 80f}, {60f, 150f}};
        for (int i = 0; i < 2; i++) {
            View tag = tags.get(i).view;
            assertEquals(points[i][0], tag.getLeft() + tag.getWidth() / 2f, 1f);
            assertEquals(points[i][1], tag.getBottom(), 1f);
        }
    }
}
