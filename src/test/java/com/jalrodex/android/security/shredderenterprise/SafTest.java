package com.jalrodex.android.security.shredderenterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.LockActivity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.ShowItemsAdapter;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.FileEntities;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.NoobFileUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Files reached through the storage access framework: shared files and the SD card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SdCard.Volumes.class, SdCard.Queries.class})
public class SafTest {
    final Engine engine = new Engine();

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

    /** Taps START on ShredNow. */
    static void start(MainActivity main) {
        Host.until("ShredNow", () -> main.findViewById(R.id.image_shred_status) != null);
        main.findViewById(R.id.image_shred_status).performClick();
    }

    /** Lets the run go on until its report is written and the service has stopped. */
    void finish() {
        Host.until("the run's report", () -> {
            engine.run();
            return !reports().isEmpty() && !FileShredderEngine.isRunning;
        });
    }

    /**
     * Home's "shred SD card" for a user who has just watched the reward video (RewardVideoTest plays the
     * video itself; its outcome is this flag), then the folder the user picks in the tree picker.
     */
    static void shredCard(MainActivity main, String picked) {
        new PrefUtils().setIsUserEarned(true);
        main.findViewById(R.id.lv_shred_sd).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdCard.pick(main, picked);
    }

    /**
     * The SD card's shred up to the card's check, which fails (its file system keeps blocks of its
     * own): the user is asked to remount the card.
     */
    AlertDialog remountRequest(MainActivity main) throws Exception {
        shredCard(main, SdCard.ROOT_ID);
        start(main);
        Host.until("the remount request", () -> {
            engine.run();
            return Host.dialog() instanceof AlertDialog && Host.dialog().isShowing()
                    && message((AlertDialog) Host.dialog()).contains("not mounted");
        });
        return (AlertDialog) Host.dialog();
    }

    /** The position of the grid's item with the name, once the grid shows it. */
    static int item(RecyclerView grid, String name) {
        int[] position = {-1};
        Host.until(name, () -> {
            ShowItemsAdapter adapter = (ShowItemsAdapter) grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (name.equals(((FileEntities) adapter.getItem(i)).display_name)
                        && grid.findViewHolderForAdapterPosition(i) != null) position[0] = i;
            }
            return position[0] >= 0;
        });
        return position[0];
    }

    static View thumb(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imv_item);
    }

    /** Another app's share of the files, by their ids in the device's media index. */
    static Intent share(File... files) {
        Uri[] shared = new Uri[files.length];
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_id", "_data"}, null, null, null)) {
            while (c.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), c.getLong(0));
                for (int i = 0; i < files.length; i++) if (c.getString(1).equals(files[i].getPath())) shared[i] = uri;
            }
        }
        ClipData clip = ClipData.newRawUri(null, shared[0]);
        for (int i = 1; i < shared.length; i++) clip.addItem(new ClipData.Item(shared[i]));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(shared)));
        share.setClipData(clip);
        return share;
    }

    /** Home's dialog of the shared files, once it shows. */
    static Dialog sharedFiles() {
        Host.until("the shared files", () -> Host.dialog() != null && Host.dialog().isShowing()
                && Host.dialog().findViewById(R.id.shred_files_list) != null);
        return Host.dialog();
    }

    @Test
    public void twoSharedFilesAreShreddedFromHomesDialog() throws Exception {
        File a = write(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 3000);
        File b = write(new File(Environment.getExternalStorageDirectory(), "Download/b.pdf"), 5000);
        File dataA = link(a), dataB = link(b);
        Host.device();

        MainActivity main = toHome(share(a, b));
        Dialog shared = sharedFiles();
        assertEquals(2, ((ListView) shared.findViewById(R.id.shred_files_list)).getAdapter().getCount());
        shared.findViewById(R.id.shred_files).performClick();
        start(main);
        finish();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertOverwritten(dataA, 3000);
        assertOverwritten(dataB, 5000);
        assertEquals("Completed", reports().get(0).operationStatus);
        assertEquals(2, reports().get(0).successfullyErased);
    }

    /** A free user with 2 of today's 7 files left shares 3, is told so, and unchecks one. */
    @Test
    public void aFileUncheckedAfterTheQuotaDialogIsNotShredded() throws Exception {
        File a = write(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"), 100);
        File b = write(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"), 100);
        File c = write(new File(Environment.getExternalStorageDirectory(), "DCIM/c.jpg"), 100);
        Host.device();
        new PrefUtils().setUserLastShredDate(new DateUtils().formatedDateToday());
        new PrefUtils().setProcesedFileCount(5);

        MainActivity main = toHome(share(a, b, c));
        Dialog shared = sharedFiles();
        shared.findViewById(R.id.shred_files).performClick();
        assertTrue(message(alert()).contains("You have already shredded 5 file(s) out of 7 files."));
        alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // Cancel
        ListView list = shared.findViewById(R.id.shred_files_list);
        Host.until("the rows", () -> list.getChildCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("c.jpg".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) row.findViewById(R.id.clear).performClick();
        }
        shared.findViewById(R.id.shred_files).performClick();
        start(main);
        finish();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(2, reports().get(0).successfullyErased);
    }

    @Test
    public void sdCardIsShreddedAfterTheUserRemountsIt() throws Exception {
        MainActivity main = Host.toHome();
        SdCard.insert();
        write(SdCard.file("DCIM/p.jpg"), 5000);
        write(SdCard.file("notes.txt"), 100);

        remountRequest(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = SdCard.started(main, Settings.ACTION_MEMORY_CARD_SETTINGS);
        SdCard.broadcast(Intent.ACTION_MEDIA_UNMOUNTED);
        assertFalse(new PrefUtils().isExternalMediaMounted());
        SdCard.broadcast(Intent.ACTION_MEDIA_MOUNTED);
        assertTrue(new PrefUtils().isExternalMediaMounted());
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Dialog checking = Host.dialog();
        Host.until("the card's check", () -> !checking.isShowing());
        finish();

        assertArrayEquals(new String[0], SdCard.dir.list());
        assertEquals(1, reports().size());
        assertEquals("Completed", reports().get(0).operationStatus);
    }

    @Test
    public void abortingTheRemountGivesOneCancelledReport() throws Exception {
        MainActivity main = Host.toHome();
        SdCard.insert();
        write(SdCard.file("notes.txt"), 100);

        remountRequest(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finish();
        Host.until("the service's end", () -> {
            engine.run();
            return engine.engine == null;
        });

        assertEquals(1, reports().size());
        assertEquals("Cancelled", reports().get(0).operationStatus);
    }

    @Test
    public void aCardTreeRunDoesNotCrashWhenTheSystemListsNoRemovableVolume() throws Exception {
        MainActivity main = Host.toHome();
        SdCard.insert();
        write(SdCard.file("notes.txt"), 100);
        shredCard(main, SdCard.ROOT_ID);
        ShadowEnvironment.setExternalStorageRemovable(SdCard.dir, false); // the card is taken out
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start(main);
            finish();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }

        assertEquals(new ArrayList<Throwable>(), crashes);
        assertEquals(1, reports().size());
    }

    @Test
    public void aFolderThatIsNotTheCardsRootShowsTheError() throws Exception {
        MainActivity main = Host.toHome();
        SdCard.insert();
        SdCard.file("DCIM").mkdir();

        shredCard(main, SdCard.ROOT_ID + "DCIM");

        assertEquals(main.getString(R.string.select_sd_card_root_message_error), message(alert()));
        assertNull(NoobFileUtils.getSDCardTreeUri());
    }

    @Test
    public void aBrowsedSdFileIsShreddedThroughTheCardTree() throws Exception {
        MainActivity main = Host.toHome();
        SdCard.insert();
        File notes = write(SdCard.file("notes.txt"), 3000);
        File data = link(notes);

        main.findViewById(R.id.lv_shred_file).performClick();
        Host.until("Selection", () -> main.findViewById(R.id.recycler_view) != null);
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        thumb(grid, item(grid, "External Storage")).performClick();
        thumb(grid, item(grid, "notes.txt")).performLongClick();
        main.findViewById(R.id.btn_shred_now).performClick();
        AlertDialog ask = alert();
        assertEquals(main.getString(R.string.select_sd_card_root_message_shred_files), message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdCard.pick(main, SdCard.ROOT_ID);
        start(main);
        finish();

        assertFalse(notes.exists());
        assertOverwritten(data, 3000);
        assertEquals("Completed", reports().get(0).operationStatus);
    }
}
