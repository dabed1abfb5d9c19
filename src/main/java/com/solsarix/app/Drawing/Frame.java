package com.solsarix.app.Drawing;

/**
 * A frame overlay offered in the drawing editor, read from the frames collection.
 */
public class Frame {

    String url;

    public String getUrl() {
        return url;
    }
}
