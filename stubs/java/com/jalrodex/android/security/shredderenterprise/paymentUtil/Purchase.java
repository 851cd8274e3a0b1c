// Stand-in for the Play in-app billing purchase record (paymentUtil.Purchase); only a test's call
// to IabHelper.recordTestPurchase creates one.
package com.jalrodex.android.security.shredderenterprise.paymentUtil;

public class Purchase {

    final String sku;
    final String developerPayload;

    Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
