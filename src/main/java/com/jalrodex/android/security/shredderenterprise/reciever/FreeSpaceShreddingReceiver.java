/*
 * Handles a broadcast that stops or starts free-space shredding and reports the run's outcome as a
 * notification. A stop extra only dismisses the notification. Otherwise, for an activated install,
 * the broadcast stops the engine when FileShredderEngine.isRunning is set, or starts free-space
 * shredding with this receiver's algorithm when it is not. Both paths pass a callback whose
 * progress, completion and cancellation events call the show methods, and every notification is
 * posted under id 100 on the dfs_shredder channel. An install that is not activated is sent to
 * SplashActivity instead.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.documentfile.provider.DocumentFile;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.algorithms.ALG_US_DoD_5220_22_M;
import com.jalrodex.android.security.shredderenterprise.algorithms.ShredAlgorithm;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;

import java.io.File;
import java.util.List;

public class FreeSpaceShreddingReceiver extends BroadcastReceiver {

    /**
     * Intent extra key. When true, onReceive only cancels notification 100 and returns without
     * touching the shredding engine.
     */
    public static final String FREE_SPACE_SHREDDING_STOP = "arg_free_space_stop";
    /**
     * Passed to SHREDD_FREE_SPACE. The constructor sets it to an ALG_US_DoD_5220_22_M instance for
     * each new receiver.
     */
    public ShredAlgorithm shredAlgorithm;

    public FreeSpaceShreddingReceiver() {
        shredAlgorithm = new ALG_US_DoD_5220_22_M();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Collapses the notification shade and other system dialogs before any branch runs,
        // including the stop-only branch.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        if (intent != null) {

            // A missing extra defaults to false, so a plain broadcast falls through to the start
            // or stop logic.
            boolean isStop = intent.getBooleanExtra(FREE_SPACE_SHREDDING_STOP, false);
            if (isStop) {
                NotificationManagerCompat.from(context).cancel(100);
                return;
            }
            // Only an activated install may start or stop shredding. Any other install goes to the
            // else branch, which opens the splash screen.
            if (new UserService().checkActivated()) {
                // The same broadcast toggles the engine: a running one is stopped and an idle one
                // is started on free space.
                if (FileShredderEngine.isRunning) {
                    // Of the stop callbacks, only progress, completion and the two cancellation
                    // events touch the notification. The rest are left empty.
                    DFSshredderEnterprise.STOP_SHREDDING(new FileShredderEngine.OnFileShreddingCallback() {
                        @Override
                        public void onShreddingStarted(Shred_Type shred_type) {

                        }

                        @Override
                        public void onShreddingStartedOnFile(String filePath, String uriFile, int totalFilesProcessed, int totalFiles, int pass, int patternsCount) {

                        }

                        @Override
                        public void onShreddingCompletedOnFile(String filePath, String uriFile, int totalFiles, int totalFileProcessed) {

                        }

                        @Override
                        public void onShreddingProgressChanged(String mode, String filePath, int totalFiles, int totalFilesProcessed, int progressPercent) {
                            showShreddingProgress(context, progressPercent, mode);

                        }

                        @Override
                        public void onShreddingCompleted(Shred_Type shred_type, String filePath, int patternsCount, int totalSuccessfulFiles, int usageId) {
                            // All notifications here share id 100, so cancelling and re-posting
                            // replaces the progress entry with the final result.
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingCompleted(context, usageId);

                        }

                        @Override
                        public void onShreddingCancelled(int totalSuccessfulFiles, int usageId) {
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingCanceled(context, usageId);

                        }

                        @Override
                        public void onShreddingCancelledLimitExceed() {
                            NotificationManagerCompat.from(context).cancel(100);
                            // The value -1 fails the local_id > 0 check in showShreddingCanceled.
                            // The limit-exceeded case therefore posts the message without time or
                            // size.
                            showShreddingCanceled(context, -1);

                        }

                        @Override
                        public void onShreddingServiceStopped() {

                        }

                        @Override
                        public void onShreddingError(String selectedPath, String filePath, int totalFiles, int totalFilesProcessed, String msg, int errorStatus) {

                        }

                        @Override
                        public void onShreddingInitializing(Shred_Type shred_type) {

                        }

                        @Override
                        public void onUpdateFileRequest(List<File> fileDetails) {

                        }

                        @Override
                        public void onUpdateDocumentFileRequest(List<DocumentFile> fileDetails) {

                        }
                    });
                } else {
                    MemoryUtils memoryUtils = new MemoryUtils(DFSshredderEnterprise.appContext);
                    // The target path comes from MemoryUtils built on the application context, not
                    // the broadcast context.
                    String path = memoryUtils.getInternalSDPath();
                    DFSshredderEnterprise.SHOW_ACTION = true;
                    DFSshredderEnterprise.SHREDD_FREE_SPACE(path, shredAlgorithm, new FileShredderEngine.OnFileShreddingCallback() {

                        @Override
                        public void onShreddingStarted(Shred_Type shred_type) {

                        }

                        @Override
                        public void onShreddingStartedOnFile(String filePath, String uriFile, int totalFilesProcessed, int totalFiles, int pass, int patternsCount) {

                        }

                        @Override
                        public void onShreddingCompletedOnFile(String filePath, String uriFile, int totalFiles, int totalFileProcessed) {

                        }

                        @Override
                        public void onShreddingProgressChanged(String mode, String filePath, int totalFiles, int totalFilesProcessed, int progressPercent) {
                            // Unlike the stop path, this path cancels notification 100 before each
                            // progress update.
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingProgress(context, progressPercent, mode);

                        }

                        @Override
                        public void onShreddingCompleted(Shred_Type shred_type, String filePath, int patternsCount, int totalSuccessfulFiles, int usageId) {
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingCompleted(context, usageId);

                        }

                        @Override
                        public void onShreddingCancelled(int totalSuccessfulFiles, int usageId) {
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingCanceled(context, usageId);

                        }

                        @Override
                        public void onShreddingCancelledLimitExceed() {
                            NotificationManagerCompat.from(context).cancel(100);
                            showShreddingCanceled(context, -1);

                        }

                        @Override
                        public void onShreddingServiceStopped() {

                        }

                        @Override
                        public void onShreddingError(String selectedPath, String filePath, int totalFiles, int totalFilesProcessed, String msg, int errorStatus) {

                        }


                        @Override
                        public void onShreddingInitializing(Shred_Type shred_type) {

                        }

                        @Override
                        public void onUpdateFileRequest(List<File> fileDetails) {

                        }

                        @Override
                        public void onUpdateDocumentFileRequest(List<DocumentFile> fileDetails) {

                        }
                    });
                }
            } else {


                // NEW_TASK is required to start an activity from a receiver context. CLEAR_TASK
                // drops any existing task, and the extra marks the launch as coming from a
                // notification.
                Intent i = new Intent(context, SplashActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(SplashActivity.FROM_NOTIFICATION, true);
                context.startActivity(i);

            }
        }

    }

    public void showShreddingProgress(Context context, int progressPercent, String display_text) {


    }


    /**
     * Posts the cancellation notice. A positive local_id looks up the matching UStaticEntity usage
     * record, and a zero or negative id leaves entity null. For example,
     * onShreddingCancelledLimitExceed passes -1, so only "Shredding cancelled" followed by a space
     * is shown.
     */
    public void showShreddingCanceled(Context context, int local_id) {

        UStaticEntity entity = null;
        if (local_id > 0) {
            entity = Entity.query(UStaticEntity.class).where("local_id=" + local_id).execute();
        }
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
        builder.setContentTitle("Free Space Shredding")
                .setSmallIcon(R.drawable.launcher_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true);
        // The record's time_elapsed and totalSize are appended only when entity was found.
        // setProgress(0, 0, false) removes any progress bar left by an earlier post under id 100.
        builder.setContentText("Shredding cancelled" + (entity != null ? " Time : " + entity.time_elapsed + ", Size : " + entity.totalSize : " "))
                .setProgress(0, 0, false);
        // A failure while posting is caught and printed, so the receiver does not crash over a
        // notification error.
        try {
            compat.notify(100, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as showShreddingCanceled, with a completed message. The usageId from
     * onShreddingCompleted selects the usage record.
     */
    public void showShreddingCompleted(Context context, int local_id) {
        UStaticEntity entity = null;
        if (local_id > 0) {
            entity = Entity.query(UStaticEntity.class).where("local_id=" + local_id).execute();
        }
        NotificationManagerCompat compat = NotificationManagerCompat.from(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
        builder.setContentTitle("Free Space Shredding")
                .setSmallIcon(R.drawable.launcher_icon)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true);
        builder.setContentText("Shredding completed" + (entity != null ? " Time : " + entity.time_elapsed + ", Size : " + entity.totalSize : " "))
                .setProgress(0, 0, false);
        try {
            compat.notify(100, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
