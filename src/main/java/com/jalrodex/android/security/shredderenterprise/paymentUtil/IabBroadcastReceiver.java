/*
 * Relays a Play billing purchases-updated broadcast to the single listener fixed at construction.
 */
package com.jalrodex.android.security.shredderenterprise.paymentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the billing intent: com.android.vending.billing.PURCHASES_UPDATED
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    /**
     * Listener for receiving notifications on Play Store broadcast intent
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public final IabBroadcastListener iabListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        iabListener = listener;
    }

    /**
     * onReceive ignores the context and the intent, so any intent matching the registered filter
     * triggers receivedBroadcast; a null listener makes it a no-op.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (iabListener != null) iabListener.receivedBroadcast();
    }

}
