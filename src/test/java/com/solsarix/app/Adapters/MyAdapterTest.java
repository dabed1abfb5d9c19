/*
 * Tests MyAdapter, a ViewPager adapter built from two parallel lists: media URIs and type codes.
 * The adapter exposes its player as a public field. pagerOf attaches a ViewPager as the activity's
 * content and idles, so the first pages are instantiated before any lookup. Audio comes from a
 * real WAV file written into the cache directory by MediaFiles.wav. The tests expect the shared
 * player to be attached to the shown page's PlayerView, to move when the current item changes, and
 * to be nulled once its page is destroyed.
 */
package com.solsarix.app.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solsarix.app.MediaFiles;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyAdapterTest {

    private static ViewPager pagerOf(Activity activity, MyAdapter adapter) {
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Without this idle the pager would not yet have created its page views, and findViewById
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void audioPagePlaysItsFileAndHidesTheSpinnerWhenReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Writes an actual WAV file so the player has something it can decode.
        String audio = Uri.fromFile(MediaFiles.wav(activity.getCacheDir(), "voice.wav")).toString();
        MyAdapter adapter = new MyAdapter(activity, new ArrayList<>(Collections.singletonList(audio)),
                new ArrayList<>(Collections.singletonList("2")));
        ViewPager pager = pagerOf(activity, adapter);

        // With a single page, the first R.id.videoFullScreenPlayer found in the pager belongs to
        // the shown page.
        PlayerView playerView = pager.findViewById(R.id.videoFullScreenPlayer);
        assertSame(adapter.player, playerView.getPlayer());
        assertEquals(Uri.parse(audio), adapter.player.getCurrentMediaItem().playbackProperties.uri);
        View spinner = pager.findViewById(R.id.spinnerVideoDetails);
        // The player loads on its own thread; its state comes back through the main looper.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Polls at most 3000 times at 20 ms each, about 60 seconds, and stops as soon as the state
        // leaves BUFFERING.
        for (int i = 0; i < 3000 && adapter.player.getPlaybackState() == Player.STATE_BUFFERING; i++) {
            Thread.sleep(20);
            // Advances the shared clock too: the player's own thread waits on it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNull(adapter.player.getPlayerError());
        // Using >= READY accepts both READY and ENDED, since the short clip may finish before the
        // check.
        assertTrue(adapter.player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void onlyTheShownMediaPageKeepsThePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String audio = Uri.fromFile(MediaFiles.wav(activity.getCacheDir(), "voice.wav")).toString();
        MyAdapter adapter = new MyAdapter(activity, new ArrayList<>(Arrays.asList(audio, audio)),
                new ArrayList<>(Arrays.asList("2", "3")));
        ViewPager pager = pagerOf(activity, adapter);

        // The pager builds the video page beside the shown audio page; it stays silent.
        PlayerView audioPage = ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.videoFullScreenPlayer);
        // In this pager, child index 1 holds position 0 and index 0 holds position 1, as these
        // lookups expect.
        PlayerView videoPage = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.videoFullScreenPlayer);
        assertSame(adapter.player, audioPage.getPlayer());
        assertNotSame(adapter.player, videoPage.getPlayer());
        // The page beside the shown one has its own player, which is expected never to have been
        // prepared.
        assertEquals(Player.STATE_IDLE, videoPage.getPlayer().getPlaybackState());

        // Passing false skips the scroll animation, so the switch completes on the next idle.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(adapter.player, videoPage.getPlayer());
    }

    @Test
    public void aMediaPageSwipedFarAwayReleasesItsPlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String audio = Uri.fromFile(MediaFiles.wav(activity.getCacheDir(), "voice.wav")).toString();
        // One audio URI followed by two image URIs; only the first page needs a player.
        MyAdapter adapter = new MyAdapter(activity, new ArrayList<>(Arrays.asList(audio, "file:///a.png", "file:///b.png")),
                new ArrayList<>(Arrays.asList("2", "1", "1")));
        ViewPager pager = pagerOf(activity, adapter);
        assertNotNull(adapter.player);

        // The pager keeps one page on each side, so the audio page's view is destroyed.
        pager.setCurrentItem(2, false);
        // Moving to position 2 is two pages away from position 0, so that page's view is destroyed
        // and the field is expected to be null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(adapter.player);
    }
}
