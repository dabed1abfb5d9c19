/*
 * Robolectric tests of the member picker reached from the create-group form. Contacts are seeded
 * into the local Room database and the login preferences name the current user. The first test
 * runs the flow from the form through contact selection to the group written in Firestore and the
 * chat it opens; the second checks the initials of a chosen contact. RecyclerViews are laid out by
 * hand so their rows exist as child views.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;
import com.solsarix.app.database.PodsDBTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddMembersActivityTest {

    /**
     * Runs all work queued on the main looper, so posted listeners, Firestore callbacks and
     * fragment transactions finish before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a contact into the Room database; an empty userId marks someone without an account,
     * whom the first test expects the picker to leave out.
     */
    private static void contact(String name, String number, String userId) {
        ContactModel contact = new ContactModel();
        contact.setName(name);
        contact.setNumber(number);
        contact.setUserId(userId);
        contact.setFollowedstatus("1");
        PodsDBTools.getDatabase(RuntimeEnvironment.getApplication()).feedDao().addContact(contact);
    }

    /** Names a group "trekkers" in the push's form, which opens the member picker. */
    private static AddMembersActivity membersFromPush() {
        CreateGroupNotification push = Robolectric.buildActivity(CreateGroupNotification.class).setup().get();
        ((EditText) push.findViewById(R.id.group_name_edit_text)).setText("trekkers");
        push.findViewById(R.id.make_group).performClick();
        // The picker is built from the intent the form actually started, so it receives the extras
        // the form passes, including the group name.
        return Robolectric.buildActivity(AddMembersActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView laidOut(RecyclerView rows) {
        // Without a measure and layout pass the RecyclerView has no child views and getChildAt
        // returns null; exactly 1080 by 1920 leaves room for every seeded row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void aGroupNamedFromThePushIsCreatedWithTheChosenContacts() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").putString("phone", "+919999999999").commit();
        contact("Ravi Kumar", "+919876543210", "ravi");
        contact("Meera", "+919812345678", "meera");
        contact("Tom", "+447700900123", "");

        AddMembersActivity add = membersFromPush();

        // Only contacts who use the app are offered.
        RecyclerView contacts = laidOut(add.findViewById(R.id.rv));
        // Three contacts are seeded and one has an empty userId, so 3 − 1 = 2 rows.
        assertEquals(2, contacts.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++)
            contacts.getChildAt(i).performClick();
        assertEquals(2, ((RecyclerView) add.findViewById(R.id.selectedrv)).getAdapter().getItemCount());
        add.findViewById(R.id.done).performClick();
        idle();

        // The form carries the name from the push; creating it opens the new group's chat.
        EditText name = add.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.group_name_edit_text);
        assertEquals("trekkers", name.getText().toString());
        add.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.make_group).performClick();
        idle();

        Task<QuerySnapshot> read = FirebaseFirestore.getInstance().collection("groups_data").get();
        idle();
        // The first document returned is taken as the group just created.
        DocumentSnapshot group = read.getResult().getDocuments().get(0);
        assertEquals("trekkers", group.getString("group_name"));
        assertEquals("me", group.getString("userId"));
        // The creator comes first, then the chosen members in click order; members follows the
        // same order, so index 1 holds the first chosen contact.
        assertEquals(Arrays.asList("me", "ravi", "meera"), group.get("users"));
        List<?> members = (List<?>) group.get("members");
        assertEquals("Ravi Kumar", ((Map<?, ?>) members.get(1)).get("name"));
        // Each member also gets a document in the group's users subcollection, keyed by user id
        // and holding the phone number.
        Task<DocumentSnapshot> ravi = group.getReference().collection("users").document("ravi").get();
        idle();
        assertEquals("+919876543210", ravi.getResult().getString("number"));
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getId(), chat.getStringExtra("id"));
        // The picker finishes itself after opening the chat.
        assertTrue(add.isFinishing());
    }

    @Test
    public void aChosenContactWhoseNameHasTwoSpacesShowsItsInitials() {
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", "me").putString("fullname", "Asha").putString("phone", "+919999999999").commit();
        contact("Ravi  Kumar", "+919876543210", "ravi");
        AddMembersActivity add = membersFromPush();
        RecyclerView contacts = laidOut(add.findViewById(R.id.rv));

        contacts.getChildAt(0).performClick();
        RecyclerView chosen = laidOut(add.findViewById(R.id.selectedrv));

        // The name has two spaces between its words, yet the initials are still its two first
        // letters, so the empty piece between the spaces is skipped.
        assertEquals("RK", ((TextView) chosen.getChildAt(0).findViewById(R.id.Contact_RecyclerView_Initials)).getText().toString());
    }
}
