// Stand-in for the photomovie library's PhotoMovieFactory (not in the first commit): makes a slideshow of the photos with the chosen change from one photo to the next, each photo shown for the set duration.
package com.solsarix.app.SlideShow.photomovie;

import com.solsarix.app.SlideShow.photomovie.model.PhotoSource;

public class PhotoMovieFactory {

    public enum PhotoMovieType {
        HORIZONTAL_TRANS, VERTICAL_TRANS, WINDOW, GRADIENT, SCALE_TRANS, THAW, SCALE
    }

    private static int duration = 2000;

    /** How long each photo shows, in ms. */
    public static void setDuration(int durationMs) {
        duration = durationMs;
    }

    public static PhotoMovie generatePhotoMovie(PhotoSource photoSource, PhotoMovieType type) {
        return new PhotoMovie(photoSource, type, duration);
    }
}
