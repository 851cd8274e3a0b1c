/*
 * Shows the stored account and plan details, or a not-activated message when nothing is stored.
 * onCreateView reads a JSON string from PrefUtils and maps it with Gson to an AccountDetailsModel.
 * It fills the text views and works out the plan end and the days left, either from a fixed expiry
 * timestamp or from the activation date plus a day count. It registers itself with the shared
 * MainActivity.hub, so a back press returns to the home fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.model.AccountDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.CryptoUtil;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlanDetailsFragment extends Fragment implements OnBackPressedListner  {

    public PlanDetailsFragment() {
        // Required empty public constructor
    }
    /**
     * Switches the shared hub to the home fragment and reports true; the hub calls this because
     * onCreateView registered the fragment as its back listener.
     */
    @Override
    public boolean onBackPressed() {
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;

    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_info, container, false);

        // A null result means no account is stored, so only the not-activated view is shown and no
        // model is parsed.
        String accountDetails = new PrefUtils().getUserDetails();

        TextView notActivated = (TextView)view.findViewById(R.id.not_activated);
        LinearLayout activated = (LinearLayout)view.findViewById(R.id.activated);
        if(accountDetails != null) {
            notActivated.setVisibility(View.GONE);
            activated.setVisibility(View.VISIBLE);
            AccountDetailsModel accountDetailsModel = new Gson().fromJson(accountDetails, AccountDetailsModel.class);
            AppCompatTextView accountEmail = (AppCompatTextView)view.findViewById(R.id.account_email);
            AppCompatTextView key = (AppCompatTextView)view.findViewById(R.id.key);
            AppCompatTextView keyType = (AppCompatTextView)view.findViewById(R.id.key_type);
            AppCompatTextView activationDate = (AppCompatTextView)view.findViewById(R.id.edit_plan_activation);
            AppCompatTextView price = (AppCompatTextView)view.findViewById(R.id.edit_plan_price);
            AppCompatTextView duration = (AppCompatTextView)view.findViewById(R.id.edit_plan_expiry);
            AppCompatTextView remainingDuration = (AppCompatTextView)view.findViewById(R.id.remaining_days);
            AppCompatTextView promoCode = (AppCompatTextView)view.findViewById(R.id.txt_promo_code);
            LinearLayout promoCodeLayout = (LinearLayout) view.findViewById(R.id.linear_promo_code);

            // Null and empty codes both hide the promo row; any other code is shown as stored.
            if (accountDetailsModel.getPromoCode() != null && accountDetailsModel.getPromoCode().length() > 0){
                promoCodeLayout.setVisibility(View.VISIBLE);
                promoCode.setText(accountDetailsModel.getPromoCode());
            }
            else {
                promoCodeLayout.setVisibility(View.GONE);
            }
            accountEmail.setText(accountDetailsModel.getEmailId());
            // The stored secret and encrypted value are passed to CryptoUtil.decrypt; if it
            // throws, the key view keeps whatever text the layout gave it.
            try {
                key.setText(CryptoUtil.decrypt(accountDetailsModel.getSecret(), accountDetailsModel.getEncrypted()));
            } catch (Exception e) {
                // nothing to do
            }
            keyType.setText(accountDetailsModel.getKeyType());
            activationDate.setText(accountDetailsModel.getActivationDate());
            // Appending "" turns the price into a String, so the CharSequence overload of setText
            // is used whatever type getPrice returns.
            price.setText(accountDetailsModel.getPrice()+"");
            // durationType must not be null here. The match ignores case, so "hard expiry date"
            // also takes the fixed-timestamp branch.
            if(accountDetailsModel.getDurationType().equalsIgnoreCase("Hard Expiry Date")) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                duration.setText(accountDetailsModel.getDuration());
                try {
                    Date date = simpleDateFormat.parse(accountDetailsModel.getDuration());
                    // Whole days left are the millisecond gap divided by 86,400,000 and truncated
                    // toward zero. For example, an expiry 36 hours ahead gives 1, and one 12 hours
                    // past gives 0. The result of convertDays is made into text by appending "".
                    remainingDuration.setText(CommonUtils.convertDays((int)((date.getTime()-System.currentTimeMillis())/(1000*60*60*24)))+"");
                } catch(ParseException ex) {
                    // On a parse failure the raw expiry string stays shown and the remaining-days
                    // view is left unset.
                    ex.printStackTrace();
                }
            }
            else {
                // The first format reads the stored activation timestamp; the second shows the
                // computed end day without a time.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    Date date1 = simpleDateFormat.parse(accountDetailsModel.getActivationDate());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date1);
                    // In this branch duration must hold a whole number of days. For example,
                    // activation at noon plus "30" gives noon 30 days later, and Calendar rolls
                    // over month and year ends.
                    calendar.add(Calendar.DATE, Integer.parseInt(accountDetailsModel.getDuration()));
                    Date date2 = calendar.getTime();
                    duration.setText(simpleDateFormat1.format(date2)+"");
                    // Same truncated day count as the fixed-expiry branch, measured here to the
                    // computed end instant.
                    remainingDuration.setText(CommonUtils.convertDays((int)((date2.getTime()-System.currentTimeMillis())/(1000*60*60*24)))+"");
                } catch(ParseException ex) {
                    ex.printStackTrace();
                }
            }

        }else {
            // With no stored details the activated block is hidden, so none of its views are
            // filled.
            notActivated.setVisibility(View.VISIBLE);
            activated.setVisibility(View.GONE);
        }
        // Registration happens on every view creation, so whichever of these fragments was created
        // last receives back presses.
        MainActivity.hub.setOnBackPressedListner(this);
      return view;
    }
}
