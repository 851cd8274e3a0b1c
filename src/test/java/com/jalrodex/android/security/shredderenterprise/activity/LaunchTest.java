package com.jalrodex.android.security.shredderenterprise.activity;

import static com.jalrodex.android.security.shredderenterprise.Host.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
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
import java.io.InputStream;
import java.nio.file.Files;

/** The launch path from SplashActivity: first launch, the app password, Home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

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

    /** Row 0 of the drawer switches the app lock, which then guards the next launch. */
    @Test
    public void appLockFromTheDrawerAsksForThePasswordAtTheNextLaunch() throws Exception {
        MainActivity main = Host.toHome();
        View lockSwitch = main.slideMenuGrid.getAdapter().getView(0, null, main.slideMenuGrid).findViewById(R.id.bt_toggle);
        lockSwitch.performClick();
        assertTrue(new PrefUtils().getApplockState());

        SplashActivity splash = Host.launch();
        LockActivity lock = Host.follow(splash, LockActivity.class);
        assertEquals("CHECK", lock.getIntent().getAction());
        Host.type(lock, "4321");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        Host.type(lock, "1234");
        Host.returnResult(lock, splash);
        main = Host.follow(splash, MainActivity.class);

        main.slideMenuGrid.getAdapter().getView(0, null, main.slideMenuGrid).findViewById(R.id.bt_toggle).performClick();
        assertFalse(new PrefUtils().getApplockState());
        Host.follow(Host.launch(), MainActivity.class);
    }

    /** A drawer row's view reused for another row shows and does only what that row does. */
    @Test
    public void aDrawerRowsViewReusedForAnotherRow() throws Exception {
        MainActivity main = Host.toHome();
        ListAdapter drawer = main.slideMenuGrid.getAdapter();
        View row = drawer.getView(4, null, main.slideMenuGrid); // the group of the key and plans rows
        row.findViewById(R.id.lv_inn).performClick(); // opened
        drawer.getView(4, row, main.slideMenuGrid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lv_subItems).getVisibility());

        drawer.getView(0, row, main.slideMenuGrid); // the app lock row: no screen, no count, no sub rows
        assertEquals(View.GONE, row.findViewById(R.id.lv_subItems).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.im_indicator).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_counter).getVisibility());
        row.findViewById(R.id.lv_inn).performClick();
        assertTrue(main.sliderItems.get(4).isShowingSubItems); // the group stays open

        main.sliderItems.get(1).setCount(3);
        drawer.getView(1, row, main.slideMenuGrid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_counter).getVisibility());
        assertEquals("3", ((TextView) row.findViewById(R.id.tv_counter)).getText().toString());
    }

    @Test
    public void changesThePassword() throws Exception {
        MainActivity main = Host.toHome();
        main.displayView(2011);
        LockActivity lock = Host.follow(main, LockActivity.class);
        Host.type(lock, "9999");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        Host.type(lock, "1234");
        Host.type(lock, "5678");
        Host.type(lock, "5678");
        assertTrue(lock.isFinishing());
        assertEquals("5678", PrefsManager.getInstance().getPassword());
    }

    @Test
    public void helpAboutAndExit() throws Exception {
        MainActivity main = Host.toHome();
        main.displayView(1017);
        Host.until("help", () -> main.findViewById(R.id.webView1) != null);
        assertEquals("file:///android_asset/help/index.html",
                shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
        try (InputStream page = main.getAssets().open("help/index.html")) {
            String html = new String(page.readAllBytes());
            assertTrue(html.contains("id=\"eula\"") && html.contains("id=\"external-storage\""));
        }

        main.displayView(1015);
        Host.until("about", () -> main.findViewById(R.id.tv_version) != null);
        assertEquals("2.1.29 (139) release", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        main.displayView(2015);
        Host.dialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
