/*
 * Robolectric tests of Home's gated whole-device tap for a user who is not activated, and of the
 * app-update notice. Answering "Product not Activated" with its negative button opens
 * VideoPlayerActivity, which gets its clip through AppServer; played to its end, it finishes with
 * RESULT_OK and sets the earned flag in PrefUtils. The Host helpers move between screens and wait
 * on conditions, while shown, answer and title find dialogs by their title text. device() resets
 * the app's statics and AppServer's fields before every test. Tests then change AppServer or the
 * prefs before Host.toHome, which picks the info and version the server gives.
 */
package com.jalrodex.android.security.shredderenterprise.activity;

import static com.jalrodex.android.security.shredderenterprise.Host.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalrodex.android.security.shredderenterprise.Engine;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.fragment.HomeFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.ShredNowFragment;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.views.FasterAnimationsContainer;
import com.zentedex.digitalfilesecurity.app.BuildConfig;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

/**
 * From Home: the reward video (VideoPlayerActivity, from the app server's info) that unlocks one
 * gated run for a free user, and the app-update notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.SmallStorage.class)
public class RewardVideoTest {

    /**
     * The codec name is used both by addCodec and by addDecoder, so the listed codec and the
     * decoder that serves it are the same one.
     */
    static final String AVC = "c2.android.avc.decoder";
    /**
     * The dialog titles are matched by shown() against the text of each dialog's alertTitle view.
     */
    static final String NOT_ACTIVATED = "Product not Activated";
    static final String UPDATE = "New Update Available!";

    /**
     * The device: one shared storage holding the app's external files dirs, an H.264 decoder (the
     * clip's format) in its codec list; a fresh process (the app's statics).
     */
    @Before
    public void device() {
        // the display draws frames as the clock runs, not the clock as frames are asked for
        ShadowChoreographer.setPaused(true);
        // The public directory is pointed at the external storage directory, so both paths lead
        // into the one shared storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The decoder advertises one AVC profile-level pair, Baseline at level 5.2.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileBaseline;
        level.level = CodecProfileLevel.AVCLevel52;
        // Registered in the shadow codec list so that codec lookups for AVC find this decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AVC)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64))
                        .setProfileLevels(new CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // each sample gives one blank 64x64 YUV 4:2:0 frame
        ShadowMediaCodec.addDecoder(AVC, new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 64 * 3 / 2, (in, out) -> {
            // Moving the input to its limit marks the whole sample as consumed.
            in.position(in.limit());
            // The rest of the output buffer is zero-filled. The output size is 64*64*3/2 = 6144
            // bytes: 4096 of luma plus 2048 of chroma. The input buffer size is 64*1024 = 65536.
            out.put(new byte[out.remaining()]);
        }));
        // Statics outlive a test, so the video's name and URL, the animation instance and the
        // running flag are cleared here.
        VideoPlayerActivity.videoAdName = null;
        VideoPlayerActivity.videoAdURL = null;
        FasterAnimationsContainer.instance = null;
        FileShredderEngine.isRunning = false;
        // The server reports the app's own version, so no update notice shows unless a test raises
        // appVersion. It also sends clips with their length unless a test sets clipLength to
        // false.
        AppServer.appVersion = BuildConfig.VERSION_CODE;
        AppServer.appVersionCode = String.valueOf(BuildConfig.VERSION_CODE);
        AppServer.clipLength = true;
    }

    /**
     * The whole-device test calls its run() on every check of its final wait and reads its engine
     * field to tell when the run is over.
     */
    final Engine engine = new Engine();

    /**
     * Returns null for a dialog without an alertTitle view, so callers can scan every shown
     * dialog.
     */
    static String title(Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** The dialog on screen with the given title, or null. */
    static AlertDialog shown(String title) {
        // getShownDialogs also keeps dialogs that were shown and later dismissed, hence the
        // isShowing check. Calling equals on the argument also copes with a null title.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && title.equals(title(dialog))) return (AlertDialog) dialog;
        return null;
    }

    /** Taps a button of the dialog on screen with the given title. */
    static void answer(String title, int button) {
        // There must be a dialog with this title on screen, or the next line throws
        // NullPointerException.
        AlertDialog dialog = shown(title);
        dialog.getButton(button).performClick();
        // Waiting for the close means the next step sees the state the click left behind.
        Host.until("the dialog's close", () -> !dialog.isShowing());
    }

    /**
     * Taps the whole-device tile, takes the negative ("watch video") answer, and returns the
     * player activity that Home started.
     */
    static VideoPlayerActivity watchVideo(MainActivity main) {
        main.findViewById(R.id.lv_shred_device).performClick();
        answer(NOT_ACTIVATED, DialogInterface.BUTTON_NEGATIVE);
        return Host.follow(main, VideoPlayerActivity.class);
    }

    @Test
    public void watchedVideoUnlocksOneWholeDeviceRun() throws Exception {
        File doc = file("Docs/b.pdf", 5000);
        MainActivity main = Host.toHome();
        VideoPlayerActivity video = watchVideo(main);
        // The player finishes on its own once the clip has played.
        Host.until("the end of the video", video::isFinishing);
        assertTrue(new File(main.getDir("VideoAds", 0), "clip.mp4").isFile());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(new PrefUtils().isUserEarned());
        // Hands the player's result back to Home, which then moves on to ShredNow.
        Host.returnResult(video, main);

        Host.until("ShredNow", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ShredNowFragment);
        ShredNowFragment shred = (ShredNowFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        shred.shredButton.performClick();
        // The run is over only when the engine field is null and the status reads COMPLETED. At
        // that point the file is gone and the earned flag is cleared, so one video buys one run.
        Host.until("the run's end", () -> { engine.run(); return engine.engine == null && "COMPLETED".contentEquals(shred.statusText.getText()); });
        assertFalse(doc.exists());
        assertFalse(new PrefUtils().isUserEarned());

        Host.dialog().findViewById(R.id.btn_skip).performClick(); // the report's "OK"
        Host.until("Home", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        main.findViewById(R.id.lv_shred_device).performClick();
        // The gate comes back once the run is used, and the neutral button dismisses it.
        answer(NOT_ACTIVATED, DialogInterface.BUTTON_NEUTRAL);
    }

    @Test
    public void closingTheVideoEarlyEarnsNothing() throws Exception {
        MainActivity main = Host.toHome();
        VideoPlayerActivity video = watchVideo(main);
        Host.until("the video playing", () -> video.circularProgressBar.getVisibility() == View.VISIBLE);
        // After this pause and resume, exactly one CountDownTimer message must be queued, as the
        // assertion below checks.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(video);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(video);
        assertEquals(1, countdowns()); // the one of the resumed video, not one more
        // Back opens the "Close Video ?" confirmation, and its negative button ends the video
        // early.
        video.onBackPressed();
        answer("Close Video ?", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(video.isFinishing());
        Host.returnResult(video, main);

        // Nothing was earned and Home is still shown, so the next tap meets the gate again.
        assertFalse(new PrefUtils().isUserEarned());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        main.findViewById(R.id.lv_shred_device).performClick();
        answer(NOT_ACTIVATED, DialogInterface.BUTTON_NEUTRAL);
    }

    /** The countdowns pending on the main thread. */
    static int countdowns() {
        int n = 0;
        // Walks the main looper's message list through its private mMessages and next fields.
        // Messages are queued there because the choreographer is paused and the looper only runs
        // when idled. Messages with no target are skipped, and the rest count when their handler's
        // class is nested in CountDownTimer.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() == CountDownTimer.class) n++;
        return n;
    }

    /** The day's first info, asked by the player (Home's fetch was cancelled by the tap), names the video already on the device. */
    @Test
    public void theVideoAlreadyOnTheDevicePlays() throws Exception {
        MainActivity main = Host.toHome();
        File clip = new File(main.getDir("VideoAds", 0), "clip.mp4");
        // Home's fetch has to put the clip on the device before the player's own info request is
        // set up.
        Host.until("the clip's download", clip::isFile);
        new PrefUtils().setLastInfoDate("01-01-2000"); // as the cancelled fetch leaves it: an earlier day's info, no name
        // With the name cleared and the info date in the past, the player has to get the info
        // itself before it can play.
        VideoPlayerActivity.videoAdName = null;
        VideoPlayerActivity video = watchVideo(main);
        Host.until("the end of the video", video::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    /** Today's info is known but its video is not yet on the device; the server sends it without its length. */
    @Test
    public void aVideoSentWithoutItsLengthPlaysOnceDownloaded() throws Exception {
        // The server now sends the clip without its length.
        AppServer.clipLength = false;
        PrefUtils prefs = new PrefUtils();
        // These prefs make today's info look known: the same version, a video URL, and today's
        // date. start() supplies the prefix the clip's name is appended to.
        prefs.setAppVersion(BuildConfig.VERSION_CODE);
        prefs.setVideoURLAvailable(AppServer.start() + "clip.mp4");
        prefs.setLastInfoDate(new DateUtils().formatedDateToday());
        MainActivity main = Host.toHome();
        VideoPlayerActivity video = watchVideo(main);
        Host.until("the end of the video", video::isFinishing);
        assertTrue(new File(main.getDir("VideoAds", 0), "clip.mp4").isFile());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void newerAppVersionShowsTheUpdateNotice() throws Exception {
        // One version above the build, so Home's info reports a newer app.
        AppServer.appVersion = BuildConfig.VERSION_CODE + 1;
        MainActivity main = Host.toHome();
        Host.until("the update notice", () -> shown(UPDATE) != null);
        // The positive button opens the app's Play Store page through a market: URI built from the
        // package name.
        answer(UPDATE, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    /** Also: Home's info fetch removes a video the server no longer names. */
    @Test
    public void sameAppVersionShowsNoNotice() throws Exception {
        // A clip the server never names, written into VideoAds before Home starts.
        File old = new File(RuntimeEnvironment.getApplication().getDir("VideoAds", 0), "old.mp4");
        Files.write(old.toPath(), new byte[100]);
        MainActivity main = Host.toHome();
        Host.until("the clip's download", () -> new File(main.getDir("VideoAds", 0), "clip.mp4").isFile());
        // Idling the main looper lets the fetch's main-thread work finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        // No shown dialog, even a dismissed one, had the update title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(UPDATE.equals(title(dialog)));
    }
}
