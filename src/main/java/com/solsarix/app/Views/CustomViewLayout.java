/*
 * Fades in its children one after another and shifts each by 10 dp whenever a global layout
 * happens. The delays spread the start times across a 1000 ms window, and each animation runs for
 * 400 ms.
 */
package com.solsarix.app.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class CustomViewLayout extends RelativeLayout {

    private int viewCount;
    private int duration_gap;
    private final int TOTAL_DUR = 1000;
    private final int INDIVIDUAL_DUR = 400;

    public CustomViewLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {

        // The listener is never removed, so every layout pass runs setUpViews again and restarts
        // the animations.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                setUpViews();
            }
        });
    }

    private void setUpViews() {

        viewCount = getChildCount();
        // With no children there is nothing to animate, and this check also keeps the division
        // below from dividing by zero.
        if (viewCount == 0) {
            return;
        }

        // For example, 3 children give a gap of (1000 - 400) / 3 = 200 ms, delays of 200, 400 and
        // 600 ms, and a last animation that ends at 1000 ms.
        duration_gap = (TOTAL_DUR - INDIVIDUAL_DUR)/viewCount;

        int start = 0,  dur = INDIVIDUAL_DUR,
                translationY = dpsToPxs(10);

        for(int i = 0; i < viewCount; i++) {

            start += duration_gap;

            View child = getChildAt(i);
            // Alpha and translationY are absolute targets, so each child ends fully opaque and 10
            // dp below its laid-out position.
            child.animate()
                    .alpha(1f)
                    .translationY(translationY)
                    .setStartDelay(start)
                    .setDuration(dur)
                    .start();
        }
    }

    private int dpsToPxs(int dps) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return (int) (dps*metrics.density);
    }
}
