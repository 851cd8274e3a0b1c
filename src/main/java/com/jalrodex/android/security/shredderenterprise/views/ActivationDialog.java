/*
 * Collects a 12-character activation key typed into four 3-character fields and submits it for the
 * current user through UserService, with this dialog acting as the LoadTask callback. onStart,
 * onStopped and onComplete move the dialog between an entry form, a loading view and an activated
 * view, tracked by the loading, activated and cancelled flags. Activation needs a nonzero user id
 * from the stored IDetailsEntity. If the id is missing, the install details are saved and uploaded
 * instead, and the install-report completion calls proceed again. onCreate must run before
 * fillKeys or proceed, because both read the key fields it looks up.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.listners.OnActivatationEventListner;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.util.Date;

/**
 * Dialog for entering and submitting the product activation key.
 */

public class ActivationDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, LoadTask.Callback {

    /**
     * Used to load the success string and as the context for toasts.
     */
    private Activity activity;
    private EditText key1Edit, key2Edit, key3Edit, key4Edit;
    /**
     * loading is true from showLoadingState until updateActivationView. activated starts from the
     * constructor and decides whether the OK button only dismisses.
     */
    private boolean loading, activated;
    private LinearLayout licenseLayout, activatedLayout, loadingLayout;
    private TextView activatedView, headView;
    private TextView okButton, skipButton;
    /**
     * Set only by activateProduct2, so onCancel can stop an activation request. The
     * install-details upload started in checkInstallDetails is not kept here.
     */
    private AsyncTask<?, ?, ?> activationTask;
    /**
     * Stays null unless a non-empty key was passed in. onCreate then splits it into the fields.
     */
    private String prefilledKey;
    private OnActivatationEventListner listener;
    /**
     * Set when the user cancels a running task, so that onStopped skips its failure toast. onStart
     * clears it for the next request.
     */
    private boolean cancelled = false;

    public ActivationDialog(Activity activity, boolean activated, OnActivatationEventListner listner) {
        super(activity);
        this.activity = activity;
        this.activated = activated;
        this.listener = listner;
    }

    public ActivationDialog(Activity activity, boolean activated, String prefilledKey, OnActivatationEventListner listner) {
        super(activity);
        this.activity = activity;
        this.activated = activated;
        this.listener = listner;
        // A null or empty key leaves prefilledKey null, so onCreate skips fillKeys.
        if (prefilledKey != null && !prefilledKey.isEmpty()) {
            this.prefilledKey = prefilledKey;
        }
    }

    /**
     * Keeps the returned task for onCancel. The service is built with this dialog, which
     * implements LoadTask.Callback.
     */
    private void activateProduct2(String userId, String key) {
        activationTask = new UserService(this).activateProduct(userId, key, false);
    }

    /**
     * Returns 0 when there is no stored entity or its userid is 0. In that case
     * checkInstallDetails runs, and with no user id it always starts an upload rather than
     * returning success. The caller then does nothing, and activation waits for the install-report
     * completion to call proceed again.
     */
    private long getUserId() {
        long userId = 0;
        IDetailsEntity entity = (IDetailsEntity) Entity.query(IDetailsEntity.class).execute();
        if (entity != null && entity.userid != 0) {
            userId = entity.userid;
        } else {
            checkInstallDetails();
        }
        return userId;
    }

    /**
     * Only a 12-character string is split, three characters per field: "ABCDEFGHIJKL" becomes ABC,
     * DEF, GHI and JKL. Any other length shows the email toast, and null returns silently. Setting
     * each field fires its TextWatcher, so focus moves along the fields and the keyboard is hidden
     * after the last one.
     */
    public void fillKeys(String keys) {

        if (keys == null) {
            return;
        }
        try {
            if (keys.length() == 12) {
                key1Edit.setText(keys.substring(0, 3));
                key2Edit.setText(keys.substring(3, 6));
                key3Edit.setText(keys.substring(6, 9));
                key4Edit.setText(keys.substring(9, 12));
                return;
            }
        } catch (Exception ignored) {
            // A failure while splitting falls through to the same toast as a wrong length.
            ignored.printStackTrace();
        }
        Toast.makeText(getContext(), "Please check your email for Activation key", Toast.LENGTH_LONG).show();
    }

    // show loading view
    private void showLoadingState() {
        // With loading set, the OK button, relabelled CANCEL here, calls cancel() instead of
        // submitting.
        loading = true;
        licenseLayout.setVisibility(View.GONE);
        activatedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        okButton.setText("CANCEL");
        skipButton.setVisibility(View.GONE);
    }

    // show toast
    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * false restores the entry form with the skip button visible. true also sets the activated
     * field, so a later OK press only dismisses.
     */
    private void updateActivationView(boolean activated) {
        loading = false;
        if (!activated) {
            // show normal view
            licenseLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            okButton.setText("ACTIVATE");
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setText("CANCEL");
        } else {
            // show activation success view
            this.activated = true;

            licenseLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);
            activatedView.setText(activity.getString(R.string.txt_product_activation));
            loadingLayout.setVisibility(View.GONE);

            skipButton.setVisibility(View.GONE);
            okButton.setText("OK");

        }
    }

    /**
     * Makes sure an IDetailsEntity with an email is stored. If none exists, one is created with
     * the current install time and is_uploaded 0, and device info is saved alongside it. Returns
     * true only when the entity is already uploaded and has a user id. Otherwise it starts an
     * upload whose completion reaches onComplete as the install-report request. getUserId ignores
     * the return value.
     */
    private boolean checkInstallDetails() {
        boolean success = false;
        IDetailsEntity entity = (IDetailsEntity) Entity.query(IDetailsEntity.class).execute();

        if (entity == null) {
            // checking again.
            entity = (IDetailsEntity) Entity.query(IDetailsEntity.class).execute();

            if (entity == null) {
                entity = new IDetailsEntity();
            }

            entity.emailId = new PrefUtils().getUserEmail();
            entity.installTime = new Date();
            entity.is_uploaded = 0;
            entity.save();

            new DeviceUtils().getDeviceInfo().save();
        }

        String email = entity.emailId;
        // A blank stored email is refilled from preferences before any upload.
        if (email == null || email.trim().length() == 0) {
            entity.emailId = new PrefUtils().getUserEmail();
            entity.save();
        }

        if (entity.is_uploaded != 0 && entity.userid != 0) {// records are uploaded.
            success = true;
        } else {
            new UserService(this).uploadInstallDetails(entity, false);
        }

        return success;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel(true) may interrupt the running task. The flag keeps onStopped from showing its
        // toast for this cancellation.
        if (activationTask != null) {
            cancelled = true;
            activationTask.cancel(true);
        }
        // The listener is told even when no task was running, for example when the dialog is
        // cancelled from the entry form.
        if (listener != null) {
            listener.onActivationRequestCancelled();
        }
    }

    /**
     * For an activation result with data, a "success" message stores result.data as the user
     * details. Any other message clears the details and resets the last check time to 0. Either
     * way, the main screen switches to plan details and the dialog closes. A null message throws
     * inside the try, and like null data it shows a toast and returns to the entry form. An
     * install-report result retries proceed.
     */
    @Override
    public void onComplete(ResultObject result) {
        if (result.request.equalsIgnoreCase(UserEntityRequests.METHOD_ACTIVATE_REQUEST)) {
            if (result.data != null) {
                try {
                    if (result.message.equals("success")) {

                        // save data
                        new PrefUtils().setUserDetails(result.data.toString());

                    } else {
                        new PrefUtils().setUserDetails(null);
                        new PrefUtils().setLastActivationCheckTime(0);
                    }

                    MainActivity.hub.displayView(StaticValues.ACTION_PLAN_DETAILS);
                    // update UI.
                    dismiss();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    showToast("Unable to activate product, try after some time.");
                    updateActivationView(false);
                }
            } else {
                showToast("Unable to activate product, try after some time.");
                updateActivationView(false);
            }

        } else if (result.request.equalsIgnoreCase(UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST)) {
            // proceed.
            proceed();
        }
    }

    /**
     * Builds the layout and links the key fields. Each field moves focus to the next once it holds
     * 3 trimmed characters, and the fourth hides the keyboard. The first view shown depends on the
     * activated flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_activation);
        // Touching outside does nothing, but the back key can still cancel, which reaches onCancel
        // through the listener set next.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnDismissListener(this);
        key1Edit = (EditText) findViewById(R.id.edt_txt_key_1);
        key1Edit.requestFocus();
        key1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (key1Edit != null && key1Edit.getText() != null
                        && key1Edit.getText().toString().trim().length() == 3) { // focus on key 2
                    if (key2Edit != null) {
                        key2Edit.setSelected(true);
                        key2Edit.requestFocus();
                    }
                }
            }
        });

        key2Edit = (EditText) findViewById(R.id.edt_txt_key_2);
        key2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (key2Edit != null && key2Edit.getText() != null
                        && key2Edit.getText().toString().trim().length() == 3) {
                    // focus on key3
                    if (key3Edit != null) {
                        key3Edit.setSelected(true);
                        key3Edit.requestFocus();
                    }
                }
            }
        });
        key3Edit = (EditText) findViewById(R.id.edt_txt_key_3);
        key3Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (key3Edit != null && key3Edit.getText() != null
                        && key3Edit.getText().toString().trim().length() == 3) {
                    // focus on key4
                    if (key4Edit != null) {
                        key4Edit.setSelected(true);
                        key4Edit.requestFocus();
                    }
                }
            }
        });
        key4Edit = (EditText) findViewById(R.id.edt_txt_key_4);
        key4Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (key4Edit != null && key4Edit.getText() != null
                        && key4Edit.getText().toString().trim().length() == 3) {
                    new DeviceUtils().hideKeys(key4Edit);
                }
            }
        });
        licenseLayout = (LinearLayout) findViewById(R.id.lv_license);
        activatedLayout = (LinearLayout) findViewById(R.id.lv_activated);
        activatedView = (TextView) findViewById(R.id.tv_activated);
        loadingLayout = (LinearLayout) findViewById(R.id.lv_loading);
        okButton = (TextView) findViewById(R.id.btn_ok);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        headView = (TextView) findViewById(R.id.tv_head);
        headView.setText("ACTIVATION KEY");
        // The loading view only appears through showLoadingState once a request starts.
        loadingLayout.setVisibility(View.GONE);

        if (activated) {
            licenseLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);
            activatedView.setText(activity.getString(R.string.txt_product_activation));

            okButton.setText("OK");
            skipButton.setVisibility(View.GONE);
        } else {
            licenseLayout.setVisibility(View.VISIBLE);
            activatedLayout.setVisibility(View.GONE);
            okButton.setText("ACTIVATE");
            skipButton.setText("CANCEL");
            // On the entry form the skip button starts hidden. It becomes visible only after
            // updateActivationView(false), for example after a failed request.
            skipButton.setVisibility(View.GONE);
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle logParams = new Bundle();
                logParams.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                logParams.putString(CommonUtils.PROPERTY_SECTION, "ENTER_KEY_DIALOG_CANCEL");
                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, logParams);
                cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // Three modes: cancel a running request, close after activation, or validate and
                // submit.
                if (loading) {
                    cancel();
                } else if (activated) {
                    dismiss();
                } else {

                    ConnectivityUtils utils = new ConnectivityUtils();
                    if (utils.isOnline()) {
                        // Each field only has to be non-empty after trimming, not exactly 3
                        // characters. The first empty field, checked from 1 to 4, gets the error
                        // and nothing is sent.
                        if (key1Edit.getText() != null && key1Edit.getText().toString().trim().length() > 0) {
                            if (key2Edit.getText() != null && key2Edit.getText().toString().trim().length() > 0) {
                                if (key3Edit.getText() != null && key3Edit.getText().toString().trim().length() > 0) {
                                    if (key4Edit.getText() != null && key4Edit.getText().toString().trim().length() > 0) {
                                        Bundle logParams = new Bundle();
                                        logParams.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                                        logParams.putString(CommonUtils.PROPERTY_SECTION, "ENTER_KEY_DIALOG_OK");
                                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, logParams);
                                        proceed();
                                    } else {
                                        key4Edit.setError("KEY");
                                    }
                                } else {
                                    key3Edit.setError("KEY");
                                }

                            } else {
                                key2Edit.setError("KEY");
                            }
                        } else {
                            key1Edit.setError("KEY");
                        }
                    } else {
                        // The connectivity check comes before field validation, so offline users
                        // see no field errors.
                        showToast("No internet, please try later.");
                    }
                }
            }
        });

        // Filled only after the views exist, because fillKeys writes into them.
        if (prefilledKey != null) {
            fillKeys(prefilledKey);
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Resets the cancel flag for each new request. Requests marked silent leave the view
     * unchanged.
     */
    @Override
    public void onStart(ResultObject result) {
        cancelled = false;
        if (!result.isSilentToUi) {
            showLoadingState();
        }
    }

    @Override
    public void onStopped(ResultObject result) {
        // The result message is shown unless the user cancelled. Non-silent requests return to the
        // entry form.
        if (!cancelled) {
            showToast(result.message);
        }
        if (!result.isSilentToUi) {
            updateActivationView(false);
        }
    }

    /**
     * Joins the trimmed fields: "ABC", "DEF", "GHI" and "JKL" give "ABCDEFGHIJKL". Called from the
     * OK button and again after the install details upload. With a user id of 0 nothing is sent
     * yet.
     */
    public void proceed() {
        String key = key1Edit.getText().toString().trim() + key2Edit.getText().toString().trim() +
                key3Edit.getText().toString().trim() + key4Edit.getText().toString().trim();
        long userId = getUserId();
        if (userId != 0) {
            activateProduct2(String.valueOf(userId), key);
        }
    }

}
