package com.solsarix.app.SlideShow;

import com.solsarix.app.SlideShow.photomovie.PhotoMovieFactory;

/**
 * One transition choice of the slideshow: its icon, its name and the movie type it makes.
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
