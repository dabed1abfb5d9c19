// Stand-in for the DraggablePanel library's Transformer (not in the first commit): moves the top view between full size (offset 0) and half size at the panel's bottom right (offset 1), fading the bottom view.
package com.solsarix.app.DraggablePanel.transformer;

import android.view.View;

public abstract class Transformer {
    private static final float MINIMIZED_SIZE = 0.5f;
    protected final View topView;
    protected final View bottomView;
    private int fullHeight;

    public Transformer(View topView, View bottomView) {
        this.topView = topView;
        this.bottomView = bottomView;
    }

    public void transform(float offset) {
        if (fullHeight == 0) {
            fullHeight = topView.getLayoutParams().height;
        }
        float size = 1 - offset * (1 - MINIMIZED_SIZE);
        resize(size, fullHeight);
        int parentHeight = ((View) topView.getParent()).getHeight();
        topView.setTranslationY(offset * Math.max(0, parentHeight - fullHeight * size));
        bottomView.setAlpha(1 - offset);
        bottomView.setVisibility(offset >= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /** Gives the top view this share of its full size, kept at the right edge. */
    protected abstract void resize(float size, int fullHeight);
}
