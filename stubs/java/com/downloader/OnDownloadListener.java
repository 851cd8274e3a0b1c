// Stand-in for the PRDownloader library's download outcome listener (com.downloader.OnDownloadListener).
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
