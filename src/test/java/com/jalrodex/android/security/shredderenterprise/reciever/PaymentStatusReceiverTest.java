/*
 * Sends the payment-status broadcast to the app's own package with a billing_status extra of 2,
 * and expects the receiver to show the toast text for that status.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentStatusReceiverTest {

    @Test
    public void paymentStatusBroadcastShowsAToast() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("mp.info.PAYMENT_STATUS_CHANGED")
                .setPackage(context.getPackageName()).putExtra("billing_status", 2));
        // The receiver runs on the main looper, so it must be idled before the latest toast can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Billing Status: Billed", ShadowToast.getTextOfLatestToast());
    }
}
