/*
 * Lists subscription plans inside a parent GetBasicPromoPlansFragment and lets the user apply or
 * remove a promo code. Base plans come in through onDataReceived. Retry and remove-promo ask the
 * parent's getPlans to load them again, while applyPromo requests promo pricing itself and turns
 * each returned promo into a PlanDetailsModel for the same PlanDetailsListAdapter. The promo
 * input's visibility is the apply/remove state: visible means no promo is applied, gone means one
 * is. Each reload hides the list, message and retry button and shows the progress bar, and each
 * result path reverses that.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.PlanDetailsListAdapter;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnApplyPromoListener;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.model.PlanDetailsModel;
import com.jalrodex.android.security.shredderenterprise.model.PromoDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.ArrayList;

import org.json.JSONException;

public class BasicPlansFragment extends Fragment implements OnBackPressedListner {

    public RecyclerView planListView;
    public ProgressBar progressBar;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter planAdapter;
    public Button applyPromoButton, retryButton;
    public TextView promoCodeText, messageText;
    public EditText promoCodeInput;
    public OnApplyPromoListener applyPromoListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_basic_subscription_plan_promo, container, false);
        MainActivity.hub.setOnBackPressedListner(this);
        planListView = view.findViewById(R.id.subscription_plan_list);
        progressBar = view.findViewById(R.id.subscription_plan_progress);
        // The view starts in the loading state and stays there until onDataReceived or a promo
        // result switches it back.
        planListView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        applyPromoButton = view.findViewById(R.id.apply_promo);
        promoCodeInput = view.findViewById(R.id.edt_promo_code);
        promoCodeText = view.findViewById(R.id.txt_promo_code);
        messageText = view.findViewById(R.id.message);
        retryButton = view.findViewById(R.id.retry);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets to the loading state, logs an analytics click event and asks the
                // parent to fetch plans again. The parent must be a GetBasicPromoPlansFragment, or
                // the cast throws ClassCastException.
                planListView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                bundle.putString(CommonUtils.PROPERTY_SECTION,"BASIC_PLAN_RETRY");
                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                ((GetBasicPromoPlansFragment)getParentFragment()).getPlans();
            }
        });

        // Fixed size lets the RecyclerView skip measuring itself again when items change.
        planListView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        planListView.setLayoutManager(layoutManager);

        // The adapter starts empty; plans are handed to it later through add.
        planAdapter = new PlanDetailsListAdapter(new ArrayList<PlanDetailsModel>());
        planListView.setAdapter(planAdapter);

        applyPromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible input means no promo is applied yet, so this click applies one;
                // otherwise the click removes the applied promo.
                if(promoCodeInput.getVisibility()== View.VISIBLE){
                    // An empty field only shows a toast and sends no request. For example, the
                    // text "" has length 0 and takes the else branch.
                    if(promoCodeInput.getText()!=null && promoCodeInput.getText().length()>0){

                        Bundle bundle = new Bundle();
                        bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                        bundle.putString(CommonUtils.PROPERTY_SECTION,"BASIC_PLAN_APPLY_PROMO");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                        applyPromoButton.setText("Remove Promo");
                        promoCodeText.setText(promoCodeInput.getText());
                        promoCodeText.setVisibility(View.VISIBLE);
                        promoCodeInput.setVisibility(View.GONE);

                        // Appending "" turns the Editable into a String. applyPromoCode then sets
                        // the same label state again and starts the request.
                        applyPromoCode(promoCodeInput.getText()+"");
                        messageText.setVisibility(View.GONE);
                        retryButton.setVisibility(View.GONE);
                    }else{
                        Toast.makeText(MainActivity.hub,"Enter promo code",Toast.LENGTH_SHORT).show();
                    }

                }else{

                    // The remove path restores the input, clears it and reloads the base plans
                    // from the parent, using the same loading state as retry.
                    Bundle bundle = new Bundle();
                    bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                    bundle.putString(CommonUtils.PROPERTY_SECTION,"BASIC_PLAN_REMOVE_PROMO");
                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

                    applyPromoButton.setText("Apply Promo");
                    promoCodeText.setText(promoCodeInput.getText());
                    promoCodeText.setVisibility(View.GONE);
                    promoCodeInput.setVisibility(View.VISIBLE);
                    promoCodeInput.setText(null);

                    planListView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);

                    ((GetBasicPromoPlansFragment)getParentFragment()).getPlans();
                }


            }
        });

        return view;
    }

    /**
     * The null check skips updates that arrive before onCreateView has created the list.
     */
    public void onDataReceived(PlanDetailsModel[] data){
        if(planListView!=null){
            planListView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A null or empty array shows "No plans to show" with a retry button. Otherwise the
            // plans are passed with both promo flags false.
            if(data!=null && data.length>0){
                ((PlanDetailsListAdapter)planAdapter).add(getPlanList(data, false,false));
            }else{
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("No plans to show");
                retryButton.setVisibility(View.VISIBLE);
            }

        }

    }


    public void applyPromo(String text) {

        // The stored payment-details record supplies the user id. It is read before the
        // connectivity check, and a null record only produces a generic toast.
        final IDetailsEntity userpaymentDetailsEntity = Entity.query(IDetailsEntity.class).execute();
        // When offline, only a toast is shown and the current view state is left as it is.
        if (new ConnectivityUtils().isOnline()) {
            if (userpaymentDetailsEntity != null) {

                // The loading state is set before the request so it covers the whole network call.
                planListView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                messageText.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);

                UserEntityRequests.getInstance().applyPromotion(userpaymentDetailsEntity.userid, text, false,
                        new LoadTask.Callback() {
                            @Override
                            public void onStart(ResultObject result) {

                            }

                            @Override
                            public void onComplete(ResultObject result) {
                                // The list is made visible before the branch, and the failure
                                // branch hides it again.
                                planListView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Any message other than "success" (compared ignoring case) is
                                // shown as error text with a retry button and a toast.
                                if (result.message.equalsIgnoreCase("success")) {

                                    Gson gson = new Gson();
                                    try {
                                        PromoDetailsModel[] promos =null;
                                        // If result.data has no "promos" entry, the JSONException
                                        // is only printed. The spinner is already hidden, so the
                                        // list keeps its earlier contents.
                                        promos=gson.fromJson(result.data.get("promos").toString(),
                                                PromoDetailsModel[].class);

                                        ArrayList<PlanDetailsModel> plans=new ArrayList<>();
                                        // Each promo becomes a plan with isPromo false and
                                        // promoApplied true. Its title fills both the plan title
                                        // and the promo code.
                                        for (int i=0;i<promos.length;i++){
                                            PlanDetailsModel plan=new PlanDetailsModel();
                                            plan.setPlanId(promos[i].getPromoId());
                                            plan.setPlanTitle(promos[i].getPromoTitle());
                                            plan.setPromo(false);
                                            plan.setPromoApplied(true);
                                            plan.setPlanDesc(promos[i].getPromoDesc());
                                            plan.setPlanPrice(promos[i].getPromoPrice());
                                            plan.setDurationType(promos[i].getDurationType());
                                            plan.setPromoCode(promos[i].getPromoTitle());
                                            // "By Duration" (compared ignoring case) selects the
                                            // activation duration; any other type uses the promo
                                            // expiry. For example, an activation duration of 30
                                            // becomes the string "30".
                                            if(promos[i].getDurationType().equalsIgnoreCase("By Duration")){
                                                plan.setActivationDuration(""+promos[i].getActivationDuration());
                                            }else {
                                                plan.setActivationDuration(""+promos[i].getPromoExpiry());
                                            }

                                            plans.add(plan);
                                        }


                                        ((PlanDetailsListAdapter)planAdapter).add(plans);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // On failure the message replaces the list, and the retry
                                    // button lets the user reload through the parent.
                                    messageText.setVisibility(View.VISIBLE);
                                    retryButton.setVisibility(View.VISIBLE);
                                    messageText.setText(result.message);
                                    planListView.setVisibility(View.GONE);
                                    Toast.makeText(MainActivity.hub, "" + result.message,
                                            Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onStopped(ResultObject result) {

                            }
                        });

            } else {
                Toast.makeText(MainActivity.hub, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MainActivity.hub, "Please check internet connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Puts the controls into the applied state without reading the input field, then starts the
     * request with the given code.
     */
    public void applyPromoCode(String text){
        applyPromoButton.setText("Remove Promo");
        promoCodeText.setText(text);
        promoCodeText.setVisibility(View.VISIBLE);
        promoCodeInput.setVisibility(View.GONE);
        applyPromo(text);
    }

    public void setOnApplyPromoListener(OnApplyPromoListener listener) {
        this.applyPromoListener = listener;
    }

    public OnApplyPromoListener getOnApplyPromoListener() {
        return applyPromoListener;
    }

    /**
     * Sets the two flags on the passed elements in place, so the returned list holds the same
     * objects as the array. onDataReceived calls this with (data, false, false).
     */
    public ArrayList<PlanDetailsModel> getPlanList(PlanDetailsModel[] data, boolean isDefaultPlan, boolean applyButtonVisibility) {
        ArrayList<PlanDetailsModel> planList = new ArrayList<>();

        for(int i=0;i<data.length;i++){
            data[i].setPromo(isDefaultPlan);
            data[i].setPromoApplied(applyButtonVisibility);
            planList.add(data[i]);
        }
        return planList;
    }


    @Override
    public boolean onBackPressed() {
        // Back always returns to home, and returning true reports the back press as handled.
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }

}
