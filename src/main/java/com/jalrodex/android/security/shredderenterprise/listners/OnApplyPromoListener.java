/*
 * Single-method callback handing an implementer the promo code string to apply.
 */
package com.jalrodex.android.security.shredderenterprise.listners;

public interface OnApplyPromoListener {
    void OnApplyPromo(String promoCode);
}
