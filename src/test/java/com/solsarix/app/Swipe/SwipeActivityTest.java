/*
 * Robolectric tests of SwipeActivity: they seed set documents through Single_SetViewTest.seedSet
 * and give each one time, privacy, status, transitiontime and order values. They then build the
 * activity and drive it with its buttons. Each test idles the main looper after building, so
 * Firestore results reach the deck before any click. A swipe gets one second of looper time before
 * the started intent is read. deckWithOneSet holds the setup shared by the last two tests.
 */
package com.solsarix.app.Swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Activities.Single_SetViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SwipeActivityTest {

    @Test
    public void swipingACardRightOpensThatChallenge() {
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        // The one-entry templates list is the background that the comment below ties to making a
        // card.
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s1")
                .update("templates", Collections.singletonList("file:///storage/bg.png"), "time", 0, "privacy", 0, "status", 1, "transitiontime", 0, "order", 12);
        // a set with no background makes no card
        Single_SetViewTest.seedSet("s2", "No Picture", "ravi");
        // s2 gets the same fields as s1 except templates, so s1 is the only set here with a
        // background.
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s2")
                .update("time", 0, "privacy", 0, "status", 1, "transitiontime", 0, "order", 12);

        SwipeActivity deck = Robolectric.buildActivity(SwipeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwipeActivity.class)).setup().get();
        // Delivers the query results so the deck holds its card before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // button2 is the control these tests click to swipe the top card right.
        deck.findViewById(com.solsarix.app.R.id.button2).performClick();
        // Runs main-thread work posted or delayed up to one second, which lets the swipe finish
        // and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // If no activity was started this is null, and the next line fails with an exception
        // rather than an assertion.
        Intent open = shadowOf(deck).getNextStartedActivity();
        assertEquals(Single_SetView.class.getName(), open.getComponent().getClassName());
        assertEquals("s1", open.getStringExtra("SetId"));
        assertEquals("Pet Portraits", open.getStringExtra("title"));
    }

    @Test
    public void aChangedSetKeepsOneCardWithItsOwnBackground() {
        // One set with a background should give exactly one child view in the SwipeDeck.
        SwipeActivity deck = deckWithOneSet();
        SwipeDeck cards = deck.findViewById(com.solsarix.app.R.id.swipe_deck);
        assertEquals(1, cards.getChildCount());

        // The update re-delivers the set, so the deck must replace the card rather than add a
        // second one beside it.
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s1").update("name", "Pet Portraits II");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, cards.getChildCount());
        // stacked cards are opaque, so the ones below do not show through
        assertNotNull(cards.getChildAt(0).getBackground());
    }

    @Test
    public void aCardSwipedRightJustAfterRefreshStillOpensItsChallenge() {
        SwipeActivity deck = deckWithOneSet();

        // refresh, then swipe the card still shown before the new results come in
        deck.findViewById(com.solsarix.app.R.id.button3).performClick();
        // No idle between the refresh (button3) and this swipe, so the swipe acts on the card from
        // the earlier results.
        deck.findViewById(com.solsarix.app.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("s1", shadowOf(deck).getNextStartedActivity().getStringExtra("SetId"));
    }

    /** The deck showing one set with a background, as SwipeActivity opens it. */
    private static SwipeActivity deckWithOneSet() {
        Single_SetViewTest.seedSet("s1", "Pet Portraits", "asha");
        FirebaseFirestore.getInstance().collection(Single_SetViewTest.SETS).document("s1")
                .update("templates", Collections.singletonList("file:///storage/bg.png"), "time", 0, "privacy", 0, "status", 1, "transitiontime", 0, "order", 12);
        SwipeActivity deck = Robolectric.buildActivity(SwipeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwipeActivity.class)).setup().get();
        // Without this idle the deck would still be empty when the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return deck;
    }
}
