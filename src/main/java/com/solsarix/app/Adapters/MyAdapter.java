/*
 * Shows a swipeable set of media pages where each URL in images becomes a zoomable image, a video
 * page or an audio page, chosen by the matching entry of mediatypes. instantiateItem inflates the
 * layout. For media pages it points videoFullScreenPlayer and spinnerVideoDetails at the new page
 * and starts playback through setUp, initializePlayer and buildMediaSource. setPrimaryItem then
 * moves playback to the page the pager actually shows, and destroyItem releases the player when
 * its page is removed. Player state callbacks come back to this adapter and toggle the bound
 * page's loading spinner.
 */
package com.solsarix.app.Adapters;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jsibbold.zoomage.ZoomageView;
import com.solsarix.app.R;

import java.util.ArrayList;

/**
 * Pager over media URLs in images, with mediatypes choosing the slide layout per position. All
 * video and audio pages share one player, held in player and bound to the shown media page.
 */
public class MyAdapter extends PagerAdapter implements Player.EventListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Player view and spinner of the media page the player is currently bound to; both are
     * replaced whenever a media page is built or becomes the shown page.
     */
    PlayerView videoFullScreenPlayer;
    ProgressBar spinnerVideoDetails;
    /**
     * Matches images by position: "3" picks the video layout, "2" the audio layout, and anything
     * else, or a null list or entry, the image layout. When not null it must have at least as many
     * entries as images.
     */
    private ArrayList<String> mediatypes;
    private ArrayList<String> images;
    /**
     * Null whenever no media page holds playback; releasePlayer sets it back to null so that
     * initializePlayer builds a new one.
     */
    public SimpleExoPlayer player;

    public MyAdapter(Context context, ArrayList<String> images, ArrayList<String> mediatypes) {
        this.context = context;
        this.images = images;
        this.mediatypes = mediatypes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the page whose player view is the bound one releases playback; removing an image
        // page or another media page leaves the current player running.
        if (player != null && ((View) object).findViewById(R.id.videoFullScreenPlayer) == videoFullScreenPlayer) {
            releasePlayer();
        }
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager builds the pages beside the shown one too: only the shown page plays.
        PlayerView shown = ((View) object).findViewById(R.id.videoFullScreenPlayer);
        // Rebuilds only when the shown page differs from the bound one or no player exists, so
        // repeated calls for the same page do nothing.
        if (shown != videoFullScreenPlayer || player == null) {
            releasePlayer();
            // An image page has no player view, so showing it stops playback and leaves the old
            // view fields in place.
            if (shown != null) {
                videoFullScreenPlayer = shown;
                spinnerVideoDetails = ((View) object).findViewById(R.id.spinnerVideoDetails);
                setUp(images.get(position));
            }
        }
    }

    @Override
    public int getCount() {
        // One page per URL; mediatypes only picks the layout.
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (this.mediatypes != null && this.mediatypes.get(position) != null && this.mediatypes.get(position).equals("3")) {
            view = inflater.inflate(R.layout.slide_video, container, false);
            // Releasing here makes the next setUp build a new player, so the earlier media page
            // loses playback; setPrimaryItem then gives the player back to the shown page.
            releasePlayer();
        } else if (this.mediatypes != null && this.mediatypes.get(position) != null && this.mediatypes.get(position).equals("2")) {
            view = inflater.inflate(R.layout.slide_audio, container, false);
            releasePlayer();
        } else {
            view = inflater.inflate(R.layout.slide, container, false);
        }





        // Media pages take over the view fields before setUp, because initializePlayer binds the
        // new player to whatever videoFullScreenPlayer holds.
        if (this.mediatypes != null && this.mediatypes.get(position) != null && this.mediatypes.get(position).equals("3")) {
            videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer);
            spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails);
            setUp(images.get(position));
        } else if (this.mediatypes != null && this.mediatypes.get(position) != null && this.mediatypes.get(position).equals("2")) {
            videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer);
            spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails);
            setUp(images.get(position));
        } else {
            ZoomageView imageView = (ZoomageView) view.findViewById(R.id.image);
            // Image pages load the URL with Glide into the zoomable view and never touch the
            // player.
            Glide.with(context).load(this.images.get(position)).into(imageView);
        }
        container.addView(view, 0);
        // The inflated view doubles as the page key, which isViewFromObject compares by equals.
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Builds the player if needed, then prepares the URL; with a null URL the player still exists
     * and is bound to the view but has nothing to play. Both callers here release first, so each
     * call prepares a fresh player.
     */
    public void setUp(String videoStreamingUrl) {
        initializePlayer();
        if (videoStreamingUrl == null) {
            return;
        }
        buildMediaSource(Uri.parse(videoStreamingUrl));
    }

    /**
     * Binds the new player to whichever view videoFullScreenPlayer holds at the time, so that
     * field must be set first; an existing player is reused unchanged.
     */
    private void initializePlayer() {
        if (player == null) {
            // Buffer at least 3 s and at most 5 s of media, start playback after 1.5 s, and need 3
            // s after a rebuffer. -1 leaves the byte target to ExoPlayer, and time thresholds win
            // over size.
            DefaultLoadControl loadControl = new DefaultLoadControl(
                    new DefaultAllocator(true, 16),
                    3000,
                    5000,
                    1500,
                    3000,
                    -1,
                    true, DefaultLoadControl.DEFAULT_BACK_BUFFER_DURATION_MS, DefaultLoadControl.DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME) {};

            DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();


            // The adaptive factory lets the selector switch video quality as bandwidth changes
            // when a source offers several tracks.
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);

            // Create the player
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector, loadControl);
            videoFullScreenPlayer.setPlayer(player);

        }
    }

    /**
     * Requires a non-null player, which setUp guarantees by calling initializePlayer first.
     */
    private void buildMediaSource(Uri mUri) {
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

        DefaultDataSourceFactory mediaDataSourceFactory;
        ExtractorMediaSource.Factory medExFactory;
        ExtractorMediaSource mediaSource;

        // The data source sends a user agent built from the app name and reports transfers to the
        // bandwidth meter; it serves both network and local URIs.
        mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, this.context.getString(R.string.app_name)), BANDWIDTH_METER);
        // The extractor source reads plain media files such as MP4 or MP3 directly, not streaming
        // manifests.
        medExFactory = new ExtractorMediaSource.Factory(mediaDataSourceFactory);
        mediaSource = medExFactory.createMediaSource(mUri);
        // Prepare the player with the source.
        player.prepare(mediaSource);
        // Playback starts by itself once enough is buffered.
        player.setPlayWhenReady(true);
        // Registers this adapter for state callbacks so onPlayerStateChanged can drive the
        // spinner; with a fresh player per setUp there is one registration each.
        player.addListener(this);


    }

    public void releasePlayer() {
        if (player != null) {
            // Release frees decoders and loading, and the player cannot be used afterwards, hence
            // the null.
            player.release();
            player = null;

        }
    }

    /**
     * Pauses without dropping the buffer or position, unlike releasePlayer.
     */
    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }


    /**
     * Continues from where pausePlayer stopped.
     */
    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logged under an empty tag, with no other effect.
        Log.i("", "onTracksChanged: ");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only buffering and ready touch the UI; idle and ended leave the spinner as it was.
        switch (playbackState) {

            case Player.STATE_IDLE:


                break;
            case Player.STATE_BUFFERING:

                // This is the spinner of the media page the player is bound to, the shown one.
                spinnerVideoDetails.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_READY:


                // Hidden once the player can play from its buffer.
                spinnerVideoDetails.setVisibility(View.GONE);

                break;
            case Player.STATE_ENDED:

                break;

            default:

                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
