/*
 * Single-method hook for back presses, returning a boolean to whoever invokes it.
 */
package com.jalrodex.android.security.shredderenterprise.listners;

public interface OnBackPressedListner {
    public boolean onBackPressed();
}
