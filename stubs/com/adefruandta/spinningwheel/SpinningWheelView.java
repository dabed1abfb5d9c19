// Stand-in for SpinningWheelView (not served): a wheel of coloured sectors that spins, slowing down, and reports the item under the top pointer when it stops.
package com.adefruandta.spinningwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SpinningWheelView extends View {

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }

    private final List<Object> items = new ArrayList<>();
    private int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA};
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    @SuppressWarnings("rawtypes")
    private OnRotationListener listener;
    /** Degrees the wheel is turned clockwise; item 0 starts at the top pointer. */
    private float angle;
    private boolean rotating;

    public SpinningWheelView(Context context) {
        this(context, null);
    }

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(32f);
    }

    public void setItems(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        invalidate();
    }

    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
        invalidate();
    }

    public void setWheelTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Text size in pixels, shrunk to fit a sector when the wheel is small. */
    public void setWheelTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public <T> void setOnRotationListener(OnRotationListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Spins for about duration ms: every interval ms the wheel turns by a step that falls from
     * maxAngle degrees to nothing, then the item under the pointer (null on an empty wheel) is reported.
     */
    public void rotate(float maxAngle, long duration, long interval) {
        if (rotating) {
            return;
        }
        rotating = true;
        if (listener != null) {
            listener.onRotation();
        }
        final long stepMs = Math.max(1, interval);
        final int steps = (int) Math.max(1, duration / stepMs);
        handler.postDelayed(new Runnable() {
            int step = 0;

            @Override
            public void run() {
                angle = (angle + maxAngle * (steps - step) / steps) % 360f;
                invalidate();
                if (++step < steps) {
                    handler.postDelayed(this, stepMs);
                } else {
                    rotating = false;
                    stop();
                }
            }
        }, stepMs);
    }

    @SuppressWarnings("unchecked")
    private void stop() {
        if (listener != null) {
            listener.onStopRotation(itemAtPointer());
        }
    }

    /** Sector i covers [i * sweep, (i + 1) * sweep) degrees clockwise from the top before turning. */
    private Object itemAtPointer() {
        if (items.isEmpty()) {
            return null;
        }
        float sweep = 360f / items.size();
        float atPointer = ((360f - angle) % 360f + 360f) % 360f;
        int index = Math.min(items.size() - 1, (int) (atPointer / sweep));
        return items.get(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float sweep = 360f / items.size();
        float textSize = Math.min(textPaint.getTextSize(), r / 4f);
        Paint paint = new Paint(textPaint);
        paint.setTextSize(textSize);
        for (int i = 0; i < items.size(); i++) {
            float start = -90f + angle + i * sweep;
            sectorPaint.setColor(colors[i % colors.length]);
            canvas.drawArc(oval, start, sweep, true, sectorPaint);
            double mid = Math.toRadians(start + sweep / 2);
            float tx = cx + (float) Math.cos(mid) * r * 0.6f;
            float ty = cy + (float) Math.sin(mid) * r * 0.6f;
            String[] lines = String.valueOf(items.get(i)).split("\n");
            for (int l = 0; l < lines.length; l++) {
                canvas.drawText(lines[l], tx, ty + (l - (lines.length - 1) / 2f) * textSize, paint);
            }
        }
        Path pointer = new Path();
        pointer.moveTo(cx - r / 10f, cy - r);
        pointer.lineTo(cx + r / 10f, cy - r);
        pointer.lineTo(cx, cy - r + r / 6f);
        pointer.close();
        sectorPaint.setColor(Color.WHITE);
        canvas.drawPath(pointer, sectorPaint);
    }
}
