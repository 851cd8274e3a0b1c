/*
 * Asks the user to choose an email from the device accounts in a spinner, and shows the EULA
 * notice with a clickable agreement link. Pressing OK trims and validates the chosen email, saves
 * it and today's formatted date in preferences, notifies onEmailEntered and dismisses. An invalid
 * email shows a toast and keeps the dialog open. Cancelling calls onCancelled. The link opens the
 * EULA help on the hosting SplashActivity and dismisses without notifying either callback.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.TextUtils;

/**
 * Dialog that lets the user pick an account email and shows the EULA notice.
 */

public class EmailDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activity;

    /**
     * Can be null; both callbacks check before calling it.
     */
    OnEmailEnteredListner listener;


    private TextView okButton, eulaWarningView;
    private AppCompatSpinner emailSpinner;

    public EmailDialog(Activity activity, OnEmailEnteredListner listner) {
        super(activity);
        this.activity = activity;
        this.listener = listner;
    }


    /**
     * The cast requires the dialog to be hosted by a SplashActivity, or a click throws
     * ClassCastException. dismiss() does not trigger onCancel, so the listener hears nothing on
     * this path.
     */
    private ClickableSpan createEulaSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((SplashActivity) activity).showEulaHelp();
                widget.invalidate();
                EmailDialog.this.dismiss();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Context.getColor exists from API 23. Older versions use the Resources overload.
                if (Build.VERSION.SDK_INT >= 23) {
                    ds.setColor(getContext().getColor(android.R.color.holo_blue_light));
                } else {
                    ds.setColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
                }
            }
        };
    }

    /**
     * The eula_warning string must contain the exact phrase. 26 is its length, so the span covers
     * exactly those words. If the phrase is absent, indexOf returns -1 and setSpan gets an invalid
     * range.
     */
    private void applyEulaText() {
        String text = getContext().getString(R.string.eula_warning);
        SpannableString spannableString = new SpannableString(text);
        // make the agreement title clickable
        int idx = text.indexOf("End User License Agreement");
        spannableString.setSpan(createEulaSpan(), idx, idx + 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eulaWarningView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        eulaWarningView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // create label view.
    public FloatingLabelView getNameView() {
        FloatingLabelView view = new FloatingLabelView(getContext());
        view.setFloatHintText("Email ID");
        view.setTextHint("Enter Email ID");
        view.getEditText().setSingleLine();
        view.getEditText().setGravity(Gravity.CENTER);
        view.getEditText().setTextColor(DFSshredderEnterprise.appContext.getResources().getColor(R.color.black));
        view.setFloatingHintTextColor(DFSshredderEnterprise.appContext.getResources().getColor(R.color.blue));
        view.getEditText().setHintTextColor(DFSshredderEnterprise.appContext.getResources().getColor(R.color.blue));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        view.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        view.setImeOption("Done", EditorInfo.IME_ACTION_DONE, new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    /**
     * Only the OK button uses this handler. An empty account list leaves the spinner with no
     * selection, and then the press does nothing.
     */
    @Override
    public void onClick(View v) {
        String email = (String) emailSpinner.getSelectedItem();
        if (email != null) {

            if (new TextUtils().isValidEmail(email.trim())) {
                // The preferences are written before the listener runs, so onEmailEntered can
                // already read the saved email and install date.
                new PrefUtils().setUserEmail(email.trim());
                // save install date.
                String dateToShow = new DateUtils().formatedDateToday();
                new PrefUtils().setInstalldate(dateToShow);

                if (listener != null) {
                    listener.onEmailEntered();
                }
                dismiss();

            } else {
                Toast.makeText(DFSshredderEnterprise.appContext, "Please enter a valid email id", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_ask_email);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.lv_content);
        okButton = (TextView) findViewById(R.id.btn_ok);
        eulaWarningView = (TextView) findViewById(R.id.eula_warning_text);
        emailSpinner = (AppCompatSpinner) findViewById(R.id.spinner_email);
        applyEulaText();

        okButton.setOnClickListener(this);

        // The spinner is filled from the device's default account IDs, in the order that call
        // returns them.
        String[] accountList = DeviceUtils.getDefaultAccountID().toArray(new String[0]);
        ArrayAdapter dataAdapter = new ArrayAdapter<>(activity, R.layout.item_email_spinner, accountList);
        emailSpinner.setAdapter(dataAdapter);

        // Touching outside is ignored, but the back key still cancels and reaches onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
    }

    // interfaces
    public interface OnEmailEnteredListner {
        void onEmailEntered();

        void onCancelled();
    }
}
