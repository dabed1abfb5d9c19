/*
 * Holds two package-visible int values, undoPixel and a previous colour, which the constructor
 * sets once and getters read.
 */
package com.solsarix.app.Shapes;

public class UndoPixel {
    private int undoPixel;
    private int colorPrev;

    UndoPixel(int undoPixel, int colorPrev) {
        this.undoPixel = undoPixel;
        this.colorPrev = colorPrev;
    }

    int getColorPrev() {
        return colorPrev;
    }

    int getUndoPixel() {
        return undoPixel;
    }




}
