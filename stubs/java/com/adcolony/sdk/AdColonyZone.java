// Stand-in for the AdColony ad SDK's ad zone (com.adcolony.sdk.AdColonyZone), passed to
// onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
