// Stand-in for GPUVideo's GPUMp4Composer (not served): takes the source's frames, fits each into the output size, filters it through GPUImage, encodes the frames to H.264 with jcodec and copies the source's sound track in with mp4parser.
package com.daasuu.gpuv.composer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.Container;
import com.daasuu.gpuv.egl.filter.GlFilter;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class GPUMp4Composer {
    /**
     * Frames are sampled from the source at this fixed rate in this stub. GPUVideo's composer
     * instead transcodes the source's own frames with their own timing.
     */
    private static final int FRAME_RATE = 30;

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private Rotation rotation = Rotation.NORMAL;
    private GlFilter filter;
    private Listener listener;

    public GPUMp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public GPUMp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public GPUMp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    /**
     * The turn is stored but never applied to any frame in this stub. In GPUVideo's composer, the
     * rotation turns the output video.
     */
    public GPUMp4Composer rotation(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    public GPUMp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public GPUMp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Composes on a worker thread; the listener hears from that thread. */
    public GPUMp4Composer start() {
        new Thread(() -> {
            try {
                compose();
                if (listener != null) {
                    listener.onCompleted();
                }
            } catch (Exception | LinkageError e) {
                new File(destPath).delete();
                if (listener != null) {
                    listener.onFailed(e instanceof Exception ? (Exception) e : new Exception(e));
                }
            }
        }, "GPUMp4Composer").start();
        return this;
    }

    private void compose() throws Exception {
        File pictures = new File(destPath + ".video.mp4");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);
            long durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int frames = Math.max(1, (int) (durationMs * FRAME_RATE / 1000));
            AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(pictures, FRAME_RATE);
            Bitmap[] filtered = new Bitmap[1];
            for (int i = 0; i < frames; i++) {
                Bitmap frame = fit(retriever.getFrameAtTime(i * 1_000_000L / FRAME_RATE, MediaMetadataRetriever.OPTION_CLOSEST));
                if (filter != null) {
                    GPUImage.getBitmapForMultipleFilters(frame, Collections.singletonList(filter.getImageFilter()),
                            item -> filtered[0] = item);
                    frame = filtered[0];
                }
                encoder.encodeImage(frame);
                if (listener != null) {
                    listener.onProgress((i + 1) / (double) frames);
                }
            }
            encoder.finish();
        } finally {
            retriever.release();
        }
        addSound(pictures);
        pictures.delete();
    }

    /** PRESERVE_ASPECT_FIT: the whole frame, centred on black in width x height. */
    private Bitmap fit(Bitmap frame) {
        int outWidth = width > 0 ? width : frame.getWidth();
        int outHeight = height > 0 ? height : frame.getHeight();
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        float scale = Math.min(outWidth / (float) frame.getWidth(), outHeight / (float) frame.getHeight());
        float w = frame.getWidth() * scale;
        float h = frame.getHeight() * scale;
        canvas.drawBitmap(frame, null, new RectF((outWidth - w) / 2, (outHeight - h) / 2, (outWidth + w) / 2, (outHeight + h) / 2), null);
        return out;
    }

    private void addSound(File pictures) throws Exception {
        Movie movie = MovieCreator.build(pictures.getAbsolutePath());
        try {
            for (Track track : MovieCreator.build(srcPath).getTracks()) {
                if ("soun".equals(track.getHandler())) {
                    movie.addTrack(track);
                }
            }
        } catch (Exception e) {
            // a source without a readable sound track gives a silent video
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            container.writeContainer(out.getChannel());
        }
    }
}
