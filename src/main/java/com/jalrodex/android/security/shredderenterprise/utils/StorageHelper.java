/*
 * Finds a removable, mounted volume by going through the app-specific external folders that
 * getExternalFilesDirs returns, one per volume.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.os.Environment;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;

import java.io.File;

/**
 * Finds the storage volumes of the device.
 */
public class StorageHelper {

    /**
     * The first mounted volume of the type (EXTERNAL: a removable one, an SD card), or null. Each
     * volume is found through the app's folder on it, "<root>/Android/data/<package>/files", and
     * the system's StorageManager tells whether it is removable.
     */
    public StorageVolume getStorage(StorageVolume.Type type) {
        // An entry can be null for a volume that is not available, hence the null check.
        for (File dir : DFSshredderEnterprise.appContext.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getAbsolutePath();
                // Example: /storage/1234-ABCD/Android/data/pkg/files is cut at the marker to
                // /storage/1234-ABCD. end > 0 rejects a path that begins with the marker.
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    return new StorageVolume(new File(path.substring(0, end)));
                }
            }
        }
        return null;
    }

    /**
     * Wraps the root folder of one volume found by getStorage.
     */
    public static class StorageVolume {

        public enum Type {
            EXTERNAL
        }

        /** The volume's root folder */
        public final File file;

        public StorageVolume(File file) {
            this.file = file;
        }
    }
}
