/*
 * Collects a name, a category from a fixed list and free-text comments, and submits them with
 * UserEntityRequests.feedbackRequest along with the stored activation key. Pressing send validates
 * the three inputs and checks connectivity. If the locally stored install details are not yet
 * uploaded, it uploads them through UserService instead, and onComplete sends the feedback once
 * that install report request succeeds. The fragment is the LoadTask callback for both requests,
 * so onComplete tells them apart by request name, and every failure ends in onStopped with a
 * snackbar. Back always returns to the home fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.SnackBar;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.views.FloatingLabelView;
import com.jalrodex.android.security.shredderenterprise.views.ListDialog;
import com.jalrodex.android.security.shredderenterprise.views.ListDialogItemClick;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the back-press listener, the category list's item target, the send
 * button's click listener, the progress dialog's cancel listener and the callback for both network
 * requests.
 */
public class FeedbackFragment extends Fragment implements OnBackPressedListner, ListDialogItemClick, View.OnClickListener, DialogInterface.OnCancelListener, LoadTask.Callback {

	public LinearLayout layoutContent;
	public FloatingLabelView nameView, categoryView;
	public EditText commentsEdit;
	public ButtonRectangle sendButton;
	public Handler handler;
	public ListDialog categoryDialog;
	public List<String> categories;
	/**
	 * Stays null until onItemClick runs, which also writes the category text that validateInputs
	 * checks, so a validated form always carries a non-null category.
	 */
	public String selectedCategory = null;
	/**
	 * Keeps the last snackbar shown so showSnackBar can dismiss it before showing the next one.
	 */
	public SnackBar snackBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the comments box and send button come from the layout; the name and category fields
		// are built in code and appended to lv_content below, name first.
		View rootView = inflater.inflate(R.layout.fragment_support, container, false);
		layoutContent = (LinearLayout) rootView.findViewById(R.id.lv_content);
		sendButton = (ButtonRectangle) rootView.findViewById(R.id.btn_send);

		commentsEdit = (EditText) rootView.findViewById(R.id.edt_comments);
		commentsEdit.setHintTextColor(getActivity().getResources().getColor(R.color.blue));
		commentsEdit.setTextColor(getActivity().getResources().getColor(R.color.blue));

		categoryView = getChooseCatogeryView();
		nameView = getNameView();
		MainActivity.hub.setOnBackPressedListner(this);

		// The list order is the order the category dialog shows, and onItemClick reads from it by
		// position, e.g. position 2 gives "Shredding Issues".
		categories = new ArrayList<String>();
		categories.add("Payment Issues");
		categories.add("Activation Issues");
		categories.add("Shredding Issues");
		categories.add("Compatibility Issues");
		categories.add("Others");

		sendButton.setOnClickListener(this);

		layoutContent.addView(nameView);
		layoutContent.addView(categoryView);

		// showSnackBar posts to this handler, so no snackbar can be shown before onCreateView has
		// run.
		handler = new Handler();
		MainActivity.hub.cancelProgress(true);
		MainActivity.hub.setTitle("Feedback");

		return rootView;
	}

	/**
	 * Builds a single-line, centred field with a drop_down icon on its end side that acts as a
	 * picker rather than a text input.
	 */
	public FloatingLabelView getChooseCatogeryView() {
		final FloatingLabelView categoryLabelView = new FloatingLabelView(MainActivity.hub);
		categoryLabelView.setFloatHintText("Category");
		categoryLabelView.setTextHint("Pick a Category");
		categoryLabelView.getEditText().setSingleLine();
		categoryLabelView.getEditText().setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		categoryLabelView.getEditText().setGravity(Gravity.CENTER);
		categoryLabelView.setFloatingHintTextColor(getResources().getColor(R.color.blue));
		categoryLabelView.getEditText().setTextColor(getResources().getColor(R.color.black));
		categoryLabelView.getEditText().setHintTextColor(getActivity().getResources().getColor(R.color.blue));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		categoryLabelView.setLayoutParams(params);

		categoryLabelView.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down, 0);

		// Not typed into; tapping opens the category list instead
		categoryLabelView.getEditText().setInputType(InputType.TYPE_NULL);
		categoryLabelView.getEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing the earlier dialog first keeps at most one category list open when
				// the field is tapped again.
				if (categoryDialog != null) {
					categoryDialog.dismiss();
				}
				// This fragment is the item click target, so a pick arrives in onItemClick with
				// the row's position.
				categoryDialog = new ListDialog(MainActivity.hub, categories, FeedbackFragment.this);
				categoryDialog.setTitle("Pick a Category");
				categoryDialog.show();
			}
		});
		return categoryLabelView;
	}

	/**
	 * Builds the centred single-line text field for the sender's name, styled like the category
	 * field.
	 */
	public FloatingLabelView getNameView() {
		final FloatingLabelView nameLabelView = new FloatingLabelView(MainActivity.hub);
		nameLabelView.setFloatHintText("Name");
		nameLabelView.setTextHint("Enter Name");
		nameLabelView.getEditText().setSingleLine();
		nameLabelView.getEditText().setGravity(Gravity.CENTER);
		nameLabelView.getEditText().setTextColor(getResources().getColor(R.color.black));
		nameLabelView.setFloatingHintTextColor(getResources().getColor(R.color.blue));
		nameLabelView.getEditText().setHintTextColor(getActivity().getResources().getColor(R.color.blue));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		nameLabelView.setLayoutParams(params);

		nameLabelView.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
		nameLabelView.setImeOption("Next", EditorInfo.IME_ACTION_DONE, new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				return false;
			}
		});

		return nameLabelView;
	}

	@Override
	public boolean onBackPressed() {
		MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
		return true;
	}

	@Override
	public void onItemClick(int position) {
		// Sets both the field read by the request and the visible text read by validateInputs.
		selectedCategory = categories.get(position);
		categoryView.setText(selectedCategory);
	}

	@Override
	public void onClick(View v) {
		// Validating Inputs and ReSending Install Report to Server if Failed on Install
		if (validateInputs()) {
			// isOnline is checked first because ensureInstallDetailsUploaded can start an upload.
			// Only an offline device reaches the else branch. When the install details are not
			// uploaded yet, the completed install report request in onComplete sends the feedback.
			boolean online = new ConnectivityUtils().isOnline();
			if (online && ensureInstallDetailsUploaded()) {
				String licenceKey = PrefsManager.getInstance().getActivationKey();
				// Name and comments are sent as typed, untrimmed, e.g. "  Ann " passes validation
				// and is sent with its spaces.
				UserEntityRequests.getInstance().feedbackRequest(nameView.getText().toString(), selectedCategory, commentsEdit.getText().toString(), licenceKey, false, this);
			} else if (!online) {
				showSnackBar("No internet connection, please try again");
			}
		}
	}

	/**
	 * Checks name, then category, then comments, and stops at the first empty one, so only one
	 * error shows per press. Whitespace-only counts as empty, e.g. "   " trims to length 0.
	 */
	public final boolean validateInputs() {
		if (nameView.getText() == null || nameView.getText().toString().trim().length() == 0) {
			nameView.setErrorSign("Enter name");
			return false;
		} else if (categoryView.getText() == null || categoryView.getText().toString().trim().length() == 0) {
			categoryView.setErrorSign("Pick a Category");
			return false;
		} else if (commentsEdit.getText() == null || commentsEdit.getText().toString().trim().length() == 0) {
			commentsEdit.setError("Enter your comments");
			return false;
		}
		return true;
	}

	public final void showSnackBar(final String msg) {
		// Posting through the handler lets network callbacks call this and keeps the snackbar work
		// on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (snackBar != null) {
					snackBar.dismiss();
				}
				snackBar = new SnackBar(MainActivity.hub, msg, "OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						snackBar.dismiss();
					}
				});
				snackBar.setCancelable(true);
				snackBar.setCanceledOnTouchOutside(true);
				snackBar.show();
			}
		});
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	// Makes sure the install details are uploaded before the feedback request is sent
	public final boolean ensureInstallDetailsUploaded() {
		// The query returns one stored row or null. When there is none, a row marked not uploaded
		// is created with the current time, and device info is saved alongside it.
		IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
		if (details == null) {
			details = new IDetailsEntity();
			details.emailId = new PrefUtils().getUserEmail();
			details.installTime = new Date();
			details.is_uploaded = 0;
			details.save();

			new DeviceUtils().getDeviceInfo().save();
		}
		// Fills a missing or blank email from preferences so the upload never goes out without one
		// when preferences hold it.
		if (details.emailId == null || details.emailId.trim().length() == 0) {
			details.emailId = new PrefUtils().getUserEmail();
			details.save();
		}

		// Either flag alone forces a new upload, e.g. a row with is_uploaded 1 but userid 0 is
		// uploaded again and the method returns false.
		if (details.is_uploaded == 0 || details.userid == 0) {// If details Not Uploaded upload and return false
			new UserService(this).uploadInstallDetails(details, false);
			return false;
		}

		return true;

	}

	@Override
	public void onComplete(ResultObject result) {
		// The request name is compared ignoring case. Every other request, including the feedback
		// request itself, falls through to the result handling below.
		if (result.request.equalsIgnoreCase(UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST)) {
			if (result.status) {
				String licenceKey = PrefsManager.getInstance().getActivationKey();
				// Reads the form fields again at this point, so edits made while the install
				// upload ran are what get sent.
				UserEntityRequests.getInstance().feedbackRequest(nameView.getText().toString(), selectedCategory, commentsEdit.getText().toString(), licenceKey, false, this);
			} else {// On UserDetails Install Request Failure call OnStopped Method
				onStopped(result);
			}
			return;
		}
		if (result.status) {
			// On success the progress is closed, a confirmation is queued and the screen returns
			// home; the snackbar runs later on the handler.
			MainActivity.hub.cancelProgress(false);
			showSnackBar("Submitted successfully.");
			MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
		} else {
			onStopped(result);
		}

	}

	@Override
	public void onStart(ResultObject result) {
		// Passes this fragment as the progress cancel listener, so cancelling the progress goes to
		// onCancel.
		MainActivity.hub.showProgress("Submitting feedback...", this);
	}

	@Override
	public void onStopped(ResultObject result) {
		// Serves both a failed install report in onComplete and a failed feedback request.
		MainActivity.hub.cancelProgress(false);
		showSnackBar("Submission failed, please try later.");
	}

}
