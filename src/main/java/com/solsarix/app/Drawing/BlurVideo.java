package com.solsarix.app.Drawing;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daasuu.gpuv.composer.GPUMp4Composer;
import com.daasuu.gpuv.egl.filter.GlGaussianBlurFilter;

/**
 * Writes a blurred copy of a downloaded video to the output path with the GPU composer, starting
 * at once. Progress (in percent), completion and errors reach the listener on the main thread;
 * the finished file is added to the media store so the gallery shows it.
 */
public class BlurVideo {

    public BlurVideo(Context context, String inputPath, String outputPath, OnBlurVideoListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new GPUMp4Composer(inputPath, outputPath)
                .filter(new GlGaussianBlurFilter())
                .listener(new GPUMp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        main.post(() -> listener.onProgressListener((int) (progress * 100)));
                    }

                    @Override
                    public void onCompleted() {
                        MediaScannerConnection.scanFile(context, new String[]{outputPath}, null, null);
                        main.post(listener::onComplete);
                    }

                    @Override
                    public void onCanceled() {
                        main.post(() -> listener.onErrorListener("Cancelled"));
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        Log.e("BlurVideo", "cannot blur " + inputPath, exception);
                        main.post(() -> listener.onErrorListener(exception.getMessage()));
                    }
                })
                .start();
    }
}
