/*
 * Schedules the recovery-file scan alarm that fires ScanRecoveryFilesReceiver. The next fire time
 * is stored in PrefUtils and recomputed only when that stored time has already passed. The alarm
 * is then set for the stored time, using the most exact alarm call the API level allows.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalrodex.android.security.shredderenterprise.service.ScanRecoveryFilesService;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.sql.Date;
import java.util.Calendar;

public class NewInstallReceiverBroadcast extends BroadcastReceiver {
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, ScanRecoveryFilesReceiver.class);

        // The same target intent and request code 0 give the same PendingIntent that
        // ScanRecoveryFilesReceiver builds, so setting the alarm replaces an earlier one rather
        // than adding a second.
        pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        PrefUtils prefUtils = new PrefUtils();
        long time = System.currentTimeMillis();
        if (prefUtils.getRecoverAlarmTime() < time) {
            // Schedule for 19:00 today
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time));
            calendar.set(Calendar.HOUR_OF_DAY, 19);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // When 19:00 has already passed, diff is negative. At 20:00, diff is minus one hour,
            // so the stored time is 20:00 plus the interval minus one hour, which is 19:00 plus
            // the interval.
            long diff = calendar.getTime().getTime() - time;
            if (diff > 0) {
                prefUtils.setRecoverAlarmTime(calendar.getTime().getTime());
            } else {
                prefUtils.setRecoverAlarmTime(time + StaticValues.RECOVER_FILES_REMINDER_TIME + diff);
            }

        }
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze. From KitKat,
        // setExact is needed for exact timing, because set may be batched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC,
                    new PrefUtils().getRecoverAlarmTime(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//KitKat
            alarmManager.setExact(AlarmManager.RTC,
                    new PrefUtils().getRecoverAlarmTime(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC,
                    new PrefUtils().getRecoverAlarmTime(), pendingIntent);
        }
    }

    public void startTrackingService(Context context) {
        Intent intent = new Intent(context, ScanRecoveryFilesService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }
}
