/*
 * Keeps the application context in a static field and sets up the ORM database, PrefsManager and
 * the image loader in onCreate. Each shredding method builds its start Intent through engineIntent
 * and adds the job's paths or URIs. Because the engine's callback is one shared static slot,
 * starting or stopping a job while another runs sends all later reports to the newest callback.
 * STOP_SHREDDING uses the same slot and sends only a cancel flag.
 */
package com.zentedex.digitalfilesecurity.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garralia.ormdroid.ORMDroidApplication;
import com.jalrodex.android.security.shredderenterprise.algorithms.ShredAlgorithm;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine.OnFileShreddingCallback;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. It readies what the screens expect before any of them runs, and starts the
 * shredding engine (FileShredderEngine) for each job: every call sets the engine's one callback
 * and sends it a start command.
 */
public class DFSshredderEnterprise extends Application {

    /**
     * Set in onCreate. PrefUtils, ConnectivityUtils, StorageHelper and the methods here read it
     * and throw NullPointerException if they are used before that.
     */
    public static Context appContext;

    /** Whether the next run's notification gets a Stop action; reset when the engine shuts down. */
    public static boolean SHOW_ACTION = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that code run from the initializers below can already read it.
        appContext = getApplicationContext();
        // Opens the ORM database named in the manifest; Entity and Query need it before their
        // first use.
        ORMDroidApplication.initialize(this);
        PrefsManager.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    private static Intent engineIntent(Shred_Type type, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        // The callback is static, so this replaces the callback of any job already running.
        FileShredderEngine.setOnFileShredderCallbackListner(callback);
        // SHOW_ACTION is copied into the Intent at this moment, so changing it after the call does
        // not affect this job.
        return new Intent(appContext, FileShredderEngine.class)
                .putExtra(FileShredderEngine.KEY_SELECTION_TYPE, type.getNumVal())
                .putExtra(FileShredderEngine.KEY_SHRED_TYPE, algorithm)
                .putExtra(FileShredderEngine.KEY_SHOW_ACTION, SHOW_ACTION);
    }

    /**
     * Shreds the files and folders at the paths.
     *
     * @return false when the engine could not be started, e.g. with more paths than one start
     * command can carry
     */
    public static boolean SHREDD_BATCH_FILES(String[] paths, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        // The paths travel inside the Intent. Any RuntimeException from startService, such as an
        // IllegalStateException when background starts are not allowed, is printed and turned into
        // false.
        try {
            appContext.startService(engineIntent(Shred_Type.FILE_FOLDER, algorithm, callback)
                    .putExtra(FileShredderEngine.KEY_SELECTED_LIST, paths));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Shreds the documents at the content URIs. */
    public static void SHRED_SAF_FILES(String[] uris, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        // Unlike SHREDD_BATCH_FILES, this method lets exceptions from startService reach the
        // caller.
        appContext.startService(engineIntent(Shred_Type.SHRED_SAF, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_SELECTED_LIST, uris));
    }

    /** Shreds the granted SD card tree and fills its free space. */
    public static void SHRED_SAF_TREE(String[] uris, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        appContext.startService(engineIntent(Shred_Type.SHRED_SAF_TREE, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_SELECTED_LIST, uris));
    }

    /** Shreds the free space of the storage at the path. */
    public static void SHREDD_FREE_SPACE(String path, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        appContext.startService(engineIntent(Shred_Type.FREE_SPACE, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_PATH, path));
    }

    /** Shreds the free space of the SD card tree. */
    public static void SHREDD_FREE_SAF_SPACE(Uri tree, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        appContext.startService(engineIntent(Shred_Type.FREE_SAF_SPACE, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_PATH, tree == null ? null : tree.toString()));
    }

    /** Shreds all internal storage. */
    public static void SHREDD_ALL_PHONE(ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        // The Intent carries only the job type, the algorithm and SHOW_ACTION, with no path.
        appContext.startService(engineIntent(Shred_Type.FULL_DEVICE, algorithm, callback));
    }

    /** Shreds every entry of the external storage at the path. */
    public static void SHREDD_EXTERNAL_SD_ONLY(String path, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        appContext.startService(engineIntent(Shred_Type.SHRED_ALL_EXTERNAL, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_PATH, path));
    }

    /** Shreds the WhatsApp media of the storage at the path. */
    public static void SHREDD_WhatsApp_Data(String path, ShredAlgorithm algorithm, OnFileShreddingCallback callback) {
        appContext.startService(engineIntent(Shred_Type.WhatsappData, algorithm, callback)
                .putExtra(FileShredderEngine.KEY_PATH, path));
    }

    /** Asks the running engine to stop; it reports through the callback given here. */
    public static void STOP_SHREDDING(OnFileShreddingCallback callback) {
        // Registered before the cancel Intent is sent, so the engine's last reports go to this
        // callback.
        FileShredderEngine.setOnFileShredderCallbackListner(callback);
        // startService delivers the Intent to the running service's onStartCommand. If no engine
        // is running, it starts one that receives only this flag.
        appContext.startService(new Intent(appContext, FileShredderEngine.class)
                .putExtra(FileShredderEngine.KEY_CANCEL_REQUESTED, true));
    }

    /** Called by the engine when it shuts down. */
    public static void unBindService() {
        // Reset so that a Stop action offered for one run is not carried into the next unless it
        // is set again.
        SHOW_ACTION = false;
    }
}
