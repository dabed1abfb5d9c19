// Stand-in for the photomovie library's PhotoData (not in the first commit): one photo of a slideshow, loaded once and kept.
package com.solsarix.app.SlideShow.photomovie.model;

import android.graphics.Bitmap;

public abstract class PhotoData {
    private final String uri;
    private final int state;
    private Bitmap bitmap;

    protected PhotoData(String uri, int state) {
        this.uri = uri;
        this.state = state;
    }

    public String getUri() {
        return uri;
    }

    public int getState() {
        return state;
    }

    /** The photo's picture, or null when it cannot be read. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = load();
        }
        return bitmap;
    }

    protected abstract Bitmap load();
}
