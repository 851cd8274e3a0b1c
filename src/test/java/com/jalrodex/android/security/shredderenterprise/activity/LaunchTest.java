package com.jalrodex.android.security.shredderenterprise.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The launch path from SplashActivity: first launch, the app password, Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static void file(String path, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    @Test
    public void firstLaunchCreatesThePasswordAndShowsHome() throws Exception {
        file("DCIM/a.jpg", 1024);
        file("DCIM/b.jpg", 2048);
        file("Movies/c.mp4", 4096);
        Host.device();
        SplashActivity splash = Host.launch();
        Host.grantPrompts(splash);
        Host.until("the privacy policy", () -> Host.dialog() != null && Host.dialog().isShowing());
        Host.dialog().findViewById(R.id.btn_ok).performClick();
        Host.pickAccount(splash);
        LockActivity lock = Host.follow(splash, LockActivity.class);
        assertEquals("CREATE", lock.getIntent().getAction());
        assertEquals(Host.ACCOUNT, new PrefUtils().getUserEmail());

        Host.type(lock, "1234");
        Host.type(lock, "9999");
        assertEquals("Entered passwords doesn't match", ShadowToast.getTextOfLatestToast());
        Host.type(lock, "1234");
        Host.type(lock, "1234");
        assertEquals("1234", PrefsManager.getInstance().getPassword());
        Host.returnResult(lock, splash);
        MainActivity main = Host.follow(splash, MainActivity.class);

        TextView count = main.findViewById(R.id.tv_count_internal);
        Host.until("Home's counts", () -> "2".contentEquals(count.getText()));
        assertEquals("3 KB", ((TextView) main.findViewById(R.id.tv_internal_size)).getText().toString());
    }
}
