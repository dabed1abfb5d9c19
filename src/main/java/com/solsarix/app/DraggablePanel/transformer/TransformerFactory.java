/*
 * Chooses the Transformer for a top and bottom view pair: ResizeTransformer when the alpha flag is
 * true, otherwise ScaleTransformer.
 */
package com.solsarix.app.DraggablePanel.transformer;

import android.view.View;

public class TransformerFactory {
    public Transformer getTransformer(boolean animateAlphaEnable, View topView, View bottomView) {
        if (animateAlphaEnable) {
            return new ResizeTransformer(topView, bottomView);
        }
        return new ScaleTransformer(topView, bottomView);
    }
}
