/*
 * Renders a drawable once into a bitmap at its intrinsic size and pairs it with a Point for the
 * handle's top-left corner. The getters and setters read and move that point, and the bitmap gives
 * the handle's width and height.
 */
package com.solsarix.app.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A handle drawn from a drawable, whose top-left corner sits at a point.
 */
public class ColorBall {

    private final Bitmap bitmap;
    private final Point point;

    public ColorBall(Context context, int resourceId, Point point) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        // A drawable without an intrinsic size reports -1; clamping to 1 keeps createBitmap from
        // getting a size below one pixel.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        // The Point is kept as given, not copied, so setX and setY also change the caller's Point
        // object.
        this.point = point;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getX() {
        return point.x;
    }

    public int getY() {
        return point.y;
    }

    public void setX(int x) {
        point.x = x;
    }

    public void setY(int y) {
        point.y = y;
    }

    public int getWidthOfBall() {
        return bitmap.getWidth();
    }

    public int getHeightOfBall() {
        return bitmap.getHeight();
    }
}
