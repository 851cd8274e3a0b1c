// Stand-in for the PRDownloader library's progress listener (com.downloader.OnProgressListener).
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
