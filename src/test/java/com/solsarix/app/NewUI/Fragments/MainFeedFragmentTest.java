/*
 * Tests the paged post view, where each post is a MainFeedFragment. Most tests build the home
 * screen through HomeFeedTest, read its loaded post list by reflection, and page that list through
 * a Post_Adapter2 in a ViewPager. Others host a single fragment on a plain activity. The tests
 * check what a vote writes, and that a page taken down or rebound releases its ExoPlayer or
 * MediaPlayer and stops following Firestore. They also cover restoring a page after recreation,
 * the download toast on a picture, and moderator options and deletion. Firestore data and the
 * login preferences are set before the pages are built, because pages read them when they bind.
 */
package com.solsarix.app.NewUI.Fragments;

import static com.solsarix.app.NewUI.HomeFeedTest.doc;
import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.NewUI.Adapter.Post_Adapter2;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFeedFragmentTest {

    /** The pager feed over the home screen's kept posts, as its unused viewPager2/post_adapter2 fields hold it. */
    @Test
    public void thePagerFeedShowsAPostPerPageAndCountsAVote() {
        HomeFeedTest.seedFeed();
        // Votes for the set are read from this path. The seeded 2 is shown, and one vote raises it
        // to 3.
        FirebaseFirestore.getInstance().document("Votes_Count/set1/board/ravi1").set(Collections.singletonMap("vote", 2));
        New_Ui_Activity home = home();
        // Reading home's final_boards by reflection gives the pages the same posts, in the same
        // order, that the home screen loaded.
        List<DocumentSnapshot> posts = ReflectionHelpers.getField(home, "final_boards");
        ViewPager pager = new ViewPager(home);
        // Fragment pages are attached to the pager by its view id, so it needs one before the
        // adapter is set.
        pager.setId(R.id.container);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(pager);
        Post_Adapter2 pages = new Post_Adapter2(home.getSupportFragmentManager(), home, posts, home);
        pager.setAdapter(pages);
        idle();
        // Only ravi1 and meera1 are public posts; the portfolio post and the post with visibility
        // 0 are left out.
        assertEquals(2, pages.getCount());
        // getCachedItem returns the page the adapter has already created, so its view exists.
        MainFeedFragment first = pages.getCachedItem(0);
        assertEquals("Ravi", ((TextView) first.getView().findViewById(R.id.user_name)).getText().toString());
        TextView votes = first.getView().findViewById(R.id.likescount);
        assertEquals("2", votes.getText().toString());

        first.getView().findViewById(R.id.like).performClick();
        idle();
        assertEquals("Asha", doc("board/ravi1/likes/me").getString("name"));
        // The vote moves the set's count from 2 to 3 and the owner's points from the seeded 4 to
        // 5.
        assertEquals(3L, (long) doc("Votes_Count/set1/board/ravi1").getLong("vote"));
        assertEquals(5L, (long) doc("Points/ravi").getLong("score"));
        assertEquals("3", votes.getText().toString());
    }

    @Test
    public void aVideoPageTakenDownReleasesItsPlayer() throws InterruptedException {
        HomeFeedTest.seedFeed();
        ViewPager pager = pager();
        // Meera's dance video, the second page
        SimpleExoPlayer player = ((Post_Adapter2) pager.getAdapter()).getCachedItem(1).player;
        // The playback thread is captured before teardown, because the reference to the player is
        // lost once the page goes.
        Thread playback = player.getPlaybackLooper().getThread();

        // Clearing the adapter destroys every page. join waits up to 5 s because the player's
        // thread ends only after the release is processed.
        pager.setAdapter(null);
        idle();
        playback.join(5000);

        assertFalse(playback.isAlive());
    }

    @Test
    public void aMusicPageTakenDownStopsItsSong() {
        HomeFeedTest.seedFeed();
        FirebaseFirestore.getInstance().document("board/ravi3").set(HomeFeedTest.post("ravi", "Ravi", 3500, "Song", "4", "set1"));
        // The post's file path comes from HomeFeedTest.post: mediatype "4" is not "3", so title
        // "Song" becomes Song.png. The shadow player needs media info registered for this source,
        // here 60 s long, before it can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/Song.png"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MainFeedFragment page = new MainFeedFragment(host, host, doc("board/ravi3"));
        // commitNow runs the transaction at once, so the fragment's view and its player exist
        // before idling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        MediaPlayer song = page.mediaPlayer;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(song).getState());

        // Removing the fragment has to release the player, which is the only way it reaches the
        // END state.
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        idle();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(song).getState());
    }

    @Test
    public void aPageShowsItsPostAgainWhenTheScreenIsRecreated() {
        HomeFeedTest.seedFeed();
        FirebaseFirestore.getInstance().document("board/ravi3").set(HomeFeedTest.post("ravi", "Ravi", 3500, "Song", "4", "set1"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/Song.png"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new MainFeedFragment(host.get(), host.get(), doc("board/ravi3"))).commitNow();
        idle();

        // recreate rebuilds the activity. The fragment found afterwards is the one the fragment
        // manager restored, not the instance added above.
        host.recreate();
        idle();

        Fragment page = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Ravi", ((TextView) page.getView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aPageTakenDownNoLongerFollowsItsVotesOrItsRelatedShots() {
        HomeFeedTest.seedFeed();
        ViewPager pager = pager();
        // Meera's dance video, the second page
        MainFeedFragment second = ((Post_Adapter2) pager.getAdapter()).getCachedItem(1);
        ImageView like = second.getView().findViewById(R.id.like);
        Drawable shown = like.getDrawable();
        // Snapshot of the icon object and the related-posts count, compared after teardown.
        int related = second.noteslist.size();

        pager.setAdapter(null);
        idle();
        // Both writes happen after teardown: a like by the signed-in user on this page's post, and
        // a new post in the same set. A listener still attached would swap the icon or grow
        // noteslist.
        FirebaseFirestore.getInstance().document("board/meera1/likes/me").set(Collections.singletonMap("name", "Asha"));
        FirebaseFirestore.getInstance().document("board/asha1").set(HomeFeedTest.post("me", "Asha", 4000, "Kite", "1", "set1"));
        idle();

        // assertSame checks that the icon is the very same Drawable object, not merely an equal
        // one.
        assertSame(shown, like.getDrawable());
        assertEquals(related, second.noteslist.size());
    }

    @Test
    public void aPageShowingAnotherPostNoLongerFollowsTheFirstPostsVotes() {
        HomeFeedTest.seedFeed();
        MainFeedFragment second = ((Post_Adapter2) pager().getAdapter()).getCachedItem(1);
        ImageView like = second.getView().findViewById(R.id.like);
        // The page is rebound to ravi1, so the like written below on meera1 must leave its icon
        // alone.
        second.setData(doc("board/ravi1"));
        idle();
        Drawable shown = like.getDrawable();

        FirebaseFirestore.getInstance().document("board/meera1/likes/me").set(Collections.singletonMap("name", "Asha"));
        idle();

        assertSame(shown, like.getDrawable());
    }

    @Test
    public void downloadOnAPictureSaysOnlyVideosCanBeDownloaded() {
        HomeFeedTest.seedFeed();
        Map<String, Object> post = HomeFeedTest.post("ravi", "Ravi", 3500, "Poster", "1", "set1");
        ((Map<String, Object>) post.get("questionset")).put("subtype", "f");
        FirebaseFirestore.getInstance().document("board/ravi3").set(post);
        // ravi3's time of 3500 is newer than ravi1's 3000, so ravi3 is page 0.
        MainFeedFragment first = ((Post_Adapter2) pager().getAdapter()).getCachedItem(0);

        first.getView().findViewById(R.id.download_img).performClick();

        assertEquals("Only videos can be downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModeratorDeletingAPostTakesItsOwnerOffTheSet() {
        HomeFeedTest.seedFeed();
        // The set lists both the owner and the moderator; after the delete only "mod" should
        // remain.
        FirebaseFirestore.getInstance().document(HomeFeedTest.SETS + "/set1").update("users", Arrays.asList("ravi", "mod"));
        // Replaces the signed-in user from seedFeed with "mod", the id seeded in Moderators/Users.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "mod").commit();
        MainFeedFragment first = ((Post_Adapter2) pager().getAdapter()).getCachedItem(0);

        first.getView().findViewById(R.id.options).performClick();
        // The options popup's content is a ListView, and position 1 in it is Delete.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1); // Delete
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        idle();

        assertEquals(Collections.singletonList("mod"), doc(HomeFeedTest.SETS + "/set1").get("users"));
    }

    /**
     * Must run after seedFeed. It returns a pager whose pages have been created and bound over
     * home's post list.
     */
    private static ViewPager pager() {
        New_Ui_Activity home = home();
        List<DocumentSnapshot> posts = ReflectionHelpers.getField(home, "final_boards");
        ViewPager pager = new ViewPager(home);
        pager.setId(R.id.container);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(pager);
        pager.setAdapter(new Post_Adapter2(home.getSupportFragmentManager(), home, posts, home));
        idle();
        return pager;
    }

    @Test
    public void aModeratorSeesThePostsOptions() {
        HomeFeedTest.seedFeed();
        // Set before pager() builds the pages, because whether the options button is shown is
        // decided when a page binds.
        RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", "mod").commit();

        MainFeedFragment first = ((Post_Adapter2) pager().getAdapter()).getCachedItem(0);

        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.options).getVisibility());
    }
}
