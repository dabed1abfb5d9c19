// Stand-in for the DraggablePanel library's ScaleTransformer (not in the first commit): shrinks the top view by scaling it.
package com.solsarix.app.DraggablePanel.transformer;

import android.view.View;

public class ScaleTransformer extends Transformer {

    public ScaleTransformer(View topView, View bottomView) {
        super(topView, bottomView);
    }

    @Override
    protected void resize(float size, int fullHeight) {
        topView.setPivotX(topView.getWidth());
        topView.setPivotY(0);
        topView.setScaleX(size);
        topView.setScaleY(size);
    }
}
