// Stand-in for Spotlight's SpotlightView (not served): a mask over the activity with a hole around the target, a heading and a sub-heading; a click reports the usage id, and each usage id is shown once.
package com.wooplr.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private static final String PREFS = "spotlight_usage";

    private final Activity activity;
    private final SpotlightConfig config;
    private final View target;
    private final String usageId;
    private final int maskColor;
    private final boolean dismissAfterShown;
    private final SpotlightListener listener;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout texts;
    private float lineProgress;

    private SpotlightView(Builder b) {
        super(b.activity);
        activity = b.activity;
        config = b.config;
        target = b.target;
        usageId = b.usageId;
        maskColor = b.maskColor;
        dismissAfterShown = b.dismissAfterShown;
        listener = b.listener;
        setWillNotDraw(false);
        setFocusableInTouchMode(true);
        maskPaint.setColor(maskColor);
        linePaint.setColor(config.lineAndArcColor);
        linePaint.setStrokeWidth(4f);
        linePaint.setStyle(Paint.Style.STROKE);

        texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(textView(b.headingText, config.headingTvColor, config.headingTvSize));
        texts.addView(textView(b.subHeadingText, config.subHeadingTvColor, config.subHeadingTvSize));
        addView(texts, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView textView(String text, int color, int sizeSp) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        return tv;
    }

    public String getUsageId() {
        return usageId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void show() {
        if (usageId != null) {
            prefs(activity).edit().putBoolean(usageId, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        setAlpha(config.revealAnimationEnabled ? 0f : 1f);
        animate().alpha(1f).setDuration(config.revealAnimationEnabled ? config.introAnimationDuration : 0).start();
        texts.setAlpha(0f);
        texts.animate().alpha(1f).setStartDelay(config.introAnimationDuration).setDuration(config.fadingTextDuration).start();
        ValueAnimator line = ValueAnimator.ofFloat(0f, 1f).setDuration(config.lineAnimationDuration);
        line.setStartDelay(config.introAnimationDuration);
        line.addUpdateListener(a -> {
            lineProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        line.start();
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /** The target's bounds in this view's coordinates. */
    private Rect targetRect() {
        Rect r = new Rect();
        if (target == null) {
            return r;
        }
        int[] t = new int[2];
        int[] me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        r.set(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
        return r;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // heading on the roomier side of the target
        Rect r = targetRect();
        int h = texts.getMeasuredHeight();
        int y = r.centerY() > getHeight() / 2 ? Math.max(0, r.top - h * 2) : Math.min(getHeight() - h, r.bottom + h);
        texts.layout(0, y, getWidth(), y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = targetRect();
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        float radius = Math.max(r.width(), r.height()) / 2f + 20;
        path.addCircle(r.exactCenterX(), r.exactCenterY(), radius, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, linePaint);
        float toY = texts.getTop() > r.centerY() ? texts.getTop() : texts.getBottom();
        float fromY = toY > r.centerY() ? r.exactCenterY() + radius : r.exactCenterY() - radius;
        canvas.drawLine(r.exactCenterX(), fromY, r.exactCenterX(), fromY + (toY - fromY) * lineProgress, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean onTarget = targetRect().contains((int) event.getX(), (int) event.getY());
            if (onTarget || config.dismissOnTouch) {
                if (onTarget && config.performClick && target != null) {
                    target.performClick();
                }
                if (dismissAfterShown || config.dismissOnTouch) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onUserClicked(usageId);
                }
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && config.dismissOnBackpress) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * This builder lacks some of the library's options, such as setting a typeface for the heading
     * and sub-heading.
     */
    public static class Builder {
        private final Activity activity;
        private SpotlightConfig config = new SpotlightConfig();
        private View target;
        private String usageId;
        private String headingText = "";
        private String subHeadingText = "";
        private int maskColor = Color.parseColor("#dc000000");
        private boolean dismissAfterShown;
        private SpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setConfiguration(SpotlightConfig configuration) {
            config = configuration.copy();
            return this;
        }

        public Builder target(View view) {
            target = view;
            return this;
        }

        public Builder usageId(String id) {
            usageId = id;
            return this;
        }

        public Builder headingTvText(String text) {
            headingText = text;
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeadingText = text;
            return this;
        }

        public Builder headingTvSize(int size) {
            config.headingTvSize = size;
            return this;
        }

        public Builder headingTvColor(int color) {
            config.headingTvColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            config.subHeadingTvSize = size;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            config.subHeadingTvColor = color;
            return this;
        }

        public Builder maskColor(int color) {
            maskColor = color;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            dismissAfterShown = enable;
            return this;
        }

        public Builder setListener(SpotlightListener spotlightListener) {
            listener = spotlightListener;
            return this;
        }

        public Builder introAnimationDuration(long duration) {
            config.introAnimationDuration = duration;
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            config.revealAnimationEnabled = enable;
            return this;
        }

        public Builder performClick(boolean perform) {
            config.performClick = perform;
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            config.fadingTextDuration = duration;
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            config.lineAnimationDuration = duration;
            return this;
        }

        public Builder lineAndArcColor(int color) {
            config.lineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            config.dismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            config.dismissOnBackpress = dismiss;
            return this;
        }

        /** Shows the spot unless its usage id was shown before; returns the view either way. */
        public SpotlightView show() {
            SpotlightView view = new SpotlightView(this);
            if (usageId == null || !prefs(activity).getBoolean(usageId, false)) {
                view.show();
            }
            return view;
        }
    }
}
