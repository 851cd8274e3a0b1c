/*
 * Runs file shredding as an Android foreground service. Each start command reads a selection type
 * and a ShredAlgorithm from the intent, and one of the start methods then launches an AsyncTask on
 * the thread pool, stores it in currentTask and hands control to it. Overwrite modes size and
 * count the selection, write each file once per algorithm pattern in chunks of up to 10 MB through
 * overwriteFile or overwriteDocumentFile, queue it in processedFiles or processedDocumentFiles,
 * and delete that queue in abort. The fill tasks instead write zero-filled dummy files into a
 * folder named after the package until StatFs reports no free space, then delete them. Progress
 * goes to the static OnFileShreddingCallback and to a notification with id 2000, and static fields
 * such as CANCEL_REQUESTED, selectionType and waitingFiles are shared with the UI and the tasks; a
 * run ends in onPostExecute or onCancelled, which report through saveUsageStats and the callback
 * and stop the service.
 */
package com.jalrodex.android.security.shredderenterprise.background;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.DocumentsContract;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.MediaFile;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoD_5220_22_M;
import com.jalrodex.android.security.shredderenterprise.algorithms.ShredAlgorithm;
import com.jalrodex.android.security.shredderenterprise.entities.SizeSummery;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;
import com.jalrodex.android.security.shredderenterprise.reciever.FreeSpaceShreddingReceiver;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.NoobFileUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ProgressCallback;
import com.jalrodex.android.security.shredderenterprise.utils.ScanRecoverFileTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Holds one run's state in instance fields (counters, selections, the task in currentTask and the
 * notification builder) and shares flags and the listener through static fields. Most start
 * methods cancel the task held in currentTask before launching their own, so a new command
 * replaces the running task instead of running beside it. onStartCommand resets only the
 * free-space values and withinLimit, so the byte and file counters keep their values for as long
 * as the service instance lives.
 */
public class FileShredderEngine extends Service {

    public String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String androidDataSuffix = "/Android/data";
    /**
     * Per-app data folder on primary shared storage, built once when the service object is
     * constructed. clearDataWithoutDFS deletes what it can inside it before the WhatsappData,
     * free-space and full-device runs, and clearAllCache scans the cache folder of each app inside
     * it.
     */
    public String androidDataPath = rootPath + androidDataSuffix;

    /**
     * Algorithm for the current run, set in onStartCommand from the KEY_SHRED_TYPE parcelable or
     * to ALG_US_DoD_5220_22_M when that extra is absent. getPatternsCount sets the number of
     * passes per file and the multiplier in totalBytesToWrite, and getPatterns().get(pass) gives
     * each pass's byte values. Being static, it stays readable after the service stops.
     */
    public static ShredAlgorithm shredAlgorithm;

    /* The intent extra key for passing file path */
    public static final String KEY_PATH = "FILE_PATH";

    /* The intent extra key for passing the selection type */
    public static final String KEY_SELECTION_TYPE = "SINGLE";

    /* The intent extra key for passing selected file(s) path list */
    public static final String KEY_SELECTED_LIST = "SELECTED_LIST";

    /* The intent extra key for passing shredding type */
    public static final String KEY_SHRED_TYPE = "KEY_SHRED_TYPE";

    /* The intent extra key for passing  the show action of the notification */
    public static final String KEY_SHOW_ACTION = "SHOW_ACTION";

    /* The intent extra key for passing a cancel request */
    public static final String KEY_CANCEL_REQUESTED = "CANCEL_REQUESTED";

    /**
     * Read as a Shred_Type value and also compared against Shred_Type codes in the stats and
     * missing-file checks.
     */
    public static int selectionType;

    /* Size of one overwrite chunk (10 MB) */
    private static final int BUFFER_SIZE_BIG_FILE = (1024 * 1024 * 10);

    /**
     * One megabyte, used as a step in computeReducedSize and as chunkSize in the fill tasks. Their
     * first dummy-file buffer is 24 of these (24 MB), and allocateBuffer shrinks a failed
     * allocation by four of them (4 MB) at a time.
     */
    private static final int BUFFER_SIZE_SMALL_FILE = (1024 * 1024);

    /**
     * Reserve that computeReducedSize keeps back when free space exceeds 10 MB: with 500 MB free,
     * 495 MB is left to fill.
     */
    private static final long FILE_REDUCE_SIZE = (1024 * 1024 * 5);

    /* Largest size written into a single file */
    private static final long MAX_SHRED_FILE_SIZE = 1610612736L;

    /** State Flags */
    public static boolean CANCEL_REQUESTED;

    /**
     * Ends SafTreeShredTask's wait for the mount flag and, when set, makes that task cancel itself
     * instead of checking the SD card path. In this class it is only read.
     */
    public static boolean IS_ABORTED = false;

    /**
     * Set by SafTreeShredTask when the SD card root found now differs from the path it saved
     * before validating. That task then waits in 100 ms steps while this stays true, and leaves
     * the wait only when it turns false or a cancel is requested.
     */
    public static boolean IS_SDCARD_CHANGE = false;

    /**
     * Folder path from KEY_PATH for SHRED_ALL_EXTERNAL runs. WhatsappShredTask also builds its
     * cycle-file paths under whatever value it holds at that moment.
     */
    public static String directory;

    /**
     * Set to true when a start command carries an intent and to false in onDestroy.
     * FreeSpaceShredTask's onPostExecute calls stopService only while it is true.
     */
    public static boolean isRunning = false;

    /**
     * Adds a Stop action and the blue color to the notification. startForegroundNotification runs
     * before onStartCommand reads this from the new intent, so the first notification of a command
     * uses the value left by the previous command; updateNotificationProgress uses the current
     * value.
     */
    public static boolean showAction = false;

    public PowerManager.WakeLock wakeLock;

    /** Notification variables */
    public static int progress;
    /**
     * Kept so that updateNotificationProgress and shutdownService can post to and cancel
     * notification id 2000. It stays null until the first startForegroundNotification call.
     */
    public NotificationManager notificationManager;
    /**
     * Built fresh in every startForegroundNotification call and then changed in place by
     * updateNotificationProgress. Its title and icon therefore persist, while text, progress bar
     * and actions are rewritten on each update.
     */
    public NotificationCompat.Builder notificationBuilder;

    /** Cached file list for showing selected file
     * name on notification in and UI
     * */
    public static List<File> waitingFiles = new CopyOnWriteArrayList<>();

    /**
     * File most recently moved to the head of waitingFiles. The next file removes it from that
     * list, so the list keeps showing what is still ahead.
     */
    public File currentFile;
    /**
     * Root entry handled before the current one. shredFiles, ExternalStorageShredTask and
     * WhatsappShredTask remove it from waitingFiles when the next root starts.
     */
    public File lastRootFile;

    /**
     * DocumentFile counterpart of waitingFiles. shredDocumentFile fills it and hands it to
     * onUpdateDocumentFileRequest.
     */
    public static List<DocumentFile> waitingDocFiles = new CopyOnWriteArrayList<>();

    /**
     * Document most recently put into waitingDocFiles. shredDocumentFile removes it and restarts
     * the list with the next document.
     */
    public DocumentFile currentDocumentFile;
    /**
     * Document root handled before the current one, removed from waitingDocFiles when the next
     * root starts.
     */
    public DocumentFile lastRootDocumentFile;
    /**
     * Block size of the last queried storage
     */
    public static Long BLOCK_SIZE = new Long(0L);
    /**
     * Recover file task
     */
    public ScanRecoverFileTask scanRecoverFileTask;

    /**
     * Removable SD card root path
     */
    public File removableStorageRoot;

    /**
     * Set once per run as totalBytes times the number of passes, and used as the denominator of
     * chunk progress. With 40 MB selected and 3 passes it is 120 MB, so after 30 MB of chunks the
     * progress reads 25.
     */
    public long totalBytesToWrite;  // total size of selected files in bytes X times

    /**
     * Grows by each chunk length passed to writeFileChunk and writeDocumentChunk. The document
     * version adds the length even when its length check skipped the write.
     */
    public long processedBytes; // current size of processed files in bytes

    /**
     * Bytes selected for overwriting. Most tasks add to it with +=, the fill loops add each dummy
     * buffer as they write it, and FreeSafSpaceShredTask assigns it. onStartCommand does not reset
     * it.
     */
    public long totalBytes; // total size of selected files in bytes

    /**
     * Entries counted by calculateFilesCount, checked there against the daily allowance, and used
     * as the total in progress and usage stats. SafTreeShredTask replaces it with its own count of
     * non-empty files on the card.
     */
    public int totalFileCount; // total number of all files including files in sub folders that required to overwrite

    /**
     * Raised once per overwritten file in overwriteFile and overwriteDocumentFile and once per
     * finished folder in the tree walks. The card and full-device tasks also raise or set it in
     * their deletion steps.
     */
    public int processedFileCount; // total number of files processed for overwrite

    /**
     * Path from KEY_PATH for SHRED_FILE runs. The other modes pass its current value, which may be
     * null, to the callbacks.
     */
    public String filePath; // path of single file

    /**
     * Set when a size leaves a tail shorter than one 10 MB chunk, so the overwrite loops write
     * that tail as a last, shorter chunk. A 25 MB file gives chunks at 0 and at 10 MB, plus 5 MB
     * at 20 MB.
     */
    public boolean hasRemainder = false;

    /**
     * Running task, cast to AsyncTask when it has to be cancelled. The shred and write methods
     * call its abort and then cancel(true) once they see CANCEL_REQUESTED.
     */
    public AbortableTask currentTask;

    /**
     * Buffer for the current pass. The overwrite methods null it at the start of each pass, so the
     * first chunk regenerates it with that pass's pattern, and they reuse it for the remaining
     * full chunks of the pass.
     */
    public byte[] patternBuffer;

    /**
     * Queue of overwritten files and finished folders, in the order they completed, which
     * deleteProcessedFiles truncates and deletes. Files come before the folder that holds them.
     */
    public List<File> processedFiles = new CopyOnWriteArrayList<>();

    /**
     * Queue of overwritten documents that deleteProcessedDocumentFiles wipes and deletes.
     */
    public List<DocumentFile> processedDocumentFiles = new CopyOnWriteArrayList<>();

    /**
     * System.nanoTime when the run's command arrived. saveUsageStats turns the difference into the
     * elapsed time it stores.
     */
    public static long startTime;

    /**
     * Successful deletions during the current deletion step. deleteProcessedFiles and
     * deleteProcessedDocumentFiles add it to the stored daily count and then reset it to 0.
     */
    public static int deletedFileCount;
    /**
     * Run label that each start method sets and saveUsageStats stores as the usage type.
     */
    public static String TYPE;
    /**
     * Top-level entry being shredded. Its index in fileSizes or selectedFiles tells the tree walks
     * which roots to append to the waiting list.
     */
    public File currentRootFile;
    /**
     * Top-level document being shredded. Its index in selectedDocumentFiles picks the documents
     * appended to waitingDocFiles.
     */
    public DocumentFile currentRootDocumentFile;
    /**
     * Free internal space minus a reserve (see computeReducedSize), set by WhatsappShredTask.
     * shredFileTreeFromList uses it as the length of a missing internal cycle file, and 0 means
     * none is written.
     */
    public long internalFreeSpace = 0L;
    /**
     * Free external space, set by WhatsappShredTask. shredFileTreeFromList uses it as the length
     * of a missing external cycle file, and 0 means none is written.
     */
    public long externalFreeSpace = 0L;
    /**
     * Path of a SHRED_FILE run, or the folder that ExternalStorageShredTask lists.
     */
    public File selectedFile = null;
    /**
     * Roots of a FILE_FOLDER run. shredFileTreeFromList appends the roots after currentRootFile
     * from here to the waiting list. resetState sets it to null.
     */
    public List<File> selectedFiles = new ArrayList<>();

    /**
     * Documents of a SAF run, used like selectedFiles for the document waiting list.
     */
    public List<DocumentFile> selectedDocumentFiles = new ArrayList<>();
    /**
     * Roots and their byte sizes for the external and WhatsappData runs, ordered by path because
     * File compares by pathname. The size is what shredFileTree writes into a root that does not
     * exist yet. calculateFilesCount sets the map to null when the allowance is passed.
     */
    public TreeMap<File, Long> fileSizes = new TreeMap<>();
    /**
     * Cycle documents and the size each must be written to for FREE_SAF_SPACE.
     * FreeSafSpaceShredTask replaces it with a map ordered by Uri, and overwriteDocumentFile reads
     * a size from it while the document is still empty.
     */
    public TreeMap<DocumentFile, Long> documentFileSizes = new TreeMap<>();
    /**
     * Cleared when calculateFilesCount counts past the daily allowance, and reset to true by each
     * start command. FileFolderShredTask and SafListShredTask shred only while it is true. The
     * cancel handlers skip stats and onShreddingCancelled when it is false, because
     * onShreddingCancelledLimitExceed has already been sent.
     */
    public boolean withinLimit = true;

    /**
     * Single listener shared by every service instance. A new registration replaces the old one,
     * and the tasks call it from their background threads as well as from the main thread.
     */
    public static OnFileShreddingCallback shreddingCallback;

    /**
     * Returning null means the service cannot be bound. It runs only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * True only for MEDIA_MOUNTED. A read-only, removed or unmounted primary storage gives false.
     */
    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Derives storage root folders from the app's external files dirs by cutting each path at
     * /Android/data/, so /storage/emulated/0/Android/data/<package>/files gives
     * /storage/emulated/0. The HashSet drops duplicates and returns the roots in no defined order.
     */
    public static String[] getStorageDirectories(Context context) {
        Set<String> paths = new HashSet<>();
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // For one specific manufacturer and model pair, the files dir under a fixed SD card mount
        // point is appended before the roots are derived.
        if (MemoryUtils.compare(manufacturer, "Samsung") && MemoryUtils.compare(model, "GT-S7710")) {
            externalFilesDirs = MemoryUtils.addPath(externalFilesDirs,
                    MemoryUtils.getSdCardFilesDir(context, "/storage/extSdCard"));
        }
        for (int index = 0; index < externalFilesDirs.length; index++) {
            // getExternalFilesDirs leaves null in place of a storage volume that is not available,
            // so those entries are skipped.
            if (externalFilesDirs[index] != null) {
                String absolutePath = externalFilesDirs[index].getAbsolutePath();
                int indexOf = absolutePath.indexOf("/Android/data/");
                if (indexOf >= 0 && indexOf <= absolutePath.length()) {
                    paths.add(absolutePath.substring(0, indexOf));
                }
            }
        }
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Returns the live waitingDocFiles list itself, not a copy.
     */
    public static List<DocumentFile> grabCurrentWaitingDocFiles() {
        return waitingDocFiles;
    }

    /**
     * Returns the list object itself, not a copy. The tree walks reassign waitingFiles to new
     * sub-lists, so a caller holding an older reference keeps seeing the older list.
     */
    public static List<File> grabCurrentWaitingFiles() {
        return waitingFiles;
    }

    /**
     * Stores the listener in the static field, replacing any earlier one. It stays set across
     * service instances until it is replaced.
     */
    public static void setOnFileShredderCallbackListner(OnFileShreddingCallback callback) {
        shreddingCallback = callback;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler();
        startForeground(0,
                new Notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each command, a cancel command included, reposts the notification and releases and
        // retakes the wake lock before the intent is read.
        startForegroundNotification();
        // Only these values and withinLimit are reset per command. Counters such as totalBytes and
        // processedFileCount keep whatever the instance already holds.
        internalFreeSpace = 0L;
        externalFreeSpace = 0L;
        withinLimit = true;

        if (intent != null) {
            isRunning = true;

            // A cancel command only sets CANCEL_REQUESTED. The running task notices it at its next
            // check between files, passes or chunks and then aborts; the algorithm and the
            // selection keep their values.
            boolean cancelRequested = intent.getBooleanExtra(
                    FileShredderEngine.KEY_CANCEL_REQUESTED, false);
            if (!cancelRequested) {
                CANCEL_REQUESTED = false;
                // Taken before the switch, so the measured time includes sizing and counting as
                // well as writing.
                startTime = System.nanoTime();
                selectionType = intent.getIntExtra(KEY_SELECTION_TYPE, 0);

                shredAlgorithm = intent.getParcelableExtra(FileShredderEngine.KEY_SHRED_TYPE);
                // getParcelableExtra gives null when the extra is missing, and the default
                // algorithm is then used.
                if (shredAlgorithm == null) shredAlgorithm = new ALG_US_DoD_5220_22_M();

                showAction = intent.getBooleanExtra(FileShredderEngine.KEY_SHOW_ACTION, false);
                // Initialize engine
                progress = 0;
                deletedFileCount = 0;
                // Each case calls a start method that either launches its task or, with nothing to
                // shred, reports completion at once and stops the service.
                Shred_Type shredType = Shred_Type.fromValue(selectionType);
                switch (shredType) {
                    case SHRED_FILE:
                        startSingleFileShredding(intent);
                        break;
                    case FILE_FOLDER:
                        startFileFolderShredding(intent);
                        break;
                    case FREE_SPACE:
                        startFreeSpaceShredding(intent);
                        break;
                    case FULL_DEVICE:
                        startFullDeviceShredding(intent);
                        break;
                    case SHRED_ALL_EXTERNAL:
                        startExternalStorageShredding(intent);
                        break;
                    case SHRED_SAF:
                        startSafListShredding(intent);
                        break;
                    case SHRED_SAF_TREE:
                        startSafTreeShredding(intent, true);
                        break;
                    case FREE_SAF_SPACE:
                        startFreeSafSpaceShredding(intent);
                        break;
                    case WhatsappData:
                        startWhatsappShredding(intent);
                        break;
                    default:
                        break;
                }

            } else {
                CANCEL_REQUESTED = true;
            }
        } else {

            // super.onStartCommand returns START_STICKY for current target levels, so the system
            // may restart a killed service with a null intent. That case is recorded as Cancelled
            // and the service stops.
            saveUsageStats("Cancelled");
            shutdownService();
        }

        // The flags argument passed up is 0 whatever the system sent; the value returned is the
        // base class default.
        return super.onStartCommand(intent, 0, startId);
    }


    @SuppressLint("InvalidWakeLockTag")
    public final void startForegroundNotification() {
        // The Stop action broadcasts to FreeSpaceShreddingReceiver with arg_free_space_stop set to
        // false. Request code 122 with FLAG_UPDATE_CURRENT makes each call update the same pending
        // intent instead of adding another.
        Intent stopIntent = new Intent(this, FreeSpaceShreddingReceiver.class);
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        stopIntent.putExtra("arg_free_space_stop", false);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 122, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This plain notification is the one handed to startForeground. The builder below is the
        // one that updateNotificationProgress keeps changing, and both use channel dfs_shredder.
        Notification notification = new NotificationCompat.Builder(this, "dfs_shredder")
                .setSmallIcon(R.drawable.notification)
                .setOnlyAlertOnce(true)
                .setContentText("Shredding in progress")
                .setContentIntent(pendingIntent).build();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Removes every notification this app has posted, including the last progress notice of a
        // finished run, before the new run posts its own.
        notificationManager.cancelAll();
        notificationBuilder = new NotificationCompat.Builder(this, "dfs_shredder");

        notificationBuilder.setContentTitle("DFS Shredder")
                .setContentText("Shredding in progress")
                .setSmallIcon(R.drawable.notification).setOnlyAlertOnce(true);
        if (showAction) {
            notificationBuilder.setColor(ContextCompat.getColor(this, R.color.blue));

            notificationBuilder.addAction(R.drawable.shred_btn_red, "Stop", stopPendingIntent);
        }
        // From Android O a notification on a channel that does not exist is not shown, so the
        // channel is created first. Creating an existing channel again only updates its name and
        // description.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("dfs_shredder", "shredder", importance);
            // Configure the notification channel.
            notificationChannel.setDescription("DFS Shredder");
            NotificationManager channelManager = getSystemService(NotificationManager.class);
            channelManager.createNotificationChannel(notificationChannel);
        }

        // CANCEL_REQUESTED is read here before onStartCommand updates it for the current intent,
        // so this reflects the previous command.
        if (!CANCEL_REQUESTED) {
            try {
                // notify and startForeground use the same id 2000, so the startForeground
                // notification replaces the builder's one until the first progress update posts
                // the builder again.
                notificationManager.notify(2000 /* ID */, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Issue the notification
            startForeground(2000,
                    notification);
        }
        // A partial wake lock keeps the CPU running while the screen is off. It is released in
        // shutdownService and in FreeSpaceShredTask's end handlers; the one an earlier start
        // command took is released before it is replaced.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // acquire has no timeout, so the CPU stays awake until one of the release calls runs.
        PowerManager pMgr = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakeLock");
        wakeLock.acquire();
    }

    /**
     * Start single file shredding using specified shredding
     * method (shred type) enum
     *
     * @param intent The intent received
     */
    public final void startSingleFileShredding(final Intent intent) {

        TYPE = "FILE SHREDDING";
        filePath = intent.getStringExtra(
                KEY_PATH);
        // Without a path the run finishes at once as Completed and the service stops, reporting
        // whatever processedFileCount already holds.
        if (filePath != null) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                // cancel(true) interrupts the old task's thread. AsyncTask then calls that task's
                // onCancelled instead of onPostExecute once its doInBackground returns.
                currentTask = null;
            }

            SingleFileShredTask task = new SingleFileShredTask();
            currentTask = task;
            // THREAD_POOL_EXECUTOR runs the task on the shared pool rather than the default serial
            // executor, so it does not wait behind other AsyncTasks of the app.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {

                shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_FILE, filePath, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            // Set to null so no roots are left over for a later run. ExternalStorageShredTask and
            // WhatsappShredTask create a new map.
            fileSizes = null;

            shutdownService();
        }
    }

    public void shutdownService() {

        // stopForeground(true) drops the foreground state with its notification, and cancel(2000)
        // removes the builder's progress notification posted under the same id.
        stopForeground(true);

        if (notificationManager != null) {
            notificationManager.cancel(2000 /* ID */);
        }

        // release throws when the lock is no longer held, so the call is guarded and any Throwable
        // is only printed.
        try {
            if (null != wakeLock && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Throwable th) {
            // ignoring this exception, probably wakeLock was already
            // released
            th.printStackTrace();
        }

        DFSshredderEnterprise.unBindService();

        Intent stopDfsServicIntent = new Intent(
                DFSshredderEnterprise.appContext, FileShredderEngine.class);
        // stopService returns false when the system does not see this service as running; stopSelf
        // is then called on the instance.
        if (!stopService(stopDfsServicIntent)) {
            stopSelf();
        }
    }

    /*
     *
     * saves stats  before closing shredder
     * */
    public final int saveUsageStats(String operationStatus) {
        // Elapsed time runs from startTime to now, converted to milliseconds for formatDuration.
        long endTime = System.nanoTime();
        long duration = endTime - startTime;
        UStaticEntity usageStats = new UStaticEntity();
        usageStats.date = new DateUtils().formatedDateToday();
        usageStats.time_elapsed = formatDuration(TimeUnit.MILLISECONDS.convert(duration, TimeUnit.NANOSECONDS));
        // getName and getPatternsCount are wrapped because shredAlgorithm is null when the
        // null-intent path runs before any run has set it. The record then says Unknown and 0.
        try {

            usageStats.method = shredAlgorithm.getName();
        } catch (Exception e) {

            usageStats.method = "Unknown";
        }
        try {

            usageStats.times = shredAlgorithm.getPatternsCount();
        } catch (Exception e) {

            usageStats.times = 0;
        }
        usageStats.operationStatus = operationStatus;
        // FREE_SPACE and FREE_SAF_SPACE record a total file count of 0.
        if (selectionType == Shred_Type.FREE_SPACE.getNumVal() || selectionType == Shred_Type.FREE_SAF_SPACE.getNumVal()) {

            usageStats.totalFile = 0;
        } else {
            usageStats.totalFile = totalFileCount;
        }
        // For WhatsappData, and for FULL_DEVICE unless cancelled, every counted file is recorded
        // as erased. Other types record processedFileCount. Only the second branch stores the byte
        // total as text.
        if (selectionType == Shred_Type.WhatsappData.getNumVal() || (selectionType == Shred_Type.FULL_DEVICE.getNumVal() && !operationStatus.equals("Cancelled"))) {
            usageStats.successfullyErased = totalFileCount;
            usageStats.totalFile = totalFileCount;
            usageStats.totalSize = new SizeSummery(totalBytes).getSizeToShow();

        } else {

            usageStats.successfullyErased = processedFileCount;
            usageStats.totalSize = new SizeSummery(totalBytes).getSizeToShow();
            usageStats.totalSizeInByte = totalBytes + "";
        }
        usageStats.type = TYPE;
        // A failed save is only printed. The returned id is then whatever local_id holds on the
        // new entity.
        try {
            usageStats.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored stats are uploaded only when ConnectivityUtils reports the device online.
        if (new ConnectivityUtils().isOnline()) {
            new UserService().uploadUsageStats(true);
        }
        // Passed to onShreddingCompleted and onShreddingCancelled as usageId.
        return usageStats.local_id;
    }

    /**
     * Start full device shredding on internal shared storage.
     *
     * @param intent The intent received
     */
    public final void startFullDeviceShredding(final Intent intent) {
        TYPE = "FULL DEVICE SHREDDING";
        if (currentTask != null) {
            ((AsyncTask) currentTask).cancel(true);
            currentTask = null;
        }

        // The intent is not read here; FullDeviceShredTask finds the internal storage root itself.
        FullDeviceShredTask task = new FullDeviceShredTask();
        currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Start overwriting list of files provided by
     * file path
     * (one by one recursive delete)
     *
     * @param intent The intent received
     */
    public final void startFileFolderShredding(final Intent intent) {
        TYPE = "FILE SHREDDING";
        // Array of absolute paths. Files and folders may be mixed, and folders are shredded
        // recursively.
        final String[] values = intent.getStringArrayExtra(KEY_SELECTED_LIST);

        // A null or empty list finishes at once as Completed and stops the service.
        if (values != null && values.length > 0) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                currentTask = null;
            }

            /**
             *
             * Stats background task of file folder shredding of internal shared storage.
             */
            class FileFolderShredTask
                    extends AsyncTask<Void, Void, Void> implements AbortableTask {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                /**
                 * Sizes each path with sizeOf, counts all entries against the allowance and shreds
                 * only if still within it. abort then deletes what was overwritten, and it runs
                 * even after a cancel or an allowance stop.
                 */
                @Override
                protected Void doInBackground(
                        Void... params) {

                    if (shreddingCallback != null) {

                        shreddingCallback.onShreddingInitializing(Shred_Type.FILE_FOLDER);
                    }

                    // A copy-on-write list, so shredFiles can clear it while it is iterating over
                    // it.
                    selectedFiles = new CopyOnWriteArrayList<>();

                    for (String entry : values) {
                        File f = new File(entry);
                        // sizeOf is 0 for a missing path, so such entries add nothing to
                        // totalBytes.
                        totalBytes += sizeOf(f);
                        selectedFiles.add(f);
                    }
                    totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();

                    // May set withinLimit to false, cancel this task and call shutdownService, all
                    // from this background thread.
                    calculateFilesCount(selectedFiles);

                    // Update task state
                    if (withinLimit && shreddingCallback != null) {

                        shreddingCallback.onShreddingStarted(Shred_Type.FILE_FOLDER);
                    }

                    if (withinLimit) shredFiles(selectedFiles);
                    // Deletes whatever shredFiles queued and resets state. When nothing was
                    // shredded it still runs clearAllCache through deleteProcessedFiles.
                    abort();
                    return null;
                }

                /**
                 * Runs only when the task was not cancelled. CANCEL_REQUESTED then separates a
                 * finished run from one that a cancel command stopped.
                 */
                @Override
                protected void onPostExecute(Void results) {
                    if (!CANCEL_REQUESTED) {
                        int usageId = saveUsageStats("Completed");
                        if (shreddingCallback != null) {

                            shreddingCallback.onShreddingCompleted(Shred_Type.FILE_FOLDER, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                        }
                        updateNotificationProgress(99);
                    } else if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }

                    }

                    selectedFiles = null;

                    shutdownService();

                    super.onPostExecute(results);
                }

                /**
                 * Runs instead of onPostExecute after cancel(true). When the allowance stopped the
                 * run, onShreddingCancelledLimitExceed was already sent, so stats and the cancel
                 * callback are skipped.
                 */
                @Override
                protected void onCancelled() {
                    if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }
                    }
                    shutdownService();
                    super.onCancelled();
                }

                /**
                 * deleteProcessedFiles runs here and again inside cleanUpAtTheEnd. The second call
                 * finds the queue empty and only repeats the cache clearing and the daily count
                 * update before resetState.
                 */
                @Override
                public void abort() {
                    deleteProcessedFiles();
                    cleanUpAtTheEnd();

                }
            }

            FileFolderShredTask task = new FileFolderShredTask();
            currentTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {
                shreddingCallback.onShreddingCompleted(Shred_Type.FILE_FOLDER, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            fileSizes = null;

            shutdownService();
        }
    }

    /**
     * Shreds documents named by content Uri strings from KEY_SELECTED_LIST through the storage
     * access framework. A null or empty list finishes at once as Completed.
     */
    public final void startSafListShredding(final Intent intent) {
        TYPE = "FILE SHREDDING";
        final String[] values = intent.getStringArrayExtra(KEY_SELECTED_LIST);

        if (values != null && values.length > 0) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                currentTask = null;
            }

            // Resolves each Uri to a DocumentFile, totals their lengths, counts each as one entry,
            // overwrites them and deletes them in abort.
            class SafListShredTask
                    extends AsyncTask<Void, Void, Void> implements AbortableTask {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(
                        Void... params) {

                    if (shreddingCallback != null) {

                        shreddingCallback.onShreddingInitializing(Shred_Type.SHRED_SAF);
                    }

                    selectedDocumentFiles = new CopyOnWriteArrayList<>();

                    for (String entry : values) {

                        DocumentFile documentFile = null;
                        Uri uri = Uri.parse(entry);
                        // A single-document Uri uses fromSingleUri. Any other Uri is tried as a
                        // tree, and when fromTreeUri rejects it the Uri string is used as a file
                        // path.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (DocumentsContract.isDocumentUri(FileShredderEngine.this, uri)) {
                                documentFile = DocumentFile.fromSingleUri(FileShredderEngine.this, uri);
                            } else {
                                try {
                                    documentFile = DocumentFile.fromTreeUri(FileShredderEngine.this, uri);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    documentFile = DocumentFile.fromFile(new File(uri.toString()));

                                }

                            }
                        }
                        // Below KitKat, or when the calls above gave null, fromSingleUri is tried.
                        if (documentFile == null) {
                            documentFile = DocumentFile.fromSingleUri(FileShredderEngine.this, uri);
                        }
                        // DocumentFile.length() gives 0 when the document does not exist or its
                        // length is unknown, so such entries add nothing.
                        totalBytes += documentFile.length();

                        selectedDocumentFiles.add(documentFile);
                    }

                    totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();
                    // Counts each selected document as one entry; documents under a tree Uri are
                    // not counted one by one.
                    calculateDocFilesCount(selectedDocumentFiles);
                    // Update task state
                    if (shreddingCallback != null) {
                        // Reported whether or not the count passed the allowance, unlike
                        // FileFolderShredTask.
                        shreddingCallback.onShreddingStarted(Shred_Type.SHRED_SAF);
                    }

                    if (withinLimit) shredDocumentFiles(selectedDocumentFiles);
                    // Deletes the overwritten documents through deleteProcessedDocumentFiles, then
                    // cleans up.
                    abort();
                    return null;
                }

                @Override
                protected void onPostExecute(Void results) {
                    if (!CANCEL_REQUESTED) {
                        int usageId = saveUsageStats("Completed");
                        if (shreddingCallback != null) {

                            shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_SAF, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                        }
                        updateNotificationProgress(99);
                    } else if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }

                    }

                    selectedFiles = null;

                    shutdownService();

                    super.onPostExecute(results);
                }

                @Override
                protected void onCancelled() {
                    if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }
                    }
                    shutdownService();
                    super.onCancelled();
                }

                @Override
                public void abort() {
                    deleteProcessedDocumentFiles();
                    cleanUpAtTheEnd();

                }
            }

            SafListShredTask task = new SafListShredTask();
            currentTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {
                shreddingCallback.onShreddingCompleted(Shred_Type.FILE_FOLDER, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            fileSizes = null;

            shutdownService();
        }
    }

    /**
     * Shreds the removable SD card reached through the granted tree. The selected Uris set the
     * byte total, every non-empty file on the card is counted, the card is checked and cleared,
     * and with doFill its free space is filled with dummy files that are deleted afterwards.
     * onStartCommand passes true for doFill.
     */
    @SuppressLint("StaticFieldLeak")
    public final void startSafTreeShredding(final Intent intent, final boolean doFill) {
        TYPE = "FILE SHREDDING";
        final String[] values = intent.getStringArrayExtra(KEY_SELECTED_LIST);

        if (values != null && values.length > 0) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                currentTask = null;
            }

            // Task state: buffer holds the zero-filled dummy write, writtenBytes and occupiedSize
            // track filling and validation, and fileCount and deletedCount are scratch counters
            // for collectFiles and countFilesDeep.
            class SafTreeShredTask
                    extends AsyncTask<Void, Void, Void> implements AbortableTask {

                public ParcelFileDescriptor descriptor;
                public byte[] buffer;
                public int fileCount;
                public FileOutputStream outputStream = null;
                /**
                 * Step of four of these (4 MB) by which allocateBuffer retries after an
                 * OutOfMemoryError.
                 */
                public int chunkSize = BUFFER_SIZE_SMALL_FILE;
                /**
                 * 24 MB, the size of each dummy file write until free space drops below it.
                 */
                public int initialBufferSize = BUFFER_SIZE_SMALL_FILE * 24;
                public Long writtenBytes = new Long(0L);
                /**
                 * Filled only by the pre-Lollipop branch of fillDocumentSpace.
                 */
                public ArrayList<Uri> dummyFileUris = new ArrayList<>();
                /**
                 * Block-rounded size of everything on the card, summed by sumSizes for the
                 * validation check.
                 */
                public long occupiedSize = 0L;
                /**
                 * Non-empty file count of one top-level folder, reset before each countFilesDeep
                 * call in cleanSdCard.
                 */
                public int deletedCount = 0;

                /**
                 * Deletes the card's content through cleanSdCard without counting, then runs the
                 * shared cleanup.
                 */
                @Override
                public void abort() {

                    cleanSdCard(false);

                    cleanUpAtTheEnd();

                }

                /**
                 * Counts each non-empty file under dir into fileCount and queues it in
                 * processedFiles, whose paths cleanSdCard later passes to the media scanner.
                 * Folders and empty files are not queued.
                 */
                public void collectFiles(File dir) {
                    if (dir == null) return;

                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (int index = 0; index < files.length; index++) {
                            if (files[index] == null) continue;
                            if (files[index].isDirectory()) {
                                collectFiles(files[index]);
                            } else {
                                if (files[index].length() > 0) {
                                    fileCount++;
                                    processedFiles.add(files[index]);
                                }
                            }
                        }
                    }
                }

                /**
                 * Adds up the space entries take in whole blocks: each folder counts one block,
                 * each file its length rounded up, and an empty file one block. With 4096-byte
                 * blocks a 5000-byte file counts 8192. BLOCK_SIZE is what the last sdCardFreeSize
                 * call stored, so that call must come first.
                 */
                public void sumSizes(File dir) {
                    if (dir == null) return;

                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (int index = 0; index < files.length; index++) {
                            if (files[index] == null) continue;
                            if (files[index].isDirectory()) {

                                occupiedSize += BLOCK_SIZE;
                                sumSizes(files[index]);
                            } else {

                                double x = Math.ceil(files[index].length() / BLOCK_SIZE.doubleValue());
                                double y = x * BLOCK_SIZE.longValue();

                                if (y == 0.0) {
                                    occupiedSize += BLOCK_SIZE;
                                } else {

                                    occupiedSize = (long) (occupiedSize + y);
                                }

                            }
                        }
                    }

                }

                /**
                 * Counts non-empty files under dir into deletedCount without queueing them.
                 */
                public void countFilesDeep(File dir) {
                    if (dir == null) return;

                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (int index = 0; index < files.length; index++) {
                            if (files[index] == null) continue;
                            if (files[index].isDirectory()) {
                                countFilesDeep(files[index]);
                            } else {
                                if (files[index].length() > 0) {
                                    deletedCount++;

                                }
                            }
                        }
                    }
                }

                /**
                 * On KitKat and later, deletes the granted tree document, removes non-empty files
                 * still listed with clearFiles, scans the queued paths and sets
                 * removableStorageRoot from the tree Uri's path. It then walks the top level of
                 * removableStorageRoot and, with doCount, adds to processedFileCount and reports
                 * delete progress for entries that are gone.
                 */
                public void cleanSdCard(boolean doCount) {
                    findRemovableStorage();
                    PrefUtils prefUtils = new PrefUtils();
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        DocumentFile documentFile = DocumentFile.fromTreeUri(FileShredderEngine.this, prefUtils.getRootSDCardUriLollipop());
                        documentFile.delete();
                        clearFiles(documentFile);
                        for (int index = 0; index < processedFiles.size(); index++) {

                            new MemoryUtils(getApplicationContext()).scanMedia(processedFiles.get(index).getPath());
                        }
                        removableStorageRoot = new File(documentFile.getUri().getPath());

                    }

                    File storageRoot = removableStorageRoot;
                    if (storageRoot != null && storageRoot.isDirectory()) {
                        File[] files = removableStorageRoot.listFiles();
                        for (int index = 0; index < files.length; index++) {
                            if (Uri.fromFile(files[index]) == null) continue;
                            if (files[index].isDirectory()) {
                                try {
                                    if (!files[index].exists()) continue;
                                    // A folder adds its counted files only when it exists at the
                                    // first check and is gone by the second. Percent is processed
                                    // over total, so 30 of 120 reports 25, and 0 is not reported.
                                    deletedCount = 0;
                                    countFilesDeep(files[index]);
                                    if (!doCount || files[index].exists()) continue;

                                    processedFileCount += deletedCount;

                                    int percentageCompleted = (int) ((double) processedFileCount / totalFileCount * 100.0);

                                    if (percentageCompleted > 0) {
                                        shreddingCallback.onShreddingProgressChanged("delete" + processedFileCount + "/" + totalFileCount, null, 0, 0, percentageCompleted);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {
                                    // A plain file is counted only with doCount, and only if it
                                    // exists at these checks.
                                    if (!files[index].exists() || files.length <= 0 || !doCount || !files[index].exists()) {
                                        continue;
                                    }

                                    processedFileCount++;

                                    int percentageCompleted = (int) ((double) processedFileCount / totalFileCount * 100.0);

                                    if (percentageCompleted > 0) {

                                        shreddingCallback.onShreddingProgressChanged("delete" + processedFileCount + "/" + totalFileCount, null, 0, 0, percentageCompleted);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                    }

                }


                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }


                /**
                 * Steps: resolve the SD root, turn the Uris into documents and total their
                 * lengths, count the card's non-empty files, then with doFill validate the card,
                 * wait for the UI when validation fails, check that the same card is present,
                 * clear it and fill its free space.
                 */
                @SuppressLint("NewApi")
                @Override
                protected Void doInBackground(Void... params) {
                    int sdk = android.os.Build.VERSION.SDK_INT;

                    findRemovableStorage();

                    if (shreddingCallback != null) {

                        shreddingCallback.onShreddingInitializing(Shred_Type.SHRED_SAF);
                    }
                    selectedDocumentFiles = new CopyOnWriteArrayList<>();

                    for (String entry : values) {

                        DocumentFile documentFile = null;
                        Uri uri = Uri.parse(entry);
                        // Document Uris become single documents and other Uris trees. Below
                        // KitKat, or when that gives null, fromSingleUri or the removable root is
                        // used instead.
                        if (sdk >= Build.VERSION_CODES.KITKAT) {
                            if (DocumentsContract.isDocumentUri(FileShredderEngine.this, uri)) {
                                documentFile = DocumentFile.fromSingleUri(FileShredderEngine.this, uri);
                            } else {
                                documentFile = DocumentFile.fromTreeUri(FileShredderEngine.this, uri);
                            }
                        }
                        if (documentFile == null) {
                            if (sdk >= Build.VERSION_CODES.KITKAT) {
                                documentFile = DocumentFile.fromSingleUri(FileShredderEngine.this, uri);
                            } else {
                                documentFile = DocumentFile.fromFile(removableStorageRoot);
                            }
                        }

                        if (documentFile != null) {
                            totalBytes += documentFile.length();
                            selectedDocumentFiles.add(documentFile);
                        }
                    }

                    totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();

                    // Update task state
                    if (shreddingCallback != null) {
                        shreddingCallback.onShreddingStarted(Shred_Type.SHRED_SAF);
                    }

                    findRemovableStorage();
                    collectFiles(removableStorageRoot);

                    // From here the totals count every non-empty file on the card, not the
                    // selected documents, and processedFiles holds them all.
                    totalFileCount = fileCount;

                    if (doFill) {
                        // The first dummy buffer is 24 MB; allocateBuffer falls back to smaller
                        // sizes if memory runs out.
                        buffer = allocateBuffer(initialBufferSize);

                        PrefUtils pUtils = new PrefUtils();
                        // onDestroy reads this flag, clears it and clears the granted tree once
                        // more.
                        pUtils.setIsExternalShredding(true);
                        // Mode strings tell the UI what stage to show: Validating, Show,
                        // ShowSDCard, clean, delete, delete<n>/<total>, or sizes and time left
                        // joined by a comma. null with 100 marks the end of filling.
                        shreddingCallback.onShreddingProgressChanged("Validating", null, 0, 0, 0);

                        findRemovableStorage();
                        File storageRoot = removableStorageRoot;
                        if (storageRoot != null) {
                            // Saves the card path before validation, so the check below can tell
                            // whether the card was swapped during the wait.
                            pUtils.setSDCardPath(removableStorageRoot.getAbsolutePath());
                            long freeSpace = sdCardFreeSize(storageRoot);
                            long totalSpace = sdCardTotalSize(removableStorageRoot);

                            occupiedSize = 0L;
                            sumSizes(removableStorageRoot);
                            // Validation requires the block-rounded sum of the card's entries to
                            // equal total minus free space exactly. With 32 GB total and 20 GB
                            // free the walk must add up to 12 GB; any difference sends Show to the
                            // UI and waits.
                            if (occupiedSize != totalSpace - freeSpace) {
                                shreddingCallback.onShreddingProgressChanged("Show", null, 0, 0, 0);

                                // Polls every 100 ms until the mount flag is set, IS_ABORTED is
                                // set or a cancel is requested. An interrupt skips the cancel
                                // check for that round.
                                while (!pUtils.isExternalMediaMounted() && !IS_ABORTED) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    if (CANCEL_REQUESTED) break;
                                }
                                // Then waits in 100 ms steps until MainActivity reports itself
                                // visible, or until a cancel.
                                while (!MainActivity.IS_ACTIVITY_VISIBLE) {
                                    try {
                                        Thread.sleep(100L);
                                        if (CANCEL_REQUESTED) break;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A matching sum counts as mounted, so the mount check below
                                // passes without asking the UI.
                                pUtils.setIsExternalMediaMounted(true);
                            }

                            if (!IS_ABORTED) {
                                findRemovableStorage();

                                String sdPath = pUtils.getSDCardPath();

                                File currentRoot = removableStorageRoot;
                                if (currentRoot != null) {
                                    // A different root path means another card. The task waits 2
                                    // s, sends ShowSDCard and then waits until IS_SDCARD_CHANGE is
                                    // cleared or a cancel comes.
                                    if (!sdPath.equalsIgnoreCase(currentRoot.getAbsolutePath())) {
                                        IS_SDCARD_CHANGE = true;
                                        try {
                                            // wait for SD card
                                            Thread.sleep(2000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        shreddingCallback.onShreddingProgressChanged("ShowSDCard", null, 0, 0, 0);
                                    } else {

                                        IS_SDCARD_CHANGE = false;
                                    }
                                } else {

                                    IS_SDCARD_CHANGE = false;
                                }
                                while (IS_SDCARD_CHANGE) {
                                    try {
                                        Thread.sleep(100L);
                                        if (CANCEL_REQUESTED) break;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // The task marks itself cancelled (onCancelled reports the cancel),
                                // but doInBackground keeps running to the mount check below.
                                cancel(true);
                            }
                        }

                        // Clearing and filling happen only when the mount flag is set; otherwise
                        // the task ends without writing.
                        if (pUtils.isExternalMediaMounted()) {

                            shreddingCallback.onShreddingProgressChanged("clean", null, 0, 0, 0);
                            // Deletes the card content with counting before the fill, so the freed
                            // space is among the space the dummy files overwrite.
                            cleanSdCard(true);

                            // Files still present after clearing are collected again, and the rest
                            // count as processed: 120 before and 5 left gives 115.
                            fileCount = 0;
                            collectFiles(removableStorageRoot);
                            processedFileCount = totalFileCount - fileCount;

                            // Above KitKat the fill folder is created in the tree through the
                            // storage access framework; API 19 itself and older take the File
                            // branch. createDirectory returns null on failure, and then nothing is
                            // filled.
                            if (sdk > Build.VERSION_CODES.KITKAT) {
                                DocumentFile freefileSpace = DocumentFile.fromTreeUri(FileShredderEngine.this, pUtils.getRootSDCardUriLollipop())
                                        .createDirectory(getPackageName());
                                if (freefileSpace != null) {
                                    fillDocumentSpace(freefileSpace);
                                }
                            } else {

                                findRemovableStorage();
                                File freefileSpace = new File(removableStorageRoot.getAbsoluteFile(), getPackageName());
                                freefileSpace.mkdir();
                                fillDocumentSpace(DocumentFile.fromFile(freefileSpace));
                            }
                        }
                    }
                    return null;
                }

                /**
                 * Each round creates a new dummy file, writes one buffer into it and closes it,
                 * re-reading free space before each write. The buffer shrinks to the free space
                 * when that is smaller, so the last file takes what remains. The loop ends at zero
                 * free space, on a cancel, or on an IOException once free space is zero, and the
                 * dummy files go with the card content in cleanSdCard.
                 */
                public void fillDocumentSpace(DocumentFile root) {
                    findRemovableStorage();
                    // check SD card free size
                    long sdCardFreeSize = sdCardFreeSize(removableStorageRoot);
                    Long sdCardTotalSize = sdCardTotalSize(removableStorageRoot);

                    // fill free space
                    long timeStartWrite = System.currentTimeMillis();
                    int percentageCompleted = 0;
                    while (sdCardFreeSize > 0L) {

                        try {
                            DocumentFile dummyFile;
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                                File dummy = new File(root.getUri().getPath(), "dummy_" + System.currentTimeMillis() + ".bin");
                                dummyFile = DocumentFile.fromFile(dummy);
                                dummyFileUris.add(Uri.fromFile(dummy));
                            } else {
                                dummyFile = root.createFile("*/*", "dummy_" + System.currentTimeMillis() + ".bin");
                            }
                            if (dummyFile != null) {
                                descriptor = getContentResolver().openFileDescriptor(dummyFile.getUri(), "w");
                                outputStream = new FileOutputStream(descriptor.getFileDescriptor());
                                // Re-read each round because each write consumes space; this value
                                // also ends the loop.
                                sdCardFreeSize = sdCardFreeSize(removableStorageRoot);
                                if (sdCardFreeSize < buffer.length) {
                                    buffer = allocateBuffer(sdCardFreeSize);
                                }
                                outputStream.write(buffer, 0, buffer.length);
                                writtenBytes = writtenBytes + buffer.length;
                                totalBytes += buffer.length;
                            }
                            long timeCurrentWrite = System.currentTimeMillis();
                            // Percent is of the whole card size, not of free space: 6 GB written
                            // on a 32 GB card shows 18.
                            percentageCompleted = (int) (writtenBytes.doubleValue() / sdCardTotalSize.doubleValue() * 100.0);

                            updateNotificationProgress(percentageCompleted);
                            long writeTimeSpent = timeCurrentWrite - timeStartWrite;

                            if (buffer.length != 0) {
                                TimeUnit unit = TimeUnit.MILLISECONDS;
                                // Time left is elapsed time scaled by free space over bytes
                                // written. 60,000 ms for 2 GB with 10 GB still free gives 300,000
                                // ms, shown as 5 minutes; above 60 minutes it shows hours, and at
                                // 60 seconds or less it shows seconds.
                                long tempLen = (long) ((double) (writeTimeSpent * sdCardFreeSize) / writtenBytes.doubleValue());
                                String timeLeft = unit.toSeconds(tempLen) > 60L
                                        ? unit.toMinutes(tempLen) > 60L ? unit.toHours(tempLen) + " hours"
                                        : unit.toMinutes(tempLen) + " minutes" : unit.toSeconds(tempLen) + " seconds";
                                // Divides by 1048576 with whole-number division before rounding,
                                // so sizes show as whole megabytes followed by .0.
                                String sizes = Math.round(writtenBytes.longValue() / 1048576L * 10L) / 10.0F + " MB/"
                                        + Math.round(sdCardTotalSize.longValue() / 1048576L * 10L) / 10.0F + " MB";
                                shreddingCallback.onShreddingProgressChanged(sizes + "," + timeLeft, null, 0, 0, percentageCompleted);
                            }

                            outputStream.flush();
                            outputStream.close();
                            descriptor.close();
                            if (CANCEL_REQUESTED) {
                                break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            try {
                                outputStream.flush();
                                outputStream.close();
                                descriptor.close();
                            } catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                            if (sdCardFreeSize <= 0L) {
                                break;
                            }
                        }
                    }
                    try {
                        shreddingCallback.onShreddingProgressChanged("delete", null, 0, 0, percentageCompleted);
                        cleanSdCard(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 100 percent is reported only when filling reached zero free space without a
                    // cancel.
                    if (!CANCEL_REQUESTED && sdCardFreeSize <= 0L) {
                        updateNotificationProgress(100); // 100 percent
                        shreddingCallback.onShreddingProgressChanged(null, null, 0, 0, 100);
                    }
                }

                /**
                 * Allocates a buffer of the given size, stores it in the buffer field and returns
                 * it. On OutOfMemoryError it retries 4 MB smaller while the size is above 4 MB,
                 * and at half the size below that: if 24 MB fails, 20 MB is tried. Callers pass 24
                 * MB or a free size below the current buffer length, so the int cast keeps the
                 * value.
                 */
                public byte[] allocateBuffer(long size) {
                    try {

                        this.buffer = new byte[((int) size)];
                        for (int index = 0; index < this.buffer.length; index++) {
                            this.buffer[index] = (byte) 0;
                        }
                        return this.buffer;
                    } catch (OutOfMemoryError er) {
                        if (size > this.chunkSize * 4) {
                            return allocateBuffer(size - this.chunkSize * 4);
                        }
                        return allocateBuffer(size / 2L);
                    }
                }

                /**
                 * Closes the last dummy file's descriptor and stream once more, which stay open if
                 * closing them in the fill loop failed.
                 */
                @Override
                protected void onPostExecute(Void results) {

                    try {
                        if (descriptor != null) {
                            descriptor.close();
                        }
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a cancel command leads to Cancelled here; an allowance stop ends in
                    // onCancelled instead.
                    if (!CANCEL_REQUESTED) {
                        int usageId = saveUsageStats("Completed");
                        if (shreddingCallback != null) {

                            shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_SAF, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                        }
                        updateNotificationProgress(99);
                    } else if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }

                    }

                    selectedFiles = null;

                    shutdownService();

                    super.onPostExecute(results);
                }

                @Override
                protected void onCancelled() {
                    if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }
                    }
                    shutdownService();
                    super.onCancelled();
                }

            }

            SafTreeShredTask task = new SafTreeShredTask();
            currentTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {
                shreddingCallback.onShreddingCompleted(Shred_Type.FILE_FOLDER, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            fileSizes = null;

            shutdownService();
        }
    }

    /**
     * Shreds the path from KEY_PATH, recursing into a folder, then deletes what was overwritten in
     * abort. The total uses File.length(), which for a folder is not the size of its content,
     * where the other tasks use sizeOf.
     */
    private class SingleFileShredTask
            extends AsyncTask<Void, Void, Void> implements AbortableTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(
                Void... params) {

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingInitializing(Shred_Type.SHRED_FILE);
            }

            selectedFile = new File(filePath);
            totalBytes = selectedFile.length();

            totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();

            // Counts the path and everything under it against the daily allowance.
            calculateFilesCount(selectedFile);
            // Update task state
            if (shreddingCallback != null) {

                shreddingCallback.onShreddingStarted(Shred_Type.SHRED_FILE);
            }
            // Walks the path with shredFileTreeFromList; this task does not fill selectedFiles.
            shredFileTreeFromList(selectedFile);

            abort();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            if (!CANCEL_REQUESTED) {
                int usageId = saveUsageStats("Completed");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_FILE, filePath, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                }
            } else if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }

            }

            shutdownService();

            super.onPostExecute(results);
        }

        @Override
        protected void onCancelled() {
            if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }
            shutdownService();
            super.onCancelled();
        }

        @Override
        public void abort() {
            deleteProcessedFiles();
            cleanUpAtTheEnd();
        }

    }

    /**
     * Start shredding all entries of the directory given by
     * {@link #KEY_PATH}
     *
     * @param intent The intent received
     */
    public final void startExternalStorageShredding(final Intent intent) {
        TYPE = "EXTERNAL STORAGE SHREDDING";
        directory = intent.getStringExtra(KEY_PATH);
        // Without a folder path the run finishes at once as Completed.
        if (directory != null) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                currentTask = null;
            }

            ExternalStorageShredTask task = new ExternalStorageShredTask();
            currentTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {

                shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_ALL_EXTERNAL, filePath, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            fileSizes = null;

            shutdownService();
        }
    }

    /**
     * Lists the direct children of directory, records each with its sizeOf total in fileSizes and
     * counts it against the allowance, then shreds each child with shredFileTree in path order and
     * deletes them in abort. The folder itself is not queued, so it remains.
     */
    private class ExternalStorageShredTask
            extends AsyncTask<Void, Void, Void> implements AbortableTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(
                Void... params) {

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingInitializing(Shred_Type.SHRED_ALL_EXTERNAL);
            }
            fileSizes = new TreeMap<>();
            // The folder from KEY_PATH; only its direct children become roots.
            selectedFile = new File(directory);
            File[] files = selectedFile.listFiles();
            if (files != null) {
                for (int index = 0; index < files.length; index++) {
                    File entry = files[index];
                    if (entry.exists()) {
                        long length = sizeOf(entry);
                        // calculateFilesCount sets fileSizes to null when the allowance is passed,
                        // so the map is recreated before the next put.
                        if (fileSizes == null) {
                            fileSizes = new TreeMap<>();
                        }
                        fileSizes.put(entry, length);
                        totalBytes += length;
                        calculateFilesCount(entry);
                    }
                }
            }
            totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();

            // Update task state
            if (shreddingCallback != null) {

                shreddingCallback.onShreddingStarted(Shred_Type.SHRED_ALL_EXTERNAL);
            }

            // Keys come in path order. The previous root leaves waitingFiles before the next
            // starts, and each root's recorded size is what shredFileTree writes into it if it is
            // a missing cycle file.
            for (File f : fileSizes.keySet()) {
                currentRootFile = f;
                if (waitingFiles != null && !waitingFiles.isEmpty() && lastRootFile != null) {
                    waitingFiles.remove(lastRootFile);
                }
                lastRootFile = currentRootFile;
                shredFileTree(f, fileSizes.get(f));
            }
            abort();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            if (!CANCEL_REQUESTED) {
                int usageId = saveUsageStats("Completed");
                if (shreddingCallback != null) {

                    shreddingCallback.onShreddingCompleted(Shred_Type.SHRED_ALL_EXTERNAL, filePath, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                }
            } else if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }

            }

            fileSizes = null;

            shutdownService();

            super.onPostExecute(results);
        }

        @Override
        protected void onCancelled() {
            if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }
            shutdownService();
            super.onCancelled();
        }

        @Override
        public void abort() {
            deleteProcessedFiles();
            cleanUpAtTheEnd();
        }
    }


    /**
     * Each task here implements it. The shred and write methods call abort on currentTask when
     * they see CANCEL_REQUESTED and then cancel the task, and most tasks also call it at the end
     * of doInBackground to delete what they overwrote.
     */
    public interface AbortableTask {
        void abort();
    }

    /**
     * Scan recoverable files first, then start free space shredding
     * on internal shared storage.
     *
     * @param intent The intent received
     */
    public final void startFreeSpaceShredding(final Intent intent) {
        // Runs ScanRecoverFileTask first and starts shredFreeSpace from its onComplete. A cancel
        // seen during its progress cancels the scan.
        scanRecoverFileTask = new ScanRecoverFileTask(new ProgressCallback() {
            @Override
            public void onProgress(File model, int totalFiles) {
                if (CANCEL_REQUESTED) {
                    scanRecoverFileTask.cancel(true);
                }
            }

            @Override
            public void onComplete(ArrayList<File> files, int deletedFiles) {
                // Free-space shredding starts only from this completion callback, after the scan.
                shredFreeSpace(intent);

            }
        }, true);

        scanRecoverFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Start free space shredding on the SD card tree granted
     * through the storage access framework.
     *
     * @param intent The intent received
     */
    public final void startFreeSafSpaceShredding(final Intent intent) {
        // Tree Uri of the SD card from NoobFileUtils; null finishes the run at once as Completed.
        final Uri uri = NoobFileUtils.getSDCardTreeUri();
        if (uri != null) {

            // Cancel old task if running
            if (currentTask != null) {
                ((AsyncTask) currentTask).cancel(true);
                currentTask = null;
            }

            // Creates cycle files in the SD tree that together cover the external free space,
            // overwrites each to its recorded size with overwriteDocumentFile, and deletes them in
            // abort.
            class FreeSafSpaceShredTask
                    extends AsyncTask<Void, Void, Void> implements
                    AbortableTask {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(
                        Void... params) {

                    if (shreddingCallback != null) {

                        shreddingCallback.onShreddingInitializing(Shred_Type.FREE_SAF_SPACE);
                    }

                    // DocumentFile does not implement Comparable, so the map orders its keys by
                    // Uri.
                    documentFileSizes = new TreeMap<>(new Comparator<DocumentFile>() {
                        @Override
                        public int compare(final DocumentFile first, final DocumentFile second) {
                            return first.getUri().compareTo(second.getUri());
                        }
                    });

                    DocumentFile documentFile = DocumentFile.fromTreeUri(FileShredderEngine.this, uri);

                    // Names are collected in the same order as the listing, so createCycleFile can
                    // use a name's index in files to find the matching entry in secondFiles.
                    DocumentFile[] secondFiles = documentFile.listFiles();

                    List<String> files = new ArrayList<>();
                    int index = 0;

                    for (DocumentFile file : secondFiles) {
                        files.add(file.getName());
                    }

                    TYPE = "EXTERNAL FREE SPACE SHREDDING";
                    // External free space comes from the MemoryUtils summary rather than from the
                    // tree itself.
                    long availableMemory = new MemoryUtils(DFSshredderEnterprise.appContext)
                            .getAvailableSpaceSummery(StorageSource.EXTERNAL_STORAGE_ONLY).realSize;

                    if (availableMemory > 0L) {

                        // Splits free space into files of at most MAX_SHRED_FILE_SIZE.
                        // 4,294,967,296 bytes free gives two full files, .cycle_1 and .cycle_2 of
                        // 1,610,612,736 bytes, and .cycle_3 of 1,073,741,824. Free space at or
                        // below the maximum gives one .cycle_0.
                        if (availableMemory > MAX_SHRED_FILE_SIZE) {
                            int noOfFiles = (int) (availableMemory / MAX_SHRED_FILE_SIZE);
                            boolean lessThanCycleFileExists = availableMemory % MAX_SHRED_FILE_SIZE != 0L;

                            while (index < noOfFiles) {
                                index++;
                                String name = ".cycle_" + index;
                                createCycleFile(files, secondFiles, documentFile, name, MAX_SHRED_FILE_SIZE);
                            }
                            if (lessThanCycleFileExists) {
                                index++;
                                String name = ".cycle_" + index;
                                createCycleFile(files, secondFiles, documentFile, name,
                                        availableMemory - noOfFiles * MAX_SHRED_FILE_SIZE);
                            }

                        } else {
                            createCycleFile(files, secondFiles, documentFile, ".cycle_0", availableMemory);
                        }

                        // Assigned rather than added, so the free space replaces any earlier
                        // total.
                        totalBytes = availableMemory;

                        totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();
                    }

                    // Update task state
                    if (shreddingCallback != null) {

                        shreddingCallback.onShreddingStarted(Shred_Type.FREE_SAF_SPACE);
                    }

                    // Keys come in Uri order; the previous root leaves waitingDocFiles before each
                    // cycle document is written.
                    for (DocumentFile f : documentFileSizes.keySet()) {
                        currentRootDocumentFile = f;
                        if (waitingDocFiles != null && !waitingDocFiles.isEmpty() && lastRootDocumentFile != null) {
                            waitingDocFiles.remove(lastRootDocumentFile);
                        }
                        lastRootDocumentFile = currentRootDocumentFile;
                        shredDocumentFile(f);
                    }
                    // Deletes the cycle documents through deleteProcessedDocumentFiles.
                    abort();
                    return null;
                }

                @Override
                protected void onPostExecute(Void results) {
                    if (!CANCEL_REQUESTED) {
                        int usageId = saveUsageStats("Completed");
                        if (shreddingCallback != null) {

                            shreddingCallback.onShreddingCompleted(Shred_Type.FREE_SAF_SPACE, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                        }
                        updateNotificationProgress(99);
                    } else if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }
                    }

                    documentFileSizes = null;

                    shutdownService();

                    super.onPostExecute(results);
                }

                @Override
                protected void onCancelled() {
                    if (withinLimit) {
                        int usageId = saveUsageStats("Cancelled");
                        if (shreddingCallback != null) {
                            shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                        }
                    }
                    shutdownService();
                    super.onCancelled();
                }

                @Override
                public void abort() {
                    deleteProcessedDocumentFiles();
                    cleanUpAtTheEnd();
                }

            }

            FreeSafSpaceShredTask task = new FreeSafSpaceShredTask();
            currentTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            int usageId = saveUsageStats("Completed");
            if (shreddingCallback != null) {
                shreddingCallback.onShreddingCompleted(Shred_Type.FREE_SAF_SPACE, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
            }
            documentFileSizes = null;

            shutdownService();
        }

    }

    /**
     * Deletes an existing entry of the same name, creates a text/plain document, renames it to the
     * name plus .dump when it exists, records its target size and counts it as one entry.
     */
    public final void createCycleFile(List<String> files, DocumentFile[] secondFiles, DocumentFile documentFile, String name, long size) {
        int indexOf = files.indexOf(name);
        if (indexOf >= 0) {
            secondFiles[indexOf].delete();
        }
        DocumentFile cycleFile = documentFile.createFile("text/plain", name);
        if (cycleFile.exists()) {
            String created = "Created File " + cycleFile.getName() + " at uri " + cycleFile.getUri();
            cycleFile.renameTo(name + ".dump");
        } else {
            String failed = "File Creation Failed " + name + " Uri: " + cycleFile.getUri();
        }
        // The size recorded here is what overwriteDocumentFile writes, because a new document has
        // length 0.
        documentFileSizes.put(cycleFile, size);
        calculateFilesCount(cycleFile);
    }

    /**
     * Keeps a reserve back from free space: above 10 MB it subtracts 5 MB, above 1 MB it subtracts
     * 1 MB, and otherwise it returns 0. So 500 MB gives 495 MB, exactly 10 MB gives 9 MB, 4 MB
     * gives 3 MB, and 1 MB gives 0, which WhatsappShredTask treats as no room.
     */
    public final long computeReducedSize(long handleSize) {

        if (handleSize > BUFFER_SIZE_BIG_FILE) {

            return handleSize - FILE_REDUCE_SIZE;

        }
        if (handleSize > BUFFER_SIZE_SMALL_FILE) {

            return handleSize - BUFFER_SIZE_SMALL_FILE;

        }

        return 0L;
    }

    /**
     * The intent is not read; the paths come from MemoryUtils.allPhoneShredPaths.
     */
    public final void startWhatsappShredding(final Intent intent) {

        TYPE = "WhatsappData";
        // Cancel old task if running
        if (currentTask != null) {
            ((AsyncTask) currentTask).cancel(true);
            currentTask = null;
        }

        WhatsappShredTask task = new WhatsappShredTask();
        currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Keeps the paths that contain the fixed name string checked in its loop, sizes the existing
     * ones, plans cycle files for a missing path containing .dfs_temp on internal storage, clears
     * other apps' data folders, then shreds every recorded root with shredFileTree and deletes
     * them in abort.
     */
    private class WhatsappShredTask
            extends AsyncTask<Void, Void, Void> implements AbortableTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(
                Void... params) {

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingInitializing(Shred_Type.WhatsappData);
            }
            MemoryUtils memoryUtils = new MemoryUtils(DFSshredderEnterprise.appContext);
            String[] allWhatsappPaths = memoryUtils.allPhoneShredPaths();
            if (allWhatsappPaths != null && allWhatsappPaths.length > 0) {

                long freeSpace = memoryUtils.getAvailableSpaceSummery(StorageSource.INTERNAL_STORAGE_ONLY).realSize;
                // Internal free space keeps a reserve through computeReducedSize; external free
                // space is taken as reported.
                internalFreeSpace = computeReducedSize(freeSpace);

                externalFreeSpace = memoryUtils.getAvailableSpaceSummery(StorageSource.EXTERNAL_STORAGE_ONLY).realSize;

                fileSizes = new TreeMap<>();

                for (String allWhatsappPath : allWhatsappPaths) {
                    // Only paths containing the name string checked here are used; null entries
                    // are skipped.
                    if (allWhatsappPath != null && allWhatsappPath.contains("WhatsApp")) {
                        long size;
                        boolean isError;
                        File whatsappFile = new File(allWhatsappPath);
                        if (whatsappFile.exists()) {
                            size = sizeOf(whatsappFile);
                            totalBytes += size;
                            isError = false;
                        } else if (whatsappFile.getAbsolutePath().startsWith(memoryUtils.getInternalSDPath())
                                && whatsappFile.getAbsolutePath().contains(".dfs_temp")
                                && internalFreeSpace != 0L) {

                            // When reduced free space exceeds MAX_SHRED_FILE_SIZE it is split as
                            // in the SAF cycle files, but names are built as .cycle_<index>1.dump
                            // under directory: index 0 gives .cycle_01.dump, index 1
                            // .cycle_11.dump, and the remainder takes index noOfFiles. These
                            // entries go straight into fileSizes, and isError keeps the path from
                            // being added again below.
                            if (internalFreeSpace > MAX_SHRED_FILE_SIZE) {

                                int noOfFiles = (int) (internalFreeSpace / MAX_SHRED_FILE_SIZE);
                                boolean lessThanCycleFileExists = internalFreeSpace % MAX_SHRED_FILE_SIZE != 0L;

                                int index;
                                for (index = 0; index < noOfFiles; index++) {

                                    whatsappFile = new File(directory + "/.cycle_" + index + "1.dump");
                                    if (whatsappFile.exists()) {
                                        whatsappFile.delete();
                                    }
                                    if (fileSizes == null) {
                                        fileSizes = new TreeMap<>();
                                    }
                                    fileSizes.put(whatsappFile, MAX_SHRED_FILE_SIZE);
                                    calculateFilesCount(whatsappFile);

                                }
                                if (lessThanCycleFileExists) {
                                    long reduceSize = internalFreeSpace - noOfFiles * MAX_SHRED_FILE_SIZE;
                                    whatsappFile = new File(directory + "/.cycle_" + index + "1.dump");
                                    if (whatsappFile.exists()) {
                                        whatsappFile.delete();
                                    }
                                    if (fileSizes == null) {
                                        fileSizes = new TreeMap<>();
                                    }
                                    fileSizes.put(whatsappFile, reduceSize);
                                    calculateFilesCount(whatsappFile);
                                }
                                size = 0L;
                                isError = true;

                            } else {

                                // Otherwise one .cycle_0.dump sized to the whole reduced free
                                // space is recorded at the end of this branch.
                                whatsappFile = new File(directory + "/.cycle_0.dump");
                                if (whatsappFile.exists()) {
                                    whatsappFile.delete();
                                }
                                size = internalFreeSpace;
                                isError = false;
                            }

                            // Both branches add the whole reduced free space to the byte total.
                            totalBytes += internalFreeSpace;
                        } else {
                            size = 0L;
                            isError = true;
                        }
                        // isError is true when nothing is to be recorded here: for a path that
                        // neither exists nor matches the temporary-path rule, or in the split
                        // case, which recorded its files already.
                        if (!isError) {
                            fileSizes.put(whatsappFile, size);
                            calculateFilesCount(whatsappFile);
                        }
                    }
                }

                totalBytesToWrite = totalBytes * shredAlgorithm.getPatternsCount();

            }

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingStarted(Shred_Type.WhatsappData);
            }

            // Deletes what it can in the per-app data folder, except entries whose path contains
            // the app's own package name, before any root is shredded.
            clearDataWithoutDFS(androidDataPath);
            for (File f : fileSizes.keySet()) {
                currentRootFile = f;

                if (waitingFiles != null && !waitingFiles.isEmpty() && lastRootFile != null) {
                    waitingFiles.remove(lastRootFile);
                }
                lastRootFile = currentRootFile;

                shredFileTree(f, fileSizes.get(f));
            }
            abort();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            if (!CANCEL_REQUESTED) {
                int usageId = saveUsageStats("Completed");
                if (shreddingCallback != null) {

                    shreddingCallback.onShreddingCompleted(Shred_Type.WhatsappData, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                }
                updateNotificationProgress(99);
            } else if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }

            }

            fileSizes = null;

            shutdownService();

            super.onPostExecute(results);
        }

        @Override
        protected void onCancelled() {
            if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }
            shutdownService();
            super.onCancelled();
        }

        @Override
        public void abort() {
            deleteProcessedFiles();
            cleanUpAtTheEnd();
        }

    }

    /**
     * Makes up to three rounds per queued document: wipeDocumentFile overwrites and deletes it,
     * and a plain delete follows if it still exists. A media scan then runs on its Uri string
     * whatever the outcome. After the queue is cleared, users for whom isUserActivated and
     * isUserEarned are both false get deletedFileCount added to their stored daily count.
     */
    public final void deleteProcessedDocumentFiles() {

        if (processedDocumentFiles != null) {
            for (DocumentFile f : processedDocumentFiles) {
                int attempts = 0;
                do {
                    try {
                        wipeDocumentFile(f);
                        if (f.exists() && f.delete()) {
                            deletedFileCount++;
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {
                        attempts++;

                    }

                } while (f.exists() && attempts < 3);

                new MemoryUtils(getApplicationContext()).scanMedia(f.getUri().toString());
            }
            processedDocumentFiles.clear();
        }

        // Daily count example: a stored 4 plus 5 deletions gives 9, which reaches 7 and sets the
        // daily limit flag. The 7 matches the allowance in calculateFilesCount.
        if (!new PrefUtils().isUserActivated() && !new PrefUtils().isUserEarned()) {
            String todayDate = new DateUtils().formatedDateToday();
            new PrefUtils().setUserLastShredDate(todayDate);
            new PrefUtils().setProcesedFileCount(new PrefUtils().getProcesedFileCount() + deletedFileCount);
            if (new PrefUtils().getProcesedFileCount() >= 7) {
                new PrefUtils().setDailyQuoteExceed(true);
            }

        }
        deletedFileCount = 0;
    }

    /**
     * Works in each app's cache folder, Android/data/<package>/cache. Entries whose names start
     * with "imgcache.", "microimgcache.", "micro.", "attributecache.", "nano." or "mini." are
     * deleted, and every direct child of a folder inside it is deleted. Other folders of the apps
     * are left alone.
     */
    public void clearAllCache() {

        // Also clears the two thumbnail folders through clearThumbnailsfolder, and deletes image
        // files under any cache folder in the tree.
        ClearAlldatainsideAndroidFolder(androidDataPath);

        File dir = new File(androidDataPath);
        if (androidDataPath != null) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File s : files) {
                    File[] appFolderFiles = new File(s.toString()).listFiles();
                    if (appFolderFiles != null) {
                        for (File appFolderFile : appFolderFiles) {
                            // Only a child named cache is listed; the other folders of each app
                            // stay untouched.
                            File[] filesDataNew = appFolderFile.getName().equals("cache") ? new File(appFolderFile.toString()).listFiles() : null;
                            if (filesDataNew != null) {
                                for (int i = 0; i < filesDataNew.length; i++) {
                                    String newFilePath = filesDataNew[i].getAbsolutePath().toString();
                                    int newNameStartIndex = newFilePath.lastIndexOf("/");
                                    // The substring keeps the leading slash, so /imgcache.0
                                    // matches the prefix tests below and /x-imgcache.0 does not.
                                    String newFile = (newFilePath.substring(newNameStartIndex));

                                    if (newFile.contains("/imgcache.") || newFile.contains("/microimgcache.")) {
                                        filesDataNew[i].delete();
                                    } else if (newFile.contains("/micro.")) {
                                        filesDataNew[i].delete();
                                    } else if (newFile.contains("/attributecache.")) {
                                        filesDataNew[i].delete();
                                    } else if (newFile.contains("/nano.")) {
                                        filesDataNew[i].delete();
                                    } else if (newFile.contains("/mini.")) {
                                        filesDataNew[i].delete();
                                    }
                                    // A folder inside cache has each direct child deleted after a
                                    // bounds-only decode. File.delete removes a nested folder only
                                    // if it is already empty.
                                    if (filesDataNew[i].isDirectory()) {
                                        File[] cacheFolderFiles = new File(filesDataNew[i].toString()).listFiles();
                                        if (cacheFolderFiles != null) {
                                            for (int im = 0; im < cacheFolderFiles.length; im++) {
                                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                                bmOptions.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(cacheFolderFiles[im].getAbsolutePath(), bmOptions);
                                                cacheFolderFiles[im].delete();
                                            }

                                        }
                                    }
                                }
                            }

                        }

                    }

                }

            }
        }
    }

    /**
     * Deletes the direct children of DCIM/.thumbnails, then of .thumbnails at the storage root. A
     * child folder is removed only if empty, since File.delete does not delete a non-empty folder.
     */
    public void clearThumbnailsfolder() {
        clearDCIMthumbnailsfolder();
        String thumbnailsDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        thumbnailsDir += "/.thumbnails";
        if (thumbnailsDir != null) {
            File[] deleteImage = new File(thumbnailsDir).listFiles();
            if (deleteImage != null) {
                for (File image : deleteImage) {
                    if (deleteImage != null) {
                        image.delete();
                    }
                }
            }
        }
    }

    /**
     * Overwrites list of files are provided by {@link File} paths
     *
     * @param fileList The file list
     */
    public final void shredFiles(
            final List<File> fileList) {

        if (fileList != null) {

            // Shreds each root in list order with shredFileTreeFromList, after dropping the
            // previous root from waitingFiles.
            for (File f : fileList) {

                if (!CANCEL_REQUESTED) {

                    this.currentRootFile = f;
                    if (waitingFiles != null && !waitingFiles.isEmpty()) {
                        if (this.lastRootFile != null) {
                            waitingFiles.remove(lastRootFile);
                        }
                    }
                    this.lastRootFile = this.currentRootFile;
                    shredFileTreeFromList(f);
                } else {
                    // clear() does not disturb the loop, because the caller passes a copy-on-write
                    // list whose iterator walks a snapshot. The remaining snapshot entries each
                    // come through this branch as well.
                    fileList.clear();

                    currentTask.abort();
                    ((AsyncTask) currentTask).cancel(true);
                }
            }
        }
    }

    /**
     * Bytes of a file, or of all files under a folder (a folder's own File.length() is not its
     * content).
     */
    public static long sizeOf(File f) {
        // A missing path gives length 0 and no listing. listFiles returns null for plain files,
        // which ends the recursion. A folder holding 3 and 5 bytes and a subfolder with 2 bytes
        // gives 10.
        long size = f.isDirectory() ? 0L : f.length();
        File[] children = f.listFiles();
        if (children != null) for (File child : children) size += sizeOf(child);
        return size;
    }

    /**
     * Counts dir and everything under it, stopping once withinLimit turns false. For users whose
     * isUserStauts and isUserEarned flags are both false, the allowance is 7 minus the stored
     * daily count, so with 4 stored the fourth entry trips it. Tripping sends
     * onShreddingCancelledLimitExceed once, cancels the current task, drops fileSizes and stops
     * the service.
     */
    public void calculateFilesCount(File dir) {
        PrefUtils pref = new PrefUtils();
        if (withinLimit) {

            if (dir.isDirectory()) {

                // A directory and a plain file each add one (at the end). A folder holding three
                // files therefore counts as 4 toward the limit, as it does in processedFileCount.
                File[] fileList = dir.listFiles();

                if (fileList != null) {

                    for (File f : fileList) {

                        if (!withinLimit) {
                            break;
                        }
                        calculateFilesCount(f);
                    }

                }

            }
            totalFileCount++;

            if (!pref.isUserStauts() && !pref.isUserEarned()
                    && totalFileCount > (7 - new PrefUtils().getProcesedFileCount())) {
                withinLimit = false; // mark as reached limit
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelledLimitExceed();
                }
                if (currentTask != null) {
                    ((AsyncTask) currentTask).cancel(true);
                }

                fileSizes = null;
                shutdownService();
            }

        }

    }

    /**
     * Counts each root in turn and stops at the first one that trips the allowance.
     */
    public void calculateFilesCount(List<File> list) {
        for (File f : list) {
            if (!withinLimit) {
                break;
            }
            calculateFilesCount(f);
        }
    }

    /**
     * Document counterpart of the list version; each document counts as one entry.
     */
    public void calculateDocFilesCount(List<DocumentFile> dir) {
        for (DocumentFile f : dir) {

            if (!withinLimit) {
                break;
            }
            calculateFilesCount(f);

        }
    }

    /**
     * Counts the document as one entry without looking inside it, against the same allowance.
     * Tripping drops documentFileSizes instead of fileSizes.
     */
    public void calculateFilesCount(DocumentFile dir) {
        PrefUtils pref = new PrefUtils();
        if (withinLimit) {
            totalFileCount++;

            if (!pref.isUserStauts() && !pref.isUserEarned()
                    && totalFileCount > (7 - new PrefUtils().getProcesedFileCount())) {
                withinLimit = false; // mark as reached limit
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelledLimitExceed();
                }
                if (currentTask != null) {
                    ((AsyncTask) currentTask).cancel(true);
                }

                documentFileSizes = null;
                shutdownService();
            }

        }
    }

    /**
     * Only files inside a cache folder that BitmapFactory can read dimensions from are deleted.
     * inJustDecodeBounds reads the size without loading pixels, and an unreadable file leaves
     * outWidth at -1.
     */
    public void ClearAlldatainsideAndroidFolder(String directory) {

        // Each call, the recursive ones included, first clears the two thumbnail folders.
        clearThumbnailsfolder();

        File[] files = new File(directory).listFiles();
        if (files != null) {
            for (File s : files) {
                // A file counts as cache when its path contains /cache/, directly in a cache
                // folder or deeper under one.
                if (s.isFile() && s.getPath().contains("/cache/")) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(s.getPath(), bmOptions);

                    if (bmOptions.outWidth != -1 && bmOptions.outHeight != -1) {
                        if (s != null) {
                            s.delete();
                        }
                    }
                } else if (s.isDirectory()) {
                    ClearAlldatainsideAndroidFolder(s.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Deletes every file under dirPath, recursing into folders, except files whose path contains
     * the app's own package name. Folders themselves are kept.
     */
    public void clearInternalAndroid(String dirPath) {
        File internalAndroid = new File(dirPath);

        File[] files = new File(internalAndroid.toString()).listFiles();
        if (files != null) {
            for (File s : files) {
                if (s.isFile() && !s.getAbsolutePath().contains("com.zentedex.digitalfilesecurity.app")) {
                    if (s != null) {
                        s.delete();
                    }

                } else if (s.isDirectory()) {

                    clearInternalAndroid(s.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Tries to delete each entry whose path lacks the app's own package name, then recurses into
     * folders. File.delete fails on a non-empty folder, so a folder tried before its content stays
     * behind empty: for x/files/a.txt, x and files fail, a.txt goes, and both folders remain.
     * Everything inside the app's own folder is kept, since those paths contain its name.
     */
    public void clearDataWithoutDFS(String dirPath) {
        File internalAndroid = new File(dirPath);

        File[] files = new File(internalAndroid.toString()).listFiles();
        if (files != null) {
            for (File s : files) {
                if (!s.getAbsolutePath().contains("com.zentedex.digitalfilesecurity.app")) {
                    s.delete();

                }
                if (s.isDirectory()) {
                    clearDataWithoutDFS(s.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Overwrites a file or the content of a folder. Missing cycle files
     * are overwritten with the given size.
     *
     * @param f              The file or folder
     * @param initFileLength The size used for a missing cycle file
     */
    public final void shredFileTree(final File f,
                                    long initFileLength) {
        // Children get their own lengths passed in. For a file that exists, its real length
        // replaces this value below.
        long fileLength = initFileLength;

        if (!CANCEL_REQUESTED) {

            if (f.isDirectory()) {
                // listFiles returns null when the folder cannot be read, and then only the folder
                // itself is queued.
                File[] fileList = f.listFiles();

                if (fileList != null) {
                    // The listing is copied into a modifiable list, because waitingFiles below
                    // becomes a sub-list of it and receives added entries.
                    List<File> childList = new CopyOnWriteArrayList<>(Arrays.asList(fileList));

                    for (File fNext : childList) {

                        if (!CANCEL_REQUESTED) {
                            int nextSelected = childList.indexOf(fNext) + 1;
                            int listSize = (childList.size() < (nextSelected + 5) ? (childList.size() - nextSelected) : 5);
                            // waitingFiles becomes a view of at most five entries of childList
                            // that follow the current one. With 8 entries and the current at index
                            // 2, nextSelected is 3 and the view covers indexes 3 to 7. With the
                            // current at index 5, it covers only 6 and 7. Because it is a view,
                            // adding to or setting waitingFiles writes into childList. The
                            // for-each loop above runs over a snapshot of the copy-on-write list
                            // and does not see those changes.
                            waitingFiles = childList.subList(nextSelected, nextSelected + listSize);

                            // With fewer than five upcoming children, the list is topped up with
                            // the roots after currentRootFile in fileSizes: 2 children left and 4
                            // later roots add 3 of them. When currentRootFile is not a key,
                            // indexOf gives -1, index becomes 0, and the top-up starts from the
                            // first key.
                            if (waitingFiles.size() < 5 && currentRootFile != null) {
                                // extra file list while
                                if (fileSizes != null && !fileSizes.isEmpty()) {
                                    List<File> keys = new CopyOnWriteArrayList<>(fileSizes.keySet());
                                    int index = keys.indexOf(currentRootFile) + 1;
                                    if (index > -1) {
                                        List<File> extraList = keys.subList(index, keys.size());
                                        int extraCount = (5 - waitingFiles.size());
                                        if (extraList.size() < extraCount) {
                                            extraCount = extraList.size();
                                        }

                                        waitingFiles.addAll(extraList.subList(0, extraCount));
                                    }
                                }
                            }
                            shredFileTree(fNext, fNext.length());

                        }
                    }

                }

                // A directory is queued for deletion after its files, which overwriteFile queued
                // one by one, unless a stop was requested.
                if (f != null && !CANCEL_REQUESTED) {

                    this.processedFiles.add(f);
                    processedFileCount++;
                }

            } else {
                boolean skip;
                if (!f.exists()) {
                    try {
                        // Only FULL_DEVICE, FREE_SPACE and SHRED_ALL_EXTERNAL may overwrite a file
                        // that does not exist yet. Every other type skips missing entries.
                        if (selectionType == Shred_Type.FULL_DEVICE.getNumVal() || selectionType == Shred_Type.FREE_SPACE.getNumVal() || selectionType == Shred_Type.SHRED_ALL_EXTERNAL.getNumVal()) {
                            MemoryUtils memoryUtils = new MemoryUtils(DFSshredderEnterprise.appContext);
                            // Proceeds for a missing path containing .cycle_ with a nonzero
                            // length, on the internal or the external storage path; any other
                            // missing path is skipped. An exception from MemoryUtils also skips
                            // the file.
                            boolean proceed = f.getAbsolutePath().startsWith(memoryUtils.getInternalSDPath())
                                    && f.getAbsolutePath().contains(".cycle_")
                                    ? fileLength != 0L
                                    : f.getAbsolutePath().startsWith(memoryUtils.getExternalSDPath())
                                    && f.getAbsolutePath().contains(".cycle_") && fileLength != 0L;
                            skip = !proceed;
                        } else {
                            skip = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        skip = true;
                    }
                } else {
                    fileLength = f.length();
                    skip = false;
                }

                if (!skip) {
                    // The waiting list is kept only when a listener is set. The current file
                    // replaces its head and the previous current file is removed, so its head is
                    // the file being written.
                    if (shreddingCallback != null) {

                        // Update extra file list
                        if (waitingFiles.isEmpty()) {
                            waitingFiles.add(f);
                        } else {
                            waitingFiles.set(0, f);
                            if (currentFile != null) {
                                waitingFiles.remove(currentFile);
                            }
                        }
                        currentFile = f;
                        if (waitingFiles.size() < 5 && currentRootFile != null) {
                            if (fileSizes != null && !fileSizes.isEmpty()) {
                                List<File> keys = new CopyOnWriteArrayList<>(fileSizes.keySet());
                                int index = keys.indexOf(currentRootFile) + 1;
                                if (index > -1) {
                                    List<File> extraList = keys.subList(index, keys.size());
                                    int extraCount = (5 - waitingFiles.size());
                                    if (extraList.size() < extraCount) {
                                        extraCount = extraList.size();
                                    }

                                    waitingFiles.addAll(extraList.subList(0, extraCount));
                                }
                            }
                        }

                        shreddingCallback.onUpdateFileRequest(waitingFiles);
                    }

                    // Then generate bytes of fileSize and write it
                    this.overwriteFile(f, fileLength);
                }
            }
        } else {

            // The cancel branch deletes what was queued through abort and cancels the task; f
            // itself is not shredded.
            currentTask.abort();
            ((AsyncTask) currentTask).cancel(true);
        }
    }

    /**
     * Same walk as shredFileTree, except that the waiting list is topped up from selectedFiles, a
     * cancel is also checked per child, and a missing cycle file takes its length from
     * internalFreeSpace or externalFreeSpace rather than from a passed size.
     */
    public final void shredFileTreeFromList(
            final File f) {

        if (!CANCEL_REQUESTED) {

            if (f.isDirectory()) {

                File[] fileList = f.listFiles();

                if (fileList != null) {
                    List<File> childList = new CopyOnWriteArrayList<>(Arrays.asList(fileList));

                    for (File fNext : childList) {

                        if (!CANCEL_REQUESTED) {
                            int nextSelected = childList.indexOf(fNext) + 1;
                            int listSize = (childList.size() < (nextSelected + 5) ? (childList.size() - nextSelected) : 5);
                            waitingFiles = childList.subList(nextSelected, nextSelected + listSize);

                            if (waitingFiles.size() < 5 && currentRootFile != null) {
                                // extra file list while
                                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                                    int index = selectedFiles.indexOf(currentRootFile) + 1;
                                    if (index > -1) {
                                        List<File> extraList = selectedFiles.subList(index, selectedFiles.size());
                                        int extraCount = (5 - waitingFiles.size());
                                        if (extraList.size() < extraCount) {
                                            extraCount = extraList.size();
                                        }

                                        waitingFiles.addAll(extraList.subList(0, extraCount));
                                    }
                                }
                            }
                            shredFileTreeFromList(fNext);

                        } else {

                            // A cancel seen between children aborts and cancels the task once for
                            // each remaining child. The folder is then not queued, because the
                            // check below fails.
                            currentTask.abort();
                            ((AsyncTask) currentTask).cancel(true);
                        }
                    }

                }

                if (!CANCEL_REQUESTED) {

                    this.processedFiles.add(f);

                    processedFileCount++;
                }
            } else {

                // Stays 0 for a missing file that is skipped.
                long fileLength = 0L;
                boolean skip;
                boolean exist = f.exists();

                if (!exist) {
                    if (selectionType == Shred_Type.FULL_DEVICE.getNumVal() || selectionType == Shred_Type.FREE_SPACE.getNumVal() || selectionType == Shred_Type.SHRED_ALL_EXTERNAL.getNumVal()) {
                        MemoryUtils memoryUtils = new MemoryUtils(DFSshredderEnterprise.appContext);
                        // Only the three listed types may write a missing .cycle_ file. On
                        // internal storage it is written to internalFreeSpace bytes, 495 MB when
                        // that field holds 495 MB, and on the external path to externalFreeSpace
                        // bytes; a zero value or any other path is skipped.
                        if (f.getAbsolutePath().startsWith(memoryUtils.getInternalSDPath())
                                && f.getAbsolutePath().contains(".cycle_")) {
                            if (internalFreeSpace == 0L) {
                                skip = true;
                            } else {
                                fileLength = internalFreeSpace;
                                skip = false;
                            }
                        } else if (!f.getAbsolutePath().startsWith(memoryUtils.getExternalSDPath())
                                || !f.getAbsolutePath().contains(".cycle_")) {
                            skip = true;
                        } else {
                            if (externalFreeSpace == 0L) {
                                skip = true;
                            } else {
                                fileLength = externalFreeSpace;
                                skip = false;
                            }
                        }
                    } else {
                        skip = true;
                    }
                } else {
                    fileLength = f.length();
                    skip = false;
                }

                if (!skip) {

                    if (shreddingCallback != null) {

                        // Update extra file list
                        if (waitingFiles.isEmpty()) {
                            waitingFiles.add(f);
                        } else {
                            waitingFiles.set(0, f);
                            if (currentFile != null) {
                                waitingFiles.remove(currentFile);
                            }
                        }
                        currentFile = f;
                        if (waitingFiles.size() < 5 && currentRootFile != null) {
                            // extra file list while
                            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                                int index = selectedFiles.indexOf(currentRootFile) + 1;
                                if (index > -1) {
                                    List<File> extraList = selectedFiles.subList(index, selectedFiles.size());
                                    int extraCount = (5 - waitingFiles.size());
                                    if (extraList.size() < extraCount) {
                                        extraCount = extraList.size();
                                    }

                                    waitingFiles.addAll(extraList.subList(0, extraCount));
                                }
                            }
                        }

                        shreddingCallback.onUpdateFileRequest(waitingFiles);
                    }

                    this.overwriteFile(f, fileLength);
                }
            }
        } else {

            currentTask.abort();
            ((AsyncTask) currentTask).cancel(true);
        }
    }

    /**
     * Document counterpart of shredFiles: each root goes to shredDocumentFile after the previous
     * root leaves waitingDocFiles.
     */
    public final void shredDocumentFiles(List<DocumentFile> fileList) {
        for (DocumentFile f : fileList) {
            if (!CANCEL_REQUESTED) {
                currentRootDocumentFile = f;
                if (waitingDocFiles != null && !waitingDocFiles.isEmpty()) {
                    if (lastRootDocumentFile != null) {
                        waitingDocFiles.remove(lastRootDocumentFile);
                    }
                }
                lastRootDocumentFile = currentRootDocumentFile;
                shredDocumentFile(f);
            } else {
                // SafListShredTask passes the copy-on-write selectedDocumentFiles, so clear()
                // leaves the loop's snapshot intact.
                fileList.clear();
                currentTask.abort();
                ((AsyncTask) currentTask).cancel(true);
            }
        }
    }

    /**
     * Takes the document's current length, 0 when it is missing, rebuilds waitingDocFiles to start
     * with this document, tops it up to five from the documents after currentRootDocumentFile,
     * then overwrites it.
     */
    public final void shredDocumentFile(DocumentFile f) {
        if (!CANCEL_REQUESTED) {
            long fileLength = 0L;
            if (f.exists()) {
                fileLength = f.length();
            }
            if (shreddingCallback != null) {
                if (waitingDocFiles.isEmpty()) {
                    waitingDocFiles.add(f);
                } else {
                    // A non-empty list is cleared and restarted with f only when a previous
                    // document exists.
                    if (currentDocumentFile != null) {
                        waitingDocFiles.remove(currentDocumentFile);
                        waitingDocFiles.clear();
                        waitingDocFiles.add(f);
                    }
                }
                currentDocumentFile = f;
                if (waitingDocFiles.size() < 5 && currentRootDocumentFile != null) {
                    if (selectedDocumentFiles != null && !selectedDocumentFiles.isEmpty()) {
                        int index = selectedDocumentFiles.indexOf(currentRootDocumentFile) + 1;
                        if (index > -1) {
                            List<DocumentFile> extraList = selectedDocumentFiles.subList(index, selectedDocumentFiles.size());
                            int extraCount = 5 - waitingDocFiles.size();
                            if (extraList.size() < extraCount) {
                                extraCount = extraList.size();
                            }
                            waitingDocFiles.addAll(extraList.subList(0, extraCount));
                        }
                    }
                }
                shreddingCallback.onUpdateDocumentFileRequest(waitingDocFiles);
            }
            overwriteDocumentFile(f, fileLength);
        } else {
            currentTask.abort();
            ((AsyncTask) currentTask).cancel(true);
        }
    }

    /**
     * A folder is only deleted, with up to three tries. A file gets the one-byte text 0 written at
     * its start through a write descriptor and is then deleted up to three times; the finally
     * block deletes even when opening or writing failed. Each successful delete adds to
     * deletedFileCount.
     */
    public final void wipeDocumentFile(
            DocumentFile documentFile) {

        if (documentFile.exists()) {
            int attempts = 0;
            if (documentFile.isDirectory()) {
                do {
                    if (documentFile.exists() && documentFile.delete()) {
                        deletedFileCount++;
                    }
                    attempts++;
                } while (documentFile.exists() && attempts < 3);
                return;
            }

            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(documentFile.getUri(), "w")) {
                if (descriptor != null) {
                    FileOutputStream fOut = new FileOutputStream(descriptor.getFileDescriptor());
                    fOut.write("0".getBytes());
                    fOut.close();
                    descriptor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                do {
                    if (documentFile.delete()) {
                        deletedFileCount++;
                    }
                    attempts++;
                } while (documentFile.exists() && attempts < 3);
            }
        }

    }

    /**
     * Clears app caches first, then for each queued entry makes up to three rounds of
     * deleteRecursively and delete, deletes it through MediaFile and rescans its path. Files are
     * queued before their folder, so when a folder comes up its files are already gone. The daily
     * count update follows as in deleteProcessedDocumentFiles.
     */
    public final void deleteProcessedFiles() {

        clearAllCache();

        if (processedFiles != null) {
            for (File f : processedFiles) {
                int attempts = 0;
                do {
                    deleteRecursively(f); //Overwriting n deleting the Directory

                    if (f.delete()) {
                        deletedFileCount++;
                    }

                    attempts++;

                } while (f.exists() && attempts < 3);


                // A MediaFile failure is printed and the entry is still rescanned.
                try {
                    new MediaFile(DFSshredderEnterprise.appContext.getContentResolver(), f).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new MemoryUtils(getApplicationContext()).scanMedia(f.getPath());
            }
            processedFiles.clear();
        }

        if (!new PrefUtils().isUserActivated() && !new PrefUtils().isUserEarned()) {
            String todayDate = new DateUtils().formatedDateToday();
            new PrefUtils().setUserLastShredDate(todayDate);
            new PrefUtils().setProcesedFileCount(new PrefUtils().getProcesedFileCount() + deletedFileCount);
            if (new PrefUtils().getProcesedFileCount() >= 7) {
                new PrefUtils().setDailyQuoteExceed(true);
            }

        }
        deletedFileCount = 0;
    }

    /**
     * Writes each pass over the document: sizes of 10 MB and more go in full 10 MB chunks plus a
     * shorter tail, smaller sizes in one buffer from offset 0. The document is then queued and
     * counted; on an exception it is reported through onShreddingError and left unqueued.
     */
    public final void overwriteDocumentFile(
            DocumentFile f,
            long fileSize) {

        try {

            Shred_Type shredType = Shred_Type.fromValue(selectionType);

            // New cycle documents have length 0, so their recorded size is used: 1,610,612,736
            // bytes makes 153 full chunks and a 6 MB tail.
            if (fileSize <= 0L && shredType == Shred_Type.FREE_SAF_SPACE) {
                fileSize = documentFileSizes.get(f).longValue();
            }

            for (int count = 0; count < shredAlgorithm.getPatternsCount(); count++) {
                patternBuffer = null;
                if (CANCEL_REQUESTED) {
                    currentTask.abort();
                    ((AsyncTask) currentTask).cancel(true);
                    break;
                }
                if (shreddingCallback != null) {

                    // Reports the start of each pass with its index and the number of passes.
                    shreddingCallback.onShreddingStartedOnFile(filePath, f.getUri().toString(), processedFileCount, totalFileCount, count, shredAlgorithm.getPatternsCount());
                }

                int pattern[] = shredAlgorithm.getPatterns().get(
                        count);
                long counter = 0L;

                if (fileSize >= BUFFER_SIZE_BIG_FILE) {
                    int bufferLoopCount = (int) (fileSize / BUFFER_SIZE_BIG_FILE);
                    if (fileSize % BUFFER_SIZE_BIG_FILE != 0L) {
                        hasRemainder = true;
                    }
                    for (int loop = 0; loop < bufferLoopCount; loop++) {

                        // Generate buffer
                        if (patternBuffer == null) {

                            patternBuffer = generatePattern(
                                    BUFFER_SIZE_BIG_FILE,
                                    pattern);
                        }
                        if (patternBuffer != null) {

                            writeDocumentChunk(f, counter, patternBuffer);
                        }
                        counter += BUFFER_SIZE_BIG_FILE;

                        // The chunk loop stops once the document reports a length of
                        // MAX_SHRED_FILE_SIZE or more; writeDocumentChunk also skips writing at
                        // that length.
                        if (f.length() >= MAX_SHRED_FILE_SIZE) {
                            break;
                        }

                    }
                    if (hasRemainder) {

                        // The long cast keeps the product from overflowing int: 205 chunks of 10
                        // MB already exceed 2,147,483,647 bytes.
                        long lastReducedFileSize = fileSize - bufferLoopCount * (long) BUFFER_SIZE_BIG_FILE;
                        if (f.length() < MAX_SHRED_FILE_SIZE) {

                            patternBuffer = generatePattern(
                                    (int) (lastReducedFileSize),
                                    pattern);

                            if (patternBuffer != null) {

                                writeDocumentChunk(f, counter, patternBuffer);
                            }
                        }
                    }
                } else {
                    // A size of 0 makes an empty buffer, so nothing is written and the document is
                    // still queued.
                    patternBuffer = generatePattern(
                            (int) ((fileSize)),
                            pattern);

                    if (patternBuffer != null) {

                        writeDocumentChunk(f, 0L, patternBuffer);
                    }
                }
                // Release pattern buffer
                patternBuffer = null;
            }

            // Reached after a cancel break too, so a partly overwritten document is queued and
            // counted.
            if (processedDocumentFiles != null) {

                processedDocumentFiles.add(f);
            }

            processedFileCount++;
            if (shreddingCallback != null && !CANCEL_REQUESTED) {

                shreddingCallback.onShreddingCompletedOnFile(filePath, f.getUri().toString(), totalFileCount, processedFileCount);
            }
        } catch (Exception e) {

            // An exception skips queueing, so the document is not deleted, and the error is
            // reported with status 0.
            patternBuffer = null;

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingError(this.filePath, f.getUri().toString(), totalFileCount, processedFileCount, "File shredding interuppted, unable to process file.", 0);
            }
        }
    }

    /**
     * Deletes each entry whose lower-cased path contains cache or .thumbnails and recurses into
     * folders. A substring match is enough, so /x/Cache/a.png and /x/cachedata.txt both go. A
     * non-empty folder survives its own delete, and the recursion then handles its content.
     */
    public void clearInternalCointainCache(String dirPath) {
        File internalAndroid = new File(dirPath);
        File[] files = new File(internalAndroid.toString()).listFiles();
        if (files != null) {
            for (File s : files) {
                if ((s.getAbsolutePath().toLowerCase().indexOf("cache".toLowerCase())) != -1 || (s.getAbsolutePath().toLowerCase().indexOf(".thumbnails".toLowerCase())) != -1) {

                    s.delete();

                }
                if (s.isDirectory()) {

                    clearInternalCointainCache(s.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Deletes the direct children of DCIM/.thumbnails on primary shared storage.
     */
    public void clearDCIMthumbnailsfolder() {
        String thumbnailsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
        thumbnailsDir += "/.thumbnails";
        if (thumbnailsDir != null) {
            File[] deleteImage = new File(thumbnailsDir).listFiles();
            if (deleteImage != null) {
                for (File image : deleteImage) {
                    if (deleteImage != null)
                        image.delete();
                }

            }
        }
    }

    /**
     * For each pass it stops on a cancel, reports the pass, then writes the pass pattern over the
     * whole size with writeFileChunk. Example: a 25 MB file with 3 passes writes 10 MB at 0, 10 MB
     * at 10 MB and 5 MB at 20 MB three times, adding 75 MB to processedBytes. The file is then
     * queued and counted; an exception from a chunk ends all passes and reports onShreddingError.
     */
    public final void overwriteFile(
            final File handle,
            long fileSize) {

        try {

            for (int count = 0; count < shredAlgorithm.getPatternsCount(); count++) {

                patternBuffer = null;

                if (CANCEL_REQUESTED) {
                    currentTask.abort();
                    ((AsyncTask) currentTask).cancel(true);
                    break;
                }
                if (shreddingCallback != null) {

                    shreddingCallback.onShreddingStartedOnFile(filePath, handle.getPath(), processedFileCount, totalFileCount, count, shredAlgorithm.getPatternsCount());
                }

                /* Get pattern values */

                int pattern[] = shredAlgorithm.getPatterns().get(count);
                long counter = 0L;

                // Below 10 MB the whole file is one buffer, so the int cast cannot overflow.
                if (fileSize < BUFFER_SIZE_BIG_FILE) {

                    // Use small file overwrite
                    patternBuffer = generatePattern(
                            (int) (fileSize),
                            pattern);

                    if (patternBuffer != null) {

                        writeFileChunk(handle, 0L, patternBuffer);
                    }

                } else {

                    // Use big overwrite mechanism
                    int bufferLoopCount = (int) (fileSize / BUFFER_SIZE_BIG_FILE);

                    if (fileSize % BUFFER_SIZE_BIG_FILE != 0L) {

                        hasRemainder = true;
                    }

                    for (int loop = 0; loop < bufferLoopCount; loop++) {

                        // Generate buffer
                        if (patternBuffer == null) {

                            patternBuffer = generatePattern(
                                    BUFFER_SIZE_BIG_FILE,
                                    pattern);
                        }
                        if (patternBuffer != null) {
                            writeFileChunk(handle, counter, patternBuffer);
                        }

                        // The offset advances by the chunk length, so later chunks keep their
                        // positions.
                        counter += patternBuffer.length;

                    }

                    // Write partial data on last overwrite
                    if (hasRemainder) {

                        // Tail length is the size minus the full chunks: 25 MB minus two 10 MB
                        // chunks leaves 5 MB, written at offset counter.
                        patternBuffer = generatePattern(
                                (int) (fileSize - bufferLoopCount * (long) BUFFER_SIZE_BIG_FILE),
                                pattern);

                        if (patternBuffer != null) {
                            writeFileChunk(handle, counter, patternBuffer);
                        }
                    }
                }

                // Release pattern buffer
                patternBuffer = null;
            }

            // Report the file as processed
            if (processedFiles != null) {
                // Reached after a cancel break too, so a file stopped between passes is queued for
                // deletion and counted.
                processedFiles.add(handle);
            }
            processedFileCount++;
            if (shreddingCallback != null && !CANCEL_REQUESTED) {
                shreddingCallback.onShreddingCompletedOnFile(filePath, handle.getPath(), totalFileCount, processedFileCount);

            }
        } catch (Exception e) {

            // Clean up resources
            patternBuffer = null;

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingError(this.filePath, handle.getPath(), totalFileCount, processedFileCount, "File shredding interuppted, unable to process file.", 0);
            }
        }

    }

    /**
     * Writes one chunk at offset seek while the document is shorter than MAX_SHRED_FILE_SIZE, then
     * adds the chunk length to processedBytes and reports progress. When a cancel is pending it
     * aborts and cancels the task instead.
     */
    public final void writeDocumentChunk(
            DocumentFile file,
            long seek,
            byte input[]) {

        if (!CANCEL_REQUESTED) {
            OutputStream dataOut = null;

            try {
                if (file.length() < MAX_SHRED_FILE_SIZE) {
                    // "rw" keeps the content, and each chunk is written over it at its own offset,
                    // as writeFileChunk does for files, so the document keeps its length.
                    ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(file.getUri(), "rw");
                    if (descriptor != null) {
                        // AutoCloseOutputStream closes the descriptor together with the stream,
                        // and it extends FileOutputStream, so its channel can be positioned at
                        // seek.
                        dataOut = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor);
                        ((FileOutputStream) dataOut).getChannel().position(seek);
                        dataOut.write(input);
                        dataOut.flush();
                    }
                }

                processedBytes += input.length;
                // Progress is processedBytes over totalBytesToWrite: 30 MB of 120 MB gives 25. A
                // value of 0 is not sent to the listener, and 100 or more skips the notification
                // update.
                int percentageCompleted = (int) (((float) processedBytes / totalBytesToWrite) * 100.0f);
                if (shreddingCallback != null && percentageCompleted > 0) {
                    shreddingCallback.onShreddingProgressChanged(filePath, file.getUri().toString(), totalFileCount, processedFileCount, percentageCompleted);
                }

                if (percentageCompleted < 100) {

                    /* Update notification manager to update UI */

                    updateNotificationProgress(percentageCompleted);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dataOut != null) {
                    try {

                        dataOut.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            currentTask.abort();
            ((AsyncTask) currentTask).cancel(true);

        }
    }

    /**
     * Writes one chunk at seek through a RandomAccessFile, which creates a missing file; writing
     * past the end extends the file. Exceptions go back to overwriteFile.
     */
    public final void writeFileChunk(
            final File handle,
            long seek,
            final byte input[]) throws IOException {

        if (!CANCEL_REQUESTED) {

            // "rwd" makes every write of file content go synchronously to the storage device.
            // Each pass is then on the device before the next pattern overwrites it. The file is
            // closed however the write ends.
            try (RandomAccessFile dataOut = new RandomAccessFile(
                        handle.getAbsolutePath(), "rwd")) {

                dataOut.seek(seek);

                dataOut.write(input);

                processedBytes += input.length;
                // Same progress rule as writeDocumentChunk: 60 MB written of 120 MB gives 50.
                int percentageCompleted = (int) (((float) processedBytes / totalBytesToWrite) * 100.0f);
                if (shreddingCallback != null && percentageCompleted > 0) {
                    shreddingCallback.onShreddingProgressChanged(filePath, handle.getPath(), totalFileCount, processedFileCount, percentageCompleted);
                }

                if (percentageCompleted < 100) {

                    /* Update notification manager to update UI */

                    updateNotificationProgress(percentageCompleted);
                }

                // A failed seek or write goes on to overwriteFile, which reports the file as
                // skipped instead of counting it and queuing it for deletion as overwritten.
                dataOut.close();
            } catch (Exception e) {
                throw e;
            }

        } else {
            currentTask.abort();
            ((AsyncTask) currentTask).cancel(true);

        }

    }

    /**
     * Generates a buffer by repeating the given pattern values,
     * or random bytes when no pattern is given
     *
     * @param length  The length of the buffer size
     * @param pattern The pattern
     * @return The byte array, or null on failure
     */
    @SuppressLint("TrulyRandom")
    public final byte[] generatePattern(int length,
                                        final int pattern[]) {

        try {

            // A null or empty pattern means a random pass.
            int patternSize = (pattern != null ? pattern.length : 0);

            if (patternSize <= 0) {

                SecureRandom ranGen;

                try {

                    // If SHA1PRNG is not available, ranGen stays null, nextBytes throws, and the
                    // outer catch returns null, which the overwrite methods skip.
                    ranGen = SecureRandom.getInstance("SHA1PRNG");
                } catch (NoSuchAlgorithmException e) {

                    e.printStackTrace();
                    ranGen = null;
                }

                byte ch[] = new byte[length];
                ranGen.nextBytes(ch);
                return ch;
            } else {

                byte ch[] = new byte[length];

                int i = 0, x = 0;
                // Repeats the pattern values cyclically, each cast to a byte: pattern 1, 2, 3 with
                // length 7 gives 1, 2, 3, 1, 2, 3, 1.
                while (i < length) {

                    ch[i] = (byte) pattern[x];
                    x++;
                    if (x > (patternSize - 1)) {

                        x = 0;
                    }

                    i++;
                }

                return ch;
            }
        } catch (Exception e) {

            // Any exception yields null, and callers then skip writing that chunk.
            return null;
        }
    }

    /**
     * Clean up after shredding all files is completed
     */
    public void cleanUpAtTheEnd() {
        // Deletes both queues and resets the selection state. A failure in any step is printed,
        // and the steps after it are skipped.
        try {

            deleteProcessedFiles();
            deleteProcessedDocumentFiles();
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as hours:minutes:seconds, so 3,725,000 ms gives 01:02:05. Hours do not
     * wrap into days, so 100 hours shows as 100.
     */
    @SuppressLint("DefaultLocale")
    public final String formatDuration(long millis) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Empties the waiting lists and queues and sets the selection lists and size maps to null; the
     * tasks that use them create new ones. Byte and file counters are not touched.
     */
    public void resetState() {
        try {
            if (waitingFiles != null) {

                waitingFiles.clear();
            }
            if (waitingDocFiles != null) {

                waitingDocFiles.clear();
            }
            currentFile = null;
            lastRootFile = null;
            currentDocumentFile = null;
            lastRootDocumentFile = null;
            if (processedFiles != null) {

                processedFiles.clear();
            }
            if (processedDocumentFiles != null) {

                processedDocumentFiles.clear();
            }
            selectedFile = null;
            if (selectedFiles != null) {

                selectedFiles.clear();
                selectedFiles = null;
            }
            if (selectedDocumentFiles != null) {

                selectedDocumentFiles.clear();
                selectedDocumentFiles = null;
            }
            if (fileSizes != null) {

                fileSizes.clear();
                fileSizes = null;
            }
            if (documentFileSizes != null) {

                documentFileSizes.clear();
                documentFileSizes = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncate a file, or the content of a folder recursively, then
     * delete it
     *
     * @param parent file path
     * @return 1 if the entry was processed, 0 otherwise
     */
    public final int deleteRecursively(final File parent) {

        // Files are truncated to length 0 and then deleted. Folders are emptied bottom-up, with
        // three tries per child, and each path is passed to MemoryUtils.deleteFileFromProvider.
        int attempts = 0;

        if (parent.exists()) {
            if (parent.isDirectory()) {
                File[] fileList = parent.listFiles();

                if (fileList != null) {
                    for (int index = 0; index < fileList.length; index++) {

                        deleteRecursively(fileList[index]);
                        int tries = 0;
                        do {

                            if (fileList[index].delete()) {
                                deletedFileCount++;
                            }

                            tries++;
                        } while (fileList[index].exists() && tries < 3);
                        new MemoryUtils(getApplicationContext()).deleteFileFromProvider(fileList[index].getPath());
                    }
                }

                // A folder that had children returns 0 here without deleting itself, and the
                // caller deletes the now-empty folder. For folder A with file b: b is truncated
                // and deleted, the retry loop finds it gone, and deleteProcessedFiles then deletes
                // A.
                if (fileList != null && fileList.length != 0) {
                    return attempts;
                }

                do {
                    if (parent.delete()) {
                        deletedFileCount++;
                    }
                    attempts++;
                } while (parent.exists() && attempts < 3);

                new MemoryUtils(getApplicationContext()).deleteFileFromProvider(parent.getPath());

            } else {

                try {
                    // Setting the length to 0 drops the content before the delete. An IOException
                    // still leads to the delete in finally.
                    RandomAccessFile r = new RandomAccessFile(parent.getAbsolutePath(), "rwd");
                    r.setLength(0L);
                    r.close();

                } catch (IOException e) {

                    e.printStackTrace();
                } finally {
                    do {
                        if (parent.delete()) {
                            deletedFileCount++;
                        }
                        attempts++;
                    } while (parent.exists() && attempts < 3);

                    new MemoryUtils(getApplicationContext()).deleteFileFromProvider(parent.getPath());
                }
            }
            // Reached for an empty folder or a file, which return 1; a missing path returns 0.
            attempts = 1;

        }

        return attempts;
    }

    /**
     * Returns total size of a storage.
     *
     * @param incoming The storage dir
     */
    public static long sdCardTotalSize(final File incoming) {

        // StatFs on the folder's file system. From API 18 the long getters are used, which do not
        // overflow on large volumes: 4096-byte blocks times 7,812,500 blocks give 32,000,000,000
        // bytes.
        StatFs stats = new StatFs(incoming.getPath());
        long blockSize;
        long blockCount;

        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.JELLY_BEAN_MR2) {

            blockSize = stats.getBlockSizeLong();
            blockCount = stats.getBlockCountLong();
        } else {

            blockSize = stats.getBlockSize();
            blockCount = stats.getBlockCount();
        }
        return blockCount * blockSize;
    }

    /**
     * Returns free size of a storage and stores its block size.
     *
     * @param incoming The internal/external sdcard dir
     */
    public static long sdCardFreeSize(final File incoming) {

        // Counts the blocks available to apps, and stores the block size in BLOCK_SIZE for
        // sumSizes.
        StatFs stats = new StatFs(incoming.getPath());
        long blockSize;
        long availableBlocks;

        if (android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            blockSize = stats.getBlockSizeLong();
            availableBlocks = stats.getAvailableBlocksLong();
        } else {

            blockSize = stats.getBlockSize();
            availableBlocks = stats.getAvailableBlocks();
        }
        BLOCK_SIZE = blockSize;
        return availableBlocks * blockSize;
    }

    /**
     * Sets removableStorageRoot to the first storage root that Environment reports removable while
     * primary external storage is mounted, or to null. The roots come from a HashSet, so with
     * several removable volumes the choice is not fixed. Below Lollipop only primary storage
     * itself can qualify.
     */
    public final void findRemovableStorage() {
        removableStorageRoot = null;
        String[] storageDirectories = getStorageDirectories(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int index = 0; index < storageDirectories.length; index++) {
                File f = new File(storageDirectories[index]);
                try {
                    if (Environment.isExternalStorageRemovable(f) && externalMemoryAvailable()) {
                        removableStorageRoot = f;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (Environment.isExternalStorageRemovable() && externalMemoryAvailable()) {
            removableStorageRoot = Environment.getExternalStorageDirectory();
        }
    }

    /**
     * Stores the percent in the static progress field, then rewrites the builder: progress bar, a
     * single Stop action when showAction is set (old actions are cleared first), and the text. At
     * 100 or more the text says completed and the bar is removed; the result is posted as id 2000.
     */
    public final void updateNotificationProgress(int progress) {
        FileShredderEngine.progress = progress;
        if (notificationBuilder != null && notificationManager != null) {
            Intent stopIntent = new Intent(this, FreeSpaceShreddingReceiver.class);
            stopIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            stopIntent.putExtra("arg_free_space_stop", false);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 122, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setOnlyAlertOnce(true);
            if (showAction) {
                notificationBuilder.mActions.clear();
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.blue));
                notificationBuilder.addAction(R.drawable.shred_btn_red, "Stop", stopPendingIntent);
            }
            if (progress >= 100) {
                notificationBuilder.setContentText("Shredding completed").setProgress(0, 0, false);
            } else {
                notificationBuilder.setContentText(progress + "% shredding completed");
            }
            // The channel is created on each update from Android O on; creating an existing
            // channel again keeps it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("dfs_shredder", "shredder", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("DFS Shredder");
                getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
            }
            try {
                notificationManager.notify(2000 /* ID */, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label stays FULL DEVICE SHREDDING for free-space runs; saveUsageStats still tells the
     * two apart by selectionType.
     */
    public void shredFreeSpace(Intent intent) {
        TYPE = "FULL DEVICE SHREDDING";
        if (currentTask != null) {
            ((AsyncTask) currentTask).cancel(true);
            currentTask = null;
        }

        FreeSpaceShredTask task = new FreeSpaceShredTask();
        currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills free space on the non-removable storage root with dummy files in a folder named after
     * the package and deletes them afterwards. It first clears other apps' data folders and counts
     * the storage tree against the allowance.
     */
    private class FreeSpaceShredTask
            extends AsyncTask<Void, Void, Void> implements
            AbortableTask {

        public ParcelFileDescriptor descriptor;

        public byte[] buffer;

        public File storageRoot;

        /**
         * Block-rounded size of the storage tree, summed by sumSizes.
         */
        public int occupiedSize;

        public int fileCount;

        public FileOutputStream outputStream = null;

        public int chunkSize = BUFFER_SIZE_SMALL_FILE;

        public int initialBufferSize = BUFFER_SIZE_SMALL_FILE * 24;

        public Long writtenBytes = new Long(0L);
        /**
         * Uri of every dummy file written, on both API branches, so deleteDummyFiles can remove
         * them.
         */
        public ArrayList<Uri> dummyFileUris = new ArrayList<>();

        @Override
        public void abort() {
            // Removes the dummy files, then runs the shared cleanup.
            deleteDummyFiles();
            cleanUpAtTheEnd();
        }

        public void countFiles(File dir) {

            if (dir == null) return;

            File[] files = dir.listFiles();
            if (files != null) {

                for (int index = 0; index < files.length; index++) {
                    if (files[index] == null) continue;
                    if (files[index].isDirectory()) {

                        countFiles(files[index]);
                    } else {
                        if (files[index].length() > 0) {

                            fileCount++;
                        }
                    }
                }
            }
        }

        /**
         * Same block rounding as SafTreeShredTask.sumSizes, but the sum is kept in an int.
         */
        public void sumSizes(File dir) {

            if (dir == null) return;

            File[] files = dir.listFiles();
            if (files != null) {

                for (int index = 0; index < files.length; index++) {
                    if (files[index] == null) continue;
                    if (files[index].isDirectory()) {

                        occupiedSize = (int) (occupiedSize + BLOCK_SIZE);
                        sumSizes(files[index]);
                    } else {

                        double x = Math.ceil(files[index].length() / BLOCK_SIZE.doubleValue());
                        double y = x * BLOCK_SIZE.longValue();

                        if (y == 0.0) {
                            occupiedSize = (int) (occupiedSize + BLOCK_SIZE);
                        } else {

                            occupiedSize = (int) (occupiedSize + y);
                        }

                    }
                }

            }
        }

        /**
         * fill is a file-based DocumentFile, so the dummy Uris are file Uris whose path is a
         * filesystem path usable with File. Each dummy is deleted through MediaFile and then
         * File.delete, and progress reports delete<index>/<count>.
         */
        public void deleteDummyFiles() {

            for (int index = 0; index < dummyFileUris.size(); index++) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(DFSshredderEnterprise.appContext, dummyFileUris.get(index));
                MediaFile mediaFile = new MediaFile(DFSshredderEnterprise.appContext.getContentResolver(), new File(documentFile.getUri().getPath()));
                try {
                    boolean deleted = mediaFile.delete();
                    File dummy = new File(documentFile.getUri().getPath());

                    String before = "deleteAllDummyFiles: before " + deleted;
                    String after = "deleteAllDummyFiles: after " + dummy.delete();
                    shreddingCallback.onShreddingProgressChanged("delete" + index + "/" + dummyFileUris.size(), null, 0, 0, index);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(
                Void... params) {

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingInitializing(Shred_Type.FREE_SPACE);
            }

            buffer = allocateBuffer(initialBufferSize);

            // On Lollipop and later the first root that is not removable is used, and an exception
            // for one root just skips it. Below Lollipop the MemoryUtils internal path is used.
            String[] storageDirectories = getStorageDirectories(FileShredderEngine.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                /* Use the non-removable storage */
                for (int index = 0; index < storageDirectories.length; index++) {

                    File f = new File(storageDirectories[index]);
                    try {
                        if (!Environment.isExternalStorageRemovable(f)) {
                            storageRoot = f;
                            break;
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } else {

                storageRoot = new File(new MemoryUtils(FileShredderEngine.this).getInternalSDPath());
            }

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingStarted(Shred_Type.FREE_SPACE);
            }
            try {
                // Everything from clearing app data to filling runs in one try, so a failure in
                // any step skips the rest and goes on to abort.
                clearDataWithoutDFS(androidDataPath);

                // The fill folder sits directly under the storage root and is named after the
                // package. deleteDummyFiles removes only the files, so the folder stays.
                File fill = new File(storageRoot.getAbsoluteFile(), getPackageName());
                fill.mkdir();
                // Counts the whole storage tree against the daily allowance.
                calculateFilesCount(storageRoot);
                sumSizes(storageRoot);
                countFiles(storageRoot);
                fillFreeSpace(DocumentFile.fromFile(fill));
            } catch (Exception e) {
                e.printStackTrace();
            }

            abort();
            return null;
        }

        /**
         * Same fill loop as SafTreeShredTask.fillDocumentSpace, but without deleting here: abort,
         * which doInBackground calls next, removes the dummy files.
         */
        public void fillFreeSpace(DocumentFile fill) {

            // check free size
            long sdCardFreeSize = sdCardFreeSize(storageRoot);
            Long sdCardTotalSize = sdCardTotalSize(storageRoot);

            // fill free space
            long timeStartWrite = System.currentTimeMillis();
            int percentageCompleted = 0;
            while (sdCardFreeSize > 0L) {
                try {
                    DocumentFile dummyFile;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        File dummy = new File(fill.getUri().getPath(), "dummy_" + System.currentTimeMillis() + ".bin");

                        dummyFile = DocumentFile.fromFile(dummy);
                        dummyFileUris.add(Uri.fromFile(dummy));

                    } else {
                        dummyFile = fill.createFile("*/*", "dummy_" + System.currentTimeMillis() + ".bin");
                        dummyFileUris.add(dummyFile.getUri());
                    }
                    sdCardFreeSize = sdCardFreeSize(storageRoot);

                    if (dummyFile == null) continue;
                    descriptor = getContentResolver().openFileDescriptor(dummyFile.getUri(), "w");
                    outputStream = new FileOutputStream(descriptor.getFileDescriptor());

                    if (sdCardFreeSize < buffer.length) {
                        buffer = allocateBuffer(sdCardFreeSize);

                    }

                    outputStream.write(buffer, 0, buffer.length);

                    writtenBytes = writtenBytes + buffer.length;
                    totalBytes += buffer.length;
                    long timeCurrentWrite = System.currentTimeMillis();
                    percentageCompleted = (int) (writtenBytes.doubleValue() / sdCardTotalSize.doubleValue() * 100.0);

                    // update percentage to notifications n main thread
                    updateNotificationProgress(percentageCompleted);
                    long writeTimeSpent = timeCurrentWrite - timeStartWrite;

                    if (buffer.length != 0) {
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        long tempLen = (long) ((double) (writeTimeSpent * sdCardFreeSize) / writtenBytes.doubleValue());
                        String timeLeft = unit.toSeconds(tempLen) > 60L
                                ? unit.toMinutes(tempLen) > 60L ? unit.toHours(tempLen) + " hours"
                                : unit.toMinutes(tempLen) + " minutes" : unit.toSeconds(tempLen) + " seconds";
                        String sizes = Math.round(writtenBytes.longValue() / 1048576L * 10L) / 10.0F + " MB/"
                                + Math.round(sdCardTotalSize.longValue() / 1048576L * 10L) / 10.0F + " MB";
                        shreddingCallback.onShreddingProgressChanged(sizes + "," + timeLeft, null, 0, 0, percentageCompleted);
                    }

                    outputStream.flush();
                    outputStream.close();
                    descriptor.close();
                    if (CANCEL_REQUESTED) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        outputStream.flush();
                        outputStream.close();
                        descriptor.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    if (sdCardFreeSize <= 0L) {
                        break;
                    }
                }

            }
            try {

                shreddingCallback.onShreddingProgressChanged("delete", null, 0, 0, percentageCompleted);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!CANCEL_REQUESTED && sdCardFreeSize <= 0L) {
                updateNotificationProgress(100); // 100 percent
                shreddingCallback.onShreddingProgressChanged(null, null, 0, 0, 100);
            }

        }

        /**
         * Same fallback as SafTreeShredTask.allocateBuffer: 4 MB smaller above 4 MB, half below
         * it.
         */
        public byte[] allocateBuffer(long size) {

            // Safe approach about using memory

            try {
                this.buffer = new byte[(int) size];
                // Clear the data first
                for (int index = 0; index < this.buffer.length; index++) {
                    this.buffer[index] = 0;
                }
                return this.buffer;
            } catch (OutOfMemoryError er) {

                if (size > chunkSize * 4) {
                    return allocateBuffer(size - chunkSize * 4);
                } else {
                    return allocateBuffer(size / 2L);
                }
            }
        }

        /**
         * Stops the service inline rather than through shutdownService; stopService is tried only
         * while isRunning is true.
         */
        @Override
        protected void onPostExecute(Void results) {

            if (!CANCEL_REQUESTED) {
                int usageId = saveUsageStats("Completed");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCompleted(Shred_Type.FREE_SPACE, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                }
                updateNotificationProgress(99);
            } else if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }

            fileSizes = null;
            stopForeground(true);
            if (notificationManager != null) {
                notificationManager.cancel(2000 /* ID */);

            }

            try {
                if (null != wakeLock && wakeLock.isHeld()) {

                    wakeLock.release();
                }
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
                th.printStackTrace();
            }

            DFSshredderEnterprise.unBindService();

            Intent stopDfsServicIntent = new Intent(DFSshredderEnterprise.appContext,
                    FileShredderEngine.class);
            if (isRunning && !stopService(stopDfsServicIntent)) {
                stopSelf();
            }
            super.onPostExecute(results);
        }

        /**
         * Deletes the dummy files once more, then stops the service inline in the same way as
         * onPostExecute.
         */
        @Override
        protected void onCancelled() {
            if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }
            deleteDummyFiles();
            stopForeground(true);
            if (notificationManager != null) {
                notificationManager.cancel(2000 /* ID */);

            }

            try {
                if (null != wakeLock && wakeLock.isHeld()) {

                    wakeLock.release();
                }
            } catch (Throwable th) {

                // ignoring this exception, probably wakeLock was already released
                th.printStackTrace();
            }

            DFSshredderEnterprise.unBindService();

            Intent stopDfsServicIntent = new Intent(DFSshredderEnterprise.appContext,
                    FileShredderEngine.class);

            if (!stopService(stopDfsServicIntent)) {

                stopSelf();
            }
            super.onCancelled();
        }
    }

    /**
     * Wipes internal shared storage: after clearing other apps' data folders it deletes every
     * top-level folder and file with counting, fills the freed space with dummy files in a folder
     * named after the package, and then deletes the top-level folders again, which takes the fill
     * folder with it.
     */
    private class FullDeviceShredTask
            extends AsyncTask<Void, Void, Void> implements
            AbortableTask {

        public ParcelFileDescriptor descriptor;

        public byte[] buffer;

        public File storageRoot;

        public FileOutputStream outputStream = null;

        public int chunkSize = BUFFER_SIZE_SMALL_FILE;

        public int initialBufferSize = BUFFER_SIZE_SMALL_FILE * 24;

        public Long writtenBytes = new Long(0L);
        /**
         * Filled only by the pre-Lollipop branch of fillDisk.
         */
        public ArrayList<Uri> dummyFileUris = new ArrayList<>();

        public int fileCount = 0;

        @Override
        public void abort() {
            // Deletes top-level folders without counting, then the processed-file queue;
            // resetState is not called here.
            deleteContents(false);
            deleteProcessedFiles();
        }

        /**
         * Walks the top level of storageRoot. Each folder has its non-empty files counted, is
         * emptied through deleteRecursively and deleted; with doCount, a folder that is gone adds
         * its count and progress is reported, 300 of 1200 showing 25. A plain file is deleted and
         * counted only when doCount is true, so deleteContents(false) leaves top-level files in
         * place.
         */
        public void deleteContents(boolean doCount) {

            File root = storageRoot;
            if (root != null && root.isDirectory()) {
                File[] files = storageRoot.listFiles();
                if (files != null) {
                    for (int index = 0; index < files.length; index++) {
                        if (Uri.fromFile(files[index]) == null) continue;
                        if (files[index].isDirectory()) {
                            try {
                                if (!files[index].exists()) continue;
                                fileCount = 0;
                                countFiles(files[index]);
                                deleteRecursively(files[index]);

                                String deleteResult = "clearExternalFiles: " + files[index].delete();
                                if (!doCount || files[index].exists()) continue;
                                processedFileCount += fileCount;
                                int percentageCompleted = (int) ((double) processedFileCount / totalFileCount * 100.0);
                                if (percentageCompleted > 0) {
                                    shreddingCallback.onShreddingProgressChanged("delete" + processedFileCount + "/" + totalFileCount, null, 0, 0, percentageCompleted);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                if (!files[index].exists() || files.length <= 0 || !doCount || !files[index].exists()) {
                                    continue;
                                }
                                String deleteResult = "clearExternalFiles: " + files[index].delete();
                                processedFileCount++;
                                int percentageCompleted = (int) ((double) processedFileCount / totalFileCount * 100.0);
                                if (percentageCompleted > 0) {
                                    shreddingCallback.onShreddingProgressChanged("delete" + processedFileCount + "/" + totalFileCount, null, 0, 0, percentageCompleted);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

            }

        }

        /**
         * Counts non-empty files under dir into fileCount.
         */
        public void countFiles(File dir) {

            if (dir == null) return;

            File[] files = dir.listFiles();
            if (files != null) {

                for (int index = 0; index < files.length; index++) {
                    if (files[index] == null) continue;
                    if (files[index].isDirectory()) {

                        countFiles(files[index]);
                    } else {
                        if (files[index].length() > 0) {

                            fileCount++;
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(
                Void... params) {

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingInitializing(Shred_Type.FULL_DEVICE);
            }

            buffer = allocateBuffer(initialBufferSize);

            String[] storageDirectories = getStorageDirectories(FileShredderEngine.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                /* Use the non-removable storage */
                for (int index = 0; index < storageDirectories.length; index++) {

                    File f = new File(storageDirectories[index]);
                    try {
                        if (!Environment.isExternalStorageRemovable(f)) {
                            storageRoot = f;
                            break;
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            } else {

                storageRoot = new File(new MemoryUtils(FileShredderEngine.this).getInternalSDPath());
            }

            // If no root qualified, the MemoryUtils internal path is used.
            if (storageRoot == null) {
                storageRoot = new File(new MemoryUtils(FileShredderEngine.this).getInternalSDPath());
            }

            if (shreddingCallback != null) {

                shreddingCallback.onShreddingStarted(Shred_Type.FULL_DEVICE);
            }
            clearDataWithoutDFS(androidDataPath);

            // Existing folders and files on internal storage are removed (and counted) before the
            // fill, so the space they held is overwritten by the dummy files.
            deleteContents(true);

            File fill = new File(storageRoot.getAbsoluteFile(), getPackageName());
            fill.mkdir();
            fillDisk(DocumentFile.fromFile(fill));

            return null;
        }

        /**
         * Same fill loop as the free-space task. Afterwards deleteContents(false) removes the fill
         * folder with all its dummy files.
         */
        public void fillDisk(DocumentFile fill) {

            // check free size
            long sdCardFreeSize = sdCardFreeSize(storageRoot);
            Long sdCardTotalSize = sdCardTotalSize(storageRoot);

            // fill free space
            long timeStartWrite = System.currentTimeMillis();
            int percentageCompleted = 0;
            while (sdCardFreeSize > 0L) {
                try {
                    DocumentFile dummyFile;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        File dummy = new File(fill.getUri().getPath(), "dummy_" + System.currentTimeMillis() + ".bin");

                        dummyFile = DocumentFile.fromFile(dummy);
                        dummyFileUris.add(Uri.fromFile(dummy));

                    } else {
                        dummyFile = fill.createFile("*/*", "dummy_" + System.currentTimeMillis() + ".bin");
                    }
                    // Free space is re-read before the null check, so a round whose createFile
                    // returned null still refreshes the loop condition.
                    sdCardFreeSize = sdCardFreeSize(storageRoot);

                    if (dummyFile == null) continue;
                    descriptor = getContentResolver().openFileDescriptor(dummyFile.getUri(), "w");
                    outputStream = new FileOutputStream(descriptor.getFileDescriptor());

                    if (sdCardFreeSize < buffer.length) {
                        buffer = allocateBuffer(sdCardFreeSize);

                    }

                    outputStream.write(buffer, 0, buffer.length);

                    writtenBytes = writtenBytes + buffer.length;
                    totalBytes += buffer.length;
                    long timeCurrentWrite = System.currentTimeMillis();
                    percentageCompleted = (int) (writtenBytes.doubleValue() / sdCardTotalSize.doubleValue() * 100.0);

                    // update percentage to notifications n main thread
                    updateNotificationProgress(percentageCompleted);
                    long writeTimeSpent = timeCurrentWrite - timeStartWrite;

                    if (buffer.length != 0) {
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        long tempLen = (long) ((double) (writeTimeSpent * sdCardFreeSize) / writtenBytes.doubleValue());
                        String timeLeft = unit.toSeconds(tempLen) > 60L
                                ? unit.toMinutes(tempLen) > 60L ? unit.toHours(tempLen) + " hours"
                                : unit.toMinutes(tempLen) + " minutes" : unit.toSeconds(tempLen) + " seconds";
                        String sizes = Math.round(writtenBytes.longValue() / 1048576L * 10L) / 10.0F + " MB/"
                                + Math.round(sdCardTotalSize.longValue() / 1048576L * 10L) / 10.0F + " MB";
                        shreddingCallback.onShreddingProgressChanged(sizes + "," + timeLeft, null, 0, 0, percentageCompleted);
                    }

                    outputStream.flush();
                    outputStream.close();
                    descriptor.close();
                    if (CANCEL_REQUESTED) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        outputStream.flush();
                        outputStream.close();
                        descriptor.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    if (sdCardFreeSize <= 0L) {
                        break;
                    }
                }

            }
            try {

                shreddingCallback.onShreddingProgressChanged("delete", null, 0, 0, percentageCompleted);
                deleteContents(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!CANCEL_REQUESTED && sdCardFreeSize <= 0L) {
                updateNotificationProgress(100); // 100 percent
                shreddingCallback.onShreddingProgressChanged(null, null, 0, 0, 100);
            }

        }

        public byte[] allocateBuffer(long size) {

            // Safe approach about using memory

            try {
                this.buffer = new byte[(int) size];
                // Clear the data first
                for (int index = 0; index < this.buffer.length; index++) {
                    this.buffer[index] = 0;
                }
                return this.buffer;
            } catch (OutOfMemoryError er) {

                if (size > chunkSize * 4) {
                    return allocateBuffer(size - chunkSize * 4);
                } else {
                    return allocateBuffer(size / 2L);
                }
            }
        }

        @Override
        protected void onPostExecute(Void results) {

            if (!CANCEL_REQUESTED) {
                int usageId = saveUsageStats("Completed");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCompleted(Shred_Type.FULL_DEVICE, null, shredAlgorithm.getPatternsCount(), processedFileCount, usageId);
                }
                updateNotificationProgress(99);
            } else if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }

            fileSizes = null;
            shutdownService();
            super.onPostExecute(results);
        }

        @Override
        protected void onCancelled() {
            if (withinLimit) {
                int usageId = saveUsageStats("Cancelled");
                if (shreddingCallback != null) {
                    shreddingCallback.onShreddingCancelled(processedFileCount, usageId);
                }
            }
            shutdownService();
            super.onCancelled();
        }
    }

    @Override
    public void onDestroy() {
        // When SafTreeShredTask marked external shredding, the flag is cleared, the granted SD
        // tree is deleted and cleared once more and the queued paths are rescanned, before the
        // listener hears that the service stopped.
        PrefUtils pUtils = new PrefUtils();
        isRunning = false;

        if (pUtils.isExternalShredding()) {
            pUtils.setIsExternalShredding(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                DocumentFile documentFile = DocumentFile.fromTreeUri(FileShredderEngine.this, pUtils.getRootSDCardUriLollipop());
                if (documentFile != null) {
                    documentFile.delete();
                    clearFiles(documentFile);
                    for (int index = 0; index < processedFiles.size(); index++) {

                        new MemoryUtils(getApplicationContext()).scanMedia(processedFiles.get(index).getPath());
                    }

                    removableStorageRoot = new File(documentFile.getUri().getPath());
                }
            }

        }
        if (shreddingCallback != null) {
            shreddingCallback.onShreddingServiceStopped();
        }
        super.onDestroy();
    }

    /**
     * Callback for listening out of the different tasks progress.
     */
    public interface OnFileShreddingCallback {

        /**
         * Track the init
         */
        void onShreddingInitializing(Shred_Type shredTypeName);

        /**
         * Track the start of one overwrite pass on a file
         */
        void onShreddingStartedOnFile(String filePath, String uriFile, int totalFilesProcessed, int totalFiles, int pass, int patternsCount);

        /**
         * Called once per run after sizing and counting, before the first file is written.
         */
        void onShreddingStarted(Shred_Type shredTypeName);

        /**
         * Sent after each overwritten file. The counts come total first and then processed, the
         * reverse of onShreddingStartedOnFile.
         */
        void onShreddingCompletedOnFile(String Filepath, String uriFile, int TotalFiles, int totalFileProcessed);

        /**
         * Track the file list update
         *
         * @param fileList The file list cached for
         *                 fast update of notification
         *                 and UI
         */
        void onUpdateFileRequest(List<File> fileList);

        /**
         * Document counterpart of onUpdateFileRequest; it receives waitingDocFiles.
         */
        void onUpdateDocumentFileRequest(List<DocumentFile> fileList);

        /**
         * Track the progress update
         */
        void onShreddingProgressChanged(String mode, String filePath, int totalFiles, int totalFilesProcessed, int progressPercent);

        /**
         * Track shredding error
         */
        void onShreddingError(String selectedPath, String filePath, int totalFiles, int totalFilesProcessed, String msg, int errorStatus);

        /**
         * Track shred completion request
         */
        void onShreddingCompleted(Shred_Type shredTypeName, String filePath, int patternsCount,
                                  int totalSuccessfulFiles, int usageId);

        /**
         * Track cancelled request for shredding
         * @param totalSuccessfulFiles The total files successful shredded
         * @param usageId The id of the saved usage stats
         */
        void onShreddingCancelled(int totalSuccessfulFiles, int usageId);

        /* Track service stopped */

        void onShreddingServiceStopped();

        /**
         * Sent once when calculateFilesCount counts past the daily allowance. The cancel handlers
         * then skip onShreddingCancelled, because withinLimit is false.
         */
        void onShreddingCancelledLimitExceed();
    }

    /**
     * Walks a document tree and deletes each non-empty file, passing its Uri path to the media
     * scanner. Empty files stay.
     */
    public void clearFiles(DocumentFile roots) {

        if (roots != null) {

            DocumentFile[] files = roots.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] == null) continue;
                    if (files[i].isDirectory()) {
                        clearFiles(files[i]);
                    } else {
                        if (files[i].length() > 0) {

                            files[i].delete();
                            // After a file is deleted, its parent is deleted when its listing is
                            // empty, so a folder goes with its last non-empty file; folders
                            // holding only empty files stay.
                            if (files[i].getParentFile() != null && files[i].getParentFile().isDirectory() && files[i].getParentFile().listFiles() != null && files[i].getParentFile().listFiles().length == 0) {
                                files[i].getParentFile().delete();
                            }
                            new MemoryUtils(this).scanMedia(files[i].getUri().getPath());

                        }
                    }
                }
            }

        }
    }

}
