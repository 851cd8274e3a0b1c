/*
 * Runs a background scan for recoverable media files and reports the file count in notifications.
 * On API 23+, onCreate first puts the service in the foreground under notification id 1212. It
 * then starts a ScanRecoverFileTask on the shared thread pool. Each progress callback replaces
 * that notification with the running count. Completion posts a separate prompt offering free-space
 * shredding, and the service then stops itself. Neither callback posts anything while
 * FileShredderEngine.isRunning is true.
 */
package com.jalrodex.android.security.shredderenterprise.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.reciever.FreeSpaceShreddingReceiver;
import com.jalrodex.android.security.shredderenterprise.utils.ProgressCallback;
import com.jalrodex.android.security.shredderenterprise.utils.ScanRecoverFileTask;

import java.io.File;
import java.util.ArrayList;

public class ScanRecoveryFilesService extends Service {
    /**
     * Set by startForegroundNotification and null until then; showRecoverNotification builds its
     * own local builders instead.
     */
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Every notification this service posts uses this channel id, and both the foreground path and
     * the completion path register a channel under it.
     */
    public static final String CHANNEL_ID = "dfs_shredder";

    /**
     * Builds an ongoing notification that opens SplashActivity when tapped, registers the channel
     * on API 26+, and calls startForeground. The channel must exist before startForeground on API
     * 26+, because a notification posted to an unregistered channel is not shown.
     */
    public final void startForegroundNotification() {
        Intent intent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle("Scanning recoverable media files...")
                .setContentInfo("Scanning recoverable media files...")
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true);
        // The channel is created with default importance and then lowered to low importance, with
        // sound and vibration off, so scan updates appear silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "DFS SHREDDER", importance);
            channel.setDescription("Data eraser");
            channel.setSound(null, null);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // showRecoverNotification reuses id 1212 for in-progress updates, so each progress notify
        // replaces this notification's content.
        startForeground(1212, notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 23 the service never enters the foreground, and the first notification appears
        // only with the first progress callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startForegroundNotification();
        }
        // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead of
        // queuing on the serial default executor.
        new ScanRecoverFileTask(new ProgressCallback() {
            @Override
            public void onProgress(File file, int info) {
                if (!FileShredderEngine.isRunning)
                    showRecoverNotification(info, true);
            }

            @Override
            public void onComplete(ArrayList<File> files, int result) {
                if (!FileShredderEngine.isRunning)
                    showRecoverNotification(result, false);
                // stopSelf runs whether or not the result notification was shown, so the service
                // ends after a single scan.
                stopSelf();
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Posts either the running count (inProgress true, id 1212) or the final prompt (inProgress
     * false, id 100), and both open SplashActivity with FROM_NOTIFICATION set. For example, a
     * finished scan with 37 files shows "37 files can easily be recovered, please start free space
     * shredding".
     */
    public void showRecoverNotification(int filesCount, boolean inProgress) {
        Intent openIntent = new Intent(this, SplashActivity.class);
        openIntent.putExtra(SplashActivity.FROM_NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (inProgress) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Scanning recoverable media files...")
                    .setContentText(" " + filesCount + " files")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent);
            notificationBuilder.setOnlyAlertOnce(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // Build the notification and issues it with notification manager.
            notificationManager.cancelAll();
            try {
                notificationManager.notify(1212, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Both actions broadcast to FreeSpaceShreddingReceiver and differ only in
            // arg_free_space_stop: false for Shred Free Space and true for Dismiss.
            Intent yesIntent = new Intent(this, FreeSpaceShreddingReceiver.class);
            yesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            yesIntent.putExtra("arg_free_space_stop", false);
            // PendingIntent matching ignores extras, so the distinct request codes 121 and 131
            // keep the two actions apart. With a single code, FLAG_UPDATE_CURRENT would give both
            // actions the last extra set.
            PendingIntent intent_yes = PendingIntent.getBroadcast(this, 121, yesIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent noIntent = new Intent(this, FreeSpaceShreddingReceiver.class);
            noIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            noIntent.putExtra("arg_free_space_stop", true);
            PendingIntent intent_no = PendingIntent.getBroadcast(this, 131, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle("Shred files")
                    .setColor(ContextCompat.getColor(this, R.color.blue))
                    .setContentText(filesCount + " files can easily be recovered, please start free space shredding")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.shred_btn_red, "Shred Free Space", intent_yes)
                    .addAction(R.drawable.stop_icn, "Dismiss", intent_no);

            notificationBuilder.setOnlyAlertOnce(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String description = "DFS Shredder";
                NotificationChannel channel = null;

                // Registering an id that already exists updates that channel's name and
                // description instead of adding a second channel.
                channel = new NotificationChannel(CHANNEL_ID, "shredder", importance);
                channel.setDescription(description);
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);


                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            // cancelAll clears the progress notification before the prompt is posted under its own
            // id 100.
            notificationManager.cancelAll();
            // Build the notification and issues it with notification manager.
            try {
                notificationManager.notify(100, notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
