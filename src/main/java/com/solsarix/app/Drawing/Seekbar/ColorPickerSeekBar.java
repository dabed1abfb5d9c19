/*
 * Maps a seek bar position to a colour by blending linearly along a fixed strip of colours, which
 * is also drawn as the bar's gradient track. init sizes the range so each neighbouring pair of
 * colours gets its own run of steps, and registers the bar as its own change listener. Each
 * progress change is turned into a colour by colorAt and passed on, with touch start and stop, to
 * the one optional colour listener.
 */
package com.solsarix.app.Drawing.Seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar over a colour strip (black, the hues, white): moving it picks the colour under the
 * thumb.
 */
public class ColorPickerSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    /**
     * Number of progress steps between each pair of neighbouring colours in COLORS.
     */
    private static final int STEPS = 256;
    private OnColorSeekBarChangeListener listener;

    public interface OnColorSeekBarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ColorPickerSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With eight colours this gives seven pairs, so the range is 0 to 1792.
        setMax(STEPS * (COLORS.length - 1));
        GradientDrawable strip = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        strip.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setProgressDrawable(strip);
        // Calling setOnSeekBarChangeListener later would replace this and stop the colour
        // callbacks.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private static int colorAt(int progress) {
        // The segment is clamped so that progress 1792 gives segment 6 with f = 1.0, which is
        // white, instead of indexing past the end.
        int segment = Math.min(progress / STEPS, COLORS.length - 2);
        float f = (progress - segment * STEPS) / (float) STEPS;
        int from = COLORS[segment];
        int to = COLORS[segment + 1];
        // For example, progress 384 gives segment 1 (red to yellow) and f = 0.5, so the colour is
        // rgb(255, 128, 0).
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made before a listener is set are dropped.
        if (listener != null)
            listener.onColorChanged(seekBar, colorAt(progress), fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onStopTrackingTouch(seekBar);
    }
}
