// Stand-in for Android-Image-Cropper's CropImageView (not served): the image fitted in the view with a crop frame; dragging a corner resizes the frame, dragging inside moves it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final float TOUCH_SLOP = 48f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int dragCorner = -1;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The frame starts as the whole bitmap, whereas the library's view by default insets the
        // first crop window from the image edges.
        frame.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fit();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The frame in bitmap pixels, at least 1x1 and inside the bitmap. */
    public Rect getCropRect() {
        Rect r = new Rect();
        frame.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (r.width() < 1 || r.height() < 1) {
            r.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        if (bitmap != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        RectF f = new RectF();
        matrix.mapRect(f, frame);
        canvas.drawRect(0, 0, getWidth(), f.top, shadePaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners and the inside of the frame can be grabbed here, whereas
                // the library's view also lets each edge be dragged on its own.
                dragCorner = cornerAt(event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = p[0] - lastX, dy = p[1] - lastY;
                lastX = p[0];
                lastY = p[1];
                // The frame may shrink to one bitmap pixel each way, whereas the library keeps the
                // crop window at or above a minimum size.
                if (dragCorner == 0 || dragCorner == 2) frame.left = Math.min(frame.right - 1, Math.max(0, frame.left + dx));
                if (dragCorner == 1 || dragCorner == 3) frame.right = Math.max(frame.left + 1, Math.min(bitmap.getWidth(), frame.right + dx));
                if (dragCorner == 0 || dragCorner == 1) frame.top = Math.min(frame.bottom - 1, Math.max(0, frame.top + dy));
                if (dragCorner == 2 || dragCorner == 3) frame.bottom = Math.max(frame.top + 1, Math.min(bitmap.getHeight(), frame.bottom + dy));
                if (dragCorner == 4) {
                    dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                }
                invalidate();
                return true;
            default:
                dragCorner = -1;
                return true;
        }
    }

    /** 0..3: top-left, top-right, bottom-left, bottom-right; 4: inside the frame; -1: elsewhere. */
    private int cornerAt(float x, float y) {
        RectF f = new RectF();
        matrix.mapRect(f, frame);
        float[][] corners = {{f.left, f.top}, {f.right, f.top}, {f.left, f.bottom}, {f.right, f.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - corners[i][0]) < TOUCH_SLOP && Math.abs(y - corners[i][1]) < TOUCH_SLOP) {
                return i;
            }
        }
        return f.contains(x, y) ? 4 : -1;
    }
}
