/*
 * Runs ScanRecoverFileTask over three leftovers placed on storage: a thumbnail, a gallery cache
 * file and a JPEG in another app's Pictures folder. It then checks the callbacks. With false the
 * files are only reported; with true they are also deleted. The run helper waits for the
 * background work and then idles the main looper, so queued progress and completion callbacks
 * arrive before the assertions.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import static com.jalrodex.android.security.shredderenterprise.Host.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The recoverable-images screen, the reminder service and the free-space pass run this scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanRecoverFileTaskTest {

    File thumbnail, cacheFile, picture;
    List<Integer> counts = new ArrayList<>();
    ArrayList<File> found;
    /**
     * Starts at -1, so a missing onComplete call fails the count check instead of matching zero.
     */
    int finalCount = -1;

    @Before
    public void leftovers() throws Exception {
        thumbnail = put("DCIM/.thumbnails/1001.jpg", new byte[]{1, 2, 3});
        cacheFile = put("Android/data/com.android.gallery3d/cache/imgcache.0", new byte[]{4, 5, 6});
        picture = put("Android/data/com.some.app/files/Pictures/photo.jpg", JpegExtractorTest.jpeg(12, 12));
    }

    void run(boolean delete) throws Exception {
        ScanRecoverFileTask task = new ScanRecoverFileTask(new ProgressCallback() {
            @Override
            public void onProgress(File file, int count) {
                // Progress must be delivered on the main thread; a worker-thread call fails the
                // run here.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                counts.add(count);
            }

            @Override
            public void onComplete(ArrayList<File> files, int count) {
                found = files;
                finalCount = count;
            }
        }, delete);
        // get() blocks until the background work ends. The posted callbacks still wait on the main
        // looper until the idle below.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void findsTheLeftoverPicturesAndCaches() throws Exception {
        run(false);
        // Compared as sets because the scan's order is not fixed.
        assertEquals(new HashSet<>(List.of(thumbnail, cacheFile, picture)), new HashSet<>(found));
        // One progress call per file found, with counts rising 1, 2, 3.
        assertEquals(List.of(1, 2, 3), counts);
        assertEquals(3, finalCount);
        assertTrue(thumbnail.exists() && cacheFile.exists() && picture.exists());
    }

    @Test
    public void withTrueDeletesWhatItFinds() throws Exception {
        run(true);
        assertEquals(3, found.size());
        assertEquals(3, finalCount);
        assertFalse(thumbnail.exists() || cacheFile.exists() || picture.exists());
    }
}
