/*
 * Provides the device, system and user side that the app's flows need under Robolectric. device
 * prepares storage, providers, permissions and server URLs. The static helpers then act as the
 * launcher, the permission prompt, the account chooser and the keypad. until drives the main
 * looper and real time between steps, and the helpers call it while waiting for something the app
 * starts asynchronously. toHome chains them in the order the first launch needs. The shadows stand
 * in for Play services, DRM and StatFs and are activated through Robolectric's shadow
 * configuration.
 */
package com.jalrodex.android.security.shredderenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaDrm;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalrodex.android.security.shredderenterprise.activity.LockActivity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.activity.VideoPlayerActivity;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.squareup.picasso.PicassoProvider;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * The host's part under Robolectric: what the device, the system and the user give the app. The
 * start example and the tests share it; it changes nothing in the app.
 */
public final class Host {
    public static final String ACCOUNT = "user@example.com";
    /**
     * The intent extra key under which the system's permission request carries the requested
     * names. The same key goes back in the result.
     */
    static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    /** The device has Play services (their signature check needs Google's certificate). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Reports success for any context, so availability checks pass.
            return ConnectionResult.SUCCESS;
        }
    }

    /** The device's Widevine DRM, which gives it a unique id. */
    @Implements(MediaDrm.class)
    public static class Drm {
        @Implementation
        protected byte[] getPropertyByteArray(String name) {
            // Returns the same bytes for every property name.
            return "device-unique-id".getBytes();
        }
    }

    /** The device's storage volumes: 16 blocks of 4 KB each, less what the files on them take. */
    @Implements(StatFs.class)
    public static class SmallStorage extends ShadowStatFs {
        /**
         * The path the StatFs was built for. Its whole tree counts as used space.
         */
        File volume;

        @Implementation
        @Override
        protected void __constructor__(String path) {
            super.__constructor__(path);
            volume = new File(path);
        }

        @Implementation
        @Override
        protected long getBlockSizeLong() {
            return 4096;
        }

        @Implementation
        @Override
        protected long getBlockCountLong() {
            return 16;
        }

        @Implementation
        @Override
        protected long getAvailableBlocksLong() {
            // Total space is 65536 bytes. With 10000 bytes of files, (65536 - 10000) / 4096 = 13
            // blocks, since integer division drops the remainder. Files beyond 64 KB give 0, never
            // a negative count.
            return Math.max(0, 16 * 4096 - used(volume)) / 4096;
        }

        /**
         * listFiles gives null for a plain file, whose length is then counted. Directories count
         * only what they hold.
         */
        static long used(File f) {
            File[] files = f.listFiles();
            if (files == null) return f.length();
            long sum = 0;
            for (File child : files) sum += used(child);
            return sum;
        }
    }

    /**
     * A device as the app finds it on first launch: mounted shared storage, the media index, the
     * manifest's content providers, and the app pointed at the app server: the one the setting
     * app.server names, else a stand-in started here on 127.0.0.1.
     */
    public static Application device() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the singleton makes the app read preferences anew in this test's application.
        PrefsManager.instance = null;
        FileShredderEngine.isRunning = false; // a new process: an earlier test's engine may not have been destroyed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Automatic time zone is turned on in global settings.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        // the manifest's install-time permissions (Firebase Analytics turns itself off without them)
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        // Registers the media index under the "media" authority that MediaStore URIs use.
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // An absent or empty property starts a local server, and its base URL is used below.
        String server = System.getProperty("app.server", "");
        if (server.isEmpty()) server = AppServer.start();
        System.out.println("app server: " + server);
        // The base URL is expected to end with a slash, since endpoint names are appended to it
        // directly.
        LoadTask.domain = server;
        LoadTask.CHECK_URL = server + "get_server_address";
        VideoPlayerActivity.videoStream = server + "get_latest_info";
        return app;
    }

    /** A file the test puts on the device's shared storage. */
    public static File put(String path, byte[] content) throws IOException {
        // The path is relative to the external storage directory. Missing parent directories are
        // created.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * Creates a zero-filled file of size bytes.
     */
    public static File file(String path, int size) throws IOException {
        return put(path, new byte[size]);
    }

    /** Runs the main looper, its clock and the app's background work until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time. Each round advances the looper's clock by
        // 100 ms and sleeps 5 ms so background threads can progress. A condition that never holds
        // ends in an AssertionError naming what.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs tasks posted for the current time after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SplashActivity as the launcher starts it. */
    public static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The user grants each permission the app asks for at the system prompt. */
    public static void grantPrompts(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Loops until both permissions hold. Each round answers one prompt by granting exactly the
        // names that prompt asked for.
        while (!granted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !granted(Manifest.permission.READ_PHONE_STATE)) {
            until("a permission prompt", () -> shadow.peekNextStartedActivityForResult() != null);
            Intent prompt = shadow.getNextStartedActivityForResult().intent;
            String[] names = prompt.getStringArrayExtra(PERMISSION_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            // A zeroed results array marks every name as granted, since PERMISSION_GRANTED is 0.
            shadow.receiveResult(prompt, Activity.RESULT_OK, new Intent().putExtra(PERMISSION_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        }
    }

    static boolean granted(String permission) {
        return RuntimeEnvironment.getApplication().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The user picks the device's account in Play services' account chooser. */
    public static void pickAccount(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        until("the account chooser", () -> {
            ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
            // Only the head of the for-result queue is checked. It must be an intent addressed to
            // Play services' package.
            return next != null && "com.google.android.gms".equals(next.intent.getPackage());
        });
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
    }

    /** The activity that the given one starts next, created as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        Intent[] started = new Intent[1];
        until(type.getSimpleName(), () -> {
            // Each check consumes the started activity, so starts of other types are dropped while
            // waiting.
            started[0] = shadow.getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && type.getName().equals(started[0].getComponent().getClassName());
        });
        // setup takes the new activity through create, start and resume, as the system would after
        // the start.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Types the digits on the lock screen's keypad and taps its button. */
    public static void type(LockActivity lock, String digits) {
        for (char digit : digits.toCharArray())
            lock.getWindow().getDecorView().findViewWithTag(String.valueOf(digit)).performClick();
        lock.okButton.performClick();
    }

    /**
     * The first launch as the start example makes it, then the password 1234 created: the app's
     * Home screen, on a device whose storage holds the files the test made.
     */
    public static MainActivity toHome() throws IOException {
        device();
        SplashActivity splash = launch();
        grantPrompts(splash);
        until("the privacy policy", () -> dialog() != null && dialog().isShowing());
        // Accepts the privacy policy dialog. Account picking comes after this.
        dialog().findViewById(R.id.btn_ok).performClick();
        pickAccount(splash);
        LockActivity lock = follow(splash, LockActivity.class);
        type(lock, "1234");
        // The same digits are entered a second time before the lock screen's result is returned to
        // the splash.
        type(lock, "1234");
        returnResult(lock, splash);
        return follow(splash, MainActivity.class);
    }

    /** Hands a finished activity's result back to the one that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        ShadowActivity shadow = shadowOf(finished);
        // Takes the caller's next for-result intent, which must be the start of the finished
        // activity.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    public static Dialog dialog() {
        // The latest dialog may already be dismissed, so callers check isShowing.
        return ShadowDialog.getLatestDialog();
    }

    /** Saves a PNG of what the activity (and a dialog over it) shows under target/screens/. */
    public static void screenshot(Activity activity, String name) throws IOException {
        Dialog dialog = dialog();
        // A showing dialog is drawn instead of the activity underneath it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, which an unlaid-out view reports, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + name + " -> " + file);
    }
}
