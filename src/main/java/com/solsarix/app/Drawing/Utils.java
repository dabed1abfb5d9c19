/*
 * Converts sp and dp values to pixels through the display metrics of the given context's
 * resources, so that sizes scale with the device's density and font setting.
 */
package com.solsarix.app.Drawing;

import android.content.Context;
import android.util.TypedValue;

public class Utils {
    public static float spToPx(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
