/*
 * Fills the region of similar colour around a point of a bitmap with a new colour and records what
 * it overwrote, for undo. initialize makes a mutable ARGB_8888 copy and starts a queue-based
 * scanline fill from the point, replacing that point's current colour. The fill edits the int
 * array arrPixels, writes it back to the copy in one call, and stores an undo record in undo_item.
 */
package com.solsarix.app.Drawing;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.solsarix.app.DrawingByNumber.ColorUtil;
import com.solsarix.app.DrawingByNumber.StackPixelData;
import com.solsarix.app.DrawingByNumber.UndoPixel;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class ColorFill {

    public Bitmap bitmap;
    public Bitmap bitmap1;
    /**
     * A pixel joins the region only while its ColorUtil distance from the seed colour is below
     * this value.
     */
    public double tolerance_new = 20;
    /**
     * Row-major pixels from the latest fill: pixel (x, y) sits at y * width + x, so on a
     * 4-pixel-wide image (2, 1) is index 6.
     */
    public int[] arrPixels;
    public StackPixelData undo_item;

    public Bitmap initialize (final Point node, final Bitmap
                              bitmap, final int newColor) {

        // The copy leaves the caller's bitmap unchanged and is mutable, which setPixels needs.
        final Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.bitmap = bitmap1;
        floodFill_array(bitmap1, node, newColor, bitmap1.getPixel(node.x, node.y));
        return bitmap1;
    }
    private void floodFill_array(final Bitmap bitmap, final Point node, final int new_color,
                                 final int target_color) {

        if (target_color == new_color)
            return;

        // Each entry pairs a pixel index with the colour it had before painting.
        final Set<UndoPixel> undo_pixels = new HashSet<>();

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        arrPixels = new int[width * height];

        bitmap.getPixels(arrPixels, 0, width, 0, 0, width, height);

        final Queue<Point> queue = new LinkedList<>();

        queue.add(node);

        while (queue.size() > 0) {
            final Point n = queue.poll();



            // A point may already be painted or queued twice by the time it is polled, so distant
            // colours are dropped here.
            if (ColorUtil.getColorDifference(arrPixels[n.y * width + n.x],
                    target_color) > tolerance_new)
                continue;

            Point east = new Point(n.x + 1, n.y); // the first loop already covers n.x itself
            // Walks west from the polled point, painting matching pixels and queuing matching
            // unpainted neighbours above and below; the new-colour test keeps a pixel from being
            // painted twice.
            while (n.x >= 0
                    && ColorUtil.getColorDifference(arrPixels[n.y * width + n.x],
                    target_color) < tolerance_new && arrPixels[n.y * width + n.x] !=
                    new_color) {

                undo_pixels.add(new UndoPixel(n.y * width + n.x, arrPixels[n.y * width + n.x
                        ]));

                arrPixels[n.y * width + n.x] = new_color;

                if (n.y > 0
                        && ColorUtil.getColorDifference(arrPixels[(n.y - 1) * width + n.x],
                        target_color) < tolerance_new && arrPixels[(n.y - 1) * width + n.x] !=
                        new_color) {
                    queue.add(new Point(n.x, n.y - 1));
                }

                if (n.y < height - 1
                        && ColorUtil.getColorDifference(arrPixels[(n.y + 1) * width + n.x],
                        target_color) <
                        tolerance_new && arrPixels[(n.y + 1) * width + n.x] != new_color) {
                    queue.add(new Point(n.x, n.y + 1));
                }

                // This changes the queued Point in place, including the Point passed to
                // initialize.
                n.x--;
            }
            // The same scan runs east, from one pixel right of the polled point to the edge or the
            // first non-matching pixel.
            while (east.x < width
                    && ColorUtil.getColorDifference(arrPixels[east.y * width + east.x],
                    target_color) < tolerance_new && arrPixels[east.y * width + east.x] !=
                    new_color) {

                undo_pixels.add(new UndoPixel(east.y * width + east.x, arrPixels[east.y *
                        width + east.x]));

                arrPixels[east.y * width + east.x] = new_color;

                if (east.y > 0
                        && ColorUtil.getColorDifference(arrPixels[(east.y - 1) * width + east.x],
                        target_color) < tolerance_new && arrPixels[(east.y - 1) * width + east.x] !=
                        new_color) {
                    queue.add(new Point(east.x, east.y - 1));
                }

                if (east.y < height - 1
                        && ColorUtil.getColorDifference(arrPixels[(east.y + 1) * width + east.x],
                        target_color) <
                        tolerance_new && arrPixels[(east.y + 1) * width + east.x] != new_color) {
                    queue.add(new Point(east.x, east.y + 1));
                }

                east.x++;
            }
        }
        bitmap.setPixels(arrPixels, 0, width, 0, 0, width, height);
        // Stores the overwritten pixels together with the new colour and the replaced colour.
        this.undo_item = new StackPixelData(undo_pixels, new_color, target_color);
    }
}
