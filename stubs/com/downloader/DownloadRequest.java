// Stand-in for PRDownloader's DownloadRequest (not served): copies the URL's bytes to dirPath/fileName off the main thread and reports on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadRequest {
    private static final String TAG = "PRDownloader";

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final boolean resumable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    /**
     * The pause and cancel listeners are stored but never called, because nothing in this stub
     * pauses or cancels a request. PRDownloader calls them when the download with this id is
     * paused or cancelled.
     */
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName, boolean resumable) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.resumable = resumable;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        // The id is a running count here. PRDownloader derives it from the URL, directory and file
        // name, so the same request always gets the same id.
        final int id = PRDownloader.IDS.incrementAndGet();
        if (onStartOrResumeListener != null) {
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
        }
        PRDownloader.EXECUTOR.execute(() -> {
            final Error error = download();
            mainHandler.post(() -> {
                if (error == null) {
                    listener.onDownloadComplete();
                } else {
                    listener.onError(error);
                }
            });
        });
        return id;
    }

    /** Returns null when the file was written, else the kind of failure. */
    private Error download() {
        File target = new File(dirPath, fileName);
        File temp = new File(dirPath, fileName + ".temp");
        URLConnection connection;
        try {
            connection = new URL(url).openConnection();
            long already = resumable && temp.exists() ? temp.length() : 0;
            if (already > 0 && connection instanceof HttpURLConnection) {
                connection.setRequestProperty("Range", "bytes=" + already + "-");
            }
            connection.connect();
            boolean append = false;
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code >= 400) {
                    Log.e(TAG, "HTTP " + code + " for " + url);
                    return new Error(true, false);
                }
                append = already > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            }
            long total = connection.getContentLengthLong();
            long done = append ? already : 0;
            if (total >= 0 && append) {
                total += already;
            }
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null) {
                        final Progress progress = new Progress(done, total);
                        mainHandler.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                Log.e(TAG, "cannot move the download to " + target);
                return new Error(false, false);
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + url, e);
            if (!resumable) {
                temp.delete();
            }
            return new Error(false, true);
        }
    }
}
