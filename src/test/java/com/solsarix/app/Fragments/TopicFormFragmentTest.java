/*
 * Drives the topic form through Robolectric and then reads Firestore back to check what was saved.
 * Each test builds a TopicFromActivity from an Intent that carries a type code and a GroupModel
 * for group "g1". It takes the DialogFragment tagged "topicform" from the activity's fragment
 * manager, types into its views and clicks them. The main looper is idled after each click and
 * after each query, so toasts and Task results are read only once pending work has run. The tests
 * cover poll option checks, checklist length rules, deleting and editing rows by position,
 * reopening a saved list for editing, and saving a kanban item with a photo.
 */
package com.solsarix.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.ReminderActivity;
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TopicFormFragmentTest {

    /**
     * Runs everything queued on the main looper. The tests call it after a click or a Firestore
     * get and before reading a toast or calling getResult on a Task.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form as the group's board opens it for a new post of this type. */
    private static View form(String type) {
        // Signs in before the activity starts. This helper sets only the "type" and "groupinfo"
        // extras, so tests that need board extras build their own Intent.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicFromActivity.class).putExtra("type", type).putExtra("groupinfo", group);
        // setup() takes the activity through creation to resume. The idle lets posted start-up
        // work run before the dialog is looked up by its tag.
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, open).setup().get();
        idle();
        // findFragmentByTag returns null when no fragment has this tag, and the getView call would
        // then throw.
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
    }

    /**
     * Saving with a title and only option1 must show the options toast and write nothing. Filling
     * option2 in the same form then saves exactly one document whose polloptions list has four
     * slots.
     */
    @Test
    public void aPollNeedsItsFirstTwoOptions() {
        View form = form("6");
        ((EditText) form.findViewById(R.id.titleText)).setText("Which seeds first?");
        ((EditText) form.findViewById(R.id.option1)).setText("Tomato");
        form.findViewById(R.id.save_text).performClick();
        idle();

        // Only the start of the toast text is checked, so wording after it may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Poll Options Cannot be empty"));
        // Reads the whole collection. An empty result shows the refused save wrote no document.
        Task<QuerySnapshot> posts = FirebaseFirestore.getInstance().collection("topic_database").get();
        idle();
        assertTrue(posts.getResult().isEmpty());

        // Corrected in the same form, the poll is saved.
        ((EditText) form.findViewById(R.id.option2)).setText("Basil");
        // The button must still be enabled after the refused save, or the second click would do
        // nothing.
        assertTrue(form.findViewById(R.id.save_text).isEnabled());
        form.findViewById(R.id.save_text).performClick();
        idle();
        posts = FirebaseFirestore.getInstance().collection("topic_database").get();
        idle();
        assertEquals(1, posts.getResult().size());
        // The two typed options come first, and the two untouched option fields are saved as empty
        // strings, which gives four entries.
        assertEquals(Arrays.asList("Tomato", "Basil", "", ""), posts.getResult().getDocuments().get(0).get("polloptions"));
    }

    /**
     * Creates a list through the board's form, reopens it from ReminderActivity's edit menu,
     * changes the title, and checks that the edit lands on the same Alarmdata document with both
     * items kept in order.
     */
    @Test
    public void aListWithTwoChecklistItemsIsEditedAndSaved() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        // commit() writes the preferences synchronously, so the uid and name are stored before the
        // activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", FirebaseAuth.getInstance().getUid()).putString("fullname", "Asha").commit();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Seeds the group document whose id matches the "parentid" and "groupinfo" values in the
        // Intent below.
        db.collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        // As the group's board opens the form for a list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicFromActivity.class).putExtra("type", "12").putExtra("groupinfo", group)
                .putExtra("boardtitle", "Garden club").putExtra("parentid", "g1").putExtra("isGroup", true);
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, open).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy");
        // add2 is clicked once before any item is typed. Each later click on add appends the
        // current checklistitem text, which is why the form ends with two items.
        form.findViewById(R.id.add2).performClick();
        for (String item : new String[]{"Tomato seeds", "Basil seeds"}) {
            ((EditText) form.findViewById(R.id.checklistitem)).setText(item);
            form.findViewById(R.id.add).performClick();
        }
        form.findViewById(R.id.save_text).performClick();
        idle();
        // The test has saved only one list, so document 0 is that list and its id is kept for the
        // edit.
        Task<QuerySnapshot> lists = db.collection("Alarmdata").get();
        idle();
        String listId = lists.getResult().getDocuments().get(0).getId();

        // The list's screen opens the form again to edit it.
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class).putExtra("postId", listId).putExtra("groupinfo", group)).setup().get();
        idle();
        shadowOf(reminder).clickMenuItem(R.id.edit);
        host = Robolectric.buildActivity(TopicFromActivity.class, shadowOf(reminder).getNextStartedActivity()).setup().get();
        idle();
        form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        // The reopened form must already show both saved items before anything is changed.
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.checklistrv)).getAdapter().getItemCount());
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy on Monday");
        form.findViewById(R.id.save_text).performClick();
        idle();

        // Reads by the original id, so the check passes only if the edit updated that document in
        // place.
        Task<DocumentSnapshot> edited = db.collection("Alarmdata").document(listId).get();
        idle();
        assertEquals("Seeds to buy on Monday", edited.getResult().getString("title"));
        List<?> items = (List<?>) edited.getResult().get("checklistmodels");
        assertEquals(2, items.size());
        // Index 1 is the second item added, so the item order survives the edit.
        assertEquals("Basil seeds", ((Map<?, ?>) items.get(1)).get("title"));
    }

    /**
     * Checks the length rule on the add button. Empty text gives one toast, 76 characters give
     * another, and 75 characters are accepted, so the list ends with exactly one row.
     */
    @Test
    public void aChecklistItemHasOneTo75Characters() {
        View form = form("12");
        form.findViewById(R.id.add2).performClick();
        EditText item = form.findViewById(R.id.checklistitem);
        form.findViewById(R.id.add).performClick();
        assertEquals("Item cannot be empty", ShadowToast.getTextOfLatestToast());
        // new char[76] is all '\0' characters, and replace turns them into 76 'x' characters, one
        // over the limit.
        item.setText(new String(new char[76]).replace('\0', 'x'));
        form.findViewById(R.id.add).performClick();
        assertEquals("Item cannot exceed 75 characters", ShadowToast.getTextOfLatestToast());
        item.setText(new String(new char[75]).replace('\0', 'x'));
        form.findViewById(R.id.add).performClick();

        assertEquals(1, ((RecyclerView) form.findViewById(R.id.checklistrv)).getAdapter().getItemCount());
    }

    /**
     * Adds two items, deletes the first, then adds a third. The saved list must be exactly the
     * second and the third item in typing order, so the delete must not shift or overwrite the
     * remaining row's text.
     */
    @Test
    public void aChecklistItemAddedAfterADeleteLeavesTheOthersAsTyped() {
        View form = form("12");
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy");
        form.findViewById(R.id.add2).performClick();
        for (String item : new String[]{"Tomato seeds", "Basil seeds"}) {
            ((EditText) form.findViewById(R.id.checklistitem)).setText(item);
            form.findViewById(R.id.add).performClick();
            // Idled after each add so the RecyclerView binds the new row before the next item is
            // typed.
            idle();
        }
        RecyclerView rows = form.findViewById(R.id.checklistrv);
        // Deletes row 0, Tomato seeds, through the row's own delete button. idleFor moves the
        // looper clock two seconds ahead, so delayed work posted by the delete also runs.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) form.findViewById(R.id.checklistitem)).setText("Chili seeds");
        form.findViewById(R.id.add).performClick();
        idle();
        form.findViewById(R.id.save_text).performClick();
        idle();

        Task<QuerySnapshot> lists = FirebaseFirestore.getInstance().collection("Alarmdata").get();
        idle();
        List<?> items = (List<?>) lists.getResult().getDocuments().get(0).get("checklistmodels");
        // Basil seeds stays at index 0 and Chili seeds is appended at index 1.
        assertEquals("Basil seeds", ((Map<?, ?>) items.get(0)).get("title"));
        assertEquals("Chili seeds", ((Map<?, ?>) items.get(1)).get("title"));
    }

    /**
     * With three rows, deleting row 0 moves Basil seeds to position 0 and Chili seeds to position
     * 1. The test edits the new row 0 and deletes the new row 1, so the saved list must hold only
     * the edited Basil item.
     */
    @Test
    public void aChecklistRowBelowADeleteIsEditedAndDeletedAsTapped() {
        View form = form("12");
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy");
        form.findViewById(R.id.add2).performClick();
        for (String item : new String[]{"Tomato seeds", "Basil seeds", "Chili seeds"}) {
            ((EditText) form.findViewById(R.id.checklistitem)).setText(item);
            form.findViewById(R.id.add).performClick();
            idle();
        }
        RecyclerView rows = form.findViewById(R.id.checklistrv);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).setText("Basil seeds, Genovese");
        // Position 1 now holds Chili seeds, which this delete removes.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        form.findViewById(R.id.save_text).performClick();
        idle();

        Task<QuerySnapshot> lists = FirebaseFirestore.getInstance().collection("Alarmdata").get();
        idle();
        List<?> items = (List<?>) lists.getResult().getDocuments().get(0).get("checklistmodels");
        // One item is left: Tomato and Chili were deleted, and Basil was kept with its edited
        // text.
        assertEquals(1, items.size());
        assertEquals("Basil seeds, Genovese", ((Map<?, ?>) items.get(0)).get("title"));
    }

    /**
     * Opens the form the way a kanban tab does, with parentid "b1" and pos "t1", and attaches one
     * photo through the picker. The saved item must sit under tab t1 of board b1 with type "10"
     * and one uploaded image.
     */
    @Test
    public void aKanbanItemWithAPhotoIsSavedInItsTab() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", FirebaseAuth.getInstance().getUid()).putString("fullname", "Asha").commit();
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        // As a kanban tab opens the form for a new item.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicFromActivity.class).putExtra("type", "10")
                .putExtra("parentid", "b1").putExtra("pos", "t1").putExtra("boardtitle", "Planting").putExtra("groupinfo", group);
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, open).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Tomatoes in trays");
        // The permission is granted before the upload click, and the test then expects that click
        // to have started an activity for result.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.uploadimage).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // Writes a real 40x30 JPEG to external storage, so the path handed back to the form points
        // at a readable image file.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/trays.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the picker Intent with RESULT_OK and a "selectedImages" ArrayList that holds the
        // photo's absolute path.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedImages", new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
        idle();
        form.findViewById(R.id.save_text).performClick();
        idle();

        // The expected location nests the item under board b1 and tab t1, the values of the
        // parentid and pos extras.
        Task<QuerySnapshot> items = FirebaseFirestore.getInstance().collection("Kanbanboard").document("b1").collection("tabs").document("t1").collection("items").get();
        idle();
        assertEquals(1, items.getResult().size());
        DocumentSnapshot item = items.getResult().getDocuments().get(0);
        assertEquals("10", item.getString("type"));
        // One path was picked, so uploadedImages must have exactly one entry.
        assertEquals(1, ((List<?>) item.get("uploadedImages")).size());
    }
}
