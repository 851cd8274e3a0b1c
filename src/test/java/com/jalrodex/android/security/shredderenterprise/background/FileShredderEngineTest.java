/*
 * Tests of FileShredderEngine runs. Each test fills files with 'A' bytes under emulated storage
 * and calls a DFSshredderEnterprise static with an algorithm and a Recorder, which asks for the
 * service to start. runEngine then acts as the system: it builds the service from the queued
 * Intent, forwards later start intents such as stop requests, and spins the main looper. It stops
 * when the Recorder has had a final callback and the engine's task has finished. Recorder checks
 * bytes at pass boundaries, can request a stop at a chosen file and pass, and models storage
 * filling during free-space runs. The results are read from the UStaticEntity record named by the
 * final callback.
 */
package com.jalrodex.android.security.shredderenterprise.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;

import androidx.documentfile.provider.DocumentFile;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.MediaIndexProvider;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_Gutmann;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoD_5220_22_M;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The engine's jobs, started as the screens start them (DFSshredderEnterprise's static calls), on
 * files made under the emulated external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FileShredderEngineTest {

    /**
     * Every test's files go under this emulated external storage root.
     */
    final File root = Environment.getExternalStorageDirectory();
    /**
     * Tests set its watch, stopAt and storage fields before they start a job.
     */
    final Recorder recorder = new Recorder();

    /** The device: mounted shared storage holding the app's folder, and its media index. */
    @Before
    public void setUpDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public directory is the same root, so the engine's public paths and the test's files
        // agree.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // The engine's media queries under the "media" authority reach MediaIndexProvider.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
    }

    @Test
    public void shredsSelectedFilesAndFolders() throws Exception {
        // The sizes 3000 + 5000 + 100 sum to the 8100 bytes checked in the report.
        File a = write(new File(root, "a.txt"), 3000);
        File folder = new File(root, "Docs");
        File b = write(new File(folder, "b.pdf"), 5000);
        File c = write(new File(folder, "sub/c.jpg"), 100);
        // Watching all three files turns on the Recorder's byte check at each later pass.
        recorder.watch = Arrays.asList(a, b, c);

        // The folder's path shreds its contents too, including the nested sub folder.
        assertTrue(DFSshredderEnterprise.SHREDD_BATCH_FILES(
                new String[]{a.getPath(), folder.getPath()}, new ALG_US_DoD_5220_22_M(), recorder));
        runEngine();

        assertEquals(Shred_Type.FILE_FOLDER, recorder.completed);
        // passes 2 and 3 each found every byte at the previous pass's value (0, then 1); the
        // last, random pass changed the content and kept the length
        Collections.sort(recorder.checkedPasses);
        // The files may come in any order, so the list is sorted before comparing.
        assertEquals(Arrays.asList("a.txt:1", "a.txt:2", "b.pdf:1", "b.pdf:2", "c.jpg:1", "c.jpg:2"), recorder.checkedPasses);
        // All three files no longer read as all 'A' once they are done.
        assertEquals(3, recorder.overwritten.size());
        assertFalse(a.exists());
        assertFalse(folder.exists());
        UStaticEntity report = report();
        assertEquals("Completed", report.operationStatus);
        assertEquals("US DoD 5220.22-M", report.method);
        assertEquals(3, report.times);
        assertEquals(5, report.totalFile); // 3 files, 2 folders
        assertEquals(5, report.successfullyErased);
        assertEquals("8100", report.totalSizeInByte);
    }

    @Test
    public void freeUserMayShredSevenFilesADay() throws Exception {
        List<String> first = new ArrayList<>();
        // Five 10-byte files fill five of the day's seven.
        for (int i = 0; i < 5; i++) first.add(write(new File(root, "f" + i), 10).getPath());
        DFSshredderEnterprise.SHREDD_BATCH_FILES(first.toArray(new String[0]), new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();
        assertEquals(Shred_Type.FILE_FOLDER, recorder.completed);
        assertEquals(5, new PrefUtils().getProcesedFileCount());

        // 5 + 3 is more than 7
        File[] more = {write(new File(root, "g0"), 10), write(new File(root, "g1"), 10), write(new File(root, "g2"), 10)};
        Recorder second = new Recorder();
        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{more[0].getPath(), more[1].getPath(), more[2].getPath()},
                new ALG_US_DoD_5220_22_M(), second);
        runEngine(second);

        // The refused run ends with the limit callback alone, leaves every byte an 'A', and adds
        // nothing to the day's count.
        assertTrue(second.limitExceeded);
        for (File f : more) assertEquals("AAAAAAAAAA", new String(Recorder.read(f)));
        assertEquals(5, new PrefUtils().getProcesedFileCount());
    }

    @Test
    public void stopEndsTheRunWithACancelledReport() throws Exception {
        File a = write(new File(root, "a.txt"), 3000);
        File b = write(new File(root, "b.txt"), 3000);
        // At the start of a.txt's pass 1, the Recorder asks to stop and waits until runEngine has
        // delivered the stop.
        recorder.stopAt = "a.txt:1";

        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{a.getPath(), b.getPath()}, new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        // Exactly one cancel callback comes, and b.txt, which is never reached, is left in place.
        assertEquals(1, recorder.cancelled);
        assertEquals("Cancelled", report().operationStatus);
        assertTrue(b.exists());
    }

    @Test
    public void aRunIsInTheForegroundAndAStopLeavesNoWakeLockHeld() throws Exception {
        File a = write(new File(root, "a.txt"), 3000);
        recorder.stopAt = "a.txt:1";

        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{a.getPath()}, new ALG_US_DoD_5220_22_M(), recorder);
        ServiceController<FileShredderEngine> engine = runEngine();

        // A nonzero id means the service put itself in the foreground with a notification.
        assertNotEquals(0, shadowOf(engine.get()).getLastForegroundNotificationId());
        // The wake lock that was newest when the stop was asked for must be released by the end of
        // the run.
        assertFalse(recorder.lockAtStop.isHeld());
    }

    @Test
    public void gutmannPassesWriteTheirThreeBytePatterns() throws Exception {
        File a = write(new File(root, "a.txt"), 3000);
        List<byte[]> found = new ArrayList<>();
        // This override replaces the base pass check. At pass indexes 7 and 10 it reads what
        // passes 6 and 9 wrote.
        Recorder gutmann = new Recorder() {
            @Override
            public void onShreddingStartedOnFile(String filePath, String uriFile, int processed, int total, int pass, int passes) {
                if (pass == 7 || pass == 10) found.add(read(a));
            }
        };

        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{a.getPath()}, new ALG_Gutmann(), gutmann);
        runEngine(gutmann);

        byte[] pass6 = new byte[3000];
        // The pattern repeats every three bytes: bytes 0 to 2 are 92 49 24, and byte 3 is 92
        // again. 3000 bytes hold 1000 repeats.
        for (int i = 0; i < pass6.length; i++) pass6[i] = (byte) new int[]{0x92, 0x49, 0x24}[i % 3];
        assertArrayEquals(pass6, found.get(0)); // 924924
        assertArrayEquals(new byte[3000], found.get(1)); // pass 9: 000000
    }

    @Test
    public void shreddingAFileClearsThumbnailCachesButNotOtherAppsData() throws Exception {
        File a = write(new File(root, "a.txt"), 10);
        // A picture in another app's data folder, which the run must leave alone.
        File photo = new File(root, "Android/data/com.example.notes/files/Pictures/2024/photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File notes = write(new File(root, "Android/data/com.example.notes/files/docs/notes.txt"), 10);
        // A gallery thumbnail cache, which the run removes along with the file.
        File thumbnails = write(new File(root, "Android/data/com.android.gallery3d/cache/imgcache.0"), 10);

        DFSshredderEnterprise.SHREDD_BATCH_FILES(new String[]{a.getPath()}, new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertFalse(a.exists());
        assertTrue(photo.exists());
        assertTrue(notes.exists());
        assertFalse(thumbnails.exists());
    }

    @Test
    public void stoppingAFreeSpaceFillGivesOneCancelledReport() throws Exception {
        // The folder named after the package is where the dummy files go, and the Recorder watches
        // it.
        File fill = new File(root, RuntimeEnvironment.getApplication().getPackageName());
        // The earned flag is set before this job.
        new PrefUtils().setIsUserEarned(true);
        // 100 blocks in all and 3 free. At ShadowStatFs's 4096-byte blocks, that is 12288 bytes to
        // fill.
        ShadowStatFs.registerStats(root, 100, 3, 3);
        recorder.storage = fill;
        // "fill" makes the Recorder ask for a stop from its first progress callback while dummy
        // files are being written.
        recorder.stopAt = "fill";

        DFSshredderEnterprise.SHREDD_FREE_SPACE(root.getPath(), new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertEquals(1, recorder.cancelled);
        // A single usage record shows the stop wrote one report, not a cancelled one plus another.
        assertEquals(1, Entity.query(UStaticEntity.class).executeMulti().size());
        assertEquals("Cancelled", report().operationStatus);
        // Dummy files are removed even when the fill is stopped.
        assertEquals(0, fill.list().length);
    }

    @Test
    public void freeSpaceIsFilledWithDummyFilesThenCleared() throws Exception {
        File kept = write(new File(root, "kept.txt"), 100);
        File fill = new File(root, RuntimeEnvironment.getApplication().getPackageName());
        new PrefUtils().setIsUserEarned(true);
        ShadowStatFs.registerStats(root, 100, 3, 3);
        recorder.storage = fill;

        DFSshredderEnterprise.SHREDD_FREE_SPACE(root.getPath(), new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertEquals(Shred_Type.FREE_SPACE, recorder.completed);
        // The most the dummy files ever held is the full 3 * 4096 = 12288 free bytes.
        assertEquals(3 * 4096, recorder.filled);
        assertEquals(0, fill.list().length);
        assertTrue(kept.exists());
        assertEquals("Completed", report().operationStatus);
    }

    @Test
    public void wholeDeviceIsClearedThenItsFreeSpaceFilled() throws Exception {
        write(new File(root, "Docs/b.pdf"), 5000);
        write(new File(root, "Music/x.mp3"), 7000);
        write(new File(root, "a.txt"), 300);
        ShadowStatFs.registerStats(root, 100, 3, 3);
        recorder.storage = new File(root, RuntimeEnvironment.getApplication().getPackageName());

        DFSshredderEnterprise.SHREDD_ALL_PHONE(new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertEquals(Shred_Type.FULL_DEVICE, recorder.completed);
        assertEquals(3 * 4096, recorder.filled);
        // Everything under root is gone, the three files and the dummy folder alike.
        assertArrayEquals(new String[0], root.list());
        assertEquals("Completed", report().operationStatus);
    }

    @Test
    public void externalStorageEntriesAreShredded() throws Exception {
        // A folder under root stands in for the card's path, and outside.txt sits beyond it.
        File card = new File(root, "card");
        File a = write(new File(card, "a.txt"), 3000);
        File b = write(new File(card, "DCIM/b.jpg"), 5000);
        File outside = write(new File(root, "outside.txt"), 10);
        recorder.watch = Arrays.asList(a, b);
        new PrefUtils().setIsUserEarned(true);

        DFSshredderEnterprise.SHREDD_EXTERNAL_SD_ONLY(card.getPath(), new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertEquals(Shred_Type.SHRED_ALL_EXTERNAL, recorder.completed);
        Collections.sort(recorder.checkedPasses);
        assertEquals(Arrays.asList("a.txt:1", "a.txt:2", "b.jpg:1", "b.jpg:2"), recorder.checkedPasses);
        assertArrayEquals(new String[0], card.list());
        assertTrue(outside.exists());
        assertEquals("Completed", report().operationStatus);
    }

    @Test
    public void whatsAppMediaIsShredded() throws Exception {
        File image = write(new File(root, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg"), 4000);
        File other = write(new File(root, "DCIM/photo.jpg"), 10);
        // Only the WhatsApp image is watched. It takes passes 1 and 2 like any other file.
        recorder.watch = Collections.singletonList(image);
        new PrefUtils().setIsUserEarned(true);

        DFSshredderEnterprise.SHREDD_WhatsApp_Data(root.getPath(), new ALG_US_DoD_5220_22_M(), recorder);
        runEngine();

        assertEquals(Shred_Type.WhatsappData, recorder.completed);
        assertEquals(Arrays.asList("IMG-1.jpg:1", "IMG-1.jpg:2"), recorder.checkedPasses);
        // The whole WhatsApp folder is gone, while DCIM is untouched.
        assertFalse(new File(root, "WhatsApp").exists());
        assertTrue(other.exists());
        assertEquals("Completed", report().operationStatus);
    }

    /**
     * Creates missing parents and fills the file with 'A' bytes. The Recorder can then tell
     * original content from overwritten content.
     */
    static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 'A');
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    UStaticEntity report() {
        // usageId stays 0 until a completed or cancelled callback sets it.
        return Entity.query(UStaticEntity.class).where("local_id=" + recorder.usageId).execute();
    }

    ServiceController<FileShredderEngine> runEngine() throws Exception {
        return runEngine(recorder);
    }

    /**
     * The system's part: it starts the service the app asked for and hands it later start
     * commands (a stop).
     */
    ServiceController<FileShredderEngine> runEngine(Recorder callback) throws Exception {
        // The Intent queued by the static call. Without one, assertNotNull fails here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        ServiceController<FileShredderEngine> engine =
                Robolectric.buildService(FileShredderEngine.class, intent).create().startCommand(0, 1);
        // A 30-second deadline bounds the loop, after which the assertion below fails.
        long end = System.currentTimeMillis() + 30000;
        while (!(callback.done && finished(engine.get())) && System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null) {
                // Later intents, such as the one STOP_SHREDDING queues, are delivered with start
                // id 2. The latch then frees the Recorder that is blocked in await.
                engine.get().onStartCommand(next, 0, 2);
                callback.stopDelivered.countDown();
            }
            // Idling runs what was posted to the main thread. The short sleep gives the worker
            // thread time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("engine did not finish", callback.done && finished(engine.get()));
        return engine;
    }

    static boolean finished(FileShredderEngine engine) {
        // The cast requires currentTask to be an AsyncTask whenever it is not null.
        return engine.currentTask == null || ((AsyncTask<?, ?, ?>) engine.currentTask).getStatus() == AsyncTask.Status.FINISHED;
    }

    /**
     * Records what the engine reports and acts in its callbacks. It checks bytes, asks for stops,
     * and updates the free-space stats.
     */
    static class Recorder implements FileShredderEngine.OnFileShreddingCallback {
        /**
         * volatile so that the wait loop in runEngine sees it set from whichever thread gives the
         * final callback.
         */
        volatile boolean done;
        Shred_Type completed;
        boolean limitExceeded;
        int cancelled;
        int usageId;
        List<File> watch = new ArrayList<>();
        List<String> checkedPasses = new ArrayList<>();
        List<String> overwritten = new ArrayList<>();
        /**
         * Either "name:pass" to stop at the start of that pass, or "fill" to stop during a
         * free-space fill.
         */
        String stopAt;
        PowerManager.WakeLock lockAtStop;
        /**
         * Counts one delivered stop. Only the first stop request waits on it.
         */
        final CountDownLatch stopDelivered = new CountDownLatch(1);
        File storage;
        long filled;

        /** Checks, at the start of each pass after the first, the bytes the pass before wrote. */
        @Override
        public void onShreddingStartedOnFile(String filePath, String uriFile, int processed, int total, int pass, int passes) {
            File f = new File(uriFile);
            // The stop is asked for before the pass goes on. The engine then sees it before this
            // pass writes anything.
            if ((f.getName() + ":" + pass).equals(stopAt)) {
                lockAtStop = ShadowPowerManager.getLatestWakeLock();
                DFSshredderEnterprise.STOP_SHREDDING(this);
                await(stopDelivered);
            }
            // Pass 0 has no earlier pass, and unwatched files are not checked.
            if (pass == 0 || !watch.contains(f)) return;
            byte[] expected = new byte[(int) f.length()];
            // Pass n writes the byte value n. At the start of pass 2, every byte of a watched file
            // must equal 1: a 3000-byte file reads as 3000 ones.
            Arrays.fill(expected, (byte) (pass - 1));
            assertArrayEquals(expected, read(f));
            checkedPasses.add(f.getName() + ":" + pass);
        }

        @Override
        public void onShreddingCompletedOnFile(String filePath, String uriFile, int total, int processed) {
            // read throws if the file is missing, so the file must still exist when this callback
            // comes.
            byte[] bytes = read(new File(uriFile));
            byte[] original = new byte[bytes.length];
            Arrays.fill(original, (byte) 'A');
            // Empty files, and files still all 'A', are not counted as overwritten.
            if (bytes.length > 0 && !Arrays.equals(original, bytes)) overwritten.add(uriFile);
        }

        /**
         * The storage's part while free space is filled: the space the dummy files take is no
         * longer free.
         */
        @Override
        public void onShreddingProgressChanged(String text, String path, int total, int processed, int percent) {
            if (storage == null || !storage.isDirectory()) return;
            // The stop is asked for once. After the latch has counted down, later progress calls
            // go straight to the accounting.
            if ("fill".equals(stopAt) && stopDelivered.getCount() > 0) {
                DFSshredderEnterprise.STOP_SHREDDING(this);
                await(stopDelivered);
            }
            long used = 0;
            for (File dummy : storage.listFiles()) {
                // Every dummy file must be all zero bytes.
                assertArrayEquals(new byte[(int) dummy.length()], read(dummy));
                used += dummy.length();
            }
            filled = Math.max(filled, used);
            // Free blocks are what the 12288 bytes leave after the dummies, floored at 0. For
            // example, 4096 bytes used leaves 2 blocks free, and 12288 or more leaves 0.
            ShadowStatFs.registerStats(storage.getParentFile(), 100, 3, (int) Math.max(0, (3 * 4096 - used) / 4096));
        }

        @Override
        public void onShreddingCompleted(Shred_Type type, String algorithm, int passes, int successful, int usageId) {
            // Each final callback stores the usage id that report() later queries and sets done
            // for runEngine.
            completed = type;
            this.usageId = usageId;
            done = true;
        }

        @Override
        public void onShreddingCancelled(int successful, int usageId) {
            cancelled++;
            this.usageId = usageId;
            done = true;
        }

        @Override
        public void onShreddingCancelledLimitExceed() {
            limitExceeded = true;
            done = true;
        }

        /**
         * These callbacks play no part in the checks.
         */
        @Override public void onShreddingInitializing(Shred_Type type) { }
        @Override public void onShreddingStarted(Shred_Type type) { }
        @Override public void onUpdateFileRequest(List<File> files) { }
        @Override public void onUpdateDocumentFileRequest(List<DocumentFile> files) { }
        @Override public void onShreddingError(String msg, String path, int total, int processed, String text, int status) { }
        @Override public void onShreddingServiceStopped() { }

        static byte[] read(File f) {
            try {
                return Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                // Becomes an AssertionError, so it fails the test from callbacks that cannot throw
                // IOException.
                throw new AssertionError(e);
            }
        }

        static void await(CountDownLatch latch) {
            try {
                // Failing to count down within 10 seconds fails the assertion.
                assertTrue(latch.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
