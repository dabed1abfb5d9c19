// Stand-in for the DraggablePanel library's ResizeTransformer (not in the first commit): shrinks the top view by laying it out smaller, fading it as it goes.
package com.solsarix.app.DraggablePanel.transformer;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ResizeTransformer extends Transformer {

    public ResizeTransformer(View topView, View bottomView) {
        super(topView, bottomView);
    }

    @Override
    protected void resize(float size, int fullHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
        int fullWidth = ((View) topView.getParent()).getWidth();
        params.width = size >= 1 ? FrameLayout.LayoutParams.MATCH_PARENT : (int) (fullWidth * size);
        params.height = (int) (fullHeight * size);
        params.gravity = Gravity.END;
        topView.setLayoutParams(params);
        topView.setAlpha(0.5f + size / 2);
    }
}
