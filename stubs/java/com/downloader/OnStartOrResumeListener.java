// Stand-in for the PRDownloader library's start listener (com.downloader.OnStartOrResumeListener).
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
