/*
 * Shows a purchase screen whose one button starts PaymentController's activation key purchase
 * through MainActivity.hub. The button is disabled when the "paid" flag in the PREFS_FILE
 * preferences is set. It uses the platform android.app.Fragment rather than the androidx one, and
 * back returns to the home fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentedex.digitalfilesecurity.app.PaymentController;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

public class PaymentFragment extends Fragment implements OnBackPressedListner {

	public Button payButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_payment, container, false);
		MainActivity.hub.cancelProgress(true);
		MainActivity.hub.setOnBackPressedListner(this);
		MainActivity.hub.setTitle("Purchase DFS Shredder");

		payButton = (Button) rootView.findViewById(R.id.button_pay_by_mobile);
		// Enabled first, then turned off below only when the purchase flag is set.
		payButton.setEnabled(true);


		// get the preference file
		final SharedPreferences mPrefs = getActivity().getApplicationContext().getSharedPreferences("PREFS_FILE", Context.MODE_PRIVATE);

		// A missing key reads as false, so a fresh install can still pay.
		boolean paid = mPrefs.getBoolean("paid", false);
		if (paid) {
			payButton.setEnabled(false);
		}

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity.hub is the activity the purchase flow starts from.
				PaymentController.getInstance().buyActivationKey(MainActivity.hub);
			}
		});
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		// Consumes the back press and returns to the home fragment.
		MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
		return true;
	}

}
