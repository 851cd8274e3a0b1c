/*
 * Shows a title, a message and an OK button, plus a cancel button only when a cancel label is
 * given. OK dismisses the dialog and then calls onOkPressed. Cancel goes through cancel() to
 * onCancel, which calls onCancelled. The back key and outside touches are ignored, so only the
 * buttons close the dialog.
 */
package com.jalrodex.android.security.shredderenterprise.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zentedex.digitalfilesecurity.app.R;

public class AskMeDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * All four values are applied in onCreate. A null cancelLabel hides the cancel button, so
     * onCancelled can then never fire.
     */
    private String title, message, okLabel, cancelLabel;
    private OnOkClickListner listener;
    private TextView titleView, contentView, okButton, cancelButton;


    public AskMeDialog(Context context, String title, String message, String okLabel, String cancelLabel, OnOkClickListner listener) {
        super(context);
        this.okLabel = okLabel;
        this.message = message;
        this.title = title;
        this.cancelLabel = cancelLabel;
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(listener != null){
            listener.onCancelled();
        }
    }

    /**
     * Any clicked view other than the cancel button counts as OK. The dialog is dismissed before
     * the listener runs.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancel();
        } else {
            dismiss();
            if(listener != null){
                listener.onOkPressed();
            }
        }
    }

    /**
     * Left empty so the back key cannot close the dialog.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_ask_me);

        titleView = (TextView) findViewById(R.id.tv_tile);
        titleView.setText(title);

        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setText(message);

        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        if(cancelLabel == null){
            // hide it
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelLabel);
        }
        okButton.setText(okLabel);


        // setCancelable(false) only blocks the back key and outside touches. An explicit cancel()
        // from the cancel button still reaches onCancel through the listener set below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
    }

    // interfaces
    public interface OnOkClickListner{
        void onCancelled();
        void onOkPressed();
    }
}
