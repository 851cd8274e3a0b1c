/*
 * Single-method callback passing the new checked state as a boolean.
 */
package com.jalrodex.android.security.shredderenterprise.listners;

public interface OnCheckedActionListner {
    void onCheckedChanged(boolean isChecked);
}
