package com.solsarix.app.TagModule.instatag;

import android.content.Context;

public class SizeUtils {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
