/*
 * Checks AddNewAdminDialog against seeded Firestore data. Group g1 has u1 as its admin and three
 * members in its users subcollection. The dialog's spinner must list only the two members who are
 * not admins, and picking the second one and tapping add twice must add u3 to the admin array only
 * once.
 */
package com.solsarix.app.GroupTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.GroupTask.Dialog.AddNewAdminDialog;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddNewAdminDialogTest {

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Writes a member document, keyed by its id, under groups_data/g1/users with id and name
     * fields.
     */
    private void member(String id, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        db.collection("groups_data").document("g1").collection("users").document(id).set(user);
    }

    @Test
    public void pickedMemberBecomesAdminOnceHoweverOftenAddIsTapped() {
        // u1 is already the admin, both in Firestore and in the GroupTaskModel handed to the
        // dialog.
        db.collection("groups_data").document("g1").set(new HashMap<>(Map.of("admin", Arrays.asList("u1"))));
        member("u1", "Asha");
        member("u2", "Ben");
        member("u3", "Cy");
        GroupTaskModel group = new GroupTaskModel();
        group.setId("g1");
        group.setAdmin(Arrays.asList("u1"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AddNewAdminDialog dialog = new AddNewAdminDialog(activity, group);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner members = dialog.findViewById(R.id.adminSpinner);
        // Three members minus the one admin leaves two spinner entries.
        assertEquals(2, members.getCount());
        // The final assert shows that index 1 is u3.
        members.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Two taps before any idling; the saved admin list must still hold u3 once.
        dialog.findViewById(R.id.addAdminBtn).performClick();
        dialog.findViewById(R.id.addAdminBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Task<DocumentSnapshot> read = db.collection("groups_data").document("g1").get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("u1", "u3"), read.getResult().get("admin"));
    }
}
