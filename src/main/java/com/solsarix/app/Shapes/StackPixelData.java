/*
 * Holds a set of UndoPixel records together with one new colour value; the constructor sets both
 * once, and they are read back through getters.
 */
package com.solsarix.app.Shapes;

import java.util.HashSet;
import java.util.Set;

public class StackPixelData {
    private Set<UndoPixel> undoPixels = new HashSet<>();
    private int colorNew;

    public StackPixelData(Set<UndoPixel> undoPixels, int colorNew) {
        this.undoPixels = undoPixels;
        this.colorNew = colorNew;
    }

    public Set<UndoPixel> getUndoPixels() {
        return undoPixels;
    }

    int getColorNew() {
        return colorNew;
    }
}
