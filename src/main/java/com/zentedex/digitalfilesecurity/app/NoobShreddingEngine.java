/*
 * Collects document URIs or file paths from an activity result and the main activity's intent, and
 * hands them with a shred type to the main screen. Every public handler builds a String array and
 * ends in showShredNow. showShredNow posts the work to the handler, so the extra, the static
 * requested type and the screen switch happen together and in that order on the handler's thread.
 * The shared state is static: MainActivity.hub and ShredNowFragment.requestedType.
 * handleShredFiles also reads the PACKET extra that showShredNow later overwrites.
 */
package com.zentedex.digitalfilesecurity.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;

import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.fragment.ShredNowFragment;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

/**
 * Turns what the storage access framework hands back (picked documents, a picked tree, the tree
 * granted for files chosen on the SD card) into a ShredNow run: the entries go to MainActivity's
 * intent as the "PACKET" extra, the type to ShredNowFragment.requestedType, and the screen (1012)
 * is opened through the given Handler.
 */
public class NoobShreddingEngine {

    /**
     * Created on the first getInstance call. No method here reads instance state, so any instance
     * behaves the same.
     */
    public static NoobShreddingEngine instance;

    public static NoobShreddingEngine getInstance() {
        if (instance == null) instance = new NoobShreddingEngine();
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void openSafTreeIntent(Activity activity, int requestCode) {
        // The picked tree comes back to the activity's result callback with requestCode, and its
        // data URI is what the tree handlers read.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 402: the documents picked, one or several, are shredded one by one (SHRED_SAF). */
    public void handleSAFData(Handler handler, Intent data) {
        ClipData clip = data.getClipData();
        String[] packet;
        // A multi-document pick fills the clip data, and each item's URI becomes one entry.
        // Without a clip, getData must be non-null.
        if (clip != null) {
            packet = new String[clip.getItemCount()];
            for (int i = 0; i < packet.length; i++) {
                packet[i] = clip.getItemAt(i).getUri().toString();
            }
        } else {
            packet = new String[]{data.getData().toString()};
        }
        showShredNow(handler, packet, Shred_Type.SHRED_SAF);
    }

    /** 404 and 406: the picked tree is shredded as a whole (SHRED_SAF_TREE). */
    public void handleSAFTreeData(Handler handler, Intent data) {
        showShredNow(handler, new String[]{data.getData().toString()}, Shred_Type.SHRED_SAF_TREE);
    }

    /**
     * 407: the paths chosen in Selection (the "PACKET" extra) are shredded (SHRED_SAF); those on the
     * SD card become documents of the granted card tree, whose ids are "volume:relative/path".
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void handleShredFiles(Handler handler, Intent data) {
        Uri treeUri = data.getData();
        String treeId = DocumentsContract.getTreeDocumentId(treeUri);
        // The volume part keeps its colon. For example, "ABCD-1234:DCIM" gives "ABCD-1234:". A
        // tree id without a colon gives an empty prefix, since indexOf returns -1.
        String volume = treeId.substring(0, treeId.indexOf(':') + 1);
        String sdPath = new MemoryUtils(DFSshredderEnterprise.appContext).getExternalSDPath();
        // These are the paths Selection stored. showShredNow replaces this extra with the built
        // packet.
        String[] paths = MainActivity.hub.getIntent().getStringArrayExtra("PACKET");
        String[] packet = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            packet[i] = paths[i];
            // The trailing slash keeps a sibling such as "/storage/ABCD-12345" from matching
            // "/storage/ABCD-1234". With the latter as sdPath, "/storage/ABCD-1234/DCIM/a.jpg"
            // gives relative "DCIM/a.jpg" and document id "ABCD-1234:DCIM/a.jpg". Paths off the
            // card, or any path when no card is found, stay plain paths.
            if (sdPath != null && paths[i].startsWith(sdPath + "/")) {
                String relative = paths[i].substring(sdPath.length() + 1);
                packet[i] = DocumentsContract.buildDocumentUriUsingTree(treeUri, volume + relative).toString();
            }
        }
        showShredNow(handler, packet, Shred_Type.SHRED_SAF);
    }

    /** Without the tree picker (API 19 and below) the SD card is shredded by its path. */
    public void exportToShredderRoom(String path) {
        showShredNow(MainActivity.hub.handler, new String[]{path}, Shred_Type.SHRED_ALL_EXTERNAL);
    }

    public void showShredNow(Handler handler, final String[] packet, final Shred_Type type) {
        // The arrays are captured now but read only when the handler's looper runs the runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.hub.getIntent().putExtra("PACKET", packet);
                ShredNowFragment.requestedType = type;
                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
            }
        });
    }
}
