/*
 * Shows the billing status from a broadcast as a long Toast, mapping codes 1, 2 and 3 to Pending,
 * Billed and Failed.
 */
package com.jalrodex.android.security.shredderenterprise.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class PaymentStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
        Bundle extras = intent.getExtras();
        int billingStatus=extras.getInt("billing_status");
        String status="";
        switch (billingStatus) {
            case 1:
                status = "Pending";
                break;
            case  2:
                status = "Billed";
                break;
            case  3:
                status = "Failed";
                break;
            // Any other code is shown as "Unknown" plus the number. This includes 0, which getInt
            // returns when the billing_status extra is absent.
            default:
                status = "Unknown " + billingStatus;
                break;
        }
        Toast.makeText(context,"Billing Status: "+status, Toast.LENGTH_LONG).show();
    }
}
