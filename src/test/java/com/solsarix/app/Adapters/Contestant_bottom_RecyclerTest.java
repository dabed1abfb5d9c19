/*
 * Robolectric tests for the card adapter behind the challenge page's R.id.viewpager list, driven
 * through a real Single_SetView for set "s1". Each test seeds moderators and a set through the
 * QuestionSetTest and Single_SetViewTest helpers and writes a "userid" into the "login"
 * preferences before building the page. The first card is then created and bound by hand at
 * position 0, so the list never has to be measured. The main looper is idled after setup and after
 * binding, because Firestore results arrive there. The assertions read started intents, the latest
 * dialog, and documents read back from Firestore.
 */
package com.solsarix.app.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.Single_SetViewTest;
import com.solsarix.app.QuestionSet.QuestionSetTest;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.Winners.ContestWinnersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Contestant_bottom_RecyclerTest {

    @Test
    public void theCreatorsCardOpensItsWinnersAndDeletesTheChallenge() {
        QuestionSetTest.seedModerators();
        // The signed-in uid also becomes the set's creator, so the same user owns the challenge
        // and is viewing it.
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("asha@example.com", "x").getResult().getUser().getUid();
        Single_SetViewTest.seedSet("s1", "Pet Portraits", uid);
        // commit writes the preference synchronously, so the value is stored before the activity
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", uid).commit();
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        // Lets the page's Firestore loads deliver, so the adapter has a card at position 0 before
        // it is bound.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView cards = page.findViewById(R.id.viewpager);
        // Creating view type 0 and binding position 0 does what RecyclerView would do during
        // layout, without measuring the list.
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(card, 0);
        // A second idle lets any reads started while binding fill the card.
        shadowOf(Looper.getMainLooper()).idle();
        card.itemView.findViewById(R.id.ranking).performClick();
        // The ranking tap is expected to start ContestWinnersActivity with the set id in
        // "questionSetId".
        Intent winners = shadowOf(page).getNextStartedActivity();
        assertEquals(ContestWinnersActivity.class.getName(), winners.getComponent().getClassName());
        assertEquals("s1", winners.getStringExtra("questionSetId"));

        View delete = card.itemView.findViewById(R.id.genDelete);
        // The delete icon is expected to be visible because the viewing uid is the set's creator.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Confirms through the dialog's yesBtn, so the deletion runs only after the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The one-element array lets the listener lambda hand back the snapshot; it is filled only
        // after the idle on the next line.
        DocumentSnapshot[] set = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(Single_SetViewTest.SETS + "/s1").get().addOnSuccessListener(d -> set[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(set[0].exists());
        // After the deletion, the page is expected to be finishing as well.
        assertTrue(page.isFinishing());
    }

    /** The first card of the challenge page for set s1, bound once the page has loaded. */
    private static View firstCard() {
        // Each call builds a new activity, so it picks up the sign-in and "login" preference as
        // they stand at that moment.
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = page.findViewById(R.id.viewpager);
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(card, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return card.itemView;
    }

    @Test
    public void aModeratorsDeleteIconIsNotShownToTheNextUserToSignIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String moderator = auth.signInWithEmailAndPassword("meera@example.com", "x").getResult().getUser().getUid();
        QuestionSetTest.seedModerators();
        // set replaces the whole document, so Ids then holds only the moderator's uid.
        FirebaseFirestore.getInstance().document("Moderators/Users").set(Collections.singletonMap("Ids", Collections.singletonList(moderator)));
        // The set belongs to "asha", not the moderator, so a visible icon at the next check comes
        // from moderator status alone.
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", moderator).commit();
        assertEquals(View.VISIBLE, firstCard().findViewById(R.id.genDelete).getVisibility());

        // Both the auth user and the "login" preference switch to ravi before a fresh page is
        // built; the icon is then expected to be GONE.
        auth.signOut();
        String ravi = auth.signInWithEmailAndPassword("ravi@example.com", "x").getResult().getUser().getUid();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", ravi).commit();
        assertEquals(View.GONE, firstCard().findViewById(R.id.genDelete).getVisibility());
    }

    @Test
    public void aChallengeEntryWithNoVisibilityIsLeftOutOfTheCardsList() {
        QuestionSetTest.seedModerators();
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        Single_SetViewTest.seedEntry("b1", "s1", "Ravi", "Rex", 1, 200);
        Single_SetViewTest.seedEntry("b2", "s1", "Meera", "Tom", 1, 100);
        // FieldValue.delete removes only the visibility field from b2, so one of the two seeded
        // entries should remain in the list.
        FirebaseFirestore.getInstance().document("board/b2").update("visibility", FieldValue.delete());
        // "me" is neither the creator nor a moderator.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();

        RecyclerView entries = firstCard().findViewById(R.id.show_level_videos);
        assertEquals(1, entries.getAdapter().getItemCount());
    }

    /**
     * Builds a card model whose creator is fixed to "asha", the same creator the seeded set uses.
     */
    private static TemplateModel model(String id, String name) {
        TemplateModel model = new TemplateModel();
        model.setId(id);
        model.setName(name);
        model.setUserid("asha");
        return model;
    }

    @Test
    public void chatOnTheFirstOfTwoBoundCardsOpensTheFirstChallengesChat() {
        QuestionSetTest.seedModerators();
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();
        Single_SetView page = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup().get();
        RecyclerView cards = page.findViewById(R.id.viewpager);
        // The page only supplies a parent view here; the cards come from this two-item adapter,
        // not from the page's own list.
        Contestant_bottom_Recycler adapter = new Contestant_bottom_Recycler(Arrays.asList(model("s1", "Pet Portraits"), model("s2", "Paint the Sea")), page);
        Contestant_bottom_Recycler.SimpleViewHolder first = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(first, 0);
        // Binding position 1 after position 0 checks that the first holder's chat tap still uses
        // its own model rather than the last one bound.
        adapter.bindViewHolder(adapter.createViewHolder(cards, 1), 1);

        first.itemView.findViewById(R.id.chatIcon).performClick();
        assertEquals("Pet Portraits", shadowOf(page).getNextStartedActivity().getStringExtra("spaceName"));
    }

    @Test
    public void anEntryPostedAfterTheChallengePageClosesNoLongerRefillsItsCard() {
        QuestionSetTest.seedModerators();
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        Single_SetViewTest.seedEntry("b1", "s1", "Ravi", "Rex", 1, 200);
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("userid", "me").commit();
        ActivityController<Single_SetView> opened = Robolectric.buildActivity(Single_SetView.class, new Intent()
                .putExtra("SetId", "s1").putExtra("From_notification", false)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = opened.get().findViewById(R.id.viewpager);
        RecyclerView.ViewHolder card = cards.getAdapter().createViewHolder(cards, 0);
        cards.getAdapter().bindViewHolder(card, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = card.itemView.findViewById(R.id.show_level_videos);
        // Keeps the entries adapter that exists while the page is open, to compare against after
        // the page is destroyed.
        RecyclerView.Adapter shown = entries.getAdapter();

        // Runs the full pause, stop, destroy sequence before a new entry is written.
        opened.pause().stop().destroy();
        Single_SetViewTest.seedEntry("b2", "s1", "Meera", "Tom", 1, 300);
        // Delivers any snapshot caused by b2; the list is expected to keep the same adapter
        // object.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(shown, entries.getAdapter());
    }
}
