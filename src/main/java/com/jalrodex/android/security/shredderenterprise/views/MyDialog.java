/*
 * A single dialog class with three modes, chosen by dialogType: a forgot-password request, and the
 * shredding-finished prompts for success and for failure. onCreate fills one shared layout, picks
 * texts and icons by mode, and in the report modes loads the UStaticEntity row for localId and
 * logs an analytics event. onClick routes the two buttons by mode. In forgot-password mode OK
 * sends a request with this dialog as the LoadTask.Callback, and onStart, onComplete and onStopped
 * then swap the loading and result layouts. All view fields are assigned only in onCreate, so
 * clicks and callbacks depend on the dialog having been created first.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

public class MyDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, LoadTask.Callback {

    /**
     * dialogType selects all behaviour below. localId is read only in the report modes, and the
     * two-argument constructor leaves it 0.
     */
    public int dialogType, localId;
    public TextView headText, activatedText, progressText;

    /**
     * Mode codes checked in onCreate and onClick. Any other value shows the bare layout with
     * OK/CANCEL, and clicks then match no branch and do nothing.
     */
    public static final int D_TYPE_FORGOT_PASS = 111;
    public static final int D_TYPE_VIEW_REPORT_SUCCESS = 222;
    public static final int D_TYPE_VIEW_REPORT_FAILED = 333;
    public TextView skipButton, okButton;
    public ImageView checkImage;
    public LinearLayout licenseLayout, activatedLayout, loadingLayout;

    public MyDialog(Context context, int dialogType) {
        super(context);
        this.dialogType = dialogType;
    }

    /**
     * The report modes need this constructor so that localId names the row to query and to open.
     */
    public MyDialog(Context context, int dialogType, int id) {
        super(context);
        this.dialogType = dialogType;
        this.localId = id;
    }

    /**
     * Registered in onCreate, so cancelling runs this empty body and has no extra effect.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onClick(View view) {
        if (dialogType == D_TYPE_FORGOT_PASS) {
            if (skipButton == view) {
                this.dismiss();
            } else if (okButton == view) {
                // The comparison ignores case, so the "DONE" text set by onComplete makes the next
                // tap dismiss. Any other text, such as "OK" or "RETRY", sends the request again.
                if (!okButton.getText().toString().equalsIgnoreCase("Done")) {
                    // Blocks a second tap and any closing while the request is pending; onComplete
                    // or onStopped re-enables OK. Cancelability is not turned back on later, so
                    // from here the dialog closes only through its buttons.
                    okButton.setEnabled(false);
                    skipButton.setVisibility(View.GONE);
                    setCancelable(false);
                    setCanceledOnTouchOutside(false);
                    okButton.setText("Please wait");
                    String password = PrefsManager.getInstance().getPassword();
                    // send the forgot password request; results arrive through the LoadTask callbacks
                    UserEntityRequests.getInstance().forgotPasswordRequest(password, false, MyDialog.this);
                    // The layouts are switched here as well as in onStart, so the spinner shows
                    // even before the task reports its start.
                    activatedLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    progressText.setText(R.string.txt_email);

                } else {
                    this.dismiss();
                }
            }

        } else if (dialogType == D_TYPE_VIEW_REPORT_FAILED) {
            if (skipButton == view) {
                // Both report modes handle clicks the same way: skip returns to the home fragment.
                MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                this.dismiss();

            } else if (okButton == view) {

                // Disabled so that a second tap cannot navigate again before dismiss takes effect.
                okButton.setEnabled(false);

                // The id is put on the hosting activity's intent under "Report" before
                // displayView, so it is already there when the report fragment is shown.
                MainActivity.hub.getIntent().putExtra("Report", localId);
                MainActivity.hub.displayView(StaticValues.FRAGMENT_VIEW_REPORT);
                this.dismiss();
            }

        } else if (dialogType == D_TYPE_VIEW_REPORT_SUCCESS) {
            if (skipButton == view) {
                MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
                this.dismiss();

            } else if (okButton == view) {

                okButton.setEnabled(false);

                MainActivity.hub.getIntent().putExtra("Report", localId);
                MainActivity.hub.displayView(StaticValues.FRAGMENT_VIEW_REPORT);
                this.dismiss();
            }

        }

    }

    @Override
    public void onStart(ResultObject resultObject) {
        loadingLayout.setVisibility(View.VISIBLE);
        activatedLayout.setVisibility(View.GONE);
    }

    @Override
    public void onComplete(ResultObject resultObject) {
        // A false status goes through onStopped, so a failed request and a stopped task show the
        // same result screen.
        if (resultObject.status) {

            loadingLayout.setVisibility(View.GONE);
            activatedLayout.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setBackgroundResource(R.drawable.check_mark);
            activatedText.setText(R.string.txt_completed_email);
            skipButton.setVisibility(View.GONE);
            // This text makes the case-insensitive check in onClick treat the next OK tap as a
            // close rather than a resend.
            okButton.setText("DONE");
            okButton.setEnabled(true);
        } else {
            onStopped(resultObject);
        }
    }

    @Override
    public void onStopped(ResultObject resultObject) {
        loadingLayout.setVisibility(View.GONE);
        activatedLayout.setVisibility(View.VISIBLE);
        checkImage.setVisibility(View.VISIBLE);
        checkImage.setBackgroundResource(R.drawable.stop_icn);
        activatedText.setText(R.string.txt_failed_email);
        skipButton.setVisibility(View.VISIBLE);
        // Any text other than "done" means the next OK tap sends the request again; skip is shown
        // again so the user can leave.
        okButton.setText("RETRY");
        okButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_activation);
        // Until these lookups run, every view field is null.
        licenseLayout = (LinearLayout) findViewById(R.id.lv_license);
        activatedLayout = (LinearLayout) findViewById(R.id.lv_activated);
        loadingLayout = (LinearLayout) findViewById(R.id.lv_loading);
        checkImage = (ImageView) findViewById(R.id.img_v);
        headText = (TextView) findViewById(R.id.tv_head);
        activatedText = (TextView) findViewById(R.id.tv_activated);
        progressText = (TextView) findViewById(R.id.tv_progress);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        okButton = (TextView) findViewById(R.id.btn_ok);
        skipButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Default labels, which the report modes replace below.
        okButton.setText("OK");
        skipButton.setText("CANCEL");

        if (dialogType == D_TYPE_FORGOT_PASS) {
            checkImage.setVisibility(View.GONE);
            activatedText.setText(R.string.forgot_pswd_msg);
            headText.setText(R.string.txt_forgot_pswd);

        } else if (dialogType == D_TYPE_VIEW_REPORT_FAILED) {
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setBackgroundResource(R.drawable.stop_icn);
            activatedText.setText(R.string.txt_stopped_caps);
            headText.setText(R.string.app_name);
            okButton.setText("VIEW REPORT");
            skipButton.setText("OK");
            // Runs each time the dialog is created. The row's type, file count and size fill the
            // event bundle below.
            UStaticEntity finalEntity = Entity.query(UStaticEntity.class).where("local_id=" + localId).execute();

            Bundle params = new Bundle();
            params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_SHREDDING);
            params.putString(CommonUtils.PROPERTY_SHREDDING_ACTION, "REPORT_FAILED");
            params.putString(CommonUtils.PROPERTY_SHREDDING_TYPE, finalEntity.type);
            params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, String.valueOf(finalEntity.totalFile));
            params.putString(CommonUtils.PROPERTY_DATA_SIZE, String.valueOf(finalEntity.totalSize));

            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, params);

        } else if (dialogType == D_TYPE_VIEW_REPORT_SUCCESS) {
            headText.setText(R.string.app_name);
            checkImage.setVisibility(View.VISIBLE);
            checkImage.setBackgroundResource(R.drawable.check_mark);
            activatedText.setText(R.string.txt_completed_caps);
            okButton.setText("VIEW REPORT");
            skipButton.setText("OK");
            UStaticEntity finalEntity = Entity.query(UStaticEntity.class).where("local_id=" + localId).execute();

            Bundle params = new Bundle();
            params.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_SHREDDING);
            params.putString(CommonUtils.PROPERTY_SHREDDING_ACTION, "REPORT_SUCCESS");
            params.putString(CommonUtils.PROPERTY_SHREDDING_TYPE, finalEntity.type);
            params.putString(CommonUtils.PROPERTY_NUMBER_OF_FILES, String.valueOf(finalEntity.totalFile));
            params.putString(CommonUtils.PROPERTY_DATA_SIZE, String.valueOf(finalEntity.totalSize));

            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_SHREDDING, params);
        }


        // A common tail for all modes: show the message area, and hide the license and loading
        // sections.
        activatedLayout.setVisibility(View.VISIBLE);
        // An outside touch never closes the dialog, but back still cancels it until the
        // forgot-password request disables that.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnDismissListener(this);
        licenseLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

}
