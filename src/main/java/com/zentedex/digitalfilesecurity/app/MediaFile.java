/*
 * Deletes a file from shared storage together with its media index entry. The index row is removed
 * first through the content resolver, and then the file. A file that is already missing still has
 * its row removed and counts as deleted.
 */
package com.zentedex.digitalfilesecurity.app;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * A file together with its row in the media index.
 */
public class MediaFile {

    public final ContentResolver contentResolver;
    public final File file;

    public MediaFile(ContentResolver contentResolver, File file) {
        this.contentResolver = contentResolver;
        this.file = file;
    }

    /**
     * Removes the file's row from the media index, then the file itself.
     *
     * @return true when the file is gone
     */
    public boolean delete() throws IOException {
        // The row is removed even when the file delete below then fails. The selection matches the
        // index's data column against the absolute path exactly.
        contentResolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()});
        // Returns true without throwing when the file did not exist to begin with.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
        return !file.exists();
    }
}
