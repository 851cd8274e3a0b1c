package com.jalrodex.android.security.shredderenterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.LockActivity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Files reached through the storage access framework: shared files and the SD card. */
@RunWith(RobolectricTestRunner.class)
public class SafTest {

    static File write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 'A');
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** A second name for the file's data, outside the folders the app sees. */
    static File link(File f) throws Exception {
        File link = new File(RuntimeEnvironment.getTempDirectory().create("link-" + f.getName()).toFile(), f.getName());
        Files.createLink(link.toPath(), f.toPath());
        return link;
    }

    /** The data kept its length and no run of the original bytes is left in it. */
    static void assertOverwritten(File link, int size) throws Exception {
        byte[] now = Files.readAllBytes(link.toPath());
        assertEquals(size, now.length);
        assertFalse(new String(now, StandardCharsets.ISO_8859_1).contains("AAAAAAAA"));
    }

    static List<UStaticEntity> reports() {
        return Entity.query(UStaticEntity.class).executeMulti();
    }

    /** The first launch, from the given intent, up to Home as Host.toHome goes. */
    static MainActivity toHome(Intent intent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Host.grantPrompts(splash);
        Host.until("the privacy policy", () -> Host.dialog() != null && Host.dialog().isShowing());
        Host.dialog().findViewById(R.id.btn_ok).performClick();
        Host.pickAccount(splash);
        LockActivity lock = Host.follow(splash, LockActivity.class);
        Host.type(lock, "1234");
        Host.type(lock, "1234");
        Host.returnResult(lock, splash);
        return Host.follow(splash, MainActivity.class);
    }

    static AlertDialog alert() {
        Host.until("a dialog", () -> Host.dialog() instanceof AlertDialog && Host.dialog().isShowing());
        return (AlertDialog) Host.dialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps START on ShredNow and lets the run finish with its report. */
    static void shred(MainActivity main, SdCard card) {
        Host.until("ShredNow", () -> main.findViewById(R.id.image_shred_status) != null);
        main.findViewById(R.id.image_shred_status).performClick();
        Host.until("the run's report", () -> {
            card.runServices();
            return !reports().isEmpty() && !FileShredderEngine.isRunning;
        });
    }

    @Test
    public void twoSharedFilesAreShreddedFromHomesDialog() throws Exception {
        File a = write(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 3000);
        File b = write(new File(Environment.getExternalStorageDirectory(), "Download/b.pdf"), 5000);
        File dataA = link(a), dataB = link(b);
        Host.device();
        SdCard card = new SdCard();
        Uri[] shared = new Uri[2];
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "_data"}, null, null, null)) {
            while (c.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), c.getLong(0));
                if (c.getString(1).equals(a.getPath())) shared[0] = uri;
                if (c.getString(1).equals(b.getPath())) shared[1] = uri;
            }
        }
        ClipData clip = ClipData.newRawUri(null, shared[0]);
        clip.addItem(new ClipData.Item(shared[1]));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(shared)));
        share.setClipData(clip);

        MainActivity main = toHome(share);
        Host.until("the shared files", () -> Host.dialog() != null && Host.dialog().isShowing()
                && Host.dialog().findViewById(R.id.shred_files_list) != null);
        assertEquals(2, ((ListView) Host.dialog().findViewById(R.id.shred_files_list)).getAdapter().getCount());
        Host.dialog().findViewById(R.id.shred_files).performClick();
        shred(main, card);

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertOverwritten(dataA, 3000);
        assertOverwritten(dataB, 5000);
        assertEquals("Completed", reports().get(0).operationStatus);
        assertEquals(2, reports().get(0).successfullyErased);
    }
}
