// Stand-in for the photomovie library's GLTextureView (not in the first commit): the TextureView a slideshow is shown on; nothing is drawn on it while paused.
package com.solsarix.app.SlideShow.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    private boolean paused;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    boolean isPaused() {
        return paused;
    }
}
