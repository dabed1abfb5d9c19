/*
 * A subclass of ExoPlayerRecyclerView that adds nothing: each constructor only passes its
 * arguments to the matching parent constructor, so the list behaves exactly like the parent.
 */
package com.solsarix.app.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The short-post feeds' name for the video feed list (ExoPlayerRecyclerView).
 */
public class ShortExoPlayerRecyclerViewRelativeParams extends ExoPlayerRecyclerView {

    public ShortExoPlayerRecyclerViewRelativeParams(@NonNull Context context) {
        super(context);
    }

    public ShortExoPlayerRecyclerViewRelativeParams(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortExoPlayerRecyclerViewRelativeParams(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
