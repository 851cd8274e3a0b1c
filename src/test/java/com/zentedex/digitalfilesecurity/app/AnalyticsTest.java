/*
 * Opens the home screen through the test host and listens to Firebase Analytics' on-device
 * measurement events. It then triggers one view change in MainActivity and checks that a click
 * event with the ENTER_KEY section was logged.
 */
package com.zentedex.digitalfilesecurity.app;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MainActivity's analytics events reach Firebase Analytics (its on-device part; nothing is uploaded). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void mainActivityEventsReachFirebaseAnalytics() throws Exception {
        MainActivity main = Host.toHome();
        // The measurement listener writes to this list while the waiting loop reads it, so a
        // concurrent list is used.
        List<Bundle> logged = new CopyOnWriteArrayList<>();
        // Only events named CommonUtils.ACTION_EVENT_CLICK are kept, so other analytics traffic
        // cannot become the first entry.
        AppMeasurementSdk.getInstance(main).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> { if (CommonUtils.ACTION_EVENT_CLICK.equals(name)) logged.add(params); });

        main.displayView(2012);

        // The test waits instead of asserting at once, because the listener need not have run by
        // the time displayView returns.
        Host.until("the event logged", () -> !logged.isEmpty());
        assertEquals("ENTER_KEY", logged.get(0).getString(CommonUtils.PROPERTY_SECTION));
    }
}
