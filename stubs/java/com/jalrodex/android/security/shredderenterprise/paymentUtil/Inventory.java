// Stand-in for the Play in-app billing inventory (paymentUtil.Inventory): the purchases the
// billing stand-in (IabHelper) holds, which are only those a test recorded.
package com.jalrodex.android.security.shredderenterprise.paymentUtil;

import java.util.Map;

public class Inventory {

    final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    /** The purchase of sku, or null when none is owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
