// Stand-in for the PRDownloader library's failure report (com.downloader.Error).
package com.downloader;

/**
 * PRDownloader's Error also has isServerError and isConnectionError.
 */
public class Error {

    final int responseCode;

    Error(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The HTTP status of a refused download; 0 when no answer came (connection or file error). */
    public int getResponseCode() {
        return responseCode;
    }
}
