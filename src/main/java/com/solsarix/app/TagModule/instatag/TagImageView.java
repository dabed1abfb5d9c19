/*
 * An AppCompatImageView that overrides only measuring. It lets the image view measure as usual,
 * then sets that same width and height again, so it ends up the size its parent class would give
 * it.
 */
package com.solsarix.app.TagModule.instatag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TagImageView extends AppCompatImageView {

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TagImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This call must come first, because the next line reads back the measured width and
        // height that it stores.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
    }
}
