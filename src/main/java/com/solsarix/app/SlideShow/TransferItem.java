package com.solsarix.app.SlideShow;

import com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory;

/**
 * One transition offered in the slide show: its icon, its name and the movie type it plays.
 */
public class TransferItem {

    public int iconRes;
    public String name;
    public PhotoMovieFactory.PhotoMovieType type;

    public TransferItem(int iconRes, String name, PhotoMovieFactory.PhotoMovieType type) {
        this.iconRes = iconRes;
        this.name = name;
        this.type = type;
    }
}
