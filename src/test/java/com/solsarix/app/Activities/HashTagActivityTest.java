/*
 * Tests HashTagActivity, the story viewer for one tag, against the feed that HomeFeedTest.seedFeed
 * writes. Each test seeds that feed and changes one board document in Firestore. It then launches
 * the viewer with the bare tag in the "name" extra and idles the main looper so query results
 * reach the views. The child count of momentz_bars is read as the number of stories, and nm_text
 * and caption show the current one. The first test reaches the viewer by clicking a tag on the
 * home feed, and the others build the intent directly.
 */
package com.solsarix.app.Activities;

import static com.solsarix.app.NewUI.HomeFeedTest.home;
import static com.solsarix.app.NewUI.HomeFeedTest.idle;
import static com.solsarix.app.NewUI.HomeFeedTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.NewUI.HomeFeedTest;
import com.solsarix.app.NewUI.New_Ui_Activity;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Clips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HashTagActivityTest {

    @Test
    public void aTagInAPostsTitlePlaysThePublicPostsWithThatTagAsStories() {
        HomeFeedTest.seedFeed();
        // The title edit has to land before the home screen is built, because the row's title is
        // linkified from this text when it is rendered.
        FirebaseFirestore.getInstance().document("board/ravi1").update("title", "Sunset #sketch");
        idle();
        New_Ui_Activity home = home();
        TextView title = row(home, 0).findViewById(R.id.title);
        Spanned text = (Spanned) title.getText();
        // Both span bounds come from the first '#', so this picks the span covering that
        // character; [0] throws if the title was not linkified.
        ClickableSpan tag = text.getSpans(text.toString().indexOf('#'), text.toString().indexOf('#') + 1, ClickableSpan.class)[0];
        tag.onClick(title);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The extra carries the tag without its '#', so "#sketch" in the title becomes "sketch".
        assertEquals("sketch", intent.getStringExtra("name"));

        // The intent started by the click is replayed into a real activity, so this also checks
        // that its extras are enough to open the viewer.
        HashTagActivity stories = Robolectric.buildActivity(HashTagActivity.class, intent).setup().visible().get();
        idle();
        // ravi1 and meera1: the portfolio post and the hidden one are left out
        assertEquals(2, ((LinearLayout) stories.findViewById(R.id.momentz_bars)).getChildCount());
        assertEquals("Ravi", ((TextView) stories.findViewById(R.id.nm_text)).getText().toString());
        assertEquals("Sunset #sketch", ((TextView) stories.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void anEditedPostStaysOneStory() {
        HomeFeedTest.seedFeed();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HashTagActivity.class).putExtra("name", "sketch");
        HashTagActivity stories = Robolectric.buildActivity(HashTagActivity.class, intent).setup().visible().get();
        idle();
        // The viewer is already listening when ravi1 changes, so the count staying at 2 shows the
        // update replaces that post's story instead of adding a second one.
        FirebaseFirestore.getInstance().document("board/ravi1").update("title", "Sunset at the fort");
        idle();
        assertEquals(2, ((LinearLayout) stories.findViewById(R.id.momentz_bars)).getChildCount());
    }

    @Test
    public void aWriteUpWithoutMediaLeavesTheOtherStories() {
        HomeFeedTest.seedFeed();
        // Mediatype "5" with an empty uploadedImages list leaves meera1 with nothing to play, so
        // the count drops from 2 to 1 and the first story is ravi1's.
        FirebaseFirestore.getInstance().document("board/meera1").update("mediatypes", Collections.singletonList("5"), "uploadedImages", Collections.emptyList());
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HashTagActivity.class).putExtra("name", "sketch");
        HashTagActivity stories = Robolectric.buildActivity(HashTagActivity.class, intent).setup().visible().get();
        idle();
        assertEquals(1, ((LinearLayout) stories.findViewById(R.id.momentz_bars)).getChildCount());
        assertEquals("Ravi", ((TextView) stories.findViewById(R.id.nm_text)).getText().toString());
    }

    @Test
    public void aStoredVideoPostPlaysInTheTagsStory() throws Exception {
        HomeFeedTest.seedFeed();
        // The clip is written into the app's cache; the duration check at the end expects about
        // 2000 ms from it.
        File clip = Clips.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "dance.mp4"), 2);
        FirebaseFirestore.getInstance().document("board/meera1").update("uploadedImages",
                Collections.singletonList(HomeFeedTest.stored("meera1/images/dance.mp4", Files.readAllBytes(clip.toPath()))));
        // Moving ravi1 to the "sunset" tag drops it from the "sketch" stories, so meera1's video
        // is the first story, as the nm_text check confirms.
        FirebaseFirestore.getInstance().document("board/ravi1").update("hashtags", Collections.singletonList("sunset"));
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HashTagActivity.class).putExtra("name", "sketch");
        HashTagActivity stories = Robolectric.buildActivity(HashTagActivity.class, intent).setup().visible().get();
        idle();
        assertEquals("Meera", ((TextView) stories.findViewById(R.id.nm_text)).getText().toString());
        // Player preparation is asynchronous; the wait also ends on an error, so a failed load is
        // reported by assertNull instead of leaving the wait unsatisfied.
        HomeFeedTest.waitFor(() -> stories.exoPlayer.getPlaybackState() == Player.STATE_READY || stories.exoPlayer.getPlayerError() != null);
        assertNull(stories.exoPlayer.getPlayerError());
        // The 100 ms delta accepts any duration from 1900 to 2100 ms.
        assertEquals(2000, stories.exoPlayer.getDuration(), 100);
    }
}
