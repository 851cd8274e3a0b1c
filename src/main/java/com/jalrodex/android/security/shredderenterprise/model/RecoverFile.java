/*
 * Plain holder for a file's absolute path, path, size and last-modified time, filled only through
 * its setters or public fields.
 */
package com.jalrodex.android.security.shredderenterprise.model;

public class RecoverFile {
    public String absolutePath, path;
    public long length, lastModified;

    public String getAbsolutePath() {
        return absolutePath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getLength() {
        return length;
    }

    public String getPath() {
        return path;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * toString returns the path alone, so an unset path yields null, and the length and time never
     * appear in the text.
     */
    @Override
    public String toString() {
        return getPath();
    }
}
