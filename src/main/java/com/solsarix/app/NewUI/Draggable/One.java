package com.solsarix.app.NewUI.Draggable;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solsarix.app.R;

/**
 * Top part of the sponsor panel: plays the set's intro video. Expand asks the host to open the
 * panel full size, close asks it to put the panel away (Media_CallBack).
 */
public class One extends Fragment {

    Context context;
    Media_CallBack callBack;
    String introUrl;
    Activity activity;
    PlayerView playerView;
    SimpleExoPlayer player;
    TextView expand, cancel;
    boolean hide_expand = false;

    /**
     * For the framework, which rebuilds the panel's fragments this way after a rotation or a
     * process restore. Single_SetView sets up a new panel when its set loads again.
     */
    public One() {
    }

    public One(Context context, Media_CallBack callBack, String introUrl, Activity activity) {
        this.context = context;
        this.callBack = callBack;
        this.introUrl = introUrl;
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        playerView = view.findViewById(R.id.intro_player);
        expand = view.findViewById(R.id.expand_video);
        cancel = view.findViewById(R.id.cancel_video);
        expand.setVisibility(hide_expand ? View.GONE : View.VISIBLE);

        expand.setOnClickListener(v -> callBack.expand_video(true));
        cancel.setOnClickListener(v -> callBack.cancel_video(true));

        player = new SimpleExoPlayer.Builder(requireActivity()).build();
        playerView.setPlayer(player);
        if (introUrl != null) {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(introUrl)));
            player.prepare();
            player.setPlayWhenReady(true);
        }
        return view;
    }

    /**
     * The expand button is hidden while the panel is already full size.
     */
    public void hide_expand(boolean hide) {
        hide_expand = hide;
        if (expand != null) {
            expand.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void player_pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
