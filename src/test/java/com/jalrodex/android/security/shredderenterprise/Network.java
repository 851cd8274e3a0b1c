package com.jalrodex.android.security.shredderenterprise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

/** The host's part: the device's connection drops and comes back. */
public final class Network {
    static NetworkInfo connected;

    static ConnectivityManager manager() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void off() {
        if (manager().getActiveNetworkInfo() != null) connected = manager().getActiveNetworkInfo();
        shadowOf(manager()).setActiveNetworkInfo(null);
    }

    public static void on() {
        shadowOf(manager()).setActiveNetworkInfo(connected);
    }
}
