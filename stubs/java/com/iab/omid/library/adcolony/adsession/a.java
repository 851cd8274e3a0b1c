// Stand-in for the ad SDK's measurement ad session com.iab.omid.library.adcolony.adsession.a (ads
// are not rebuilt): it only hands out its state publisher.
package com.iab.omid.library.adcolony.adsession;

import com.iab.omid.library.adcolony.publisher.AdSessionStatePublisher;

public class a {
    private final AdSessionStatePublisher publisher = new AdSessionStatePublisher();

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return publisher;
    }
}
