// Stand-in for the PRDownloader library's progress report (com.downloader.Progress). totalBytes is
// -1 while the server has not said the length.
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
