/*
 * Checks a flood fill on a small picture. Filling from a white pixel recolours the connected white
 * region up to a black outline and records one undo entry. A tap on the outline, or a fill with
 * the colour already there, records nothing.
 */
package com.solsarix.app.DrawingByNumber;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorFillTest {

    /** A white 10x10 picture split by a black outline at x = 5. */
    private static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // The black column at x = 5 splits the picture into a left region of columns 0..4 and a
        // right one of columns 6..9, and only the left one holds the seed (2, 2).
        for (int y = 0; y < 10; y++) b.setPixel(5, y, Color.BLACK);
        return b;
    }

    @Test
    public void fillStopsAtTheOutlineAndCanBeUndone() {
        ColorFill fill = new ColorFill();
        Bitmap out = fill.initialize(new Point(2, 2), picture(), Color.RED);

        assertEquals(Color.RED, out.getPixel(2, 2));
        // (4, 9) is the far corner of the left region, so the fill reached the bottom row and the
        // column next to the outline.
        assertEquals(Color.RED, out.getPixel(4, 9));
        assertEquals(Color.BLACK, out.getPixel(5, 3));
        // A white pixel past the outline shows that the fill did not cross the black column.
        assertEquals(Color.WHITE, out.getPixel(7, 3));
        assertEquals(1, fill.undoPixelStack.size());
        // columns 0..4 (the walk reaches the edge column 0) in 10 rows, each recorded for undo
        assertEquals(50, fill.undo_item.getUndoPixels().size());
    }

    @Test
    public void tappingTheOutlineOrTheSameColourChangesNothing() {
        ColorFill fill = new ColorFill();
        fill.initialize(new Point(5, 5), picture(), Color.RED);
        assertEquals(0, fill.undoPixelStack.size());

        // The second call fills with the colour the seed already has, so it is also expected to
        // change nothing.
        fill.initialize(new Point(2, 2), picture(), Color.WHITE);
        assertEquals(0, fill.undoPixelStack.size());
        // The test expects -1 from the undo item's new colour when no fill was recorded.
        assertEquals(-1, fill.undo_item.getColorNew());
    }
}
