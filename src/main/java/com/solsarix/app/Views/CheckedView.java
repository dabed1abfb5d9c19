/*
 * Draws a check box in the top-right corner. When checked, it animates three horizontal lines
 * growing from left to right while a translucent overlay rises from the bottom; unchecking plays
 * the same animation in reverse. Sizes come from XML attributes or dp defaults. calculateSizes
 * recomputes them at construction, on first layout, and in setWidth or setHeight. A tap near the
 * box reaches performClick, which notifies the listener and animates to the opposite state;
 * setChecked instead jumps straight to the end state. onDraw moves every position by SPEED on each
 * frame and requests further frames by calling invalidate.
 */
package com.solsarix.app.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.solsarix.app.R;

public class CheckedView extends View {

    public interface OnCheckedChangeListener {
        void onChecked(boolean isChecked);
    }

    private float density = getResources().getDisplayMetrics().density;

    /**
     * Types 0 and 1 use a small 12 dp box and their own line layouts; any other value uses the 20
     * dp box.
     */
    private int type = 2;

    private Path check;
    private RectF checkbox;
    private Paint checkBoxBoundary;

    private OnCheckedChangeListener listener;

    /**
     * Set when a press lands inside the touch region; ACTION_UP checks it before clicking.
     */
    boolean recorded;

    private int width = dpsToPxs(250);

    private int initX = 0;
    private int initX2 = -dpsToPxs(50);
    private int fixed2 = -dpsToPxs(50);
    private int initX3 = -dpsToPxs(100);
    private int fixed3 = -dpsToPxs(100);
    /**
     * The y positions of the three lines; init and calculateSizes replace these defaults.
     */
    private int lineHeight = dpsToPxs(45);
    private int lineHeight2 = dpsToPxs(100);
    private int lineHeight3 = dpsToPxs(140);
    private int height = dpsToPxs(250);
    private int checkBoxRadius = dpsToPxs(2);
    private int padding;

    /**
     * The top edge of the overlay: height means fully hidden, 0 means the view is fully covered.
     */
    private int overlayY = height;

    /**
     * Pixels moved per frame by each line end and by the overlay edge.
     */
    private int SPEED = dpsToPxs(10);

    private Paint lines;
    private Paint overlayPaint;
    private int overlayColor = Color.parseColor("#9FDAD9DA");
    private int lineColor = Color.WHITE;

    private boolean isChecked = false;
    /**
     * Until the first setChecked or playChecked call, onDraw draws only the empty box.
     */
    private boolean initialized = false;
    /**
     * When true, onDraw sets the end positions directly instead of stepping them.
     */
    private boolean fastForward = false;

    public CheckedView(Context context) {
        this(context, null);
    }

    public CheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CheckedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        type = 2;

        if(attrs != null) {

            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckedView, 0, 0);

            padding = (int) a.getDimension(R.styleable.CheckedView_cvViewPadding, 0);

            // Without an explicit width, the screen width minus the padding is used; the layout
            // listener later replaces it with the real width.
            width = (int) a.getDimension(R.styleable.CheckedView_cvViewWidth,
                    getResources().getDisplayMetrics().widthPixels - padding);
            height = (int) a.getDimension(R.styleable.CheckedView_cvViewHeight,
                    dpsToPxs(250));
            overlayY = height;

            lineColor = a.getColor(R.styleable.CheckedView_cvLineColor, Color.WHITE);
            overlayColor = a.getColor(R.styleable.CheckedView_cvOverlayColor, overlayColor);

            type = a.getInteger(R.styleable.CheckedView_cvWidgetType, 2);

            // Lines sit at about a quarter, a half and three quarters of the height. For example,
            // height 400 gives 100, 200 + 200/9 = 222 and 300 + 100/9 = 311, using integer
            // division.
            lineHeight = height/4;
            lineHeight2 = lineHeight*2 + (lineHeight*2/9);
            lineHeight3 = lineHeight*3 + (lineHeight/9);

            a.recycle();
        }

        // Reads the laid-out width once, then unregisters, so later layouts do not reset the
        // sizes.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                    width = getWidth();

                    calculateSizes();

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Computed immediately as well, so the paints and the box exist before the first layout or
        // draw.
        calculateSizes();
    }

    /**
     * Derives the box, the tick path, the touch region and the paints from width and type. s is
     * the box side, l the stroke width, x and w the right and left edges, y and h the top and
     * bottom. For example, type 2 with width 1000 px at density 2 gives s=40, x=980, w=940, y=20,
     * h=60.
     */
    private void calculateSizes() {


        int s;
        int l;
        int w;
        int x;
        int y;
        int h;
        if(type == 0 || type == 1) {

            s = dpsToPxs(12);
            l = dpsToPxs(1);
            x = width - dpsToPxs(5);
            w = x - s;
            y = dpsToPxs(5);
            h = y + s;

            if(type == 0) {
                // Type 0 moves the second line to 1.7 times the first line's height.
                lineHeight2 = lineHeight + (lineHeight*7/10);
            } else {
                lineHeight = dpsToPxs(25);
                lineHeight2 = dpsToPxs(50);
                // For type 1 the third line goes to y -1, above the view's top edge.
                lineHeight3 = -1;
            }

        } else {

            s = dpsToPxs(20);
            l = dpsToPxs(2);
            x = width - dpsToPxs(10);
            w = x - s;
            y = dpsToPxs(10);
            h = y + s;
        }

        checkbox = new RectF(w, y, x, h);

        check = new Path();
        //First control point
        check.moveTo(w + dpsToPxs(3), y + s/2);
        //second control point
        check.lineTo(w + s/3, h - s/4);
        //end control point
        check.lineTo(x - dpsToPxs(3), y + dpsToPxs(3));

        int checkBoxPadding = dpsToPxs(10);
        // The tap region reaches 10 dp left of and below the box and extends to the right edge and
        // the top; in the example above it is x 920 to 1000 and y 0 to 80.
        touchX = w - checkBoxPadding;
        touchXLimit = width;
        touchY = 0;
        touchYLimit = h + checkBoxPadding;

        // The paints are rebuilt on every call, so they pick up the colors and stroke width in
        // force at that time.
        overlayPaint = new Paint();
        overlayPaint.setColor(overlayColor);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);

        lines = new Paint();
        lines.setColor(lineColor);
        lines.setStyle(Paint.Style.STROKE);
        lines.setAntiAlias(true);
        lines.setStrokeWidth(l);

        checkBoxBoundary = new Paint();
        checkBoxBoundary.setColor(lineColor);
        checkBoxBoundary.setStyle(Paint.Style.STROKE);
        checkBoxBoundary.setAntiAlias(true);
        checkBoxBoundary.setStrokeWidth(l);
    }
    public void redraw(){

        invalidate();

    }
    public void setWidth(int w) {
        width = w;
        calculateSizes();
        invalidate();
    }

    public void setHeight(int h) {
        height = h;
        // The overlay is moved only when the view is unchecked; a checked view stays fully
        // covered.
        if (!isChecked)
            overlayY = height;
        calculateSizes();
        invalidate();
    }

    private int touchX;
    private int touchY;
    private int touchXLimit;
    private int touchYLimit;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The box is drawn before the initialized check, so a view that has never been set still
        // shows an empty box.
        canvas.drawRoundRect(checkbox, checkBoxRadius,
                checkBoxRadius, checkBoxBoundary);

        if(!initialized)
            return;

        if(fastForward) {
            if(isChecked) {
               initX = width;
               initX2 = width;
               initX3 = width;
               overlayY = 0;
            } else {
               initX = 0;
               initX2 = fixed2;
               initX3 = fixed3;
               overlayY = height;
            }
        } else {
            // Each value moves by SPEED toward its target, and the bound is checked before adding,
            // so it can overshoot by less than one step. For example, with width 1000 and SPEED
            // 30, 990 becomes 1020. Anything drawn past the view's edges falls outside it.
            if (isChecked) {

                if(initX < width)
                    initX += SPEED;

                if(initX2 < width)
                    initX2 += SPEED;

                if(initX3 < width) {
                    initX3 += SPEED;
                }

                if(overlayY > 0)
                    overlayY -= SPEED;

            } else {

                if(initX > 0)
                    initX -= SPEED;

                if(initX2 > fixed2)
                    initX2 -= SPEED;

                if(initX3 > fixed3) {

                    initX3 -= SPEED;
                }

                if(overlayY < height)
                    overlayY += SPEED;

            }
        }

        // The overlay fills from overlayY down to the bottom, so it grows upward as overlayY
        // falls.
        canvas.drawRect(0, overlayY, width, height, overlayPaint);

        canvas.drawLine(0, lineHeight, initX, lineHeight, lines);
        canvas.drawLine(0, lineHeight2, initX2, lineHeight2, lines);
        canvas.drawLine(0, lineHeight3, initX3, lineHeight3, lines);

        // The box is drawn again so it stays on top of the overlay and the lines.
        canvas.drawRoundRect(checkbox, checkBoxRadius,
                checkBoxRadius, checkBoxBoundary);

        if(isChecked)
            canvas.drawPath(check, lines);

        // The next frame depends on the third line, which starts furthest back and so reaches its
        // end last.
        if(isChecked) {

            if(initX3 <= width)
                invalidate();

        } else {

            if(initX3 >= fixed3)
                invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        float x = e.getX(), y = e.getY();

        int action = e.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN :
                // Returning false outside the region declines the gesture, so the view does not
                // handle that touch.
                if(x > touchX && x <= touchXLimit && y > touchY && y <= touchYLimit) {
                    recorded = true;
                    return true;
                }
                else return false;
            case MotionEvent.ACTION_UP :
                if(recorded) {

                    // The click fires on release only after a press was claimed inside the region.
                    return performClick();
                }
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth;
        int chosenHeight;
        // Same dp-based defaults as used elsewhere.
        int maxWidth = dpsToPxs(250);
        int maxHeight = dpsToPxs(250);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                // We were told how big to be
                chosenWidth = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // Can't be bigger than...
                chosenWidth = Math.min(maxWidth, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                // Be whatever you want
            default:
                chosenWidth = maxWidth;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                // We were told how big to be
                chosenHeight = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // Can't be bigger than...
                chosenHeight = Math.min(maxHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                // Be whatever you want
            default:
                chosenHeight = maxHeight;
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    @Override
    public boolean performClick() {
        // Clearing fastForward makes a user tap animate even after setChecked has jumped the view.
        // The listener receives the new state before it is applied.
        fastForward = false;
        if(listener != null)
            listener.onChecked(!isChecked);

        playChecked(!isChecked);

        return super.performClick();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean c) {
        // Unchecking a view that has never been set is ignored, since it already looks unchecked;
        // the first call that goes through enables drawing of the lines and overlay.
        if (!initialized && !c) return;

        fastForward = true;
        initialized = true;
        isChecked = c;
        invalidate();
    }

    public void playChecked(boolean c) {
        // Same guard as setChecked, but it leaves fastForward as it is, so the change animates
        // unless a setChecked is still in force.
        if (!initialized && !c) return;

        initialized = true;
        isChecked = c;
        invalidate();
    }

    private int dpsToPxs(int dps) {
        // Truncates toward zero; for example, 10 dp at density 2.625 gives 26 px.
        return (int) (dps*density);
    }

    public void addOnCheckedChangeListener(OnCheckedChangeListener l) {
        // Only one listener is kept; adding another replaces it.
        listener = l;
    }


}
