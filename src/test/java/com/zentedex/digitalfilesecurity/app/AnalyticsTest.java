package com.zentedex.digitalfilesecurity.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurementService;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MainActivity's analytics events reach Firebase Analytics (its on-device part; nothing is uploaded). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void mainActivityEventsReachFirebaseAnalytics() throws Exception {
        // the device grants the install-time permissions the manifest asks for, and binds the
        // measurement service the manifest declares when measurement asks for it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WAKE_LOCK);
        Intent start = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(start.getComponent(),
                Robolectric.buildService(AppMeasurementService.class, start).create().get().onBind(start));
        MainActivity main = Host.toHome();
        List<Bundle> logged = new CopyOnWriteArrayList<>();
        AppMeasurementSdk.getInstance(main).registerOnMeasurementEventListener(
                (origin, name, params, timestamp) -> { if (CommonUtils.ACTION_EVENT_CLICK.equals(name)) logged.add(params); });

        main.displayView(2012);

        Host.until("the event logged", () -> !logged.isEmpty());
        assertEquals("ENTER_KEY", logged.get(0).getString(CommonUtils.PROPERTY_SECTION));
    }
}
