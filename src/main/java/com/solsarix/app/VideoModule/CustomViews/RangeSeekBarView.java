package com.solsarix.app.VideoModule.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsarix.app.VideoModule.callback.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs, 0 the start and 1 the end of a range, each at a value from 0 to 100 (per
 * cent of the bar). The start never passes the end.
 */
public class RangeSeekBarView extends View {

    private final float[] thumbValues = {0f, 100f};
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private int currentThumb = -1;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
        barPaint.setColor(Color.parseColor("#9e9e9e"));
        rangePaint.setColor(Color.parseColor("#2a1745"));
        thumbPaint.setColor(Color.parseColor("#ff9800"));
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
        for (int i = 0; i < thumbValues.length; i++) {
            listener.onCreate(this, i, thumbValues[i]);
        }
    }

    public float getThumbValue(int index) {
        return thumbValues[index];
    }

    public void setThumbValue(int index, float value) {
        value = Math.max(0f, Math.min(100f, value));
        thumbValues[index] = index == 0 ? Math.min(value, thumbValues[1]) : Math.max(value, thumbValues[0]);
        invalidate();
    }

    private float xOf(float value) {
        return thumbWidth / 2 + value / 100f * (getWidth() - thumbWidth);
    }

    private float valueOf(float x) {
        float usable = getWidth() - thumbWidth;
        return usable <= 0 ? 0f : (x - thumbWidth / 2) * 100f / usable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() / 3f, bottom = getHeight() * 2 / 3f;
        canvas.drawRect(xOf(0f), top, xOf(100f), bottom, barPaint);
        canvas.drawRect(xOf(thumbValues[0]), top, xOf(thumbValues[1]), bottom, rangePaint);
        for (float value : thumbValues) {
            canvas.drawRect(xOf(value) - thumbWidth / 2, 0, xOf(value) + thumbWidth / 2, getHeight(), thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = valueOf(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentThumb = value > thumbValues[1] ? 1
                        : Math.abs(value - thumbValues[0]) <= Math.abs(value - thumbValues[1]) ? 0 : 1;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, currentThumb, thumbValues[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentThumb < 0) return false;
                setThumbValue(currentThumb, value);
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, currentThumb, thumbValues[currentThumb]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb < 0) return false;
                setThumbValue(currentThumb, value);
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStop(this, currentThumb, thumbValues[currentThumb]);
                }
                currentThumb = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
