// Stand-in for the AdColony ad SDK (com.adcolony.sdk.AdColony), which is not served here. No ad
// service is contacted and no ad is ever filled: every request answers "not filled".
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {

    static AdColonyRewardListener rewardListener;

    /**
     * Does nothing here, unlike AdColony, which sets up its SDK for the app and zones.
     */
    public static void configure(Activity activity, String appId, String... zoneIds) {
    }

    /** Answers onRequestNotFilled on the main thread. */
    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }
}
