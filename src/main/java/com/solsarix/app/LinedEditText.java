/*
 * Draws one rule under each line of the text before drawing the text itself, so the text sits on
 * top of the rules.
 */
package com.solsarix.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that underlines each line of its text, like ruled paper.
 */
public class LinedEditText extends AppCompatEditText {

    private final Rect lineBounds = new Rect();
    private final Paint linePaint = new Paint();

    public LinedEditText(Context context) {
        super(context);
        init();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one density unit wide: 1px at density 1, 3px at density 3.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // An alpha of 0x80 makes the rules half-transparent black.
        linePaint.setColor(0x80000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rules sit two density units below each baseline, for example 6px at density 3.
        float below = 2 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < getLineCount(); i++) {
            // getLineBounds returns the baseline of line i and fills the reused lineBounds with
            // its left and right edges.
            int baseline = getLineBounds(i, lineBounds);
            canvas.drawLine(lineBounds.left, baseline + below, lineBounds.right, baseline + below, linePaint);
        }
        // Calling super last paints the text over the rules already drawn.
        super.onDraw(canvas);
    }
}
