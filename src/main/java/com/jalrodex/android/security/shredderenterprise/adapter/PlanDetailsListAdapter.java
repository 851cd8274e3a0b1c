/*
 * Shows purchasable plans from a list it holds, and add refills that same list in place. Each
 * row's button takes its plan position from its tag and branches on the plan type. A promo plan
 * logs an analytics event and hands its promo code to promoListener. Other plans log an event and
 * save the plan as JSON through PrefUtils, after which a free plan is activated through
 * MainActivity.hub.purchaseKeyOnline and a paid one starts a purchase by SKU through
 * PaymentController, or initialises that controller when its helper setup is not done.
 */
package com.jalrodex.android.security.shredderenterprise.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.PaymentController;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnApplyPromoListener;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;

import java.util.ArrayList;

/**
 * PlanDetailsListAdapter.java
 * Adapter to display list of plans
 */
public class PlanDetailsListAdapter extends RecyclerView.Adapter<PlanDetailsListAdapter.MyViewHolder> {
    public ArrayList<PlanDetailsModel> plans;
    public OnApplyPromoListener promoListener;

    public PlanDetailsListAdapter(ArrayList<PlanDetailsModel> plans) {
        this.plans = plans;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /**
     * Clears and refills the list object held since construction, so the caller's list given to
     * the constructor sees the same change.
     */
    public void add(ArrayList<PlanDetailsModel> plans){
        this.plans.clear();
        this.plans.addAll(plans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public OnApplyPromoListener getOnApplyPromoListener() {
        return promoListener;
    }

    public void setOnApplyPromoListener(OnApplyPromoListener onApplyPromoListener) {
        promoListener = onApplyPromoListener;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        TextView plan_details = holder.view.findViewById(R.id.plan_details);
        TextView plan_title = holder.view.findViewById(R.id.plan_title);
        TextView plan_price = holder.view.findViewById(R.id.plan_new_price);
        TextView plan_old_price = holder.view.findViewById(R.id.plan_old_price);
        TextView plan_duration = holder.view.findViewById(R.id.plan_duration);

        // Plans flagged as the user's own promo get an extra first title line.
        if(plans.get(position).isMyPromo()) {
            plan_title.setText("Specially for you" + "\n" + plans.get(position).getPlanTitle());
        }
        else
            plan_title.setText(plans.get(position).getPlanTitle());
        plan_details.setText(plans.get(position).getPlanDesc());

        plan_price.setVisibility(View.VISIBLE);
        plan_old_price.setVisibility(View.GONE);

        //Strike through the old price when a promo is applied
        if(plans.get(position).isPromoApplied()) {
            // The strike-through flag is set or cleared on every bind, because a recycled view
            // keeps the paint flags of its last row.
            plan_old_price.setPaintFlags(plan_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        else {
            plan_old_price.setPaintFlags(plan_old_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // The price is shown after a currency symbol and a space.
        plan_price.setText("\u20b9 "+plans.get(position).getPlanPrice());
        // For a hard expiry date the activation duration is shown as given; otherwise it is parsed
        // as a day count and formatted by CommonUtils.convertDays, and a non-numeric value throws
        // NumberFormatException.
        if(plans.get(position).getDurationType().equalsIgnoreCase("Hard Expiry Date")){
            plan_duration.setText(plans.get(position).getActivationDuration()+"");
        }
        else
            plan_duration.setText(CommonUtils.convertDays(Integer.parseInt(plans.get(position).getActivationDuration()))+"");

        Button buy_btn = holder.view.findViewById(R.id.plan_buy);
        // Promo plans get a green button reading "Apply Promo"; a non-promo plan with price 0
        // reads "Activate".
        if(plans.get(position).isPromo()){
            buy_btn.setBackgroundColor(Color.parseColor("#009B7D"));
            buy_btn.setText("Apply Promo");
        }
        else{
            if(plans.get(position).getPlanPrice()==0) {
                // free plans are activated instead of bought
                buy_btn.setText("Activate");
            }
        }

        // The position captured at bind time is read back in the click handler to find the plan.
        buy_btn.setTag(position);
        buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getTag() != null) {
                    Integer position1 = Integer.parseInt(view.getTag() + "");
                    if (plans.get(position1).isPromo()) {
                        // Analytics tracking for promo code
                        Bundle params = new Bundle();
                        params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                        params.putString(CommonUtils.PROPERTY_SECTION, "BASIC_PLAN_PROMO_APPLIED");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);

                        if (promoListener != null)
                            promoListener.OnApplyPromo(plans.get(position1).getPromoCode());
                    } else {
                        Bundle params = new Bundle();
                        params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                        params.putString(CommonUtils.PROPERTY_SECTION, "BASIC_PLAN_PURCHASE_KEY");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);

                        Gson gson = new Gson();
                        String purchaseDetailsJson = gson.toJson(plans.get(position1));
                        PrefUtils prefUtils = new PrefUtils();
                        // The chosen plan is saved before the purchase or activation starts.
                        prefUtils.setCurrentPurchaseDetails(purchaseDetailsJson);

                        // if plan price is 0 then activate the key online from server
                        if (plans.get(position1).getPlanPrice() == 0) {
                            MainActivity.hub.purchaseKeyOnline(plans.get(position1).isPromoApplied(), plans.get(position1).getPlanId());
                        } else {
                            // A paid purchase starts only once the payment helper's setup is done;
                            // otherwise this click just initialises the controller and buys
                            // nothing.
                            if (PaymentController.getInstance().mHelper.isSetupDone()) {
                                PaymentController.getInstance().buyActivationKey(MainActivity.hub, plans.get(position1).getPlanSku().trim());
                            } else {
                                PaymentController.getInstance().init(MainActivity.hub);
                            }
                        }
                    }
                }
            }
        });
    }

    @NonNull
    @Override
    public PlanDetailsListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_subscription_plan, parent, false);

        return new MyViewHolder(itemView);
    }
}
