/*
 * Every text change, and every real size change, runs fitText. fitText bisects for the largest
 * text size, up to the starting size, whose wrapped layout fits the content height, and applies it
 * in pixels. fits builds a StaticLayout with the view's own line spacing and font padding, so the
 * measured height matches the drawn text.
 */
package com.solsarix.app.MemeModule.TextEdit;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field whose text shrinks, from the size it was given, until all of it fits the field.
 * The minimum text size (12sp, or the starting size if smaller) is the size below which the text
 * counts as too small to read.
 */
public class AutoFitEditText extends AppCompatEditText {

    /**
     * Text size in pixels at construction and the upper bound of every search, so the text grows
     * back when characters are deleted.
     */
    private float maxTextSize;
    /**
     * Returned by get_minTextSize. The search in fitText uses its own floor of 1 px.
     */
    private Float _minTextSize;

    public AutoFitEditText(Context context) {
        super(context);
        init();
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        // At density 3 and font scale 1, 12sp is 36 px, so a field that starts at 28 px gets 28 px
        // as its minimum.
        _minTextSize = Math.min(maxTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public Float get_minTextSize() {
        return _minTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh)
            fitText();
    }

    private void fitText() {
        // Compound padding includes any drawables. Before layout the width is 0, and the early
        // return skips the fit.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || maxTextSize <= 0)
            return;
        CharSequence text = getText() == null ? "" : getText();
        // A copy of the paint, so trial sizes never change the paint used to draw the text.
        TextPaint paint = new TextPaint(getPaint());
        float low = 1;
        float high = maxTextSize;
        // If the full size fits, no search is needed.
        if (fits(text, paint, high, width, height)) {
            low = high;
        } else {
            // high is always a size known not to fit, and low is a fitting size or the 1 px floor.
            // The loop stops once they are 0.5 px apart. With a maximum of 60 px and text that
            // fits up to 40 px, the tries are 30.5, 45.25, 37.875 and so on, ending just under 40.
            while (high - low > 0.5f) {
                float mid = (low + high) / 2;
                if (fits(text, paint, mid, width, height))
                    low = mid;
                else
                    high = mid;
            }
        }
        // The size is set in pixels because the search works in pixels, and it is skipped when
        // unchanged.
        if (low != getTextSize())
            setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        // Width only sets where lines wrap, so height alone decides whether the text fits.
        return layout.getHeight() <= height;
    }
}
