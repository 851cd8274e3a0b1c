/*
 * Shows plans in two ViewPager tabs, basic plans first and promo plans second, and fills both from
 * one subscription plans request. Two seconds after the view is created, getPlans reads the stored
 * install details. Depending on connectivity and whether a user id exists, it then requests the
 * plans, uploads install data, or hands both tabs empty or null data. Both tab fragments report a
 * chosen promo code through OnApplyPromo, which switches to the basic tab and applies the code
 * there. The tab fragments are fetched back from pagerAdapter by index 0 and 1, so the page order
 * set in onCreateView must not change.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.PlansAdapter;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnApplyPromoListener;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.model.PromoDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import org.json.JSONException;

public class GetBasicPromoPlansFragment extends Fragment implements OnBackPressedListner, OnApplyPromoListener {

    public ViewPager viewPager;
    public PlansAdapter pagerAdapter;
    /**
     * Kept as a field so OnApplyPromo reaches the basic tab directly rather than through the
     * adapter.
     */
    public BasicPlansFragment basicPlansFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_plans_promo, container, false);
        TabLayout tabLayout;
        viewPager = view.findViewById(R.id.plan_pager);
        tabLayout = view.findViewById(R.id.plan_tab);
        // The child fragment manager is used because the tab pages are fragments nested inside
        // this one.
        pagerAdapter = new PlansAdapter(getChildFragmentManager());
        basicPlansFragment = new BasicPlansFragment();
        PromoPlanFragment promoPlanFragment = new PromoPlanFragment();
        basicPlansFragment.setOnApplyPromoListener(this);
        promoPlanFragment.setOnApplyPromoListener(this);
        // Adding order fixes the indexes: 0 is the basic tab and 1 the promo tab, which every cast
        // in getPlans relies on.
        pagerAdapter.addPage(basicPlansFragment);
        pagerAdapter.addPage(promoPlanFragment);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        Handler handler = new Handler();
        // The plans load after a fixed 2000 ms delay on the handler created here rather than right
        // away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPlans();
            }
        }, 2000);

        MainActivity.hub.setOnBackPressedListner(this);
        return view;
    }

    @Override
    public void OnApplyPromo(String promoCode) {
        // Switches to the basic tab first so the applied code is visible on the page that handles
        // it.
        viewPager.setCurrentItem(0);
        basicPlansFragment.applyPromoCode(promoCode);
    }


    /**
     * Offline gives empty arrays and a toast. Online with no stored details gives null to both
     * tabs. A user id of 0 uploads install data instead of requesting plans. Any other user id
     * requests the plans.
     */
    public void getPlans() {
        IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
        if (new ConnectivityUtils().isOnline()) {
            if (details != null) {
                if (details.userid != 0) {
                    UserEntityRequests.getInstance().getAllSubscriptionPlans(details.userid, false, new LoadTask.Callback() {
                        @Override
                        public void onComplete(ResultObject result) {
                            if (result.data != null) {
                                Gson gson = new Gson();
                                try {
                                    // The response holds three JSON arrays. A missing key throws
                                    // JSONException, which is only printed, so then neither tab
                                    // receives data from this call.
                                    PromoDetailsModel[] myPromoPlans = gson.fromJson(result.data.get("my_promo").toString(), PromoDetailsModel[].class);
                                    PromoDetailsModel[] otherPromoPlans = gson.fromJson(result.data.get("other_promo").toString(), PromoDetailsModel[].class);
                                    PlanDetailsModel[] basicPlans = gson.fromJson(result.data.get("basic_plans").toString(), PlanDetailsModel[].class);

                                    // Gson yields null for a JSON null, so each count falls back
                                    // to 0 when its array is null or empty.
                                    int myPromoLen = 0;
                                    if (myPromoPlans != null) {
                                        if (myPromoPlans.length > 0)
                                            myPromoLen = myPromoPlans.length;
                                    }
                                    int otherPromoLen = 0;
                                    if (otherPromoPlans != null) {
                                        if (otherPromoPlans.length > 0)
                                            otherPromoLen = otherPromoPlans.length;
                                    }
                                    // With 2 own promos and 3 others the merged array has 5 slots:
                                    // own promos fill 0 and 1, the others fill 2 to 4.
                                    int totalPromoPlans = myPromoLen + otherPromoLen;

                                    // The user's own promos come first, followed by the other promos
                                    PromoDetailsModel[] promoPlanDetails = new PromoDetailsModel[totalPromoPlans];
                                    for (int i = 0; i < myPromoLen; i++) {
                                        promoPlanDetails[i] = myPromoPlans[i];
                                        // Only the user's own promos are flagged. The others keep
                                        // whatever flag Gson parsed.
                                        promoPlanDetails[i].setMyPromo(true);
                                    }
                                    for (int j = 0; j < otherPromoLen; j++) {
                                        promoPlanDetails[(j + myPromoLen)] = otherPromoPlans[j];
                                    }

                                    // The promo tab always receives the merged array, which may
                                    // have length 0 but is never null here.
                                    if (totalPromoPlans > 0) {
                                        ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(promoPlanDetails);
                                    } else {
                                        ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(promoPlanDetails);
                                    }

                                    // A null basic plans array leaves the basic tab with no call
                                    // at all; an empty one is still passed on.
                                    if (basicPlans != null) {
                                        if (basicPlans.length > 0) {
                                            ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(basicPlans);
                                        } else {
                                            ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(basicPlans);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // With no data, the server message is shown and both tabs get
                                // empty arrays so they can leave their loading state.
                                Toast.makeText(MainActivity.hub, "" + result.message, Toast.LENGTH_SHORT).show();
                                ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(new PromoDetailsModel[0]);
                                ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(new PlanDetailsModel[0]);
                            }
                        }

                        @Override
                        public void onStart(ResultObject result) {

                        }

                        @Override
                        public void onStopped(ResultObject result) {

                            // A stopped request is handled like a response without data: toast
                            // plus empty arrays for both tabs.
                            Toast.makeText(MainActivity.hub, "" + result.message, Toast.LENGTH_SHORT).show();
                            ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(new PromoDetailsModel[0]);
                            ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(new PlanDetailsModel[0]);
                        }
                    });
                } else {
                    // With no user id yet, install data is uploaded and the plans are not
                    // requested in this call.
                    MainActivity.hub.uploadInstallData(new LoadTask.Callback() {
                        @Override
                        public void onStart(ResultObject result) {

                        }

                        @Override
                        public void onComplete(ResultObject result) {
                            // After a successful upload both tabs get null; without data only the
                            // toast shows and the tabs get no call.
                            if (result.data != null) {
                                ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(null);
                                ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(null);
                            } else {
                                Toast.makeText(MainActivity.hub, "User is not registered try reopening the app", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onStopped(ResultObject result) {

                            Toast.makeText(MainActivity.hub, "" + result.message, Toast.LENGTH_LONG).show();
                            ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(null);
                            ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(null);
                        }
                    });
                }
            } else {
                ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(null);
                ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(null);
            }
        } else {
            // Offline handling gives both tabs empty arrays, not null, unlike the case with no
            // stored details.
            Toast.makeText(MainActivity.hub, "Please check internet connection", Toast.LENGTH_SHORT).show();
            ((PromoPlanFragment) pagerAdapter.getItem(1)).onDataReceived(new PromoDetailsModel[0]);
            ((BasicPlansFragment) pagerAdapter.getItem(0)).onDataReceived(new PlanDetailsModel[0]);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press and returns to the home fragment.
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }
}
