package com.solsarix.app.Adapters;

import static org.junit.Assert.assertEquals;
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
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyAdapterTest {

    /** One second of 16-bit mono silence as a WAV file. */
    private static File wav(File dir) throws Exception {
        int rate = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        File file = new File(dir, "voice.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    private static ViewPager pagerOf(Activity activity, MyAdapter adapter) {
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    @Test
    public void audioPagePlaysItsFileAndHidesTheSpinnerWhenReady() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String audio = Uri.fromFile(wav(activity.getCacheDir())).toString();
        MyAdapter adapter = new MyAdapter(activity, new ArrayList<>(Collections.singletonList(audio)),
                new ArrayList<>(Collections.singletonList("2")));
        ViewPager pager = pagerOf(activity, adapter);

        PlayerView playerView = pager.findViewById(R.id.videoFullScreenPlayer);
        assertSame(adapter.player, playerView.getPlayer());
        assertEquals(Uri.parse(audio), adapter.player.getCurrentMediaItem().playbackProperties.uri);
        View spinner = pager.findViewById(R.id.spinnerVideoDetails);
        // The player loads on its own thread; its state comes back through the main looper.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        for (int i = 0; i < 3000 && adapter.player.getPlaybackState() == Player.STATE_BUFFERING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(adapter.player.getPlayerError());
        assertTrue(adapter.player.getPlaybackState() >= Player.STATE_READY);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void onlyTheNewestMediaPageKeepsThePlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String audio = Uri.fromFile(wav(activity.getCacheDir())).toString();
        MyAdapter adapter = new MyAdapter(activity, new ArrayList<>(Arrays.asList(audio, audio)),
                new ArrayList<>(Arrays.asList("2", "3")));
        ViewPager pager = pagerOf(activity, adapter);

        PlayerView audioPage = ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.videoFullScreenPlayer);
        PlayerView videoPage = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.videoFullScreenPlayer);
        assertSame(adapter.player, videoPage.getPlayer());
        assertNotSame(adapter.player, audioPage.getPlayer());
        assertEquals(Player.STATE_IDLE, audioPage.getPlayer().getPlaybackState());
    }
}
