package com.solsarix.app.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;

/**
 * A sheet that hangs from the top of a CoordinatorLayout. Collapsed, only its bottom peekHeight
 * pixels show; expanded, all of it. It follows drags on the sheet and the scrolls of a scrolling
 * sheet (a NestedScrollView): pulling down opens it first, pushing up scrolls the content to its
 * end and then closes it. Set it on the sheet with app:layout_behavior; app:behavior_peekHeight
 * gives the first peek height.
 */
public class PersistentTopSheetBehavior extends CoordinatorLayout.Behavior<View> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public abstract static class TopSheetCallback {
        public abstract void onStateChanged(@NonNull View sheet, int newState);

        /**
         * slideOffset runs from 0 (collapsed) to 1 (expanded); isOpening is true while the sheet
         * moves down.
         */
        public abstract void onSlide(@NonNull View sheet, float slideOffset, Boolean isOpening);
    }

    private int peekHeight;
    private int state = STATE_COLLAPSED;
    private int expandedTop;
    private int collapsedTop;
    private int lastTop;
    private int lastNestedDy;
    private boolean nestedScrolled;
    private boolean ignoreEvents;
    private ViewDragHelper dragHelper;
    private WeakReference<View> sheetRef;
    private TopSheetCallback callback;

    public PersistentTopSheetBehavior() {
    }

    public PersistentTopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{com.google.android.material.R.attr.behavior_peekHeight});
        peekHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public static PersistentTopSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams))
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof PersistentTopSheetBehavior))
            throw new IllegalArgumentException("The view has no PersistentTopSheetBehavior");
        return (PersistentTopSheetBehavior) behavior;
    }

    public void setTopSheetCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setPeekHeight(int peekHeight) {
        this.peekHeight = Math.max(0, peekHeight);
        View sheet = sheet();
        if (sheet != null)
            sheet.requestLayout();
    }

    /**
     * Opens (STATE_EXPANDED) or closes (STATE_COLLAPSED) the sheet, sliding it there once it is
     * laid out.
     */
    public void setState(int newState) {
        if (newState != STATE_EXPANDED && newState != STATE_COLLAPSED)
            throw new IllegalArgumentException("Illegal state: " + newState);
        View sheet = sheet();
        if (sheet == null || dragHelper == null) {
            state = newState;
            return;
        }
        settle(sheet, newState);
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull View child, int layoutDirection) {
        int savedTop = child.getTop();
        parent.onLayoutChild(child, layoutDirection);
        expandedTop = child.getTop();
        collapsedTop = expandedTop + Math.min(0, peekHeight - child.getHeight());
        int top;
        if (state == STATE_DRAGGING || state == STATE_SETTLING)
            top = Math.max(collapsedTop, Math.min(expandedTop, savedTop));
        else
            top = state == STATE_EXPANDED ? expandedTop : collapsedTop;
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        lastTop = top;
        if (dragHelper == null)
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        sheetRef = new WeakReference<>(child);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        if (!child.isShown() || dragHelper == null)
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragHelper.cancel();
            ignoreEvents = !parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY());
        }
        if (ignoreEvents) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                ignoreEvents = false;
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event) {
        if (!child.isShown() || dragHelper == null || ignoreEvents)
            return false;
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild,
                                       @NonNull View target, int axes, int type) {
        lastNestedDy = 0;
        nestedScrolled = false;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (type != ViewCompat.TYPE_TOUCH || dy == 0)
            return;
        int top = child.getTop();
        int limit;
        if (dy < 0)
            limit = expandedTop;
        else if (!target.canScrollVertically(1))
            limit = collapsedTop;
        else
            return;
        int newTop = dy < 0 ? Math.min(limit, top - dy) : Math.max(limit, top - dy);
        consumed[1] = top - newTop;
        ViewCompat.offsetTopAndBottom(child, newTop - top);
        setStateInternal(newTop == limit ? (dy < 0 ? STATE_EXPANDED : STATE_COLLAPSED) : STATE_DRAGGING);
        dispatchSlide(child);
        lastNestedDy = dy;
        nestedScrolled = true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target, int type) {
        if (!nestedScrolled || state != STATE_DRAGGING)
            return;
        nestedScrolled = false;
        settle(child, lastNestedDy < 0 ? STATE_EXPANDED : STATE_COLLAPSED);
    }

    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                    float velocityX, float velocityY) {
        return state == STATE_DRAGGING || state == STATE_SETTLING;
    }

    private View sheet() {
        return sheetRef == null ? null : sheetRef.get();
    }

    private void settle(View sheet, int targetState) {
        int top = targetState == STATE_EXPANDED ? expandedTop : collapsedTop;
        if (dragHelper.smoothSlideViewTo(sheet, sheet.getLeft(), top)) {
            setStateInternal(STATE_SETTLING);
            ViewCompat.postOnAnimation(sheet, new SettleRunnable(sheet, targetState));
        } else {
            setStateInternal(targetState);
        }
    }

    private void setStateInternal(int newState) {
        if (state == newState)
            return;
        state = newState;
        View sheet = sheet();
        if (sheet != null && callback != null)
            callback.onStateChanged(sheet, newState);
    }

    private void dispatchSlide(View sheet) {
        int top = sheet.getTop();
        if (callback != null && top != lastTop) {
            float range = expandedTop - collapsedTop;
            callback.onSlide(sheet, range == 0 ? 1f : (top - collapsedTop) / range, top > lastTop);
        }
        lastTop = top;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // A sheet whose content scrolls is moved through the nested scroll calls instead.
            return state != STATE_DRAGGING && child == sheet()
                    && !child.canScrollVertically(1) && !child.canScrollVertically(-1);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING)
                setStateInternal(STATE_DRAGGING);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchSlide(changedView);
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int target;
            if (yvel > 0)
                target = STATE_EXPANDED;
            else if (yvel < 0)
                target = STATE_COLLAPSED;
            else
                target = releasedChild.getTop() - collapsedTop > expandedTop - releasedChild.getTop() ? STATE_EXPANDED : STATE_COLLAPSED;
            int top = target == STATE_EXPANDED ? expandedTop : collapsedTop;
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, target));
            } else {
                setStateInternal(target);
            }
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(collapsedTop, Math.min(expandedTop, top));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return expandedTop - collapsedTop;
        }
    };

    private class SettleRunnable implements Runnable {
        private final View sheet;
        private final int targetState;

        SettleRunnable(View sheet, int targetState) {
            this.sheet = sheet;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            if (dragHelper != null && dragHelper.continueSettling(true))
                ViewCompat.postOnAnimation(sheet, this);
            else
                setStateInternal(targetState);
        }
    }
}
