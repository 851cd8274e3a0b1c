/*
 * Opens the plans screen of a running MainActivity, checks the plans and promos the AppServer stub
 * supplies, then applies the listed promo code. openPlans waits until both pager tabs have filled
 * their lists, two basic plans in tab 0 and one promo in tab 1, so text can read rows by index.
 * The promo test then reads the stub's "applyPromotion" requests and the activation flag kept by
 * PrefUtils.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrodex.android.security.shredderenterprise.Host;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.zentedex.digitalfilesecurity.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.AppServer;

/** The plans screen (2013): the server's plans and promos, and a promo code applied. */
@RunWith(RobolectricTestRunner.class)
public class GetBasicPromoPlansFragmentTest {

    /** Home, then the plans screen with both tabs filled from the server. */
    public static GetBasicPromoPlansFragment openPlans(MainActivity main) {
        main.displayView(2013);
        Host.until("the plans screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof GetBasicPromoPlansFragment);
        GetBasicPromoPlansFragment plans = (GetBasicPromoPlansFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Both counts are of laid-out child views, so the wait ends only once the server's answer
        // is bound and drawn; any other number of plans or promos leaves it unsatisfied.
        Host.until("the plans", () -> ((BasicPlansFragment) plans.pagerAdapter.getItem(0)).planListView.getChildCount() == 2
                && ((PromoPlanFragment) plans.pagerAdapter.getItem(1)).promoPlanList.getChildCount() == 1);
        return plans;
    }

    /**
     * row indexes the list's laid-out children, not adapter positions, so only rows currently on
     * screen can be read.
     */
    public static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theServersPlansAreListedOnBothTabsAndAPromoCodeIsRefused() throws Exception {
        MainActivity main = Host.toHome();
        GetBasicPromoPlansFragment plans = openPlans(main);
        BasicPlansFragment basic = (BasicPlansFragment) plans.pagerAdapter.getItem(0);
        RecyclerView promos = ((PromoPlanFragment) plans.pagerAdapter.getItem(1)).promoPlanList;
        assertEquals("Free month", text(basic.planListView, 0, R.id.plan_title));
        assertEquals("Activate", text(basic.planListView, 0, R.id.plan_buy));
        assertEquals("One year", text(basic.planListView, 1, R.id.plan_title));
        // The price text is the rupee sign, a space, then the amount.
        assertEquals("\u20b9 499", text(basic.planListView, 1, R.id.plan_new_price));
        assertEquals("WELCOME", text(promos, 0, R.id.plan_title));
        assertEquals("Apply Promo", text(promos, 0, R.id.plan_buy));

        // Taps Apply Promo on the WELCOME row; the stub refuses the code, and the test waits for
        // the refusal toast before checking the screen.
        promos.getChildAt(0).findViewById(R.id.plan_buy).performClick();
        Host.until("the server's answer", () -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the pager is on tab 0 and the basic tab shows the same message the
        // toast did.
        assertEquals(0, plans.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, basic.messageText.getVisibility());
        assertEquals("Invalid promo code", basic.messageText.getText().toString());
        List<Map<String, String>> applied = AppServer.requests("applyPromotion");
        // The latest applyPromotion request carries the row's code, and the user stays not
        // activated.
        assertEquals("WELCOME", applied.get(applied.size() - 1).get("promoCode"));
        assertFalse(new PrefUtils().isUserActivated());
    }
}
