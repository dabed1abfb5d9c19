/*
 * Draws a timer ring at the left and a round button in the centre, then lets the image draw on
 * top. The ring shows a full background arc and a progress arc sized by updateProgress, with the
 * text from updateTimer centred inside it. animateButton starts or stops a translucent pulsing
 * circle behind the button, which redraws itself every frame while on. Touches inside the button's
 * square are left unhandled and all others are consumed.
 */
package com.solsarix.app.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.solsarix.app.AudioModule.util.TimeUtils;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

public class CustomGlowingImageView extends AppCompatImageView {

    private Paint mCirclePaint,
            mBackgroundPaint,
            textPaint,
            glowProgress;
    /**
     * updated defaults to true, which makes onDraw paint the centre circle again over the pulse.
     */
    public boolean mAnimationOn = false,
            mPaintGoBack = false,
            updated = true;
    /**
     * The pulse radius moves between these two pixel values; MIN_RADIUS_VALUE is also the radius
     * of the ring and the button.
     */
    private float MAX_RADIUS_VALUE = 220;
    private float MIN_RADIUS_VALUE = 110;
    private float mRadius = MIN_RADIUS_VALUE;  // in pixels
    private float percentage = 0.0f;
    private int offset;
    private RectF rectF = new RectF();
    private Typeface typeface;
    private String video = "1:34", audio = "1:32";

    public CustomGlowingImageView(Context context) {
        super(context);
        init();
    }

    public CustomGlowingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomGlowingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.primary));
        glowProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowProgress.setColor(getResources().getColor(R.color.primary));
        glowProgress.setStyle(Paint.Style.STROKE);
        glowProgress.setStrokeWidth(24);
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * Only the video string is replaced, and it is the only text onDraw draws.
     */
    public void updateTimer(long time) {
        video = TimeUtils.formatTimeIntervalHourMinSec2(time);
        invalidate();
    }


    /**
     * The radius argument is the width to centre within: onDraw passes the ring's 220 px diameter,
     * so text 100 px wide gives 60, and drawn at 60 + 32 its centre lands on the ring centre at
     * 142.
     */
    private int getOffsetCenter(String text, int radius) {
        textPaint.setTypeface(typeface);
        // Typeface and size are set before measuring, so the measured width matches the text
        // onDraw draws with the same paint.
        textPaint.setTextSize(Utils.spToPx(getContext(), 24));
        float textWidth = textPaint.measureText(text);
        return (int) ((radius - textWidth) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int cxBg = getWidth();
        final int cyBg = getHeight();

        // The ring's box starts 32 px from the left and is centred vertically, whatever the view
        // width.
        rectF.set(32, (cyBg / 2.0f) - MIN_RADIUS_VALUE, 32 + MIN_RADIUS_VALUE * 2, (cyBg / 2.0f) + MIN_RADIUS_VALUE);

        glowProgress.setColor(getResources().getColor(R.color.light_pink_cert));
        canvas.drawArc(rectF, 270, 360, false, glowProgress);
        glowProgress.setColor(getResources().getColor(R.color.primary));
        // The sweep starts at the top (270 degrees) and runs clockwise; a percentage of 25 gives
        // 90 degrees.
        canvas.drawArc(rectF, 270, (float) ((percentage / 100.0) * 360), false, glowProgress);
        offset = getOffsetCenter(video, (int) MIN_RADIUS_VALUE * 2);
        canvas.drawText(video, offset + 32, (cyBg / 2.0f) + 22, textPaint);

        // Red is set again every frame because the idle branch below leaves this paint white.
        mCirclePaint.setColor(Color.RED);
        mBackgroundPaint.setColor(Util.adjustAlpha(getResources().getColor(R.color.primary), 0.4f));

        // When idle, a red disc 5 dp larger is covered by a white disc, leaving a red rim; while
        // animating, the centre disc stays red.
        if (!mAnimationOn) {
            canvas.drawCircle(cxBg / (float) 2, cyBg / (float) 2,
                    MIN_RADIUS_VALUE + Utils.dpToPx(getContext(), 5),
                    mCirclePaint);
            mCirclePaint.setColor(Color.WHITE);
        }

        canvas.drawCircle(cxBg / (float) 2, cyBg / (float) 2, MIN_RADIUS_VALUE, mCirclePaint);

        if (mAnimationOn) {

            // Starting from 110, the radius grows by 2 per frame to 220, then the flag flips and
            // it shrinks back, so one full pulse takes about 110 frames.
            if (mRadius >= MAX_RADIUS_VALUE) {
                mPaintGoBack = true;
            } else if (mRadius <= MIN_RADIUS_VALUE) {
                mPaintGoBack = false;
            }

            canvas.drawCircle(cxBg / (float) 2, cyBg / (float) 2, mRadius, mBackgroundPaint);

            mRadius = mPaintGoBack ? mRadius - 2 : mRadius + 2;

            // Force Android to redraw
            invalidate();
        }

        if (updated) {
            canvas.drawCircle(cxBg / (float) 2, cyBg / (float) 2, MIN_RADIUS_VALUE,
                    mCirclePaint);
        }

        // The image is drawn last, over all the shapes above.
        super.onDraw(canvas);
    }

    public void animateButton(boolean animate) {

        // Resetting the radius makes the next pulse start again from the smallest circle.
        if (!animate)
            mRadius = MIN_RADIUS_VALUE;

        mAnimationOn = animate;
        invalidate();
    }

    public void updateProgress(float per) {
        this.percentage = per;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so View's own press and click handling does not run
        // for this view.
        int actualWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        float center_width = actualWidth / (float) 2;
        float center_height = measuredHeight / (float) 2;
        float x = event.getX();
        float y = event.getY();

        // The test uses a square of half side MIN_RADIUS_VALUE with strict bounds rather than the
        // circle, so the corners of that square count too.
        if (x < (center_width + MIN_RADIUS_VALUE)
                && x > (center_width - MIN_RADIUS_VALUE)) {
            if (y < (center_height + MIN_RADIUS_VALUE)
                    && y > (center_height - MIN_RADIUS_VALUE)) {
                // We are on the picture or a part of the drawings!
                return false;
            }
        }
        return true;
    }

}
