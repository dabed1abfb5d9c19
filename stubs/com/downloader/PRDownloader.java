// Stand-in for PRDownloader (not served): downloads a URL (http, https, file) to dirPath/fileName on a background thread.
package com.downloader;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    static final AtomicInteger IDS = new AtomicInteger();
    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        // The context is ignored here, whereas PRDownloader uses it to set up its database and
        // other components.
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
