/*
 * Lists promo plans in a RecyclerView through PlanDetailsListAdapter. onCreateView builds the list
 * hidden behind a progress bar, with an empty adapter. A caller later passes data to
 * onDataReceived, which turns each PromoDetailsModel into a PlanDetailsModel flagged as a promo
 * and hands the batch to the adapter. setOnApplyPromoListener has to be called before the view is
 * created, because the listener reaches the adapter only at that point.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.PlanDetailsListAdapter;
import com.jalrodex.android.security.shredderenterprise.listners.OnApplyPromoListener;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.model.PromoDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.ArrayList;

public class PromoPlanFragment extends Fragment implements OnBackPressedListner {

    public RecyclerView promoPlanList;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public ProgressBar progressBar;
    public TextView messageView;

    /**
     * Read only in onCreateView, where it is given to the new adapter; changing it afterwards does
     * not reach an adapter already built.
     */
    public OnApplyPromoListener applyPromoListener;

    public OnApplyPromoListener getOnApplyPromoListener() {
        return applyPromoListener;
    }

    public PromoPlanFragment(){
    }

    /**
     * Returns to the home fragment through the shared hub and reports true.
     */
    @Override
    public boolean onBackPressed() {
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        MainActivity.hub.setOnBackPressedListner(this);
        promoPlanList = (RecyclerView)view.findViewById(R.id.promo_plan_list);
        progressBar = (ProgressBar)view.findViewById(R.id.promo_plan_progress);
        messageView = (TextView)view.findViewById(R.id.message);
        // The list stays hidden and the progress bar shown until onDataReceived delivers data.
        promoPlanList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        promoPlanList.setHasFixedSize(true);
        // Starts empty; rows arrive later through the adapter's add call in onDataReceived.
        adapter = new PlanDetailsListAdapter(new ArrayList<PlanDetailsModel>());
        layoutManager = new LinearLayoutManager(getContext());
        promoPlanList.setLayoutManager(layoutManager);
        ((PlanDetailsListAdapter)adapter).setOnApplyPromoListener(applyPromoListener);
        promoPlanList.setAdapter(adapter);

        return view;
    }
    /**
     * Must run after onCreateView to show anything: before the view exists promoPlanList is null,
     * and the converted list is dropped.
     */
    public void onDataReceived(PromoDetailsModel[] promoDetailsModelList) {
        ArrayList<PlanDetailsModel> planDetailsModelArrayList = new ArrayList<>();
        // Both a null array and an empty one give an empty batch and the "No promos to show"
        // message.
        if(promoDetailsModelList != null && promoDetailsModelList.length > 0) {
            for(int i=0; i<promoDetailsModelList.length; i++) {
                PlanDetailsModel planDetailsModel = new PlanDetailsModel();
                planDetailsModel.setPlanTitle(promoDetailsModelList[i].getPromoTitle());
                planDetailsModel.setPlanDesc(promoDetailsModelList[i].getPromoDesc());
                planDetailsModel.setPlanPrice(promoDetailsModelList[i].getPromoPrice());
                planDetailsModel.setDurationType(promoDetailsModelList[i].getDurationType());
                // The promo title is stored both as the plan title and as the promo code.
                planDetailsModel.setPromoCode(promoDetailsModelList[i].getPromoTitle());
                planDetailsModel.setMyPromo(promoDetailsModelList[i].isMyPromo());
                planDetailsModel.setPromo(true);
                // durationType must not be null. "By Duration", in any case, uses the activation
                // duration; every other type uses the promo expiry, and both become text by
                // appending "".
                if(promoDetailsModelList[i].getDurationType().equalsIgnoreCase("By Duration")) {
                    planDetailsModel.setActivationDuration(promoDetailsModelList[i].getActivationDuration() + "");
                }
                else {
                  planDetailsModel.setActivationDuration(promoDetailsModelList[i].getPromoExpiry() + "");
                }
                planDetailsModelArrayList.add(planDetailsModel);
            }
        }
        else {
            // The message view exists only after onCreateView, hence the null check.
            if(messageView != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("No promos to show");
            }
        }

        // The list is made visible and the spinner hidden even for an empty batch, so the message
        // and an empty list show together.
        if(promoPlanList != null) {
            promoPlanList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ((PlanDetailsListAdapter)adapter).add(planDetailsModelArrayList);
        }

    }
    public void setOnApplyPromoListener(OnApplyPromoListener onApplyPromoListener) {
        this.applyPromoListener = onApplyPromoListener;
    }
}
