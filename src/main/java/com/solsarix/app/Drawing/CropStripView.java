/*
 * Draws a white outlined selection box with a round handle on each vertical edge and a thin marker
 * line, and lets the user resize the box by dragging a handle or slide it by dragging anywhere
 * else. The first onDraw lays out the geometry from the view size, and touch handling relies on
 * the values it sets. Touch moves change topX and bottomX and redraw; on release the edges go to
 * the listener set with setCallBack, while setProgress moves the marker on its own.
 */
package com.solsarix.app.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsarix.app.Drawing.Main.TranscoderActivity2;

public class CropStripView extends View {
    private static final float BOX_HEIGHT = 150.0f;
    private float topX = 20, topY = 20, box_width = 600.0f, bottomX, bottomY;
    private TranscoderActivity2.OnDurationListener listener;
    private int tap = -1; //if the left handle is tapped -> 1, if the right handle is tapped -> 2; Otherwise, -1 (rectangle is tapped)
    /**
     * Set to false by the first onDraw, so the box is fitted to the view size once and later draws
     * keep the user's edits.
     */
    private boolean tag = true;

    public void setCallBack(TranscoderActivity2.OnDurationListener listener) {
        this.listener = listener;
    }


    public CropStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6);

        spaint = new Paint();
        spaint.setColor(Color.WHITE);
        spaint.setStrokeWidth(3);

        ballPaint = new Paint();
        ballPaint.setColor(Color.WHITE);
    }


    /**
     * The supplied paint is used as it is for the box outline; unlike the two-argument
     * constructor, this one sets no colour or stroke width on it.
     */
    public CropStripView(Context context, AttributeSet attrs, int defStyleAttr, Paint paint) {
        super(context, attrs, defStyleAttr);
        this.paint = paint;

        spaint = new Paint();
        spaint.setColor(Color.WHITE);
        spaint.setStrokeWidth(3);

        ballPaint = new Paint();
        ballPaint.setColor(Color.WHITE);
    }

    private Paint paint;
    private Paint spaint;
    private Paint ballPaint;
    private float MAX_WEDITH;
    private float MAX_HEIGHT;
    private float currentX = 20;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a 1000 by 150 view this puts the edges at x 20 and 980 and the top and bottom at y
        // 20 and 130, leaving a 20 px margin all round.
        if (tag) {
            box_width = getWidth() - 40;
            topX = 20;
            topY = 20;
            bottomX = getWidth() - 20;
            bottomY = getHeight() - 20;

            MAX_WEDITH = getWidth();
            MAX_HEIGHT = getHeight();
            tag = false;
        }
        canvas.drawCircle(topX, MAX_HEIGHT / 2, 12f, ballPaint);
        canvas.drawCircle(bottomX, MAX_HEIGHT / 2, 12f, ballPaint);

        canvas.drawLine(topX, topY, bottomX, topY, paint);/*top*/
        canvas.drawLine(topX, bottomY, bottomX, bottomY, paint);/*bottom*/
        canvas.drawLine(topX, topY, topX, bottomY, paint);/*left*/
        canvas.drawLine(bottomX, topY, bottomX, bottomY, paint);/*right*/
        canvas.drawLine(currentX, topY, currentX, bottomY, spaint);/*line1*/
    }

    /**
     * The value is used directly as the x pixel of the marker line, with no clamping to the box.
     */
    public void setProgress(float curentDuration) {
        this.currentX = curentDuration;
        invalidate();
    }

    // Offsets of the left and right edges from the raw touch X while dragging the whole box
    double leftOffset = -1, rightOffset = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Returning true for every action keeps this view receiving the MOVE and UP events of the
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The left handle is tested first, so where the two hit areas overlap on a narrow
                // box the left handle wins.
                if (is_first(eventX, eventY)) {
                    tap = 1;
                } else if (is_second(eventX, eventY)) {
                    tap = 2;
                } else {
                    // Offsets are taken against the raw screen x so the move step keeps the box's
                    // position relative to the finger; topX 100, bottomX 400 and rawX 250 give
                    // offsets -150 and 150.
                    leftOffset = topX - event.getRawX();
                    rightOffset = bottomX - event.getRawX();
                    tap = -1;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (tap == 1) {
                    // The left edge stays between the 20 px margin and 5 px short of the right
                    // edge: with bottomX 980, a touch at x 5 gives 20 and one at 990 gives 975.
                    topX = Math.min(Math.max(20, event.getX()), bottomX - 5.0f);
                } else if (tap == 2) {
                    bottomX = Math.max(Math.min(eventX, MAX_WEDITH - 20), topX + 5.0f);
                } else {
                    // The box keeps its width and is moved as a whole, stopping at either margin.
                    float width = (float) (rightOffset - leftOffset);
                    // Continuing the example with width 300 and MAX_WEDITH 1000, dragging to rawX
                    // 900 gives min(750, 680) = 680, so the box stops at 680 to 980.
                    topX = (float) Math.max(20, Math.min(event.getRawX() + leftOffset, MAX_WEDITH - 20 - width));
                    bottomX = topX + width;
                }
                invalidate();
                break;
            }

            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onDurationLinstener((int) topX, (int) bottomX);
                }
                break;
        }
        return true;
    }

    /**
     * The hit area is 200 px wide and 40 px tall, centred on the right handle; Rect.contains
     * includes the left and top edges and excludes the right and bottom ones.
     */
    private boolean is_second(double x, double y) {
        Rect rect1 = new Rect();
        int X = (int) bottomX;
        // The cast applies before the division, so an odd height rounds down: 151 gives 75.
        int Y = (int) MAX_HEIGHT / 2;
        rect1.top = Y - 20;
        rect1.bottom = Y + 20;
        rect1.left = X - 100;
        rect1.right = X + 100;

        if (rect1.contains((int) x, (int) y)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Uses the same 200 by 40 hit area as is_second, centred on the left handle instead.
     */
    private boolean is_first(double x, double y) {
        Rect rect1 = new Rect();
        int X = (int) topX;
        int Y = (int) MAX_HEIGHT / 2;
        rect1.top = Y - 20;
        rect1.bottom = Y + 20;
        rect1.left = X - 100;
        rect1.right = X + 100;

        if (rect1.contains((int) x, (int) y)) {
            return true;
        } else {
            return false;
        }
    }
}
