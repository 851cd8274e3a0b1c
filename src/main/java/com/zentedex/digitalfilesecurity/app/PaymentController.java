/*
 * Singleton that drives in-app purchases for the main activity. init builds the HTTP client and
 * billing helper, prepares the inventory listener and starts setup; the setup callback registers
 * for purchase-update broadcasts and runs the first inventory query. Every inventory result, from
 * that query or from a later broadcast, consumes the stored plan purchase or else the
 * "activation_key" purchase, but only when its developer payload equals the saved user email,
 * which is the payload the buy methods pass. The activity must forward onActivityResult so a
 * purchase flow can finish, and release unregisters the receiver. A separate blocking HTTP call
 * fetches an activation key from the server.
 */
package com.zentedex.digitalfilesecurity.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabBroadcastReceiver;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabHelper;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabResult;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.Inventory;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.Purchase;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PaymentController implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Created in init and required by every billing method here. The listeners check it for null
     * so they stop if it has been cleared.
     */
    public IabHelper mHelper;
    /**
     * Created on the first getInstance call and reused after that, so every caller shares the
     * helper, client and receiver that init sets up.
     */
    public static PaymentController instance;

    /**
     * Passed to launchPurchaseFlow; results carrying this code reach the helper through
     * onActivityResult.
     */
    public static final int PAYMENT_REQUEST_CODE = 1234;

    /**
     * Built in init and used only by postToUrl, so it is null until init runs.
     */
    public OkHttpClient httpClient;

    public IabBroadcastReceiver broadcastReceiver;
    /**
     * Shared by queryInventory and receivedBroadcast, so the first query and any query triggered
     * by a broadcast consume purchases the same way.
     */
    public IabHelper.QueryInventoryFinishedListener inventoryListener;

    public static PaymentController getInstance() {
        if (instance == null) {
            instance = new PaymentController();
        }
        return instance;
    }

    /**
     * Must run before the other instance methods because they use mHelper or httpClient. Setup
     * finishes asynchronously, so the first inventory query is made from the setup callback rather
     * than here.
     */
    public void init(final MainActivity activity) {
        httpClient = new OkHttpClient();

        String base64EncodedPublicKey =
                "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Initialize listener for querying inventory
        inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                // The helper may have been cleared while the query was running, so nothing more is
                // done.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    String.valueOf(result);
                    return;
                }

                if (inventory == null) {
                    return;
                }

                // Check if the plan has been purchased
                // check if this is a plan purchase

                PrefUtils prefUtils = new PrefUtils();
                String currentPurchasePlanDetails = prefUtils.
                        getCurrentPurchaseDetails();

                // Plan details are stored as JSON in preferences. With none saved, the plan check
                // is skipped and only the activation key is considered.
                if (currentPurchasePlanDetails != null) {
                    Gson gson = new Gson();
                    PlanDetailsModel planDetailsModel = gson.
                            fromJson(currentPurchasePlanDetails, PlanDetailsModel.class);

                    if (planDetailsModel.getPlanSku() != null) {
                                // The stored SKU is trimmed so that surrounding whitespace still
                                // matches the inventory entry.
                                Purchase planPurchase = inventory.
                                        getPurchase(planDetailsModel.getPlanSku().trim());
                                if (planPurchase != null) {

                                    // A matching plan purchase is consumed and the method returns.
                                    // The activation key is therefore checked only when no plan
                                    // purchase for this user was found.
                                    if (isPayloadForCurrentUser(planPurchase)) {

                                        try {
                                            mHelper.consumeAsync(inventory.getPurchase(planDetailsModel.
                                                            getPlanSku().trim()),
                                                    activity);
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }
                                }
                    }
                }

                // check if this is an activation purchase
                Purchase acPurchase = inventory.getPurchase("activation_key");
                if (acPurchase != null) {
                    if (isPayloadForCurrentUser(acPurchase)) {
                        try {
                            mHelper.consumeAsync(inventory.getPurchase("activation_key"),
                                    activity);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        };

        // The receiver is registered and the inventory queried only after setup succeeds, so a
        // failed setup leaves broadcastReceiver null.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    String.valueOf(result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                broadcastReceiver = new IabBroadcastReceiver(PaymentController.this);
                // This broadcast triggers receivedBroadcast, which runs the inventory query again.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryInventory();

            }
        });
    }

    /**
     * Quietly does nothing when setup is not done or another async operation is running. The catch
     * covers an operation that starts between the check and the call.
     */
    public void queryInventory() {

        try {
            if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress())
                mHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; catching it
     * lets release be called even if setup never succeeded.
     */
    public void release(MainActivity activity) {

        try {
            activity.unregisterReceiver(broadcastReceiver);
        }catch (IllegalArgumentException e) {
            String exception = e.getMessage();
        }

    }

    /**
     * Buys the fixed activation_key SKU with the stored email as developer payload, which
     * isPayloadForCurrentUser checks later before consuming. The activity also serves as the
     * purchase-finished listener. Returns false only when another async operation is in progress.
     */
    public boolean buyActivationKey(MainActivity activity) {

            String userEmail = new PrefUtils().getUserEmail();

        try {
            mHelper.launchPurchaseFlow(activity, "activation_key", PAYMENT_REQUEST_CODE, activity,
                    userEmail);
        } catch (IabHelper.IabAsyncInProgressException e) {
            return false;
        }

        return true;

    }

    /**
     * Same flow for any SKU; when the helper is busy it also shows a toast before returning false.
     */
    public boolean buyActivationKey(MainActivity activity, String sku) {

        String userEmail = new PrefUtils().getUserEmail();

        try {
            mHelper.launchPurchaseFlow(activity, sku, PAYMENT_REQUEST_CODE, activity,
                    userEmail);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Toast.makeText(activity, "Error launching purchase, please make sure ",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;

    }

    /**
     * The activity's onActivityResult must call this so the helper can complete a flow started
     * with PAYMENT_REQUEST_CODE.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the body to the url and returns the response body as a string.
     */
    public final String postToUrl(String url, RequestBody formBody) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Response response = httpClient.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts the saved email, the device id and a fixed status of "1" as form fields to
     * purchaseKeyOnline under LoadTask.domain. It returns the raw reply, and network failures
     * reach the caller as IOException.
     */
    public String loadActivationKeyFromServer(Activity activity) throws IOException {
        PrefUtils prefUtils = new PrefUtils();
        String  email = prefUtils.getUserEmail();
        String status = "1";
        String  uniqueId = DeviceUtils.getDeviceUniqueId();

        RequestBody formBody = new FormBody.Builder()
                .add("Email", email)
                .add("uniqueId", uniqueId)
                .add("status", status)
                .build();
        String url = LoadTask.domain + "purchaseKeyOnline";

        String result = postToUrl(url, formBody);
        return result;
    }

    /**
     * The comparison is case-sensitive, so an email that differs only in letter case counts as a
     * different user.
     */
    public boolean isPayloadForCurrentUser(Purchase acPurchase) {
        PrefUtils prefUtils = new PrefUtils();
        String email = prefUtils.getUserEmail();
        return acPurchase.getDeveloperPayload().equals(email);
    }

    /**
     * Repeats the guarded query from queryInventory and ignores a busy helper.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress())
                mHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

}
