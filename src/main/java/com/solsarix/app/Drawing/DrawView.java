/*
 * Shows one image inside an adjustable rectangle that the user can move, resize from any side and
 * rotate with a handle drawn below it. bmp holds the unrotated source, and setm rebuilds mbmp, the
 * rotated copy that onDraw scales into rect through alphapaint; Glide loads in resetdata and
 * drawbmp fill these bitmaps asynchronously. onTouchEvent picks a drag mode in groupId on
 * ACTION_DOWN and reshapes rect or changes angle on each ACTION_MOVE. On ACTION_UP it moves the
 * handle back under rect and stores the handle's x in tempx as the zero point for the next
 * rotation.
 */
package com.solsarix.app.Drawing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solsarix.app.R;

import java.util.ArrayList;

public class DrawView extends View {
    /**
     * Destination of the image in view coordinates; the outline, the corner marks and the handle
     * position are all derived from it.
     */
    Rect rect;
    Canvas canvas;
    Paint paint;
    String uri;
    Point point1, point2, point3, point4, point5;
    int startx, starty;
    public String url;
    Matrix matrix;
    /**
     * bmp is the unrotated source that setm rotates; mbmp is what onDraw paints, and resetdata's
     * load and setBitmap also assign it directly.
     */
    Bitmap bmp, mbmp;
    int angle = 0;
    /**
     * Snapshot of rect taken on ACTION_DOWN inside the rectangle, so a move drag offsets from
     * fixed bounds rather than from the already moved rect.
     */
    int oldleft = 0, oldright = 0, oldtop = 0, oldbottom = 0;
    Context context;
    /**
     * Drag mode chosen on ACTION_DOWN: 0 left of rect, 1 below, 2 right, 3 above, 4 inside (move),
     * 5 on the handle (rotate), -1 none after ACTION_UP.
     */
    int groupId = -1;
    /**
     * Only one ball is ever added, and the touch code addresses it as index 0, the rotation
     * handle.
     */
    private ArrayList<ColorBall> colorballs = new ArrayList<>();
    private int balID = 0;
    /**
     * mX and mY are the last accepted finger position; they change only when the finger moves at
     * least TOUCH_TOLERANCE pixels on some axis.
     */
    private float mX, mY, startt, startl;
    private static final float TOUCH_TOLERANCE = 4;
    Paint alphapaint;
    /**
     * Handle x recorded on ACTION_UP; a rotate drag measures angle as the finger's horizontal
     * distance from it.
     */
    int tempx;
    int wi = 9, hi = 16;
    /**
     * Height-to-width ratio of the loaded image, 16/9 (about 1.78) until resetdata's load replaces
     * it.
     */
    double temp = (double) 16 / 9;

    /**
     * Each constructor stores the context before init, because init hands it to the ColorBall.
     */
    public DrawView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public Paint getAlphapaint() {
        return alphapaint;
    }

    /**
     * Alpha runs 0 to 255 and applies only to the image; the outline, corner marks and handle use
     * other paints.
     */
    public void setAlphapaint(int alpha) {
        this.alphapaint.setAlpha(alpha);
        Log.i("ALPHA:", String.valueOf(alphapaint.getAlpha()));
        invalidate();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        resetdata(url);
    }

    /**
     * The given bitmap becomes the rotation source at once, while the url load later replaces only
     * mbmp.
     */
    public void setUrl(String url, Bitmap bmp) {
        this.url = url;
        this.bmp = bmp;
        resetdata(url);
    }

    /**
     * Both fields get the same bitmap, so the unrotated image shows until setm next runs.
     */
    public void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
        this.mbmp = bmp;
        invalidate();
    }

    /**
     * The view's context must be an Activity, or the cast below throws ClassCastException.
     */
    public void resetdata2() {
        angle = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // The rectangle spans the full screen width from y 200 to 400 pixels above the screen
        // bottom; nothing here requests a redraw, so it appears on the next draw.
        rect.set(0, 200, width, height - 400);
    }

    /**
     * Passing null only stores it; a non-null uri starts an asynchronous load whose result lands
     * in mbmp and resizes rect.
     */
    public void resetdata(String uri) {
        this.uri = uri;
        if (uri != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(uri)

                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap mbmp, Transition<? super Bitmap> transition) {
                            wi = mbmp.getWidth();
                            hi = mbmp.getHeight();
                            DrawView.this.mbmp = mbmp;
                            temp = (double) hi / wi;
                            angle = 0;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            ((Activity) getContext()).getWindowManager()
                                    .getDefaultDisplay()
                                    .getMetrics(displayMetrics);
                            int height = displayMetrics.heightPixels;
                            int width = displayMetrics.widthPixels;
                            // Scales the image height to the screen width, e.g. a 1000x500 image
                            // on a 1080-wide screen gives temp 0.5, height2 540 and rect (10, 150,
                            // 1068, 690).
                            double temp1 = temp * width;
                            int height2 = (int) temp1;
                            temp = (double) height2 / width;
                            rect.set(10, 150, width - 12, height2 + 150);
                            invalidate();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            invalidate();
                        }
                    });

        }
    }

    /**
     * Rebuilds mbmp from bmp at the new angle; with no bmp only the stored angle changes.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        setm();
        invalidate();
    }

    public Rect getRect() {
        return rect;
    }

    public Bitmap getMbmp() {
        return mbmp;
    }

    /**
     * Called from every constructor to create the paints, the rect, the matrix and the rotation
     * handle.
     */
    public void init() {
        alphapaint = new Paint();
        rect = new Rect();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        setFocusable(true);
        canvas = new Canvas();
        matrix = new Matrix();
        // uri has not been assigned yet during construction, so this starts no load.
        resetdata(uri);
        point5 = new Point();
        // rect is still empty here, so the handle starts at (0, 50) and only moves under the image
        // on the first ACTION_UP.
        point5.x = (rect.right - rect.left) / 2 + rect.left;
        point5.y = rect.bottom + 50;
        ColorBall colorball = new ColorBall(context, R.drawable.ic_rotate_circular_arrow_around_a_rotated_square, point5);
        colorballs.add(colorball);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.parseColor("#55000000"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        // drawPaint fills the whole canvas whatever the stroke style, tinting the view with the
        // translucent black first.
        canvas.drawPaint(paint);

        // Color for the outline rectangle
        paint.setColor(Color.parseColor("#000000"));

        // Runs every frame, but it only starts a load while url is non-null.
        drawbmp();
        if (mbmp != null) {
            // A null source rect draws the whole of mbmp stretched into rect, so a rotated
            // bitmap's larger bounds are shrunk to fit.
            canvas.drawBitmap(mbmp, null, rect, alphapaint);
        }
        canvas.drawRect(rect, paint);
        for (ColorBall ball : colorballs) {
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), new Paint());
        }
        // Clearing url after the first draw stops drawbmp from starting the same load again on
        // later frames or moves.
        url = null;
        System.out.println("=========rectondraw====" + rect);
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setStrokeWidth(15);
        p.setStyle(Paint.Style.STROKE);
        // Each corner gets two 40-pixel red strokes running inward along its two edges.
        canvas.drawLine(rect.left + 0, rect.top + 0, rect.left + 40, rect.top + 0, p);
        canvas.drawLine(rect.left + 0, rect.top + 0, rect.left + 0, rect.top + 40, p);
        canvas.drawLine(rect.right + 0, rect.top + 0, rect.right - 40, rect.top + 0, p);
        canvas.drawLine(rect.right + 0, rect.top + 0, rect.right + 0, rect.top + 40, p);
        canvas.drawLine(rect.left + 0, rect.bottom + 0, rect.left + 40, rect.bottom + 0, p);
        canvas.drawLine(rect.left + 0, rect.bottom + 0, rect.left + 0, rect.bottom - 40, p);
        canvas.drawLine(rect.right + 0, rect.bottom + 0, rect.right - 40, rect.bottom + 0, p);
        canvas.drawLine(rect.right + 0, rect.bottom - 40, rect.right + 0, rect.bottom + 0, p);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer events carry index bits and match none of
        // the cases below.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("rot_lib", "action down called");
                startx = x;
                starty = y;
                // The hit point is the handle's horizontal centre at its bottom edge, and a touch
                // within 50 pixels on both axes of it starts rotation.
                int ctx = colorballs.get(0).getX() + (colorballs.get(0).getWidthOfBall() / 2);
                int cty = colorballs.get(0).getY() + colorballs.get(0).getHeightOfBall();
                if ((startx > ctx - 50 && startx < ctx + 50) && (starty > cty - 50 && starty < cty + 50)) {
                    groupId = 5;
                } else if ((startx > rect.left && startx < rect.right) && (starty > rect.top && starty < rect.bottom)) {
                    groupId = 4;
                    oldleft = rect.left;
                    oldright = rect.right;
                    oldtop = rect.top;
                    oldbottom = rect.bottom;

                } else if (startx > rect.right) {
                    groupId = 2;
                } else if (starty > rect.bottom) {
                    groupId = 1;
                } else if (startx < rect.left) {
                    groupId = 0;
                } else if (starty < rect.top) {
                    groupId = 3;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                drawbmp();
                // Movement under 4 pixels on both axes keeps the old position, so small jitter
                // leaves the rectangle unchanged.
                float dx = Math.abs(x - mX);
                float dy = Math.abs(y - mY);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    mX = x;
                    mY = y;
                }
                // Below mode moves bottom plus the nearer side, e.g. rect (100,100,500,400) with
                // finger at (450,600) is right of centre 300 and becomes (100,100,450,600).
                if (groupId == 1) {
                    Log.d("rot_lib", "action move groupid 1 called");
                    int heigth = (int) mY;
                    int width = (int) mX;
                    int sx=(int) mX;
                    if (mY > rect.top && mX > rect.left && mX > rect.left + ((rect.right - rect.left) / 2)) {

                        rect.set(rect.left, rect.top, width, heigth);
                    } else if (mY > rect.top && mX < rect.right && mX < rect.right - ((rect.right - rect.left) / 2)) {

                        rect.set(sx, rect.top, rect.right, heigth);
                    }
                } else if (groupId == 2) {
                    Log.d("rot_lib", "action move groupid 2 called");
                    int heigth = (int) mY;
                    int width = (int) mX;
                    int sy = (int) mY;
                    if (mY > rect.top && mY > rect.top + ((rect.bottom - rect.top) / 2) && mX > rect.left) {
                        rect.set(rect.left, rect.top, width, heigth);
                    } else if (mY < rect.bottom && mY < rect.top + ((rect.bottom - rect.top) / 2) && mX > rect.left) {
                        rect.set(rect.left, sy, width, rect.bottom);
                    }

                } else if (groupId == 0) {
                    Log.d("rot_lib", "action move groupid 0 called");
                    int heigth = (int) mY;
                    int width = (int) mX;
                    int sy = (int) mY;
                    if (mY > rect.top && mY > rect.top + ((rect.bottom - rect.top) / 2) && mX < rect.right) {
                        rect.set(width, rect.top, rect.right, heigth);
                    } else if (mY < rect.bottom && mY < rect.top + ((rect.bottom - rect.top) / 2) && mX < rect.right) {
                        rect.set(width, sy, rect.right, rect.bottom);
                    }

                } else if (groupId == 3) {
                    Log.d("rot_lib", "action move groupid 3 called");
                    int heigth = (int) mY;
                    int width = (int) mX;
                    int sx = (int) mX;
                    if (mY < rect.bottom && mX > rect.left && mX > rect.left + ((rect.right - rect.left) / 2)) {
                        rect.set(rect.left, heigth, width, rect.bottom);
                    } else if (mY < rect.bottom && mX < rect.right && mX < rect.right - ((rect.right - rect.left) / 2)) {
                        rect.set(sx, heigth, rect.right, rect.bottom);
                    }
                } else if (groupId == 4) {
                    Log.d("rot_lib", "action move groupid 4 called");
                    // Translates the snapshot by the finger's offset and keeps its size, e.g.
                    // oldleft 100, startx 200, mX 260 gives left 160.
                    int x2 = (int) (oldleft + (mX - startx));
                    int y2 = (int) (oldtop + (mY - starty));
                    System.out.println(x2 + "=" + (startx - (int) mX) + "==x======y==" + (starty - (int) mY) + "=" + y2);
                    rect.set(x2, y2, x2 + (oldright - oldleft), y2 + (oldbottom - oldtop));
                } else if (groupId == 5) {
                    Log.d("rot_lib", "action move groupid 5 called");
                    // Angle is not cumulative: with tempx 500 and finger at 590 it is 90 degrees
                    // whatever earlier drags set.
                    angle = (int) mX - tempx;
                    System.out.println(tempx + "========XXX=========" + angle);
                }
                // Rebuilds mbmp on every move whatever the mode, which also discards any pixels
                // clear_bitmap erased.
                setm();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                Log.d("rot_lib", "action up called");
                // Centres the handle horizontally under rect, 50 pixels below its bottom edge.
                colorballs.get(0).setX(((rect.right - rect.left) / 2) + rect.left);
                colorballs.get(0).setY(rect.bottom + 50);
                tempx = colorballs.get(0).getX();
                groupId = -1;
                invalidate();
                break;


        }
        invalidate();
        // Returning true consumes the gesture, which is what makes the view receive the following
        // MOVE and UP events.
        return true;
    }

    /**
     * Fills the box with point1 giving the left and bottom edges and point3 the right and top,
     * drawn on the internal canvas rather than on screen.
     */
    public void shade_region_between_points() {
        canvas.drawRect(point1.x, point3.y, point3.x, point1.y, paint);
    }

    /**
     * Erases r to transparent pixels in mbmp, so r is in bitmap pixel coordinates, not view
     * coordinates.
     */
    public void clear_bitmap(Rect r) {
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // A decoded bitmap may be immutable, and a Canvas can only draw into a mutable one, hence
        // the ARGB_8888 copy.
        if (mbmp != null && !mbmp.isMutable()) {
            mbmp = mbmp.copy(Bitmap.Config.ARGB_8888, true);
        }
        canvas.setBitmap(mbmp);
        canvas.drawRect(r, clearPaint);
        invalidate();
    }

    /**
     * Loads url into bmp and rotates it through setm; the bmp check below does not wait for this
     * load and rotates whichever bitmap is already held.
     */
    public void drawbmp() {
        if (url != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap b, Transition<? super Bitmap> transition) {
                            bmp = b;
                            setm();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                    });
            if (bmp != null) {
                setm();
                Log.i("RECT", String.valueOf(rect));
            } else {
                Log.i("BMP", "BMPNULL");
            }
        } else {
            Log.i("DRAWBMP:", "URL NULL");
        }
    }

    /**
     * Rotates bmp by angle degrees about its centre into a new mbmp; the new bitmap's bounds
     * enclose the rotated image, so a 100x100 source at 45 degrees grows to about 142x142.
     */
    public void setm() {
        matrix.reset();
        if (bmp != null) {
            matrix.postRotate(angle, bmp.getWidth() / 2, bmp.getHeight() / 2);
            mbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            invalidate();
        }
    }
}
