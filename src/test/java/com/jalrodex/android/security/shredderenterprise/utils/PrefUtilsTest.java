/*
 * Sets different licence details through PrefUtils and checks isUserActivated after each. The
 * local activation flag alone never activates the user. A hard expiry date in the past stays
 * inactive, and so does a day-count duration whose activation date lies long past. A far-future
 * hard expiry activates the user, and clearing the flag afterwards deactivates again.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence check: activation comes only from the licence server's details, until they expire. */
@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void activatedOnlyByUnexpiredLicenceServerDetails() {
        PrefUtils prefs = new PrefUtils();
        prefs.setUserActivationStatus(true);
        assertFalse(prefs.isUserActivated());

        prefs.setUserDetails(details("Hard Expiry Date", "2000-01-01 00:00:00", null));
        assertFalse(prefs.isUserActivated());
        prefs.setUserDetails(details("Days", "30", "2000-01-01 00:00:00"));
        assertFalse(prefs.isUserActivated());

        prefs.setUserDetails(details("Hard Expiry Date", "2999-01-01 00:00:00", null));
        assertTrue(prefs.isUserActivated());
        // the server's deactivation push
        prefs.setUserActivationStatus(false);
        assertFalse(prefs.isUserActivated());
    }

    /**
     * Builds the details JSON by concatenation, so a null activationDate becomes the quoted text
     * null rather than a JSON null.
     */
    static String details(String durationType, String duration, String activationDate) {
        return "{\"duration_type\":\"" + durationType + "\",\"duration\":\"" + duration
                + "\",\"activation_date\":\"" + activationDate + "\"}";
    }
}
