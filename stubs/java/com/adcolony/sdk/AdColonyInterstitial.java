// Stand-in for the AdColony ad SDK's loaded interstitial (com.adcolony.sdk.AdColonyInterstitial).
// The stand-in never fills a request, so no instance is ever handed to the app.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    AdColonyInterstitial() {
    }

    /**
     * Always false here; AdColony's show plays the ad.
     */
    public boolean show() {
        return false;
    }

    public boolean isExpired() {
        return true;
    }
}
