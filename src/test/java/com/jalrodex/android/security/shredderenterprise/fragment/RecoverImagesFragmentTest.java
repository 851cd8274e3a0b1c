/*
 * Checks the recoverable images screen against two files put on storage before each test.
 * leftovers writes them through Host.put, and open reaches Home, taps the drawer entry tagged
 * "2018", then waits both for the fragment and for its progress bar to be GONE. The listing test
 * compares paths in recoverFiles with those two files, and the save test checks the dialog a free
 * user gets.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import static com.jalrodex.android.security.shredderenterprise.Host.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The recoverable images screen (2018), opened from the drawer of the running app. */
@RunWith(RobolectricTestRunner.class)
public class RecoverImagesFragmentTest {

    /**
     * Set anew by leftovers before each test and compared against the scan's result.
     */
    File thumbnail, cache;

    /** Leftovers of other apps: a gallery thumbnail and an image cache file. */
    @Before
    public void leftovers() throws Exception {
        // Three-byte contents; only the paths matter to the assertions.
        thumbnail = put("DCIM/.thumbnails/1001.jpg", new byte[]{1, 2, 3});
        cache = put("Android/data/com.android.gallery3d/cache/imgcache.0", new byte[]{4, 5, 6});
    }

    static RecoverImagesFragment open() throws Exception {
        MainActivity main = Host.toHome();
        main.getWindow().getDecorView().findViewWithTag("2018").performClick();
        Host.until("the recoverable images screen", () ->
                main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof RecoverImagesFragment);
        RecoverImagesFragment screen = (RecoverImagesFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The progress bar going GONE is the only signal waited on, so reading recoverFiles before
        // it could see a partial list.
        Host.until("the scan", () -> screen.progressBar.getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void listsTheLeftoverImages() throws Exception {
        RecoverImagesFragment screen = open();

        GridView grid = screen.imageGrid;
        Set<String> listed = new HashSet<>();
        // Loops over the adapter's count but reads recoverFiles by the same index, so the check
        // relies on the adapter showing recoverFiles; the set ignores order and collapses repeated
        // paths.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            listed.add(screen.recoverFiles.get(i).getAbsolutePath());
        assertEquals(new HashSet<>(Set.of(thumbnail.getAbsolutePath(), cache.getAbsolutePath())), listed);
        // At least one tile must also have been laid out, not just counted by the adapter.
        assertTrue(grid.getChildCount() > 0);
    }

    @Test
    public void saveForAFreeUserOffersBuyingOrAVideo() throws Exception {
        RecoverImagesFragment screen = open();
        screen.saveButton.performClick();

        // The cast needs the dialog from Host.dialog to be a platform AlertDialog, whose positive
        // button offers buying and negative button the video.
        AlertDialog dialog = (AlertDialog) Host.dialog();
        assertTrue(dialog.isShowing());
        assertEquals("Buy Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Watch video", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
