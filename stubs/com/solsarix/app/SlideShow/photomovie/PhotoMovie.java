// Stand-in for the photomovie library's PhotoMovie (not in the first commit): a plain slideshow: each photo fills the frame for its time, followed by an 800 ms change in which the next one slides in from the right (HORIZONTAL_TRANS, SCALE_TRANS) or from below (VERTICAL_TRANS), or fades in (the other kinds); the last photo stays for its change time.
package com.solsarix.app.SlideShow.photomovie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solsarix.app.SlideShow.photomovie.model.PhotoSource;

public class PhotoMovie {
    private static final int CHANGE_MS = 800;

    private final PhotoSource photoSource;
    private final PhotoMovieFactory.PhotoMovieType type;
    private final int photoDuration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    PhotoMovie(PhotoSource photoSource, PhotoMovieFactory.PhotoMovieType type, int photoDuration) {
        this.photoSource = photoSource;
        this.type = type;
        this.photoDuration = Math.max(1, photoDuration);
    }

    public PhotoSource getPhotoSource() {
        return photoSource;
    }

    /** The whole slideshow, in ms: each photo's time and its change. */
    public int getDuration() {
        return (photoDuration + CHANGE_MS) * photoSource.size();
    }

    /** Draws the frame at timeMs over the whole canvas. */
    public void drawFrame(Canvas canvas, int timeMs) {
        canvas.drawColor(Color.BLACK);
        int count = photoSource.size();
        if (count == 0) {
            return;
        }
        int index = Math.min(count - 1, Math.max(0, timeMs) / (photoDuration + CHANGE_MS));
        float progress = index + 1 < count ? (timeMs - index * (photoDuration + CHANGE_MS) - photoDuration) / (float) CHANGE_MS : 0;
        draw(canvas, index, 0, 0, 255);
        if (progress <= 0) {
            return;
        }
        progress = Math.min(1, progress);
        switch (type) {
            case HORIZONTAL_TRANS:
            case SCALE_TRANS:
                draw(canvas, index + 1, (1 - progress) * canvas.getWidth(), 0, 255);
                break;
            case VERTICAL_TRANS:
                draw(canvas, index + 1, 0, (1 - progress) * canvas.getHeight(), 255);
                break;
            default:
                draw(canvas, index + 1, 0, 0, (int) (progress * 255));
        }
    }

    private void draw(Canvas canvas, int index, float dx, float dy, int alpha) {
        Bitmap bitmap = photoSource.get(index).getBitmap();
        if (bitmap == null) {
            return;
        }
        // centre-crop the photo into the frame
        float scale = Math.max(canvas.getWidth() / (float) bitmap.getWidth(), canvas.getHeight() / (float) bitmap.getHeight());
        int w = (int) (canvas.getWidth() / scale);
        int h = (int) (canvas.getHeight() / scale);
        int left = (bitmap.getWidth() - w) / 2;
        int top = (bitmap.getHeight() - h) / 2;
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + w, top + h),
                new RectF(dx, dy, dx + canvas.getWidth(), dy + canvas.getHeight()), paint);
    }
}
