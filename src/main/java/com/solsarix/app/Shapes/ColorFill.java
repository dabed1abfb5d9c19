/*
 * Flood-fills the connected region of a bitmap whose pixels lie within 60 per RGB channel of the
 * color at a start point. It uses a queue of seed points and fills each seed's row to the left and
 * to the right. Each recolored pixel's index and old color go into undoArr, and pushUndo wraps
 * that set as one entry on undoPixelStack. The last fill's pixel array stays in arrPixels, so a
 * caller can write old colors back into it and redraw. The bounds fields are set per fill and read
 * by isTolerable, so floodFill_array sets them before any tolerance check.
 */
package com.solsarix.app.Shapes;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

class ColorFill {

    //tolerance: per-channel bounds a color must lie within for it to get filled
    private int maxR, maxG, maxB, minR, minG, minB;

    /**
     * Color of the most recent fill; pushUndo stores it with the undo set.
     */
    private int replacementColor;
    /**
     * Row-major ARGB pixels of the last bitmap filled, indexed y * width + x; kept after the fill
     * so undo can write old colors back and redraw from it.
     */
    int[] arrPixels;
    /**
     * Marks pixels already recolored in the current fill, so each is recorded and changed at most
     * once, even when the fill color itself lies within tolerance.
     */
    private boolean[] filled;

    Stack<StackPixelData> undoPixelStack = new Stack<>();
    Stack<StackPixelData> redoPixelStack = new Stack<>();
    /**
     * Pixels changed since the set was last replaced; the caller replaces it before a batch of
     * fills, and pushUndo turns it into one undo entry.
     */
    Set<UndoPixel> undoArr = new HashSet<>();


    void pushUndo(){
        undo_item = new StackPixelData(undoArr, replacementColor);
        undoPixelStack.push(undo_item);
    }
    private StackPixelData undo_item;

    private StackPixelData redo_item;

    private Bitmap workingBitmap;
    private Bitmap resultBitmap;

    /**
     * Works on a mutable ARGB_8888 copy, so the caller's bitmap is not written to; the start point
     * must lie inside the bitmap, since getPixel is called on it.
     */
    Bitmap initialize(Point point, Bitmap mask, int fillColor) {
        Bitmap bitmap = mask.copy(Bitmap.Config.ARGB_8888, true);
        this.workingBitmap = bitmap;
        this.resultBitmap = workingBitmap;

        resultBitmap = floodFill_array(resultBitmap, point, fillColor, bitmap.getPixel(point.x, point.y));
        return resultBitmap;
    }


    private Bitmap floodFill_array(Bitmap mask, Point point, int replacementColor,int targetColor) {
        this.replacementColor = replacementColor;
        // Nothing changes when the start pixel already has the fill color.
        if (targetColor == replacementColor) {
            return mask;
        }

        // Red and green bounds are kept in their channel's bit position, so isTolerable compares
        // masked values without shifting back. Example: target 0xFF3C8CE6 gives red 60 → minR 0,
        // maxR 120 << 16; green 140 → minG 80 << 8, maxG 200 << 8; blue 230 → minB 170, maxB 255.
        // Since minG is not 0, black fails the check below and the fill proceeds.
        maxR = ((targetColor & 0x00FF0000) >> 16);
        minR = maxR - 60;
        if (minR < 0)
            minR = 0;
        else
            minR = minR << 16;

        maxR = maxR + 60;
        if (maxR > 255)
            maxR = 255 << 16;
        else
            maxR = maxR << 16;

        maxG = (targetColor & 0xFF00) >> 8;
        minG = maxG - 60;
        if (minG < 0)
            minG = 0;
        else
            minG = minG << 8;

        maxG = maxG + 60;
        if (maxG > 255)
            maxG = 255 << 8;
        else
            maxG = maxG << 8;

        maxB = (targetColor & 0xFF);
        minB = maxB - 60;
        if (minB < 0)
            minB = 0;

        maxB = maxB + 60;
        if (maxB > 255)
            maxB = 255;

        // Opaque black passes isTolerable only when every target channel is at most 60, because
        // only then do all minimums clamp to 0.
        // colors close to black are never filled
        if (isTolerable(Color.BLACK)) {
            return mask;
        }

        Queue<Point> queue = new LinkedList<>();
        int width = mask.getWidth();
        int height = mask.getHeight();
        // Pixels are copied out once and edited in the array; the bitmap is written back with a
        // single setPixels after the loop.
        int[] arrPixels = new int[width*height];
        mask.getPixels(arrPixels,0,width,0,0,width,height);

        this.arrPixels = arrPixels;
        this.filled = new boolean[width*height];

        boolean exit = false;

        // A point may be queued more than once; the isFillable test on each polled point skips any
        // that an earlier row already covered.
        queue.add(point);
        while (queue.size() > 0) {
            Point pt = queue.poll();

            // Past 1,250,000 queued points the fill stops: exit is set, so the pixels are not
            // written back and the bitmap is returned unchanged.
            if(queue.size() > 1250000){ // Check whether size of queue is too large;
                queue = new LinkedList<>();
                exit = true;
                break;
            }

            // Walks left from the seed, including it, then right from the pixel after it. The x
            // bound is tested before isFillable, so no index off the row is computed. Each filled
            // pixel queues its fillable neighbors above and below.
            if (isFillable(pt.y*width + pt.x)) {
                Point pt2 = new Point(pt.x + 1, pt.y);
                while ((pt.x >= 0) && (isFillable(pt.y*width + pt.x))) {
                    // Recorded before overwriting so the old color is kept.
                    undoArr.add(new UndoPixel(pt.y*width + pt.x,arrPixels[pt.y*width + pt.x]));
                    arrPixels[pt.y*width + pt.x]= this.replacementColor  ;
                    filled[pt.y*width + pt.x] = true;
                    if ((pt.y > 0) && isFillable((pt.y -1)*width + pt.x)) {
                        queue.add(new Point(pt.x, pt.y - 1));
                    }
                    if ((pt.y < height - 1)&& isFillable((pt.y + 1)*width + pt.x)) {
                        queue.add(new Point(pt.x, pt.y + 1));
                    }
                    pt.x = pt.x - 1;
                }
                if (queue.size() > 1250000) { // Check whether size of queue is too large;
                    queue = new LinkedList<>();
                    exit = true;
                    break;
                }
                while ((pt2.x < width) && (isFillable(pt2.y*width + pt2.x))) {
                    undoArr.add(new UndoPixel(pt2.y*width + pt2.x,arrPixels[pt2.y*width + pt2.x]));
                    arrPixels[pt2.y*width + pt2.x] = this.replacementColor  ;
                    filled[pt2.y*width + pt2.x] = true;

                    if ((pt2.y > 0) && isFillable((pt2.y - 1) * width + pt2.x)) {
                        queue.add(new Point(pt2.x, pt2.y - 1));
                    }
                    if ((pt2.y < height - 1) && isFillable((pt2.y + 1) * width + pt2.x)) {
                        queue.add(new Point(pt2.x, pt2.y + 1));
                    }
                    pt2.x = pt2.x + 1;
                }
            }
        }

        if(!exit)
            mask.setPixels(arrPixels,0,width,0,0,width,height);
        return mask;

    }

    /**
     * The filled check keeps the loop from revisiting recolored pixels.
     */
    private boolean isFillable(int index) {
        return !filled[index] && isTolerable(arrPixels[index]);
    }

    /**
     * Alpha is ignored; each channel is masked in place and checked against the inclusive bounds
     * set in floodFill_array.
     */
    private boolean isTolerable(int value) {
         int r = 0,b=0,g=0;
         r = (value & 0x00FF0000);
         g = (value & 0x0000FF00);
         b = (value & 0x000000FF);

         if (r < minR || r > maxR || g < minG || g > maxG || b < minB || b > maxB )
             return false;
         return true;
    }
}
