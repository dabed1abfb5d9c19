package com.solsarix.app.Visualizer.Services;

/**
 * A track shown in the player notification: its title, artist and cover (a drawable resource).
 */
public class Track {

    String title;
    String artist;
    int image;

    public Track(String title, String artist, int image) {
        this.title = title;
        this.artist = artist;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getImage() {
        return image;
    }
}
