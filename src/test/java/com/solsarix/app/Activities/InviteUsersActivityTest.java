/*
 * Drives group management through several activities, using Firestore and the "login" shared
 * preferences. The setup writes group g1 owned by "me", listing three members both in its users
 * array and as documents in its users subcollection. It then opens the group's DiscussionActivity
 * and builds InviteUsersActivity from the intent its title click starts. Helpers move on by
 * replaying each started intent: remove opens GroupMembersActivity and confirms a deletion, and
 * editDescription saves text through GroupDescActivity. Tests then read the documents back and
 * check the users array, the members field, the subcollection and the counts shown on screen.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InviteUsersActivityTest {

    private InviteUsersActivity info;

    /**
     * Firestore writes, reads and listener callbacks in these tests are waited on by running
     * everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DocumentSnapshot document(String path) {
        // The read is idled before getResult because getResult on a Task that has not completed
        // throws IllegalStateException.
        Task<DocumentSnapshot> read = FirebaseFirestore.getInstance().document(path).get();
        idle();
        return read.getResult();
    }

    private static void login(String id, String name) {
        // commit writes synchronously, unlike apply, so the next activity built already reads this
        // user id and name.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit()
                .putString("userid", id).putString("fullname", name).commit();
    }

    /** My group g1 with Ravi and Meera; its chat's title opens the group's info. */
    @Before
    public void openGroupInfoFromItsChat() {
        login("me", "Asha");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> group = new HashMap<>();
        group.put("group_name", "trekkers");
        group.put("userId", "me");
        group.put("users", Arrays.asList("me", "ravi", "meera"));
        group.put("timeInMills", 1_700_000_000_000L);
        db.collection("groups_data").document("g1").set(group);
        for (String[] member : new String[][]{{"me", "Asha"}, {"ravi", "Ravi"}, {"meera", "Meera"}}) {
            Map<String, Object> user = new HashMap<>();
            user.put("name", member[1]);
            user.put("id", member[0]);
            // Each number ends with the length of the id, so "me", "ravi" and "meera" get 2, 4 and
            // 5 and stay distinct.
            user.put("number", "+9190000000" + member[0].length());
            db.collection("groups_data").document("g1").collection("users").document(member[0]).set(user);
        }
        idle();
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class,
                new Intent().putExtra("id", "g1").putExtra("name", "trekkers")).setup().get();
        chat.findViewById(R.id.discussiontopic).performClick();
        // The info screen is built from the intent the chat started, so its extras are exactly
        // what the chat passes.
        info = Robolectric.buildActivity(InviteUsersActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Opens the members list from the group's info as its admin and removes the member named so. */
    private RecyclerView remove(String member) {
        info.findViewById(R.id.members).performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        // The logged-in "me" is g1's userId, so the members screen must be opened as admin.
        assertTrue(open.getBooleanExtra("isAdmin", false));
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, open).setup().get();
        idle();
        RecyclerView list = members.findViewById(R.id.membersrv);
        // RecyclerView adds no child rows until it is measured and laid out; a fixed 1080 by 1920
        // frame gives room for every member row, so the loop below sees them all.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View remove = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            // On every call the admin's own row must hide its delete button, so the admin cannot
            // remove himself.
            if (name.equals("Asha"))
                assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
            if (name.equals(member))
                remove = row;
        }
        // If no row shows the given name, remove is still null and this line throws, failing the
        // test.
        remove.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return list;
    }

    @Test
    public void theAdminRemovesAMemberButNotHimself() {
        assertEquals("3 members", ((TextView) info.findViewById(R.id.members)).getText().toString());
        RecyclerView list = remove("Ravi");

        DocumentSnapshot group = document("groups_data/g1");
        // The remaining ids keep their original order, with ravi taken out of the middle.
        assertEquals(Arrays.asList("me", "meera"), group.get("users"));
        List<?> remaining = (List<?>) group.get("members");
        // Only the size of the "members" field is checked, not its entries.
        assertEquals(2, remaining.size());
        assertFalse(document("groups_data/g1/users/ravi").exists());
        assertEquals(2, list.getAdapter().getItemCount());
        // The info screen's count drops from "3 members" to "2 members" without being rebuilt.
        assertEquals("2 members", ((TextView) info.findViewById(R.id.members)).getText().toString());
    }

    @Test
    public void anInvitedUserOpensTheGroupsChatAndTheAdminCanRemoveHim() {
        info.findViewById(R.id.invite).performClick();
        idle();
        // The invite click starts a chooser whose EXTRA_INTENT holds the share intent; the link is
        // the text after its last space.
        String text = shadowOf(info).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.substring(text.lastIndexOf(' ') + 1));

        // Sam opens the link: the start screen makes him a member and opens the group.
        login("sam", "Sam");
        // A Moderators/Users document with an empty Ids list is written before the start screen
        // runs, so no moderator ids exist.
        FirebaseFirestore.getInstance().collection("Moderators").document("Users").set(Collections.singletonMap("Ids", Collections.emptyList()));
        ContestsCarouselActivity router = Robolectric.buildActivity(ContestsCarouselActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContestsCarouselActivity.class).setData(link)).setup().get();
        idle();
        Intent opened = null;
        // The start screen may start several activities; the loop drains them all and keeps the
        // last DiscussionActivity intent.
        for (Intent i; (i = shadowOf(router).getNextStartedActivity()) != null; )
            if (DiscussionActivity.class.getName().equals(i.getComponent().getClassName())) opened = i;
        assertEquals("g1", opened.getStringExtra("id"));
        DiscussionActivity chat = Robolectric.buildActivity(DiscussionActivity.class, opened).setup().get();
        idle();
        assertEquals("trekkers", ((TextView) chat.findViewById(R.id.discussiontopic)).getText().toString());
        // Joining through the link appends sam after the existing three members.
        assertEquals(Arrays.asList("me", "ravi", "meera", "sam"), document("groups_data/g1").get("users"));

        // Back on the admin's phone, the group's info lists him; the admin removes him.
        login("me", "Asha");
        // The admin's info screen is rebuilt under the new login with the same extras the chat
        // would pass.
        info = Robolectric.buildActivity(InviteUsersActivity.class, new Intent().putExtra("id", "g1").putExtra("name", "trekkers")).setup().get();
        idle();
        remove("Sam");
        assertEquals(Arrays.asList("me", "ravi", "meera"), document("groups_data/g1").get("users"));
        assertFalse(document("groups_data/g1/users/sam").exists());
    }

    private GroupDescActivity editDescription(String text) {
        // Clicking the description opens the editor; text is typed, ok is pressed, and idle lets
        // the save reach Firestore.
        info.findViewById(R.id.desc).performClick();
        GroupDescActivity edit = Robolectric.buildActivity(GroupDescActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.desctext)).setText(text);
        edit.findViewById(R.id.ok).performClick();
        idle();
        return edit;
    }

    @Test
    public void theAdminsDescriptionIsSavedAndShown() {
        GroupDescActivity edit = editDescription("Weekend treks around Pune");
        // A successful save finishes the editor.
        assertTrue(edit.isFinishing());
        assertEquals("Weekend treks around Pune", document("groups_data/g1").getString("group_description"));
        // The info screen shows the new description without being rebuilt.
        assertEquals("Weekend treks around Pune", ((TextView) info.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void aDescriptionPastTheLimitKeepsItsFirst150Characters() {
        StringBuilder text = new StringBuilder();
        // Each phrase is 29 characters, so six appends give 174 characters, 24 past the 150 limit.
        while (text.length() < 170)
            text.append("Treks, camps and trail runs. ");
        GroupDescActivity edit = editDescription(text.toString());
        // The counter shows "0" characters left once the limit is reached.
        assertEquals("0", ((TextView) edit.findViewById(R.id.count)).getText().toString());
        // The saved description is exactly the first 150 characters, so the remaining 24 are
        // dropped.
        assertEquals(text.substring(0, 150), document("groups_data/g1").getString("group_description"));
    }
}
