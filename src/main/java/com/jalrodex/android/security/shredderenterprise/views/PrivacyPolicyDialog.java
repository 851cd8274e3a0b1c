/*
 * Shows a privacy notice in which the phrase "Privacy Policy" becomes a tappable link that opens a
 * web page through an ACTION_VIEW intent. The OK button reports acceptance through the listener's
 * onEmailEntered and then dismisses. Cancelling with back reports onCancelled instead. The link
 * handler casts the activity to SplashActivity, so this dialog must be shown from that activity.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    public TextView okButton, warningText;
    public Activity activity;
    /**
     * May be null; both callbacks check it before use.
     */
    public EmailDialog.OnEmailEnteredListner emailListener;

    public PrivacyPolicyDialog(Activity activity, EmailDialog.OnEmailEnteredListner listener) {
        super(activity);
        this.activity = activity;
        this.emailListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_privacy);
        okButton = (TextView) findViewById(R.id.btn_ok);
        warningText = (TextView) findViewById(R.id.eula_warning_text);
        // Must run after warningText has been looked up, because it sets that view's text.
        applyWarningText();
        okButton.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
    }

    /**
     * The span opens the page through the host activity and draws as underlined light-blue link
     * text.
     */
    public final ClickableSpan createPrivacyLinkSpan() {

        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((SplashActivity) PrivacyPolicyDialog.this.activity).startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.policy-host.example/privacy-policy.html")));
                // Redraws the text view after the tap.
                view.invalidate();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // Context.getColor is available only from API 23; older devices use the Resources
                // call below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ds.setColor(getContext().getColor(android.R.color.holo_blue_light));
                } else {
                    ds.setColor(getContext().getResources().getColor(android.R.color.holo_blue_light));
                }
            }
        };
    }

    /**
     * Finds the first "Privacy Policy" in the string resource and spans exactly those characters.
     * For example, in "Read our Privacy Policy." the start is 9 and the end is 23.
     */
    public final void applyWarningText() {
        String string = getContext().getString(R.string.eula_privacy_warning);
        SpannableString warningSpannable = new SpannableString(string);

        int privacyLinkStartIndex = string.indexOf("Privacy Policy");
        // 14 is the length of "Privacy Policy"
        int privacyLinkEndIndex = privacyLinkStartIndex + 14;
        warningSpannable.setSpan(createPrivacyLinkSpan(), privacyLinkStartIndex, privacyLinkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningText.setText(warningSpannable);
        // Without LinkMovementMethod, taps would not reach the ClickableSpan.
        warningText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Acceptance is reported before dismiss. Dismissing does not call onCancel, so only one of
        // the two callbacks fires.
        if(emailListener != null){
            emailListener.onEmailEntered();
        }
        dismiss();

    }

    /**
     * Reached only through back, because an outside touch is disabled in onCreate.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(emailListener != null){
            emailListener.onCancelled();
        }
    }
}
