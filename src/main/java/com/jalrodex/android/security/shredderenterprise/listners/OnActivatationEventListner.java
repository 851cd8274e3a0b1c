/*
 * Callback pair telling implementers that activation happened or that its request was cancelled.
 */
package com.jalrodex.android.security.shredderenterprise.listners;

public interface OnActivatationEventListner {
    public void onActivationEvent();

    public void onActivationRequestCancelled();
}
