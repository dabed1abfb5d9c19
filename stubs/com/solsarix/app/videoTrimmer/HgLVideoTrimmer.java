// Stand-in for the video trimmer widget HgLVideoTrimmer (not in the first commit): a preview that plays the picked range, a strip of frames from the video with two handles that set the start and end points (ms), and a line telling the range.
package com.solsarix.app.videoTrimmer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsarix.app.videoTrimmer.interfaces.OnHgLVideoListener;
import com.solsarix.app.videoTrimmer.interfaces.OnTrimVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * setMaxDuration sets the range to the whole span from 0 to the maximum, and dragging the strip
 * moves whichever handle is nearer at touch-down, clamped so start never passes end; each move
 * rewrites the range text. Playback seeks to the start point, and a 100 ms poll pauses it once the
 * position reaches the end point. setTimeLine decodes frames off the main thread and always hands
 * them to the strip on the main thread, so a failed decode leaves a partial or empty strip.
 */
public class HgLVideoTrimmer extends FrameLayout {
    private static final String TAG = "HgLVideoTrimmer";
    private static final int FRAME_COUNT = 8;

    private final FrameLayout trimPlayerLayout;
    private final VideoView videoView;
    private final ImageView playView;
    private final TimeLineView timeLine;
    private final TextView videoInformation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnTrimVideoListener onTrimVideoListener;
    private OnHgLVideoListener onHgLVideoListener;
    private int maxDuration;
    private int startPoint;
    private int endPoint;

    private final Runnable stopAtEndPoint = new Runnable() {
        @Override
        public void run() {
            if (!videoView.isPlaying()) {
                return;
            }
            if (videoView.getCurrentPosition() >= endPoint) {
                videoView.pause();
                playView.setVisibility(View.VISIBLE);
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    public HgLVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        trimPlayerLayout = new FrameLayout(context);
        videoView = new VideoView(context);
        trimPlayerLayout.addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        playView.setContentDescription("Play");
        trimPlayerLayout.addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        trimPlayerLayout.setOnClickListener(view -> togglePlayback());
        column.addView(trimPlayerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * dp)));
        timeLine = new TimeLineView(context);
        column.addView(timeLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (56 * dp)));
        videoInformation = new TextView(context);
        videoInformation.setTextColor(Color.WHITE);
        videoInformation.setGravity(Gravity.CENTER);
        column.addView(videoInformation, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        videoView.setOnPreparedListener(mediaPlayer -> {
            if (onHgLVideoListener != null) {
                onHgLVideoListener.onVideoPrepared();
            }
        });
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (onTrimVideoListener != null) {
                onTrimVideoListener.onError("Something went wrong reason : " + what);
            }
            return true;
        });
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = Math.max(0, maxDuration);
        startPoint = 0;
        endPoint = this.maxDuration;
        updateVideoInformation();
        timeLine.invalidate();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        this.onTrimVideoListener = onTrimVideoListener;
    }

    public void setOnHgLVideoListener(OnHgLVideoListener onHgLVideoListener) {
        this.onHgLVideoListener = onHgLVideoListener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    /** Fills the strip with frames taken evenly across the video, read off the main thread. */
    public void setTimeLine(Uri uri) {
        Context context = getContext();
        new Thread(() -> {
            List<Bitmap> frames = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                for (int i = 0; i < FRAME_COUNT; i++) {
                    // With FRAME_COUNT 8 the frames come from 0, 1/8 … 7/8 of the duration in
                    // microseconds, never from the very end.
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                    if (frame != null) {
                        frames.add(frame);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "timeline: " + e.getMessage());
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            handler.post(() -> timeLine.setFrames(frames));
        }).start();
    }

    public void setCanvausClear() {
        timeLine.setFrames(new ArrayList<>());
    }

    public void setVideoInformationVisibility(boolean visible) {
        videoInformation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPlayerViewButtonVisiblity(int visibility) {
        playView.setVisibility(visibility);
    }

    public void setPlayerViewVisiblity(int visibility) {
        videoView.setVisibility(visibility);
    }

    /** Shows or hides the trimmer's own player, which plays the picked range. */
    public void setTrimPlayerLayout(boolean visible) {
        trimPlayerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            videoView.setVisibility(View.VISIBLE);
            videoView.seekTo(startPoint);
        } else if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void setmPlayView(boolean visible) {
        playView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getStartPoint() {
        return startPoint;
    }

    public int getEndPoint() {
        return endPoint;
    }

    public int getVideoTime() {
        return endPoint - startPoint;
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playView.setVisibility(View.VISIBLE);
        } else {
            videoView.seekTo(startPoint);
            videoView.start();
            playView.setVisibility(View.GONE);
            handler.post(stopAtEndPoint);
        }
    }

    private void updateVideoInformation() {
        videoInformation.setText(String.format(Locale.US, "%s - %s (%s)", time(startPoint), time(endPoint),
                time(endPoint - startPoint)));
    }

    private static String time(int ms) {
        int seconds = ms / 1000;
        // Shows minutes and seconds and drops the milliseconds: 75900 ms gives 01:15.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The frame strip; dragging near a handle moves it, the range between the handles stays lit. */
    private class TimeLineView extends View {
        private final Paint shade = new Paint();
        private final Paint handlePaint = new Paint();
        private final RectF cell = new RectF();
        private List<Bitmap> frames = new ArrayList<>();
        private boolean movingStart;

        TimeLineView(Context context) {
            super(context);
            shade.setColor(0x99000000);
            handlePaint.setColor(Color.WHITE);
            handlePaint.setStrokeWidth(6);
        }

        void setFrames(List<Bitmap> frames) {
            this.frames = frames;
            invalidate();
        }

        private float xOf(int point) {
            // Maps ms to pixels, e.g. 2500 of 10000 on a 400-pixel strip gives x 100; with no
            // duration set, both handles sit at x 0.
            return maxDuration == 0 ? 0 : getWidth() * (float) point / maxDuration;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = frames.isEmpty() ? 0 : getWidth() / (float) frames.size();
            for (int i = 0; i < frames.size(); i++) {
                cell.set(i * width, 0, (i + 1) * width, getHeight());
                canvas.drawBitmap(frames.get(i), null, cell, null);
            }
            float start = xOf(startPoint);
            float end = xOf(endPoint);
            canvas.drawRect(0, 0, start, getHeight(), shade);
            canvas.drawRect(end, 0, getWidth(), getHeight(), shade);
            canvas.drawLine(start, 0, start, getHeight(), handlePaint);
            canvas.drawLine(end, 0, end, getHeight(), handlePaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (maxDuration == 0 || getWidth() == 0) {
                return false;
            }
            // The touch x is clamped to the strip and scaled to ms, e.g. x 150 on a 300-pixel
            // strip with maxDuration 10000 gives 5000.
            int point = (int) (Math.max(0, Math.min(1, event.getX() / getWidth())) * maxDuration);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                movingStart = Math.abs(point - startPoint) < Math.abs(point - endPoint);
            }
            if (movingStart) {
                startPoint = Math.min(point, endPoint);
            } else {
                endPoint = Math.max(point, startPoint);
            }
            updateVideoInformation();
            invalidate();
            return true;
        }
    }
}
