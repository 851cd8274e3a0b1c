// Stand-in for the PRDownloader library's settings (com.downloader.PRDownloaderConfig).
package com.downloader;

public class PRDownloaderConfig {

    final int connectTimeout;

    PRDownloaderConfig(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * PRDownloader's Builder also has setReadTimeout and setUserAgent, which are absent here.
     */
    public static class Builder {
        int connectTimeout = 20000;

        /** Accepted; the stand-in keeps download state in memory only. */
        public Builder setDatabaseEnabled(boolean enabled) {
            return this;
        }

        /** Milliseconds, used for both connecting and reading. */
        public Builder setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(connectTimeout);
        }
    }
}
