/*
 * Integer codes for brush styles, all package-private constants: values 0 to 10 name single
 * brushes, while 100 and 101 stand apart from that range.
 */
package com.solsarix.app.Drawing;

public class BrushType {

    static final int BRUSH_SOLID = 0;
    static final int BRUSH_NEON = 1;
    static final int BRUSH_INNER = 2;
    static final int BRUSH_BLUR = 3;
    static final int BRUSH_EMBOSS = 4;
    static final int BRUSH_DEBOSS = 5;
    static final int AVI_1 = 6;
    static final int AVI_2 = 7;
    static final int AVI_3 = 8;
    static final int AVI_4 = 9;
    static final int AVI_5 = 10;
    static final int MASK_BRUSH = 100;
    static final int NON_MASK_BRUSH = 101;

}
