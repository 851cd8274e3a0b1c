/*
 * Tests tapping a plan's buy button in the basic plans list reached through
 * GetBasicPromoPlansFragmentTest.openPlans. AppServer records every request by name, so the tests
 * count and inspect the purchaseKeyOnline requests that the taps cause. Activation is judged from
 * PrefUtils, and IabHelper is used to record and query purchases.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.fragment.BasicPlansFragment;
import com.jalrodex.android.security.shredderenterprise.fragment.GetBasicPromoPlansFragmentTest;
import com.jalrodex.android.security.shredderenterprise.paymentUtil.IabHelper;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.PaymentController;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** Buying a plan from the plans screen (2013): Play billing's stand-in and the app server. */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailsListAdapterTest {

    /**
     * The first page of the plans pager is a BasicPlansFragment. Per the tests, its list has the
     * free month at row 0 and one year at row 1.
     */
    static RecyclerView basicPlans(MainActivity main) {
        return ((BasicPlansFragment) GetBasicPromoPlansFragmentTest.openPlans(main).pagerAdapter.getItem(0)).planListView;
    }

    /**
     * At least one purchaseKeyOnline request must be recorded, or get(-1) throws
     * IndexOutOfBoundsException.
     */
    static Map<String, String> lastKeyRequest() {
        List<Map<String, String>> requests = AppServer.requests("purchaseKeyOnline");
        return requests.get(requests.size() - 1);
    }

    /**
     * Not activated means both no stored user details and the activation flag unset.
     */
    static void assertNotActivated() {
        assertNull(new PrefUtils().getUserDetails());
        assertFalse(new PrefUtils().isUserActivated());
    }

    @Test
    public void buyingAPricedPlanEndsUnpaid() throws Exception {
        MainActivity main = Host.toHome();
        RecyclerView plans = basicPlans(main);
        // The count is taken before the tap, so requests made while reaching Home don't affect the
        // check below.
        int asked = AppServer.requests("purchaseKeyOnline").size();

        plans.getChildAt(1).findViewById(R.id.plan_buy).performClick(); // One year, 499
        Host.until("the purchase flow", () -> true);
        // the billing stand-in takes no payment; the chosen plan stays the pending purchase and no
        // key is asked for
        assertTrue(new PrefUtils().getCurrentPurchaseDetails().contains("plan_one_year"));
        assertEquals(asked, AppServer.requests("purchaseKeyOnline").size());
        assertNotActivated();
    }

    @Test
    public void aPlanPricedZeroIsRefusedByTheServer() throws Exception {
        MainActivity main = Host.toHome();
        basicPlans(main).getChildAt(0).findViewById(R.id.plan_buy).performClick(); // Free month, "Activate"
        Host.until("the server's answer", () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()));
        // The free row sends id "1", and the user field carries the userid of the stored
        // IDetailsEntity.
        assertEquals("1", lastKeyRequest().get("id"));
        assertEquals(String.valueOf(Entity.query(IDetailsEntity.class).execute().userid), lastKeyRequest().get("user"));
        assertNotActivated();
    }

    @Test
    public void aRecordedPurchaseIsConsumedAndItsKeyRefused() throws Exception {
        MainActivity main = Host.toHome();
        RecyclerView plans = basicPlans(main);
        int asked = AppServer.requests("purchaseKeyOnline").size();
        // A one-year purchase is recorded for the test account, so the tap finds the plan already
        // bought.
        IabHelper.recordTestPurchase("plan_one_year", Host.ACCOUNT);

        plans.getChildAt(1).findViewById(R.id.plan_buy).performClick();
        Host.until("the server's answer", () -> "Payment not received".equals(ShadowToast.getTextOfLatestToast()));
        // The recorded purchase leads to exactly one key request, with id "2" for the one-year
        // row.
        assertEquals(asked + 1, AppServer.requests("purchaseKeyOnline").size());
        assertEquals("2", lastKeyRequest().get("id"));
        // After the refusal, the inventory no longer lists the purchase, which shows it was
        // consumed.
        PaymentController.getInstance().mHelper.queryInventoryAsync((result, inventory) -> assertNull(inventory.getPurchase("plan_one_year")));
        assertNotActivated();
    }
}
