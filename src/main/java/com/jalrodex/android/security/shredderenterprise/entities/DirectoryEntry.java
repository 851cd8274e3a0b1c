/*
 * Holds one file name from a directory listing. The field is public and mutable, so getFileName
 * returns whatever was assigned last.
 */
package com.jalrodex.android.security.shredderenterprise.entities;

/**
 * One entry of a listed directory.
 */
public class DirectoryEntry {

    public String fileName;

    public DirectoryEntry(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
