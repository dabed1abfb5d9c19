// Stand-in for the DraggablePanel library's panel (not in the first commit): a top fragment over a bottom fragment; minimize shrinks the top view to the bottom right, a tap on it maximizes it again, and a sideways fling of the minimized view closes it to that side.
package com.solsarix.app.DraggablePanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solsarix.app.DraggablePanel.transformer.Transformer;
import com.solsarix.app.DraggablePanel.transformer.TransformerFactory;

/**
 * The panel moves only through the minimize, maximize and close calls, or by a tap or sideways
 * fling while minimized, and it jumps to each state at once; the DraggablePanel library lets the
 * finger drag the top view and animates each move.
 */
public class DraggablePanel extends FrameLayout {
    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    private int topViewHeight;
    private DraggableListener draggableListener;
    private FrameLayout topView;
    private Transformer transformer;
    private boolean minimized;
    private GestureDetector gestures;

    public DraggablePanel(Context context) {
        super(context);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
    }

    public void setDraggableListener(DraggableListener draggableListener) {
        this.draggableListener = draggableListener;
    }

    public void initializeView() {
        removeAllViews();
        FrameLayout bottomView = new FrameLayout(getContext());
        bottomView.setId(View.generateViewId());
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bottomParams.topMargin = topViewHeight;
        addView(bottomView, bottomParams);
        topView = new FrameLayout(getContext());
        topView.setId(View.generateViewId());
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, topViewHeight));
        fragmentManager.beginTransaction()
                .replace(topView.getId(), topFragment)
                .replace(bottomView.getId(), bottomFragment)
                .commit();
        transformer = new TransformerFactory().getTransformer(false, topView, bottomView);
        gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                maximize();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (velocityX < 0) {
                    closeToLeft();
                } else {
                    closeToRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return minimized && gestures != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return minimized && gestures != null ? gestures.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void minimize() {
        minimized = true;
        transformer.transform(1);
        if (draggableListener != null) {
            draggableListener.onMinimized();
        }
    }

    public void maximize() {
        minimized = false;
        transformer.transform(0);
        if (draggableListener != null) {
            draggableListener.onMaximized();
        }
    }

    public void closeToLeft() {
        topView.setTranslationX(-getWidth());
        if (draggableListener != null) {
            draggableListener.onClosedToLeft();
        }
    }

    public void closeToRight() {
        topView.setTranslationX(getWidth());
        if (draggableListener != null) {
            draggableListener.onClosedToRight();
        }
    }
}
