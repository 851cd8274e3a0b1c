/*
 * Walks three external storage folders on a background thread, collecting the matches in files
 * and, if asked, deleting each one as it is found. scan recurses depth first, checks isCancelled
 * between entries and publishes every match. onProgressUpdate counts those publications on the
 * main thread, and onPostExecute hands the list and a count to the callback.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks for files that still give away deleted pictures: the thumbnail folders, and under
 * Android/data every readable image and every thumbnail cache file (the names
 * FileShredderEngine.clearAllCache removes). Each find goes to onProgress on the main thread with
 * the number found so far, and the whole list to onComplete with that number, or with the number
 * deleted when the task was made to delete what it finds.
 */
public class ScanRecoverFileTask extends AsyncTask<Void, File, ArrayList<File>> {

    /**
     * Matched with startsWith on the bare file name, so "imgcache.0" and "mini.1" match but
     * "thumb_imgcache" does not.
     */
    public static final String[] CACHE_PREFIXES = {"imgcache.", "microimgcache.", "micro.",
            "attributecache.", "nano.", "mini."};

    public ProgressCallback callback;
    public boolean delete;
    /**
     * Filled only by scan on the background thread and returned as the task's result, so the
     * callback receives this same list.
     */
    public ArrayList<File> files = new ArrayList<>();
    /**
     * Counts only successful deletes; a file that could not be deleted is still in files.
     */
    public int deletedCount;
    /**
     * Incremented on the main thread as publications arrive, so each onProgress call gets its own
     * running number.
     */
    public int reportedCount;

    public ScanRecoverFileTask(ProgressCallback callback, boolean delete) {
        this.callback = callback;
        this.delete = delete;
    }

    @Override
    protected ArrayList<File> doInBackground(Void... voids) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both thumbnail folders accept every file. A folder that is missing makes listFiles
        // return null and is skipped.
        scan(new File(root + "/.thumbnails"), true);
        scan(new File(root + "/DCIM/.thumbnails"), true);
        // Under Android/data, files are tested by name prefix first and then by decoding the image
        // bounds.
        scan(new File(root + "/Android/data"), false);
        return files;
    }

    /** Walks dir; in the thumbnail folders every file counts, elsewhere images and cache files. */
    public void scan(File dir, boolean everyFile) {
        File[] entries = dir.listFiles();
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            // Checked for each entry, so a cancel takes effect within the current folder. The
            // return lets each outer level stop at its own next check.
            if (isCancelled()) {
                return;
            }
            if (entry.isDirectory()) {
                scan(entry, everyFile);
            } else if (everyFile || isCacheFile(entry.getName()) || isImage(entry)) {
                files.add(entry);
                // The file is added to files before it is deleted, so in delete mode the list
                // still holds its path after the file is gone.
                if (delete && entry.delete()) {
                    deletedCount++;
                }
                publishProgress(entry);
            }
        }
    }

    public static boolean isCacheFile(String name) {
        for (String prefix : CACHE_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed: decodeFile returns no bitmap and fills in outWidth and
        // outHeight, which are not positive when decoding fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        reportedCount++;
        if (callback != null) {
            callback.onProgress(values[0], reportedCount);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<File> result) {
        if (callback != null) {
            // Example: if 10 files are found and 8 deleted, the count is 8 in delete mode and 10
            // otherwise.
            callback.onComplete(result, delete ? deletedCount : result.size());
        }
    }
}
