// Stand-in for the photomovie library's PhotoMoviePlayer (not in the first commit): loads a slideshow's photos off the main thread, then plays it on its renderer at 25 frames a second, once or in a loop.
package com.solsarix.app.SlideShow.photomovie;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.solsarix.app.SlideShow.photomovie.model.PhotoSource;
import com.solsarix.app.SlideShow.photomovie.render.GLSurfaceMovieRenderer;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * prepare bumps a shared generation counter and decodes each photo on a new thread, reporting
 * progress per photo and stopping at the first unreadable one. It sets prepared and reports the
 * first photo's size only if no later prepare or stop has bumped the counter, and every listener
 * call comes from that thread. start needs prepared and a renderer; each frame adds the real
 * elapsed time to position, wrapping when looping, otherwise drawing the last millisecond and
 * stopping.
 */
public class PhotoMoviePlayer {
    private static final int FRAME_MS = 40;

    public interface OnPreparedListener {
        void onPreparing(PhotoMoviePlayer player, float progress);

        /** width and height are the first photo's. */
        void onPrepared(PhotoMoviePlayer player, int width, int height);

        void onError(PhotoMoviePlayer player);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts prepare and stop calls, so a preparation that was overtaken reports nothing. */
    private final AtomicInteger generation = new AtomicInteger();
    private GLSurfaceMovieRenderer movieRenderer;
    private PhotoMovie photoMovie;
    private OnPreparedListener onPreparedListener;
    private boolean loop;
    private volatile boolean prepared;
    private boolean playing;
    private int position;
    private long lastFrameAt;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            position += (int) (now - lastFrameAt);
            lastFrameAt = now;
            int duration = photoMovie.getDuration();
            if (position >= duration) {
                if (loop && duration > 0) {
                    position %= duration;
                } else {
                    movieRenderer.drawFrame(Math.max(0, duration - 1));
                    position = 0;
                    playing = false;
                    return;
                }
            }
            movieRenderer.drawFrame(position);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public PhotoMoviePlayer(Context context) {
    }

    public void setDataSource(PhotoMovie photoMovie) {
        this.photoMovie = photoMovie;
        prepared = false;
        if (movieRenderer != null) {
            movieRenderer.setPhotoMovie(photoMovie);
        }
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
        movieRenderer.setPhotoMovie(photoMovie);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void prepare() {
        int preparation = generation.incrementAndGet();
        PhotoMovie movie = photoMovie;
        OnPreparedListener listener = onPreparedListener;
        new Thread(() -> {
            PhotoSource source = movie.getPhotoSource();
            int width = 0;
            int height = 0;
            for (int i = 0; i < source.size(); i++) {
                Bitmap bitmap = source.get(i).getBitmap();
                if (preparation != generation.get()) {
                    return;
                }
                if (bitmap == null) {
                    if (listener != null) {
                        listener.onError(this);
                    }
                    return;
                }
                if (i == 0) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if (listener != null) {
                    listener.onPreparing(this, (i + 1) / (float) source.size());
                }
            }
            if (preparation == generation.get()) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared(this, width, height);
                }
            }
        }, "PhotoMoviePlayer").start();
    }

    public void start() {
        if (!prepared || playing || movieRenderer == null) {
            return;
        }
        playing = true;
        lastFrameAt = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(frame);
    }

    public void stop() {
        pause();
        position = 0;
        prepared = false;
        generation.incrementAndGet();
    }

    public boolean isPlaying() {
        return playing;
    }
}
