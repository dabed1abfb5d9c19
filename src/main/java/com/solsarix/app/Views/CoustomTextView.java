/*
 * A TextView that can outline its text. onDraw first draws the text normally, then draws it again
 * with the paint in stroke style and the stroke color, and afterwards restores fill style and the
 * original text color. The stroke settings come from XML attributes in init or from setStroke.
 * With no stroke color set, the view draws like a plain TextView.
 */
package com.solsarix.app.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsarix.app.R;

public class CoustomTextView extends TextView {
    private float strokeWidth;
    /**
     * Kept as an Integer so that null can mean no outline has been configured.
     */
    private Integer strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;

    public CoustomTextView(Context context) {
        super(context);
        init(null);
    }

    public CoustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CoustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CoustomTextView);
            // Stroke is set up only when the color attribute is present. Defaults are 1
            // px width and 10 px miter. Join values outside 0..2 leave join null.
            if (a.hasValue(R.styleable.CoustomTextView_textStrokeColor)) {

                // Pixel sizes come back as whole numbers and are stored as floats.
                float width = a.getDimensionPixelSize(R.styleable.CoustomTextView_textStrokeWidth, 1);
                int color = a.getColor(R.styleable.CoustomTextView_textStrokeColor, 0xff000000);
                float miter = a.getDimensionPixelSize(R.styleable.CoustomTextView_textStrokeMiter, 10);
                Paint.Join join = null;

                switch (a.getInt(R.styleable.CoustomTextView_textStrokeJoinStyle, 0)) {
                    case 0:
                        join = Paint.Join.MITER;
                        break;
                    case 1:
                        join = Paint.Join.BEVEL;
                        break;
                    case 2:
                        join = Paint.Join.ROUND;
                        break;
                }

                setStroke(width, color, join, miter);
            }
            a.recycle();
        }
    }

    /**
     * Only stores the values; the outline appears on the next draw.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter) {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved before the text color is swapped to the stroke color, so it can be put back after
        // the outline pass.
        int currentTextColor = getCurrentTextColor();
        if (strokeColor != null) {
            TextPaint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            setTextColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            // This second pass draws only the outline over the filled text from the first pass.
            super.onDraw(canvas);
            // Fill style is restored so the next draw's first pass fills the text again.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(currentTextColor);
        }
    }
}
