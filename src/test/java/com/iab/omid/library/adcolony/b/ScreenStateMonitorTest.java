/*
 * Checks that screen broadcasts reach a registered callback in order. The test sends screen-off
 * and then screen-on. After each broadcast it drains the main looper and expects the collected
 * values to be false and then true.
 */
package com.iab.omid.library.adcolony.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateMonitorTest {

    @Test
    public void reportsScreenOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> screenOn = new ArrayList<>();
        b monitor = b.a();
        monitor.a(context);
        monitor.a(screenOn::add);
        monitor.b();
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // Delivery runs on the main looper, so each broadcast is processed before the next one
            // is sent.
            shadowOf(Looper.getMainLooper()).idle();
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Runs even when sending fails, so a test that fails does not leave the monitor to the
            // next test.
            monitor.c();
        }

        assertEquals(Arrays.asList(false, true), screenOn);
    }
}
