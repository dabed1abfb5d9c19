// Stand-in for CrossfadeDrawerLayout (not served): a DrawerLayout whose drawer holds a small (mini) view and the full slider, crossfading between them.
package com.mikepenz.crossfadedrawerlayout.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class CrossfadeDrawerLayout extends DrawerLayout {

    private FrameLayout container;
    private final FrameLayout smallView;
    private final FrameLayout largeView;
    private int minWidthPx = -1;
    private int maxWidthPx = -1;
    private boolean crossfaded = false;
    private ValueAnimator animator;

    public CrossfadeDrawerLayout(Context context) {
        this(context, null);
    }

    public CrossfadeDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossfadeDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        smallView = new FrameLayout(context);
        largeView = new FrameLayout(context);
        largeView.setAlpha(0f);
        largeView.setVisibility(View.GONE);
    }

    /** The start drawer is wrapped: its content goes into the large view, the small view sits over it. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (container == null && params instanceof DrawerLayout.LayoutParams && isStartGravity(((DrawerLayout.LayoutParams) params).gravity)) {
            container = new FrameLayout(getContext());
            minWidthPx = params.width;
            largeView.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(largeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(smallView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            super.addView(container, index, params);
            return;
        }
        super.addView(child, index, params);
    }

    private boolean isStartGravity(int gravity) {
        int absolute = GravityCompat.getAbsoluteGravity(gravity, getLayoutDirection());
        return (absolute & Gravity.LEFT) == Gravity.LEFT;
    }

    public void setMaxWidthPx(int maxWidthPx) {
        this.maxWidthPx = maxWidthPx;
    }

    public ViewGroup getSmallView() {
        return smallView;
    }

    public boolean isCrossfaded() {
        return crossfaded;
    }

    /** Widens the drawer to the max width showing the large view, or narrows it back to the small view. */
    public void crossfade(int duration) {
        if (container == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        crossfaded = !crossfaded;
        final int from = container.getLayoutParams().width;
        final int to = crossfaded ? maxWidthPx : minWidthPx;
        final float alphaFrom = largeView.getAlpha();
        final float alphaTo = crossfaded ? 1f : 0f;
        largeView.setVisibility(View.VISIBLE);
        smallView.setVisibility(View.VISIBLE);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = from + Math.round((to - from) * f);
            container.setLayoutParams(lp);
            float alpha = alphaFrom + (alphaTo - alphaFrom) * f;
            largeView.setAlpha(alpha);
            smallView.setAlpha(1f - alpha);
            if (f >= 1f) {
                largeView.setVisibility(crossfaded ? View.VISIBLE : View.GONE);
                smallView.setVisibility(crossfaded ? View.GONE : View.VISIBLE);
            }
        });
        animator.start();
    }
}
