// Stand-in for the PRDownloader library's download request (com.downloader): fetches url with
// HttpURLConnection on its own thread into dirPath/fileName (through a temporary file that is
// renamed when complete) and reports on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest implements Runnable {

    final String url, dirPath, fileName;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    OnProgressListener progressListener;
    OnStartOrResumeListener startOrResumeListener;
    OnDownloadListener downloadListener;
    int id;
    volatile Status status = Status.UNKNOWN;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startOrResumeListener = listener;
        return this;
    }

    /** Starts the download and returns its id (never 0). */
    public int start(OnDownloadListener listener) {
        downloadListener = listener;
        // A running counter here, whereas PRDownloader derives the id from url, dirPath and
        // fileName, so the same file keeps its id.
        id = PRDownloader.lastId.incrementAndGet();
        status = Status.RUNNING;
        PRDownloader.requests.put(id, this);
        Thread worker = new Thread(this, "PRDownloader-" + id);
        worker.setDaemon(true);
        worker.start();
        return id;
    }

    @Override
    public void run() {
        File part = new File(dirPath, fileName + ".part" + id);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PRDownloader.config.connectTimeout);
            connection.setReadTimeout(PRDownloader.config.connectTimeout);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                fail(code);
                return;
            }
            if (startOrResumeListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startOrResumeListener.onStartOrResume();
                    }
                });
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && status == Status.RUNNING) {
                    out.write(buffer, 0, n);
                    done += n;
                    // the last report is made once the file is in place
                    if (done != total) {
                        progress(done, total);
                    }
                }
            }
            if (status != Status.RUNNING) {
                // Deleted here, whereas PRDownloader keeps a paused download's partial file so
                // that resume can continue it.
                part.delete();
                return;
            }
            if (!part.renameTo(new File(dirPath, fileName))) {
                throw new IOException("cannot rename " + part);
            }
            status = Status.COMPLETED;
            progress(done, total); // total is -1 when the server sent no length, as the library reports it
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadListener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            part.delete();
            fail(0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    void progress(long done, long total) {
        if (progressListener != null) {
            final Progress progress = new Progress(done, total);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressListener.onProgress(progress);
                }
            });
        }
    }

    /** Reports a failure, unless the download was paused meanwhile. */
    void fail(int responseCode) {
        if (status != Status.RUNNING) {
            return;
        }
        status = Status.FAILED;
        final Error error = new Error(responseCode);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadListener.onError(error);
            }
        });
    }

    public static class Builder {
        final String url, dirPath, fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }
}
