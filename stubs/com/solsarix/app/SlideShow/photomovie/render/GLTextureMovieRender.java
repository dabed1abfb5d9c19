// Stand-in for the photomovie library's GLTextureMovieRender (not in the first commit): a slideshow renderer that draws on a GLTextureView.
package com.solsarix.app.SlideShow.photomovie.render;

import android.graphics.Canvas;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {
    private final GLTextureView textureView;

    public GLTextureMovieRender(GLTextureView textureView) {
        this.textureView = textureView;
    }

    @Override
    protected Canvas lockCanvas() {
        return textureView.isAvailable() && !textureView.isPaused() ? textureView.lockCanvas() : null;
    }

    @Override
    protected void unlockCanvasAndPost(Canvas canvas) {
        textureView.unlockCanvasAndPost(canvas);
    }
}
