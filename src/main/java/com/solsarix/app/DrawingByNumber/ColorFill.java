/*
 * Flood-fills a region of a copied bitmap with a new color and records what it overwrote, for
 * undo. initialize makes a mutable ARGB_8888 copy and samples the tapped pixel as the target
 * color. It then runs a queue-based scanline fill that matches pixels by Lab distance under
 * tolerance_new. The index and old color of each repainted pixel go into a StackPixelData, which
 * becomes undo_item and is pushed on undoPixelStack, capped at ten entries. Early returns set
 * undo_item to a record with a null set and -1 colors and push nothing.
 */
package com.solsarix.app.DrawingByNumber;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

public class ColorFill {


    public Bitmap bitmap, filledBitmap;

    /**
     * Largest Lab distance from the target color at which a pixel still counts as part of the
     * region; see ColorUtil.getColorDifference.
     */
    public double tolerance_new = 20;
    /**
     * When true, regions at or near black can be filled as well.
     */
    public boolean isDrawing=false;
    public Stack<StackPixelData> undoPixelStack = new Stack<>();
    public Stack<StackPixelData> redoPixelStack = new Stack<>();

    public StackPixelData undo_item,redo_item;

    public Bitmap initialize(Point point, Bitmap origin_bitmap, int color) {

        bitmap = origin_bitmap.copy(Bitmap.Config.ARGB_8888, true);

        filledBitmap = floodFill_array(bitmap, point, color, bitmap.getPixel(point.x,point.y));

        return filledBitmap;
    }
    public int[] arrPixels;

    private Bitmap floodFill_array(Bitmap bitmap, Point point, int newColor, int targetColor) {


        // Only an exact match returns early here; a new color that is merely close to the target
        // still runs the fill.
        if (targetColor == newColor) {
            undo_item = new StackPixelData(null,-1,-1);
            return bitmap;
        }

        // Tapping on (near) black outlines does nothing unless in drawing mode
        double color_diff = ColorUtil.getColorDifference(0xFF000000, targetColor);
        if(color_diff<tolerance_new &&!isDrawing){
            undo_item = new StackPixelData(null,-1,-1);
            return bitmap;
        }
        Set<UndoPixel> undoPixels = new HashSet<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        arrPixels = new int[width * height];
        // Rows are stored with a stride of width, so pixel (x, y) sits at index y * width + x; in
        // a 100-wide image, (3, 2) is at 203.
        bitmap.getPixels(arrPixels, 0, width, 0, 0, width, height);

        // Scanline flood fill: walk left from n and right from e, queueing rows above and below
        Queue<Point> q = new LinkedList<>();
        q.add(point);
        while (q.size() > 0) {
            Point n = q.poll();

            // A point can be queued again after another scan has already repainted it; this check
            // drops such points before scanning.
            if (ColorUtil.getColorDifference(arrPixels[n.y * width + n.x], targetColor) > tolerance_new)
                continue;

            // n walks left starting at the seed itself, and e starts one pixel to its right, so
            // together they cover the row span without touching the seed twice.
            Point e = new Point(n.x + 1, n.y);
            // The != newColor test stops the scan at pixels already filled, which also keeps it
            // from looping when newColor itself lies within tolerance of the target.
            while ((n.x >= 0) && ColorUtil.getColorDifference(arrPixels[n.y * width + n.x], targetColor) < tolerance_new && (arrPixels[n.y * width + n.x] != newColor)) {
                undoPixels.add(new UndoPixel(n.y * width + n.x, arrPixels[n.y * width + n.x]));
                arrPixels[n.y * width + n.x] = newColor;
                if (n.y > 0 && ColorUtil.getColorDifference(arrPixels[(n.y - 1) * width + n.x], targetColor) < tolerance_new && (arrPixels[(n.y - 1) * width + n.x] != newColor)) {
                    q.add(new Point(n.x, n.y - 1));
                }
                if (n.y < height - 1 && ColorUtil.getColorDifference(arrPixels[(n.y + 1) * width + n.x], targetColor) < tolerance_new && (arrPixels[(n.y + 1) * width + n.x] != newColor)) {
                    q.add(new Point(n.x, n.y + 1));
                }
                n.x--;
            }

            while ((e.x < width) && ColorUtil.getColorDifference(arrPixels[e.y * width + e.x], targetColor) < tolerance_new && (arrPixels[e.y * width + e.x] != newColor)) {
                undoPixels.add(new UndoPixel(e.y * width + e.x, arrPixels[e.y * width + e.x]));
                arrPixels[e.y * width + e.x] = newColor;
                if (e.y > 0 && ColorUtil.getColorDifference(arrPixels[(e.y - 1) * width + e.x], targetColor) < tolerance_new && (arrPixels[(e.y - 1) * width + e.x] != newColor)) {
                    q.add(new Point(e.x, e.y - 1));
                }
                if (e.y < height - 1 && ColorUtil.getColorDifference(arrPixels[(e.y + 1) * width + e.x], targetColor) < tolerance_new && (arrPixels[(e.y + 1) * width + e.x] != newColor)) {
                    q.add(new Point(e.x, e.y + 1));
                }
                e.x++;
            }
        }

        bitmap.setPixels(arrPixels, 0, width, 0, 0, width, height);

        // The changed pixels are stored together with the new color and the replaced target color,
        // so the step can later be reversed.
        undo_item = new StackPixelData(undoPixels,newColor,targetColor);
        undoPixelStack.push(undo_item);
        // Keep at most 10 undo steps
        if(undoPixelStack.size()==11)
            undoPixelStack.remove(0);

        return bitmap;

    }
}
