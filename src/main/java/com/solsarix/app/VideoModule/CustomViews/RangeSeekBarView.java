// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.VideoModule.CustomViews;

import android.content.Context;
import android.view.View;

public class RangeSeekBarView extends View {
    public RangeSeekBarView(Context context) {
        super(context);
    }
}
