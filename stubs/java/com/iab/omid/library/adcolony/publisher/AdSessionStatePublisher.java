// Stand-in for the ad SDK's measurement state publisher (ads are not rebuilt): it keeps the last
// screen state it was given and publishes it nowhere.
package com.iab.omid.library.adcolony.publisher;

public class AdSessionStatePublisher {
    private boolean screenOn;

    public void a(boolean screenOn) {
        this.screenOn = screenOn;
    }
}
