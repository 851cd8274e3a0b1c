/*
 * Exercises the recovery reminder chain under Robolectric. A boot broadcast schedules an alarm
 * aimed at ScanRecoveryFilesReceiver. Firing that alarm makes the receiver start
 * ScanRecoveryFilesService, and the service posts notification 100, whose two actions the tests
 * then send. Every test starts from device(), which places two leftover files on shared storage
 * and grants storage write permission. The helpers boot() and reminder() build on each other, so
 * each test starts from the stage it needs. The checks cover the alarm time, the notification
 * text, whether the leftovers survive, and what the shred action starts for a free user and for an
 * activated one.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import static com.jalrodex.android.security.shredderenterprise.Host.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.service.ScanRecoveryFilesService;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * The recovery-scan reminder: the boot broadcast arms the alarm, the alarm starts the scan
 * service, its notification's actions shred free space or dismiss it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryReminderTest {

    Application app;
    /**
     * Shadows are fetched once in device(), after Host.device() has prepared the application, and
     * are read after each step.
     */
    ShadowAlarmManager alarms;
    ShadowNotificationManager notifications;
    /**
     * The two leftovers the scan must report. Tests check whether they still exist to tell whether
     * anything was shredded.
     */
    File thumbnail, cache;

    /**
     * A device where the user granted storage at first launch, with leftovers of other apps; the
     * app's own folders are on that shared storage.
     */
    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        thumbnail = file("DCIM/.thumbnails/1001.jpg", 100);
        cache = file("Android/data/com.android.gallery3d/cache/imgcache.0", 100);
        app = Host.device();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper; without idling, no alarm would be scheduled yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Boot, then the reminder alarm: the system starts the service the receiver asks for. */
    Notification reminder() {
        boot();
        // peekNextScheduledAlarm leaves the alarm in the shadow's list, while fireAlarm sends its
        // operation intent to the receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService calls. The test therefore builds and creates the
        // service itself from the recorded intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScanRecoveryFilesService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ScanRecoveryFilesService.class, service).create();
        // Polled for rather than read at once, because the notification appears only once the
        // service's scan has produced it.
        Host.until("the recovery notification", () -> notifications.getNotification(100) != null);
        return notifications.getNotification(100);
    }

    @Test
    public void bootReArmsTheReminderForSevenPm() {
        boot();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ScanRecoveryFilesReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm and the stored recover-alarm time in PrefUtils must agree.
        assertEquals(new PrefUtils().getRecoverAlarmTime(), alarm.triggerAtTime);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
    }

    /** The time on the given day after the device's first, at the hour and minute. */
    static long at(int day, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(0);
        at.add(Calendar.DAY_OF_YEAR, day);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    /** The receivers read the clock the test sets. */
    @Test
    @Config(instrumentedPackages = "com.jalrodex.android.security.shredderenterprise.reciever.")
    public void aBootAfterSevenPmKeepsTheReminderAtSevenPm() {
        // Booting at 20:30 on day 1, already past 19:00, must schedule day 3 at 19:00 rather than
        // day 2. Firing that alarm must then move the stored time to day 5. The expected values
        // therefore encode a two-day step.
        SystemClock.setCurrentTimeMillis(at(1, 20, 30));
        boot();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at(3, 19, 0), alarm.triggerAtTime);

        // The clock is moved to the trigger time first, so the receiver computes the next reminder
        // from the moment the alarm fired.
        SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at(5, 19, 0), new PrefUtils().getRecoverAlarmTime());
    }

    @Test
    public void alarmScansAndOffersAFreeSpaceShred() {
        Notification notification = reminder();

        // The count 2 matches the two leftovers created in device().
        assertEquals("2 files can easily be recovered, please start free space shredding",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, notification.actions.length);
        assertEquals("Shred Free Space", notification.actions[0].title.toString());
        assertEquals("Dismiss", notification.actions[1].title.toString());
    }

    @Test
    public void dismissRemovesTheNotification() throws Exception {
        // actions[1] is Dismiss, as the previous test checks. Both leftovers must survive it.
        reminder().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(notifications.getNotification(100));
        assertTrue(thumbnail.exists() && cache.exists());
    }

    @Test
    public void shredFreeSpaceOpensTheAppForAFreeUser() throws Exception {
        // actions[0] is Shred Free Space. Without an activation it opens SplashActivity flagged
        // FROM_NOTIFICATION and starts no service.
        reminder().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(SplashActivity.FROM_NOTIFICATION, false));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @Config(shadows = Host.SmallStorage.class)
    public void shredFreeSpaceRunsTheShredForAnActivatedUser() throws Exception {
        // the licence server's details of an activation (the host's setup: that server refuses
        // all), and the engine's quota flag that MainActivity mirrors from them at each start
        new PrefUtils().setUserDetails("{\"duration_type\":\"Hard Expiry Date\",\"duration\":\"2999-01-01 00:00:00\"}");
        new PrefUtils().setUserStatus(true);
        reminder().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        // the system starts the engine the receiver asked for
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FileShredderEngine.class.getName(), intent.getComponent().getClassName());
        // startCommand is needed as well as create, so the engine receives the intent the receiver
        // built.
        ServiceController<FileShredderEngine> engine =
                Robolectric.buildService(FileShredderEngine.class, intent).create().startCommand(0, 1);
        Host.until("the free-space shred", () -> notifications.getNotification(100) != null
                && notifications.getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Shredding"));

        assertTrue(notifications.getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("Shredding completed"));
        assertFalse(thumbnail.exists() || cache.exists());
        // the whole free space (16 blocks, the leftovers gone) was filled, then freed
        UStaticEntity report = Entity.query(UStaticEntity.class).execute();
        assertEquals("Completed", report.operationStatus);
        // 65536 bytes is 16 blocks of 4096. Because the leftovers are deleted before the fill,
        // their space is counted in it.
        assertEquals("65536", report.totalSizeInByte);
        File fill = new File(Environment.getExternalStorageDirectory(), app.getPackageName());
        // An empty fill folder shows that the filler files were removed after being written.
        assertEquals(0, fill.list().length);
        // the engine stops itself; the system then destroys it
        assertTrue(shadowOf(engine.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null);
        // Destroying the controller completes the service lifecycle in place of the system.
        engine.destroy();
    }
}
