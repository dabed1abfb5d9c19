package com.solsarix.app.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.solsarix.app.Activities.TopicFromActivity;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicFormFragmentTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The form as the group's board opens it for a new post of this type. */
    private static View form(String type) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "secret");
        GroupModel group = new GroupModel();
        group.setGroupId("g1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicFromActivity.class).putExtra("type", type).putExtra("groupinfo", group);
        TopicFromActivity host = Robolectric.buildActivity(TopicFromActivity.class, open).setup().get();
        idle();
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("topicform")).getView();
    }

    @Test
    public void aPollNeedsItsFirstTwoOptions() {
        View form = form("6");
        ((EditText) form.findViewById(R.id.titleText)).setText("Which seeds first?");
        ((EditText) form.findViewById(R.id.option1)).setText("Tomato");
        form.findViewById(R.id.save_text).performClick();
        idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Poll Options Cannot be empty"));
        Task<QuerySnapshot> posts = FirebaseFirestore.getInstance().collection("topic_database").get();
        idle();
        assertTrue(posts.getResult().isEmpty());
    }

    @Test
    public void aChecklistItemHasOneTo75Characters() {
        View form = form("12");
        form.findViewById(R.id.add2).performClick();
        EditText item = form.findViewById(R.id.checklistitem);
        form.findViewById(R.id.add).performClick();
        assertEquals("Item cannot be empty", ShadowToast.getTextOfLatestToast());
        item.setText(new String(new char[76]).replace('\0', 'x'));
        form.findViewById(R.id.add).performClick();
        assertEquals("Item cannot exceed 75 characters", ShadowToast.getTextOfLatestToast());
        item.setText(new String(new char[75]).replace('\0', 'x'));
        form.findViewById(R.id.add).performClick();

        assertEquals(1, ((RecyclerView) form.findViewById(R.id.checklistrv)).getAdapter().getItemCount());
    }
}
