// Stand-in for the PRDownloader library's download state (com.downloader.Status).
package com.downloader;

/**
 * Lacks PRDownloader's QUEUED and CANCELLED.
 */
public enum Status {
    RUNNING, PAUSED, COMPLETED, FAILED, UNKNOWN
}
