/*
 * Holds a volatile, replaceable zzb, initially a CloudMessagingDefaults, which zza() returns.
 */
package com.google.android.gms.internal.cloudmessaging;

import unnamed.CloudMessagingDefaults;

public final class zza {
    public static volatile zzb a = new CloudMessagingDefaults(null);

    public static zzb zza() {
        return a;
    }
}
