// Stand-in for the photomovie library's GLSurfaceMovieRenderer (not in the first commit): draws a slideshow's frames onto its surface; the recorder draws from the same movie.
package com.solsarix.app.SlideShow.photomovie.render;

import android.graphics.Canvas;

import com.solsarix.app.SlideShow.photomovie.PhotoMovie;

public abstract class GLSurfaceMovieRenderer {
    private PhotoMovie photoMovie;

    public void setPhotoMovie(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
    }

    public PhotoMovie getPhotoMovie() {
        return photoMovie;
    }

    /** Shows the frame at timeMs on the surface. */
    public void drawFrame(int timeMs) {
        if (photoMovie == null) {
            return;
        }
        Canvas canvas = lockCanvas();
        if (canvas != null) {
            photoMovie.drawFrame(canvas, timeMs);
            unlockCanvasAndPost(canvas);
        }
    }

    /** A canvas over the surface, or null while it is not ready. */
    protected abstract Canvas lockCanvas();

    protected abstract void unlockCanvasAndPost(Canvas canvas);
}
