/*
 * Reports whether the active network is connected, using the application context when no context
 * is passed.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;

/**
 * Whether the device has a connected network.
 */
public class ConnectivityUtils {

    public boolean isOnline() {
        // Needs DFSshredderEnterprise.onCreate to have run, because appContext is null before
        // that.
        return isOnline(DFSshredderEnterprise.appContext);
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
