// Stand-in for the Play in-app billing helper (paymentUtil.IabHelper), which talks to Google
// Play's billing service; that service is not rebuilt. It answers unpaid: setup succeeds, the
// inventory holds only purchases a test recorded with recordTestPurchase (the app never calls
// it), and every purchase flow ends without payment. Listeners are called before each method
// returns.
package com.jalrodex.android.security.shredderenterprise.paymentUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    static final Map<String, Purchase> owned = new HashMap<>();

    boolean setupDone;

    /**
     * The key is ignored, so no purchase signature is verified; Google's sample IabHelper checks
     * each purchase against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: records a purchase of sku as if the store had taken payment. */
    public static void recordTestPurchase(String sku, String developerPayload) {
        owned.put(sku, new Purchase(sku, developerPayload));
    }

    /**
     * Covers only codes 0, 3 and 8, without a number prefix; Google's sample gives texts such as
     * 0:OK for each code from 0 to 8.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "Item not owned";
            default:
                return "Unknown response " + code;
        }
    }

    /**
     * Ignored here, whereas the sample IabHelper then logs its billing steps.
     */
    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(new HashMap<>(owned)));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
        }
    }

    /** Takes no payment: the listener is told the purchase failed. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No payment is taken for " + sku), null);
    }

    /** No purchase flow waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Never thrown: every operation has finished before it returns. */
    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
