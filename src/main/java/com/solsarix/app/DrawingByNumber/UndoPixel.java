/*
 * Pairs a flat pixel index (y * width + x) with the color it held before a fill.
 */
package com.solsarix.app.DrawingByNumber;

public class UndoPixel {
    private int undoPixel,colorPrev;
    public UndoPixel(int undoPixel, int colorPrev){
        this.undoPixel=undoPixel;
        this.colorPrev=colorPrev;
    }

    public int getColorPrev() {
        return colorPrev;
    }

    public int getUndoPixel() {
        return undoPixel;
    }
}
