// Stand-in for SwipeDeck (not served): a stack of cards from an adapter; the top card is dragged or swiped off left or right, reporting its adapter position, then the next one comes up.
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {

    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    /**
     * This count is fixed at three in this stub. SwipeDeck reads the number of visible cards from
     * its own layout attributes, which this stub ignores.
     */
    private static final int VISIBLE_CARDS = 3;

    private BaseAdapter adapter;
    private SwipeEventCallback callback;
    private int position;
    private boolean hardwareAcceleration = true;
    private float downX;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public SwipeDeck(Context context) {
        this(context, null);
    }

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        position = 0;
        fill();
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        hardwareAcceleration = enabled;
    }

    public void swipeTopCardLeft(int duration) {
        swipeTopCard(false, duration);
    }

    public void swipeTopCardRight(int duration) {
        swipeTopCard(true, duration);
    }

    /** Lays out the cards from the current position, the top card last (drawn over the others). */
    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int end = Math.min(adapter.getCount(), position + VISIBLE_CARDS);
        for (int i = end - 1; i >= position; i--) {
            View card = adapter.getView(i, null, this);
            card.setLayerType(hardwareAcceleration ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
            addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private View topCard() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void swipeTopCard(boolean right, long duration) {
        final View card = topCard();
        if (card == null) {
            return;
        }
        int swiped = position++;
        card.animate().translationX(right ? getWidth() * 2f : -getWidth() * 2f).setDuration(duration)
                .withEndAction(() -> removeView(card)).start();
        // the next card goes under the one flying off
        if (position + VISIBLE_CARDS - 1 < adapter.getCount()) {
            View next = adapter.getView(position + VISIBLE_CARDS - 1, null, this);
            addView(next, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (callback != null) {
            if (right) {
                callback.cardSwipedRight(swiped);
            } else {
                callback.cardSwipedLeft(swiped);
            }
            if (position >= adapter.getCount()) {
                callback.cardsDepleted();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return topCard() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = topCard();
        if (card == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                if (callback != null) {
                    callback.cardActionDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                card.setTranslationX(dx);
                card.setRotation(dx / Math.max(1, getWidth()) * 20f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.cardActionUp();
                }
                float moved = event.getX() - downX;
                if (Math.abs(moved) > getWidth() / 3f) {
                    swipeTopCard(moved > 0, 200);
                } else {
                    card.animate().translationX(0).rotation(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }
}
