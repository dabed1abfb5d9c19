/*
 * Robolectric tests of the full-screen picture viewer, ImageSliderDialog. Two tests seed Firestore
 * with a group and either a group post or a board item owned by the signed-in user. They open
 * NotesActivity, click the picture card of one row to open the viewer, open its edit popup and
 * confirm Delete. They then expect the Firestore document to be gone, and for the board item also
 * an empty row list. The third test shows a viewer over a plain activity and checks that it is not
 * restored after the activity is recreated. Each UI step is followed by draining the main looper
 * so Firestore callbacks and fragment work complete.
 */
package com.solsarix.app.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.NotesActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageSliderDialogTest {

    /**
     * Drains the main looper so queued Firestore callbacks and fragment transactions run before
     * the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView met in the view tree, or null if there is
     * none.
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

    /** The board screen the intent opens, and the viewer of the picture in its row at position. */
    private static ImageSliderDialog openViewer(Intent open, int position) {
        // Building and idling lets the screen load its rows from the seeded Firestore data.
        NotesActivity screen = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        idle();
        RecyclerView rows = screen.findViewById(R.id.feedsrecycler);
        // The explicit measure and a 1000×5000 layout make the RecyclerView bind its rows; without
        // a layout, findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card1).performClick();
        idle();
        return (ImageSliderDialog) screen.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Delete, the second entry of the viewer's menu, confirmed. */
    private static void deleteShown(ListView menu) {
        // Passes a null view, position 1 and id 1, which selects the second menu entry; the
        // positive button of the confirmation dialog then carries out the delete.
        menu.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aPostsPictureOpensFullScreenAndItsAuthorDeletesThePost() {
        // The uid from this sign-in becomes the post's userId and the stored login userid, so the
        // post belongs to the current user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).commit();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        // The user is listed as a member of group g1.
        group.put("users", Arrays.asList(me));
        db.collection("groups_data").document("g1").set(group);
        Map<String, Object> post = new HashMap<>();
        post.put("title", "Our first tomato");
        post.put("type", 3);
        post.put("groupId", "g1");
        post.put("userId", me);
        post.put("privacy", 1);
        post.put("timeInMills", 1000L);
        post.put("uploadedImages", Collections.singletonList("file:///tomato.png"));
        post.put("mediatypes", Collections.singletonList("1"));
        db.collection("topic_database").document("p1").set(post);
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        // The group id goes in as "boardid" with "group" true, and the post is expected at adapter
        // position 1 of this screen's list.
        ImageSliderDialog slider = openViewer(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "g1").putExtra("group", true).putExtra("groupinfo", info), 1);
        // One stored picture gives exactly one pager page.
        assertEquals(1, ((ViewPager) slider.getView().findViewById(R.id.pager)).getAdapter().getCount());
        View edit = slider.getView().findViewById(R.id.edit);
        // The edit control is visible because the viewer belongs to the post's author.
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.performClick();
        ListView items = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Edit and Delete; the bookmark entry is hidden here.
        assertEquals(2, items.getAdapter().getCount());
        deleteShown(items);

        // The toast text is compared exactly as the app shows it.
        assertEquals("Post Deleted Sucessfully", ShadowToast.getTextOfLatestToast());
        Task<DocumentSnapshot> gone = db.collection("topic_database").document("p1").get();
        idle();
        assertFalse(gone.getResult().exists());
    }

    @Test
    public void aBoardItemDeletedFromTheViewerLeavesTheBoard() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).commit();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // This group document has only a name and no member list.
        db.collection("groups_data").document("g1").set(Collections.singletonMap("group_name", "Garden club"));
        Map<String, Object> board = new HashMap<>();
        board.put("title", "Harvest photos");
        board.put("type", 1);
        board.put("groupId", "g1");
        board.put("ownerid", me);
        db.collection("board").document("b1").set(board);
        // An image item as the post form writes it to the board.
        Map<String, Object> item = new HashMap<>();
        item.put("title", "Our first tomato");
        // The item's type is the string "21", while the board's own type above is the number 1.
        item.put("type", "21");
        item.put("boardid", "b1");
        item.put("userId", me);
        item.put("privacy", 1);
        item.put("timeInMills", 1000L);
        item.put("uploadedImages", Collections.singletonList("file:///tomato.png"));
        item.put("mediatypes", Collections.singletonList("1"));
        db.collection("board").document("b1").collection("items").document("i1").set(item);
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        // For a board, the item is expected in the first row, position 0.
        ImageSliderDialog slider = openViewer(new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "b1").putExtra("groupinfo", info), 0);
        // The list is captured now so its item count can still be read after the viewer closes.
        RecyclerView rows = slider.requireActivity().findViewById(R.id.feedsrecycler);
        slider.getView().findViewById(R.id.edit).performClick();
        deleteShown(listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));

        Task<DocumentSnapshot> gone = db.collection("board").document("b1").collection("items").document("i1").get();
        idle();
        assertFalse(gone.getResult().exists());
        // The adapter is empty, so the deleted item has left the board screen as well as
        // Firestore.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void aViewerOpenWhileTheScreenTurnsClosesInsteadOfCrashing() {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The viewer gets a one-picture list, starts at index 0 and receives null as its third
        // argument.
        new ImageSliderDialog(new ArrayList<>(Collections.singletonList("file:///tomato.png")), 0, null)
                .show(host.get().getSupportFragmentManager(), "dialog");
        idle();

        // recreate destroys and rebuilds the activity, so the fragment manager checked below is
        // the restored one.
        host.recreate();
        idle();

        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
