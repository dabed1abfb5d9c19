/*
 * Draws a small filled triangle pointing down, with its top edge spanning the full width and its
 * tip at the bottom center. The size is fixed when the view is built, and setColor changes only
 * the paint color; until then the paint's default black is used.
 */
package com.solsarix.app.TagModule.instatag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    private final Path mPath;
    private final Paint mPaint;
    private final int mWidth;
    private final int mHeight;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mWidth = SizeUtils.dp2px(context, 15);
        this.mHeight = SizeUtils.dp2px(context, 10);

        this.mPath = new Path();

        // The vertices are top-left, top-right, then bottom middle, so with a width of 15 units
        // the tip sits at x 7.5; close() joins the tip back to the start.
        this.mPath.moveTo(0, 0);
        this.mPath.lineTo(mWidth, 0);
        this.mPath.lineTo((float)mWidth / 2, mHeight);
        this.mPath.close();


        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setStrokeWidth(1);
    }

    void setColor(int color) {
        this.mPaint.setColor(color);
        this.invalidate();
    }

    /**
     * Always reports the fixed triangle size and ignores the parent's measure specs, so layout
     * params cannot stretch the arrow.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(mWidth, mHeight);
    }

    protected void onDraw(Canvas canvas) {
        canvas.drawPath(this.mPath, this.mPaint);
    }
}
