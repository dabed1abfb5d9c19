package com.solsarix.app.MemeModule.Utils;

import android.graphics.Bitmap;

public class BitmapScaler
{

    public static Bitmap scaleToFitWidth(Bitmap b, int width)
    {
        //Scale to the given width, keeping the aspect ratio.
        float factor = width / (float) b.getWidth();
        // For example, 400x300 scaled to width 200 gives a factor of 0.5 and a height of 150;
        // fractional heights are truncated.
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), true);
    }

    public static Bitmap scaleToFitHeight(Bitmap b, int height)
    {
        //Scale to the given height, keeping the aspect ratio.
        float factor = height / (float) b.getHeight();
        // For example, 400x300 scaled to height 150 gives a factor of 0.5 and a width of 200.
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, true);
    }


}
