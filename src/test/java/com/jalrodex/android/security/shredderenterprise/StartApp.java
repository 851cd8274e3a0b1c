package com.jalrodex.android.security.shredderenterprise;

import android.app.Activity;
import android.app.Dialog;

import com.jalrodex.android.security.shredderenterprise.activity.LockActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the app from SplashActivity as the launcher does, with
 * the host's part only (the user's answers to the system's prompts, the device's Play services and
 * account), and saves a PNG of each screen it reaches under target/screens/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.device();
        SplashActivity splash = Host.launch();
        Host.screenshot(splash, "1-splash");
        Host.grantPrompts(splash);
        Host.until("the privacy policy", () -> Host.dialog() != null && Host.dialog().isShowing());
        Host.screenshot(splash, "2-privacy-policy");
        Dialog policy = Host.dialog();
        policy.findViewById(R.id.btn_ok).performClick();
        Host.pickAccount(splash);
        Activity lock = Host.follow(splash, LockActivity.class);
        Host.screenshot(lock, "3-lock-" + lock.getIntent().getAction());
    }
}
