// Stand-in for the StoryView library's Momentz (not in the first commit): shows each item's view in turn in the container under a row of progress bars, for the item's duration; a tap on the right or left half skips on or back; calls back on each item and when the last one ends.
package com.solsarix.app.StoryView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * show fills every bar before the given item and empties the rest, swaps the item's view into the
 * holder, releases any player handed over by pause, and schedules tick. tick adds 50 ms per run
 * and fills the current bar in thousandths of the item's duration (a 5 s item gains 10 per tick),
 * moving on once the duration is reached. pause stops the ticks until editDurationAndResume names
 * the current index. next after the last item stops ticking and calls done.
 */
public class Momentz {
    private static final long TICK_MS = 50;
    private static final int BAR_MAX = 1000;

    private final List<MomentzView> items;
    private final MomentzCallback callback;
    private final FrameLayout itemHolder;
    private final View loader;
    private final List<ProgressBar> bars = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int index = -1;
    private long elapsedMs;
    /** The player the host made for the current item; released when the story moves on. */
    private SimpleExoPlayer player;

    @SuppressLint("ClickableViewAccessibility")
    public Momentz(Context context, List<MomentzView> items, ViewGroup container, MomentzCallback callback,
                   int progressDrawable) {
        this.items = items;
        this.callback = callback;
        View root = LayoutInflater.from(context).inflate(R.layout.momentz_view, container, false);
        container.addView(root);
        itemHolder = root.findViewById(R.id.momentz_item);
        loader = root.findViewById(R.id.momentz_loader);
        LinearLayout barRow = root.findViewById(R.id.momentz_bars);
        for (int i = 0; i < items.size(); i++) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            Drawable track = ContextCompat.getDrawable(context, progressDrawable);
            LayerDrawable drawable = new LayerDrawable(new Drawable[]{track,
                    new ClipDrawable(new ColorDrawable(Color.WHITE), Gravity.START, ClipDrawable.HORIZONTAL)});
            drawable.setId(0, android.R.id.background);
            drawable.setId(1, android.R.id.progress);
            bar.setProgressDrawable(drawable);
            bar.setMax(BAR_MAX);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMarginEnd(4);
            barRow.addView(bar, params);
            bars.add(bar);
        }
        itemHolder.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() > view.getWidth() / 2f) {
                    next();
                } else {
                    show(Math.max(0, index - 1));
                }
            }
            return true;
        });
    }

    public void start() {
        if (!items.isEmpty()) {
            show(0);
        }
    }

    /** Holds the current item, e.g. while its video loads; editDurationAndResume carries on. */
    public void pause(boolean withLoader, SimpleExoPlayer player, PlayerView playerView) {
        this.player = player;
        handler.removeCallbacks(tick);
        loader.setVisibility(withLoader ? View.VISIBLE : View.GONE);
    }

    public void editDurationAndResume(int index, int duration) {
        items.get(index).setDurationInSeconds(duration);
        if (index == this.index) {
            loader.setVisibility(View.GONE);
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void show(int position) {
        handler.removeCallbacks(tick);
        if (player != null) {
            player.release();
            player = null;
        }
        loader.setVisibility(View.GONE);
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < position ? BAR_MAX : 0);
        }
        index = position;
        elapsedMs = 0;
        MomentzView item = items.get(position);
        View view = item.getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        itemHolder.removeAllViews();
        itemHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.postDelayed(tick, TICK_MS);
        callback.onNextCalled(view, this, position, item.getUrl(), item.getName(), item.getCaption());
    }

    private void tick() {
        elapsedMs += TICK_MS;
        long total = Math.max(1, items.get(index).getDurationInSeconds() * 1000L);
        bars.get(index).setProgress((int) Math.min(BAR_MAX, elapsedMs * BAR_MAX / total));
        if (elapsedMs >= total) {
            next();
        } else {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    private void next() {
        if (index + 1 < items.size()) {
            show(index + 1);
        } else {
            handler.removeCallbacks(tick);
            bars.get(index).setProgress(BAR_MAX);
            callback.done();
        }
    }
}
