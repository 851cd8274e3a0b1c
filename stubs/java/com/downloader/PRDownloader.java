// Stand-in for the PRDownloader file download library (com.downloader.PRDownloader), which is not
// served here. It really downloads: HttpURLConnection on a worker thread, callbacks on the main
// thread. Download state is kept in memory for the life of the process.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {

    static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();
    static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    static final AtomicInteger lastId = new AtomicInteger();

    /**
     * The context is unused here; PRDownloader keeps it for its download database.
     */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    /** Stops the download; its partial file is dropped and no further callback is made. */
    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && request.status == Status.RUNNING) {
            request.status = Status.PAUSED;
        }
    }
}
