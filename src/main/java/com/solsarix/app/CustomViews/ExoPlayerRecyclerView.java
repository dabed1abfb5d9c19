/*
 * Plays feed videos through one lazily built ExoPlayer whose PlayerView is moved into the row that
 * shows the most. Scrolling that comes to rest calls playVideo, which finds that row, reads its
 * post from mediaObjects by adapter position, and either resumes the loaded row or stops the old
 * one and loads the new URL. Detaching the playing row stops playback. startPlayer, pausePlayer
 * and releasePlayer are called from outside; after releasePlayer the next playVideo builds a new
 * player.
 */
package com.solsarix.app.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed list that plays, through one ExoPlayer, the video of the row that shows most once
 * scrolling stops. Rows are the posts given to setMediaObjects: a post whose first "mediatypes"
 * entry is "3" is a video at its first "uploadedImages" URL, shown inside the row's
 * R.id.mediaContainer.
 */
public class ExoPlayerRecyclerView extends RecyclerView {

    private static final String TAG = "ExoPlayerRecyclerView";

    public enum VolumeState {ON, OFF}

    /**
     * Indexed by adapter position, so it must be in the same order as the adapter's rows.
     */
    private ArrayList<DocumentSnapshot> mediaObjects = new ArrayList<>();
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Set together with playPosition in playVideo and cleared together in stopPlaying; both
     * describe the row that holds playerView.
     */
    private View playingRow;
    private int playPosition = NO_POSITION;
    private VolumeState volumeState = VolumeState.ON;
    /**
     * Set by startPlayer when no row is laid out yet; onLayout consumes it once rows exist, and
     * pausePlayer or releasePlayer cancel it.
     */
    private boolean playWhenLaidOut;

    public ExoPlayerRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public ExoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a scroll that has come to rest chooses a row, so rows passing by during a
                // fling are not loaded.
                if (newState == SCROLL_STATE_IDLE)
                    playVideo();
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A scrolled-off or recycled row must not keep playing or keep the PlayerView,
                // which a new row will need.
                if (view == playingRow)
                    stopPlaying();
            }
        });
    }

    public void setMediaObjects(ArrayList<DocumentSnapshot> mediaObjects) {
        this.mediaObjects = mediaObjects;
    }

    /**
     * Plays the most visible row: resumes it if it is already loaded, otherwise loads its video.
     */
    public void playVideo() {
        int position = mostVisiblePosition();
        if (position == NO_POSITION)
            return;
        // The same row is still showing, so playback is resumed without reloading the video.
        if (position == playPosition && player != null && playingRow != null) {
            player.setPlayWhenReady(true);
            return;
        }
        // Stopping before the URL check means a most-visible row without a video leaves nothing
        // playing.
        stopPlaying();
        String url = videoUrl(position);
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        // The holder is null when the position is not laid out, and the URL is null for non-video
        // posts or positions past mediaObjects.
        if (url == null || holder == null)
            return;
        View container = holder.itemView.findViewById(R.id.mediaContainer);
        if (!(container instanceof ViewGroup))
            return;
        // REPEAT_MODE_ONE loops the clip; the view has no controller and zooms to fill the
        // container.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView = new PlayerView(getContext());
            playerView.setUseController(false);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            playerView.setPlayer(player);
        }
        // Volume is set on every load, so the state chosen with toggleVolume carries over to the
        // next row.
        player.setVolume(volumeState == VolumeState.ON ? 1f : 0f);
        ((ViewGroup) container).addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playingRow = holder.itemView;
        playPosition = position;
        Log.d(TAG, "playVideo: " + position + " " + url);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void pausePlayer() {
        playWhenLaidOut = false;
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Plays the most visible row, or the first one shown if no row is laid out yet.
     */
    public void startPlayer() {
        if (getChildCount() == 0)
            playWhenLaidOut = true;
        else
            playVideo();
    }

    public void releasePlayer() {
        playWhenLaidOut = false;
        stopPlaying();
        if (player != null) {
            player.release();
            player = null;
            playerView = null;
        }
    }

    public void toggleVolume() {
        volumeState = volumeState == VolumeState.ON ? VolumeState.OFF : VolumeState.ON;
        if (player != null)
            player.setVolume(volumeState == VolumeState.ON ? 1f : 0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // post delays playVideo until this layout pass ends, when child positions and view holders
        // are final.
        if (playWhenLaidOut && getChildCount() > 0) {
            playWhenLaidOut = false;
            post(this::playVideo);
        }
    }

    private void stopPlaying() {
        if (player != null)
            player.stop();
        if (playerView != null && playerView.getParent() instanceof ViewGroup)
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        playingRow = null;
        playPosition = NO_POSITION;
    }

    private int mostVisiblePosition() {
        int best = NO_POSITION;
        int bestHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Visible height is the child's span clipped to the list. With list height 1000, a
            // child from -200 to 400 shows 400 and one from 400 to 1200 shows 600, so the second
            // wins; ties keep the earlier child because the test is strict.
            int visible = Math.min(child.getBottom(), getHeight()) - Math.max(child.getTop(), 0);
            if (visible > bestHeight) {
                bestHeight = visible;
                best = getChildAdapterPosition(child);
            }
        }
        return best;
    }

    private String videoUrl(int position) {
        // Positions past the end of mediaObjects have no post, so no video.
        if (mediaObjects == null || position >= mediaObjects.size())
            return null;
        DocumentSnapshot post = mediaObjects.get(position);
        List<?> mediatypes = (List<?>) post.get("mediatypes");
        List<?> urls = (List<?>) post.get("uploadedImages");
        // Only a post whose first media type is the string "3" and that has at least one URL
        // counts as a video; the first URL is used.
        if (mediatypes == null || mediatypes.isEmpty() || !"3".equals(mediatypes.get(0))
                || urls == null || urls.isEmpty())
            return null;
        return (String) urls.get(0);
    }
}
