/*
 * Holds one fill step for undo: the set of changed pixels with their old colors, plus the fill's
 * new color and the color it replaced.
 */
package com.solsarix.app.DrawingByNumber;

import java.util.HashSet;
import java.util.Set;

public class StackPixelData {
    private Set<UndoPixel> undoPixels = new HashSet<>();
    private int colorNew,colorPrev;
    public StackPixelData(Set<UndoPixel> undoPixels,int colorNew, int colorPrev){
        this.undoPixels=undoPixels;
        this.colorNew =colorNew;
        this.colorPrev=colorPrev;
    }

    public Set<UndoPixel> getUndoPixels() {
        return undoPixels;
    }

    public int getColorPrev() {
        return colorPrev;
    }

    public int getColorNew() {
        return colorNew;
    }
}
