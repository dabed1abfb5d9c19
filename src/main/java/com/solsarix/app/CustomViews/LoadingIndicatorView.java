/*
 * A ProgressBar that every constructor switches to indeterminate mode, so it shows a spinning wait
 * animation instead of a fraction.
 */
package com.solsarix.app.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wait indicator.
 */
public class LoadingIndicatorView extends ProgressBar {

    public LoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
