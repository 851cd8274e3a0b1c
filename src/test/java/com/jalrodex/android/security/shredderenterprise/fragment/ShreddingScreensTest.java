/*
 * Runs the shredding flows end to end in a running MainActivity: choosing files on the selection
 * grid, starting a run on ShredNow, its end dialog, the report log and the gates for free users.
 * Files are created with Host.file, and every wait goes through until, which calls engine.run()
 * before each check of its condition. Helpers build on each other: cameraImages and browseToDocs
 * load grids through grid, tile finds what to tap, shred waits for ShredNow and starts the run,
 * and screen and text read the result.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import static com.jalrodex.android.security.shredderenterprise.Host.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrodex.android.security.shredderenterprise.Engine;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.GridAutofitLayoutManager;
import com.jalrodex.android.security.shredderenterprise.adapter.ShowItemsAdapter;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.BucketEntity;
import com.jalrodex.android.security.shredderenterprise.entities.FileEntities;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.views.FasterAnimationsContainer;
import com.jalrodex.android.security.shredderenterprise.views.MyDialog;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The shredding screens from Home: selection, ShredNow, the completion dialog, reports. */
@RunWith(RobolectricTestRunner.class)
public class ShreddingScreensTest {
    /**
     * Set by each test from Host.toHome; every helper reads views and fragments through it, so it
     * must be set before any helper runs.
     */
    MainActivity main;
    /**
     * One Engine per test instance, run on every poll of until.
     */
    final Engine engine = new Engine();

    @Before
    public void freshStatics() {
        // the animation and the engine's state are static: a fresh process each test
        FasterAnimationsContainer.instance = null;
        // stopARun waits for isRunning to become true, so a value left true by an earlier test
        // would end that wait before its own run starts.
        FileShredderEngine.isRunning = false;
    }

    void until(String what, BooleanSupplier condition) {
        // Runs the engine first, then checks the condition, so every check sees the engine's
        // latest step.
        Host.until(what, () -> {
            engine.run();
            return condition.getAsBoolean();
        });
    }

    /**
     * Re-read on every call because each navigation replaces the fragment; null while
     * frame_container holds none.
     */
    Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    void tap(int id) {
        main.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The grid tile (its thumbnail, the view that takes taps) of the item named so. */
    View tile(String name) {
        // Searches adapter positions, then maps the match to its view holder, so the tile must be
        // laid out for findViewHolderForAdapterPosition to return one.
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        ShowItemsAdapter adapter = (ShowItemsAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Anything that is not a FileEntities is cast to BucketEntity; either way the match is
            // on display_name, and the first match wins.
            String shown = item instanceof FileEntities ? ((FileEntities) item).display_name : ((BucketEntity) item).display_name;
            if (name.equals(shown)) return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imv_item);
        }
        // A missing name fails the test here instead of returning null.
        throw new AssertionError("no tile " + name);
    }

    /** Waits until the selection grid has loaded and laid out the given number of tiles. */
    void grid(int tiles) {
        // All four must hold on the same poll: the selection screen is showing, its loadTask is
        // absent or FINISHED, the grid has exactly the given number of laid-out children, and the
        // activity's progressDialog is null.
        until(tiles + " tiles", () -> {
            if (!(screen() instanceof SelectionFragment)) return false;
            SelectionFragment selection = (SelectionFragment) screen();
            RecyclerView grid = main.findViewById(R.id.recycler_view);
            return (selection.loadTask == null || selection.loadTask.getStatus() == AsyncTask.Status.FINISHED)
                    && grid != null && grid.getChildCount() == tiles && main.progressDialog == null;
        });
    }

    /** START on ShredNow, then the run to its end dialog (MyDialog). */
    MyDialog shred() {
        // tap looks up image_shred_status in the activity, so ShredNow's view must exist first.
        until("ShredNow", () -> screen() instanceof ShredNowFragment && screen().getView() != null);
        tap(R.id.image_shred_status);
        // Only a showing MyDialog ends the wait; any other dialog keeps it going.
        until("the end of the run", () -> Host.dialog() instanceof MyDialog && Host.dialog().isShowing());
        return (MyDialog) Host.dialog();
    }

    @Test
    public void selectThreeImagesAndShredThem() throws Exception {
        // Images of 1000, 2000 and 3000 bytes; cameraImages(3) below waits for exactly these three
        // tiles.
        File[] images = {file("DCIM/Camera/a.jpg", 1000), file("DCIM/Camera/b.jpg", 2000), file("DCIM/Camera/c.jpg", 3000)};
        File video = file("DCIM/Camera/d.mp4", 4000); // in the folder, not among its images
        main = Host.toHome();
        cameraImages(3);
        // The long press brings up selectionCheckBox, and tapping it selects every tile before
        // Shred Now.
        tile("a.jpg").performLongClick();
        until("select all", () -> main.selectionCheckBox.getVisibility() == View.VISIBLE);
        main.selectionCheckBox.performClick();
        tap(R.id.btn_shred_now);
        MyDialog done = shred();

        // All three images are gone while the unlisted video survives.
        for (File f : images) assertFalse(f.exists());
        assertTrue(video.exists());
        assertEquals("COMPLETED", text(R.id.tv_shred_status));
        done.skipButton.performClick(); // OK: back to Home
        openReportLog();
        RecyclerView log = main.findViewById(R.id.rv_report_cards);
        // One card, for this run; tapping its lv_bg opens the run's report with 3 total, 3 erased,
        // Completed.
        assertEquals(1, log.getChildCount());
        log.getChildAt(0).findViewById(R.id.lv_bg).performClick();
        until("the report", () -> screen() instanceof ShowReportFragment);
        assertEquals("3", text(R.id.tv_total_files));
        assertEquals("3", text(R.id.tv_successfully_erased));
        assertEquals("Completed", text(R.id.tv_completion_status));
    }

    /** The drawer's "Reports" row. */
    void openReportLog() {
        // Starts from Home, opens the drawer with lv_con, then the slider menu row tagged 1014;
        // the wait also needs the log's view so the rv_report_cards lookup that follows succeeds.
        until("Home", () -> screen() instanceof HomeFragment);
        tap(R.id.lv_con);
        main.findViewById(R.id.list_slidermenu_).findViewWithTag("1014").performClick();
        until("the report log", () -> screen() instanceof ReportLogFragment && screen().getView() != null);
    }

    /** Shred Files -> Internal Storage -> Docs, which shows the given number of tiles. */
    void browseToDocs(int tiles) {
        // Each level is loaded before its tile is tapped: a one-tile grid holding Internal
        // Storage, then a one-tile grid holding Docs, counts that hold only while storage holds
        // just the Docs folder, as in the tests that use this.
        tap(R.id.lv_shred_file);
        grid(1);
        tile("Internal Storage").performClick();
        grid(1);
        tile("Docs").performClick();
        grid(tiles);
    }

    @Test
    public void browseToAFolderAndShredTwoOfItsFiles() throws Exception {
        File a = file("Docs/a.pdf", 100), b = file("Docs/b.txt", 200), c = file("Docs/c.txt", 300);
        main = Host.toHome();
        browseToDocs(3);
        // The long press selects a.pdf and starts selection; a plain tap adds b.txt, leaving c.txt
        // unselected.
        tile("a.pdf").performLongClick();
        tile("b.txt").performClick();
        tap(R.id.btn_shred_now);
        shred();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    /** The browse grid's tiles: thumbnails of their own items, no thread left behind, columns for the grid's size. */
    @Test
    public void theGridsTiles() throws Exception {
        file("Docs/a.pdf", 100);
        file("Docs/Sub/b.txt", 100);
        main = Host.toHome();
        // Counts executor threads before browsing, so the later wait can tell that thumbnail loads
        // left none of their own behind.
        int threads = poolThreads();
        browseToDocs(2);

        // a tile rebound, as in a quick scroll, before its earlier item's thumbnail has reached it
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        ShowItemsAdapter adapter = (ShowItemsAdapter) grid.getAdapter();
        // Reuses the holder at position 0 as a quick scroll would: bound to a.pdf first, then to
        // Sub before a.pdf's thumbnail is delivered.
        ShowItemsAdapter.ItemHolder tile = (ShowItemsAdapter.ItemHolder) grid.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(tile, position(adapter, "a.pdf"));
        // Blocks on the latest loader's loadTask so a.pdf's result is ready while the tile is
        // rebound.
        adapter.thumbnailLoaders.get(adapter.thumbnailLoaders.size() - 1).loadTask.get(); // its icon on the way
        adapter.onBindViewHolder(tile, position(adapter, "Sub"));
        // Runs one queued main-looper task; the tile now stands for Sub, so it must keep
        // unknown_file rather than take a.pdf's result, until Sub's own folder icon arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(icon(R.drawable.unknown_file), tile.thumbView.getDrawable().getConstantState()); // still loading
        until("the folder's icon", () -> icon(R.drawable.folder) == tile.thumbView.getDrawable().getConstantState());
        // The loads' threads must then end, back down to the count taken before browsing.
        until("the thumbnail loads' threads' end", () -> poolThreads() <= threads);

        // a first layout before the grid has its size, then one at its size
        int width = grid.getWidth(), height = grid.getHeight();
        // Column width is a quarter of the grid's current width, so at full size the manager
        // should settle on 4 columns.
        GridAutofitLayoutManager columns = new GridAutofitLayoutManager(main, width / 4);
        grid.setLayoutManager(columns);
        // The first pass measures and lays out at 0 by 0, the second at the grid's real size; the
        // final span count must come from the second.
        for (int[] size : new int[][]{{0, 0}, {width, height}}) {
            grid.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
            grid.layout(0, 0, size[0], size[1]);
        }
        assertEquals(4, columns.getSpanCount());
    }

    /**
     * Every item is cast to FileEntities, so this suits only grids of FileEntities items, such as
     * Docs here with a.pdf and Sub.
     */
    static int position(ShowItemsAdapter adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (name.equals(((FileEntities) adapter.getItem(i)).display_name)) return i;
        throw new AssertionError("no item " + name);
    }

    /**
     * Drawables are compared by ConstantState, because each getDrawable call returns a new
     * Drawable while drawables from the same resource share their state.
     */
    Drawable.ConstantState icon(int id) {
        return main.getResources().getDrawable(id).getConstantState();
    }

    /** Threads of plain executors (Executors' default names). */
    static int poolThreads() {
        int n = 0;
        // Counts from Thread.getAllStackTraces, a snapshot of live threads, so a thread that ends
        // between two calls lowers the count.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("pool-")) n++;
        return n;
    }

    @Test
    public void theDocumentFoldersAreTheFoldersHoldingDocuments() throws Exception {
        file("DCIM/Camera/a.jpg", 100);
        file("Download/report.pdf", 200);
        main = Host.toHome();
        // With one image in DCIM/Camera and one pdf in Download, the document selection must show
        // exactly one tile, and tile throws unless it is Download.
        tap(R.id.iv_docs);
        tap(R.id.lv_select_files);
        grid(1);
        tile("Download");
    }

    @Test
    public void aFreeUserWhoShreddedSixTodayCannotShredTwoMore() throws Exception {
        File a = file("DCIM/Camera/a.jpg", 100), b = file("DCIM/Camera/b.jpg", 100);
        PrefUtils prefs = new PrefUtils();
        // Today's date with 6 files processed: two more would make 8 against the limit of 7 the
        // dialog states.
        prefs.setUserLastShredDate(new DateUtils().formatedDateToday());
        prefs.setProcesedFileCount(6);
        main = Host.toHome();
        cameraImages(2);
        shred("a.jpg", "b.jpg");
        until("the quota dialog", () -> Host.dialog() instanceof AlertDialog && Host.dialog().isShowing());

        TextView message = Host.dialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("You have already shredded 6 file(s) out of 7 files."));
        // The run never starts: the selection screen stays and both files remain.
        assertTrue(screen() instanceof SelectionFragment);
        assertTrue(a.exists() && b.exists());
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Buy Now
        // Buy Now opens the plans screen, and previousScreen must then hold its id, 2013.
        until("the plans", () -> screen() instanceof GetBasicPromoPlansFragment);
        assertEquals(2013, main.previousScreen);
    }

    @Test
    public void stopARun() throws Exception {
        File small = file("DCIM/Camera/small.jpg", 100);
        // Gives small an old modification time so big is the newer of the two.
        small.setLastModified(1000000000000L);
        // 32 << 20 is 33,554,432 bytes; the test relies on this run still being under way at the
        // STOP tap, so that small, next in order, is left.
        File big = file("DCIM/Camera/big.jpg", 32 << 20); // the newer, listed and shredded first
        main = Host.toHome();
        cameraImages(2);
        shred("big.jpg", "small.jpg");
        until("ShredNow", () -> screen() instanceof ShredNowFragment && screen().getView() != null);
        tap(R.id.image_shred_status);
        // Waits for the engine's static flag; while a run is under way the status reads STOP.
        until("the run", () -> FileShredderEngine.isRunning);
        assertEquals("STOP", text(R.id.tv_shred_status));
        // A second tap on the same image stops the run; the end dialog still appears, the status
        // reads STOPPED, and the report is marked Cancelled.
        tap(R.id.image_shred_status);
        until("the end of the run", () -> Host.dialog() instanceof MyDialog && Host.dialog().isShowing());

        assertEquals("STOPPED", text(R.id.tv_shred_status));
        assertTrue(small.exists());
        ((MyDialog) Host.dialog()).okButton.performClick(); // VIEW REPORT
        until("the report", () -> screen() instanceof ShowReportFragment);
        assertEquals("Cancelled", text(R.id.tv_completion_status));
    }

    /**
     * Saves a report row straight to storage without a run: only method, date and entryTime vary,
     * and every other field is fixed.
     */
    static void report(String method, String date, long entryTime) {
        UStaticEntity report = new UStaticEntity();
        report.method = method;
        report.times = 3;
        report.date = date;
        report.time_elapsed = "00:00:02";
        report.totalFile = 2;
        report.successfullyErased = 2;
        report.totalSize = "2 KB";
        report.operationStatus = "Completed";
        report.entryTime = new Date(entryTime);
        report.save();
    }

    @Test
    public void theReportLogListsRunsNewestFirstAndClearReportsEmptiesIt() throws Exception {
        main = Host.toHome();
        // The report saved second, with the later entryTime of 2000 ms against 1000, must head the
        // list.
        report("Gutmann", "01-02-2026", 1000);
        report("US DoD 5220.22-M", "02-02-2026", 2000);
        openReportLog();
        RecyclerView log = main.findViewById(R.id.rv_report_cards);
        assertEquals(2, log.getChildCount());
        assertEquals("US DoD 5220.22-M", ((TextView) log.getChildAt(0).findViewById(R.id.tv_method)).getText().toString());
        assertEquals("Clear Reports", text(R.id.tv_action));

        // With reports present tv_action reads Clear Reports; tapping it empties the log, after
        // which tv_msg shows and the list is GONE.
        tap(R.id.tv_action);
        until("the empty log", () -> main.findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, log.getVisibility());
    }

    @Test
    public void gatedActionsShowTheBuyOrWatchDialog() throws Exception {
        main = Host.toHome();
        until("Home", () -> screen() instanceof HomeFragment && screen().getView() != null);
        // Each of these Home actions must raise the same buy-or-watch AlertDialog for a free user;
        // all but the last are dismissed so the next tap starts clean, and the last stays open for
        // Buy Now.
        for (int gated : new int[]{R.id.lv_shred_device, R.id.lv_shred_free_space, R.id.lv_shred_sd, R.id.iv_whatsapp_data}) {
            tap(gated);
            until("the buy-or-watch dialog", () -> Host.dialog() instanceof AlertDialog && Host.dialog().isShowing());
            TextView message = Host.dialog().findViewById(android.R.id.message);
            assertEquals("Please purchase DFS Shredder or watch an reward video to unlock this feature.", message.getText().toString());
            if (gated != R.id.iv_whatsapp_data) Host.dialog().dismiss();
        }
        ((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Buy Now
        until("the plans", () -> screen() instanceof GetBasicPromoPlansFragment);
        assertEquals(2013, main.previousScreen);
    }

    /** Home's "select files" for images, into the Camera folder that lists the given number of them. */
    void cameraImages(int listed) {
        // Images, then select files, gives a one-tile grid holding Camera; listed must equal the
        // images in that folder, or grid's wait is never satisfied.
        tap(R.id.iv_images);
        tap(R.id.lv_select_files);
        grid(1);
        tile("Camera").performClick();
        grid(listed);
    }

    /** Long-press one tile, tap another, Shred Now. */
    void shred(String first, String second) {
        // The long press must come first to start selection; the second tile is added with a plain
        // tap, then Shred Now.
        tile(first).performLongClick();
        tile(second).performClick();
        tap(R.id.btn_shred_now);
    }
}
