// Stand-in for the photomovie library's GLMovieRecorder (not in the first commit): draws the renderer's slideshow frame by frame off the main thread and encodes it to an H.264 MP4 with jcodec, which picks its own bit rate and key frames.
package com.solsarix.app.SlideShow.photomovie.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import com.solsarix.app.SlideShow.photomovie.PhotoMovie;
import com.solsarix.app.SlideShow.photomovie.render.GLSurfaceMovieRenderer;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;

/**
 * startRecord takes the renderer's movie when it is called, then on a new thread draws frame i at
 * i*1000/frameRate ms (at 25 fps: 0, 40, 80…) while that is below the duration. An exception
 * deletes the output and reports failure, and the listener is called on that thread.
 */
public class GLMovieRecorder {
    private static final String TAG = "GLMovieRecorder";

    public interface OnRecordListener {
        void onRecordFinish(boolean success);

        void onRecordProgress(int recordedDuration, int totalDuration);
    }

    private int width;
    private int height;
    private int frameRate;
    private String outputPath;
    private GLSurfaceMovieRenderer movieRenderer;

    public GLMovieRecorder(Context context) {
    }

    public void configOutput(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.outputPath = outputPath;
    }

    public void setDataSource(GLSurfaceMovieRenderer movieRenderer) {
        this.movieRenderer = movieRenderer;
    }

    public void startRecord(OnRecordListener listener) {
        PhotoMovie movie = movieRenderer.getPhotoMovie();
        new Thread(() -> {
            boolean success = false;
            File output = new File(outputPath);
            try {
                int total = movie.getDuration();
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(frame);
                AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(output, frameRate);
                for (int i = 0; i * 1000L / frameRate < total; i++) {
                    int time = (int) (i * 1000L / frameRate);
                    movie.drawFrame(canvas, time);
                    encoder.encodeImage(frame);
                    listener.onRecordProgress(time, total);
                }
                encoder.finish();
                success = true;
            } catch (Exception e) {
                Log.e(TAG, "record: " + e.getMessage());
                output.delete();
            }
            listener.onRecordFinish(success);
        }, TAG).start();
    }
}
