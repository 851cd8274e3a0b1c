/*
 * Shows the payment layout full-screen with no title. Its one button only dismisses the dialog,
 * and the cancel listener is empty, so the dialog itself starts no action beyond showing the
 * layout.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zentedex.digitalfilesecurity.app.R;

public class PaymentDialog extends Dialog implements DialogInterface.OnCancelListener {
    public Button payByMobileButton;

    public PaymentDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_payment);
        payByMobileButton = (Button) findViewById(R.id.button_pay_by_mobile);

        // An outside touch is ignored, while back still cancels and reaches the empty onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        payByMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
