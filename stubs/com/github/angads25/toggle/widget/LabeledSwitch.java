// Stand-in for Toggle's LabeledSwitch (not served): a rounded switch with on/off labels; a click flips it and reports the new state.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {

    private String labelOn = "ON";
    private String labelOff = "OFF";
    private int colorOn = Color.parseColor("#0288D1");
    private int colorOff = Color.parseColor("#BDBDBD");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        // Only the super constructor sees attrs: unlike the library's LabeledSwitch, this stub
        // reads no XML attributes such as on/off text or colours, so those must be set in code.
        super(context, attrs);
        setClickable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled()) {
            setOn(!isOn);
            if (onToggledListener != null) {
                onToggledListener.onSwitched(this, isOn);
            }
        }
        return true;
    }

    public void setLabelOn(String labelOn) {
        this.labelOn = labelOn;
        invalidate();
    }

    public void setLabelOff(String labelOff) {
        this.labelOff = labelOff;
        invalidate();
    }

    public void setColorOff(int colorOff) {
        this.colorOff = colorOff;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2f;
        paint.setColor(isEnabled() ? (isOn ? colorOn : colorOff) : Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob jumps straight to its end, without the library's slide animation.
        float knobX = isOn ? w - r : r;
        canvas.drawCircle(knobX, r, r * 0.8f, paint);
        paint.setTextSize(h * 0.4f);
        paint.setColor(isOn ? Color.WHITE : Color.DKGRAY);
        String label = isOn ? labelOn : labelOff;
        float textX = isOn ? (w - h) / 2f : h + (w - h) / 2f;
        canvas.drawText(label, textX, r - (paint.descent() + paint.ascent()) / 2f, paint);
    }
}
