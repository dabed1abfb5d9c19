package com.solsarix.app.VideoModule.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording screen's name for the app's top sheet (com.solsarix.app.Utils).
 */
public class PersistentTopSheetBehavior extends com.solsarix.app.Utils.PersistentTopSheetBehavior {

    public PersistentTopSheetBehavior() {
    }

    public PersistentTopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PersistentTopSheetBehavior from(View view) {
        return (PersistentTopSheetBehavior) com.solsarix.app.Utils.PersistentTopSheetBehavior.from(view);
    }
}
