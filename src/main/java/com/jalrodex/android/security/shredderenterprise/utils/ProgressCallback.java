/*
 * Lets a caller follow a ScanRecoverFileTask. onProgress fires once per published file, in order,
 * and onComplete fires once at the end unless the task is cancelled, in which case AsyncTask skips
 * onPostExecute.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the results of a {@link ScanRecoverFileTask} on the main thread: each recoverable file
 * as it is found, with the number found so far, and at the end all of them with the final count
 * (the number deleted when the task deletes).
 */
public interface ProgressCallback {

    void onProgress(File file, int count);

    void onComplete(ArrayList<File> files, int count);
}
