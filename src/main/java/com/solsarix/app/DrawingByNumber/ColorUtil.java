/*
 * Packs and unpacks ARGB ints and measures how far apart two colors look. getColorDifference
 * splits each color into red, green and blue and converts both through rgb2lab. It then returns
 * the Euclidean distance between the two integer Lab triples; alpha is ignored.
 */
package com.solsarix.app.DrawingByNumber;

import android.graphics.Color;

public class ColorUtil {

    public static int argb(int red, int green, int blue) {
        // Opacity is fixed at 127, so argb(255, 0, 0) gives 0x7FFF0000.
        return argb(127, red, green, blue);
    }

    public static int argb(int opacity, int red, int green, int blue) {
        byte[] part = new byte[]{(byte) opacity, (byte) red, (byte) green, (byte) blue};
        return ColorUtil.byteArrToInt(part);
    }

    public static int byteArrToInt(byte[] b) {
        // Only b[0] is left signed; shifting it 24 places moves its sign into the top bit, so an
        // opacity byte of -1 (255) yields 0xFF000000 in the sum.
        return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    public static int[] rgb(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return new int[]{r, g, b};
    }

    // RGB -> CIEXYZ -> CIELAB conversion
    // r, g, b specified as ints from 0 to 255
    public static int[] rgb2lab(int R, int G, int B) {

        float r, g, b, X, Y, Z, fx, fy, fz, xr, yr, zr;
        float Ls, as, bs;
        float eps = 216.f / 24389.f;
        float k = 24389.f / 27.f;

        // The matrix below maps linear sRGB to XYZ adapted to D50, so the reference white is D50
        // rather than D65.
        float Xr = 0.964221f;  // reference white D50
        float Yr = 1.0f;
        float Zr = 0.825211f;

        // RGB to XYZ
        r = R / 255.f; //R 0..1
        g = G / 255.f; //G 0..1
        b = B / 255.f; //B 0..1

        // assuming sRGB (D65)
        if (r <= 0.04045)
            r = r / 12.92f;
        else
            r = (float) Math.pow((r + 0.055) / 1.055, 2.4);

        if (g <= 0.04045)
            g = g / 12.92f;
        else
            g = (float) Math.pow((g + 0.055) / 1.055, 2.4);

        if (b <= 0.04045)
            b = b / 12.92f;
        else
            b = (float) Math.pow((b + 0.055) / 1.055, 2.4);


        X = 0.436052025f * r + 0.385081593f * g + 0.143087414f * b;
        Y = 0.222491598f * r + 0.71688606f * g + 0.060621486f * b;
        Z = 0.013929122f * r + 0.097097002f * g + 0.71418547f * b;

        // XYZ to Lab
        xr = X / Xr;
        yr = Y / Yr;
        zr = Z / Zr;

        if (xr > eps)
            fx = (float) Math.pow(xr, 1 / 3.);
        else
            fx = (float) ((k * xr + 16.) / 116.);

        if (yr > eps)
            fy = (float) Math.pow(yr, 1 / 3.);
        else
            fy = (float) ((k * yr + 16.) / 116.);

        if (zr > eps)
            fz = (float) Math.pow(zr, 1 / 3.);
        else
            fz = (float) ((k * zr + 16.) / 116);

        Ls = (116 * fy) - 16;
        as = 500 * (fx - fy);
        bs = 200 * (fy - fz);

        int[] Lab = new int[3];
        // L runs from 0 to 100 and is scaled by 2.55 to 0..255, while a and b are only rounded;
        // white becomes (255, 0, 0) and black (0, 0, 0).
        Lab[0] = (int) (2.55 * Ls + .5);
        Lab[1] = (int) (as + .5);
        Lab[2] = (int) (bs + .5);
        return Lab;
    }

    // Euclidean distance between two colors in Lab space
   public static double getColorDifference( int color1, int color2) {
        int R1 = Color.red(color1);
        int G1 = Color.green(color1);
        int B1 = Color.blue(color1);

        int R2 = Color.red(color2);
        int G2 = Color.green(color2);
        int B2 = Color.blue(color2);

        int[] lab1 = rgb2lab(R1, G1, B1);
        int[] lab2 = rgb2lab(R2, G2, B2);

        // Black against white gives sqrt(255²) = 255, so ColorFill's tolerance of 20 is small next
        // to the full lightness range.
        return Math.sqrt((lab2[0] - lab1[0]) * (lab2[0] - lab1[0])
                + (lab2[1] - lab1[1]) * (lab2[1] - lab1[1])
                + (lab2[2] - lab1[2]) * (lab2[2] - lab1[2]));
    }

}
