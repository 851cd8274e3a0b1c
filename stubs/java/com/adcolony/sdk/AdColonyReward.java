// Stand-in for the AdColony ad SDK's reward (com.adcolony.sdk.AdColonyReward); never given out,
// as the stand-in shows no ad.
package com.adcolony.sdk;

public class AdColonyReward {

    AdColonyReward() {
    }
}
