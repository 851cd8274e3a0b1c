/*
 * Handles the recovery-scan alarm. Each time it fires, it reschedules itself for 19:00 today plus
 * the reminder interval and stores that time in PrefUtils. It then starts ScanRecoveryFilesService
 * when storage write permission is granted.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.jalrodex.android.security.shredderenterprise.service.ScanRecoveryFilesService;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.sql.Date;
import java.util.Calendar;

public class ScanRecoveryFilesReceiver extends BroadcastReceiver {
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, ScanRecoveryFilesReceiver.class);

        // The matching intent and request code make this the same PendingIntent as before, so the
        // new alarm replaces the one that just fired.
        pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        // Next alarm: 19:00 today plus the reminder interval
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // The base is always today's 19:00, even when the alarm fires late, so the chain stays
        // anchored to 19:00. The stored value is the same expression passed to the alarm below.
        new PrefUtils().setRecoverAlarmTime(calendar.getTimeInMillis() + StaticValues.RECOVER_FILES_REMINDER_TIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                    calendar.getTimeInMillis() + StaticValues.RECOVER_FILES_REMINDER_TIME, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//KitKat
            alarmManager.setExact(AlarmManager.RTC,
                    calendar.getTimeInMillis() + StaticValues.RECOVER_FILES_REMINDER_TIME, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC,
                    calendar.getTimeInMillis() + StaticValues.RECOVER_FILES_REMINDER_TIME, pendingIntent);
        }
        // Without WRITE_EXTERNAL_STORAGE the alarm is still rescheduled, but no scan runs this
        // time.
        if(PermissionChecker.checkCallingOrSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            startTrackingService(context);
        }
    }

    /**
     * From Android O, a service started from the background must use startForegroundService, and
     * that service must then call startForeground.
     */
    public void startTrackingService(Context context) {
        Intent intent = new Intent(context, ScanRecoveryFilesService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }
}
