/*
 * Robolectric test of assigning a member to a new list. It seeds a group and two member profiles
 * in Firestore, opens the group's board, starts a list form from it, picks a member in
 * AssignMemberActivity by typing a mention, returns the result to the form and saves. The check is
 * the assignedUsers field of the saved list in the Alarmdata collection.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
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
public class AssignMemberActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 so the list sizes itself; the layout
        // to 1000 by 2000 then creates the rows, so view holders can be found.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    @Test
    public void aMemberFoundByMentionIsAssignedToTheList() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        String me = FirebaseAuth.getInstance().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", me).putString("fullname", "Asha").commit();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "Garden club");
        // The current user is a member too but gets no profile document below.
        group.put("users", Arrays.asList(me, "ravi", "mina"));
        db.collection("groups_data").document("g1").set(group);
        // Each row is user id, display name and user name; only the first row has "ra", in any
        // case, in its names.
        for (String[] member : new String[][]{{"ravi", "Ravi Kumar", "ravi"}, {"mina", "Mina Shah", "Mina"}}) {
            Map<String, Object> user = new HashMap<>();
            user.put("name", member[1]);
            user.put("user_name", member[2]);
            db.collection("groups_data").document("g1").collection("users").document(member[0]).set(user);
        }
        idle();
        GroupModel info = new GroupModel();
        info.setGroupId("g1");
        NotesActivity board = Robolectric.buildActivity(NotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class)
                .putExtra("boardid", "g1").putExtra("group", true).putExtra("groupinfo", info)).setup().get();
        idle();
        // The floating button opens the add menu, and the list entry starts the form host,
        // captured as the next started activity.
        board.findViewById(R.id.fab).performClick();
        board.findViewById(R.id.list).performClick();
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        idle();
        View form = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
        ((EditText) form.findViewById(R.id.titleText)).setText("Seeds to buy");

        form.findViewById(R.id.assignto).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        AssignMemberActivity members = Robolectric.buildActivity(AssignMemberActivity.class, pick).setup().get();
        ((EditText) members.findViewById(R.id.adduser)).setText("@ra");
        // Idling runs the search that the text change sets off.
        idle();
        RecyclerView found = laidOut(members.findViewById(R.id.rv));
        assertEquals(1, found.getAdapter().getItemCount());
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(1, laidOut(members.findViewById(R.id.selectedrv)).getAdapter().getItemCount());
        members.findViewById(R.id.save).performClick();
        // The member picker's result is delivered to the form host by hand, since Robolectric does
        // not route it back itself.
        shadowOf(host).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        form.findViewById(R.id.save_text).performClick();
        idle();

        Task<QuerySnapshot> lists = db.collection("Alarmdata").get();
        idle();
        // The list stores the chosen member's user id, not the display name.
        assertEquals(Collections.singletonList("ravi"), lists.getResult().getDocuments().get(0).get("assignedUsers"));
    }
}
