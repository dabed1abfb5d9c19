/*
 * Draws a small badge with a short uppercase file-format label, "MP4" by default, in white bold
 * text on a colored rounded rectangle over a mipmap background. calculateDimension picks the color
 * from the label: red for labels that Util.isDocument accepts, green for mp4, cyan for png and
 * blue for jpg. Any other label keeps the XML attribute color, magenta by default, or the previous
 * color. It also sets the text size from the label length. setText recalculates both and redraws.
 */
package com.solsarix.app.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

public class FormatView extends View {

    private TextPaint textPaint;
    private String text = "MP4";
    private RectF background;
    private Paint backgroundColor;
    /**
     * Text size in dp, adjusted by calculateDimension according to the label length.
     */
    private int textDimension = 15;
    private int backgroundColorRes;

    public FormatView(Context context) {
        super(context);
        init();
    }

    public FormatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormatView);
        if (a.hasValue(R.styleable.FormatView_formatText))
            text = a.getString(R.styleable.FormatView_formatText);
        // The attribute color is read before init, so calculateDimension can still override it for
        // known labels.
        backgroundColorRes = a.getColor(R.styleable.FormatView_formatTextBackground,
                0xFFFF00FF);
        a.recycle();

        init();
    }

    public FormatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Runs before the paints are built, because the text size and color it sets are used just
        // below.
        calculateDimension();

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        // The text size is applied to the paint only here, in init.
        textPaint.setTextSize(dpsToPxs(textDimension));

        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        setBackgroundResource(R.mipmap.format);

        // The colored rectangle covers the lower part of the badge, from 2 to 42 dp across and 23
        // to 42 dp down, with the label baseline at 38 dp.
        background = new RectF(dpsToPxs(2), dpsToPxs(23),
                dpsToPxs(42), dpsToPxs(42));

        backgroundColor = new Paint();
        backgroundColor.setStyle(Paint.Style.FILL);
        backgroundColor.setAntiAlias(true);
        backgroundColor.setColor(backgroundColorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRoundRect(background, 3f, 3f, backgroundColor);
        canvas.drawText(text, dpsToPxs(7), dpsToPxs(38), textPaint);
    }

    public void setText(String s) {
        // A label that Util.isEmpty reports as empty is shown as "???"; any other label is
        // uppercased.
        if(Util.isEmpty(s))
            text = "???";
        else text = s.toUpperCase();

        calculateDimension();

        // calculateDimension only updates the color field, so the paint has to be updated here
        // before the redraw.
        backgroundColor.setColor(backgroundColorRes);
        invalidate();
    }

    private void calculateDimension() {

        // Subtracts (3 - length) from the current textDimension. For example, "JPEG" raises it by
        // 1 and "AB" lowers it by 1, and a zero-length text counts as length 1.
        int length = text.length(), threshold = 3;
        if (length == 0) length = 1;

        int factor = threshold - length;
        this.textDimension -= factor;

        // The checks run in order and the later exact matches override the document color; a label
        // that matches no rule leaves backgroundColorRes unchanged.
        if (Util.isDocument(text.toLowerCase()))
            backgroundColorRes = 0xFFFF0000;

        if (text.equalsIgnoreCase("mp4"))
            backgroundColorRes = 0xFF00FF00;

        if (text.equalsIgnoreCase("png"))
            backgroundColorRes = 0xFF00FFFF;

        if (text.equalsIgnoreCase("jpg"))
            backgroundColorRes = 0xFF0000FF;
    }

    private void backgroundColor(int color) {
        backgroundColor.setColor(color);
        invalidate();
    }

    private int dpsToPxs(int dps) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dps*metrics.density);
    }
}
