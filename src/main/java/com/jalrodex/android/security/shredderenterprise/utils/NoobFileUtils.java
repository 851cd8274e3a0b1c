/*
 * Keeps the SD card tree picked through the storage access framework in preferences, accepting a
 * pick only when it is the root of a volume other than the primary one. getSDCardTreeUri reads it
 * back through PrefUtils and returns null until a root has been stored.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import com.jalrodex.android.security.shredderenterprise.enums.PREF_KEY;

/**
 * The SD card tree granted through the storage access framework. A tree is the card's root when
 * its document id names a volume other than the primary storage with no path after the colon
 * ("1234-ABCD:"), as the external storage provider names the roots of removable volumes.
 */
public class NoobFileUtils {

    public static Uri getSDCardTreeUri() {
        return new PrefUtils().getRootSDCardUriLollipop();
    }

    /** Stores the picked tree when it is the SD card's root and says whether it is. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean setTreeUri(Intent data) {
        Uri treeUri = data.getData();
        String id = DocumentsContract.getTreeDocumentId(treeUri);
        // Example: "1234-ABCD:" has its only colon at the end and is accepted. "1234-ABCD:DCIM"
        // fails the colon test, and "primary:" is refused by name.
        boolean isRoot = id.indexOf(':') == id.length() - 1 && !id.equals("primary:");
        if (isRoot) {
            // Written with commit, so the value is on disk before the caller goes on. A rejected
            // pick leaves any earlier tree in place.
            new PrefUtils().preferences.edit()
                    .putString(PREF_KEY.KEY_LOLLIPOP_EXT_SD_CARD_PATH.name(), treeUri.toString()).commit();
        }
        return isRoot;
    }
}
