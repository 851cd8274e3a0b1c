/*
 * Shows the promo layout, and its apply button opens a ListPlanDetailsDialog built on the same
 * context. This dialog stays open underneath, and its cancel, dismiss and load callbacks do
 * nothing.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

/**
 * Dialog offering to apply a promo code; opens the plan details list.
 */

public class ApplyPromoDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, LoadTask.Callback {
    private Button applyButton;
    /**
     * Kept so the apply button can build the next dialog on the same context this one was created
     * with.
     */
    private Context promoContext;

    public ApplyPromoDialog(Context context) {
        super(context);
        promoContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_apply_promo);
        applyButton = (Button) findViewById(R.id.apply_promo);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens on top without dismissing this dialog, so both stay on screen until each
                // is closed.
                new ListPlanDetailsDialog(promoContext).show();
            }
        });
    }

    /**
     * These listener and LoadTask callbacks have empty bodies, so no event here changes state or
     * notifies anyone.
     */
    @Override
    public void onCancel(DialogInterface dialog) { }
    @Override
    public void onDismiss(DialogInterface dialog) { }

    @Override
    public void onStart(ResultObject result) { }
    @Override
    public void onStopped(ResultObject result) { }
    @Override
    public void onComplete(ResultObject result) { }
}
