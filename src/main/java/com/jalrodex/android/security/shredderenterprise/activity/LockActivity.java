/*
 * Shows a numeric PIN pad that checks the stored password, creates a new one or changes it,
 * depending on the intent's action. It returns RESULT_OK or RESULT_CANCELED with an Intent named
 * after that action. One OK listener acts as a small state machine across repeated taps, driven by
 * firstEntry and newPasswordMode. Passwords are trimmed and compared, ignoring case, with the
 * value held by PrefsManager. New passwords go to both the UserEntity row and PrefsManager. The
 * forgot-password link opens a dialog, and the LoadTask callbacks report its result through toasts
 * and close any progress dialog.
 */
package com.jalrodex.android.security.shredderenterprise.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.gc.materialdesign.views.ButtonRectangle;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.entities.UserEntity;
import com.jalrodex.android.security.shredderenterprise.enums.PasswordAction;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.views.MyDialog;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

public class LockActivity extends AppCompatActivity implements View.OnClickListener, LoadTask.Callback
{
    public TextView headerText, forgetText;
    public EditText passwordField;
    public ImageView backImage;
    public ButtonRectangle okButton;
    /**
     * Holds the first typed new password between the entry tap and the confirm tap. Null means the
     * next OK tap counts as the first entry.
     */
    public String firstEntry = null;
    /**
     * Mode string, matched without regard to case against PasswordAction names.
     */
    public String action;
    /**
     * Becomes true once the current password is verified in the change flow. After that, OK taps
     * collect and confirm the new password.
     */
    public boolean newPasswordMode;
    /**
     * Shared by showProgress and cancelProgress.
     */
    public ProgressDialog progressDialog;

    public TextView zeroKey,oneKey,twoKey,threeKey,fourKey,fiveKey,sixKey,sevenKey,eightKey,nineKey;

    // Appends the tapped key's digit, up to 8 characters
    public View.OnClickListener digitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each key's tag supplies its digit, and views without a tag are ignored. With seven
            // characters entered, one more digit is appended; at eight, further taps do nothing.
            if(v.getTag() != null && passwordField.length() < 8) passwordField.append(v.getTag().toString());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_enter_password2);

        passwordField = (EditText)findViewById(R.id.edt_txt_password);
        okButton = (ButtonRectangle)findViewById(R.id.btn_ok);
        headerText = (TextView)findViewById(R.id.tv_head);
        forgetText = (TextView)findViewById(R.id.tv_forget);
        backImage = (ImageView)findViewById(R.id.iv_back);
        action = getIntent().getStringExtra("action");

        zeroKey = (TextView)findViewById(R.id.tv_0);
        zeroKey.setOnClickListener(digitClickListener);

        oneKey = (TextView)findViewById(R.id.tv_1);
        oneKey.setOnClickListener(digitClickListener);

        twoKey = (TextView)findViewById(R.id.tv_2);
        twoKey.setOnClickListener(digitClickListener);

        threeKey = (TextView)findViewById(R.id.tv_3);
        threeKey.setOnClickListener(digitClickListener);

        fourKey = (TextView)findViewById(R.id.tv_4);
        fourKey.setOnClickListener(digitClickListener);

        fiveKey = (TextView)findViewById(R.id.tv_5);
        fiveKey.setOnClickListener(digitClickListener);

        sixKey = (TextView)findViewById(R.id.tv_6);
        sixKey.setOnClickListener(digitClickListener);

        sevenKey = (TextView)findViewById(R.id.tv_7);
        sevenKey.setOnClickListener(digitClickListener);

        eightKey = (TextView)findViewById(R.id.tv_8);
        eightKey.setOnClickListener(digitClickListener);

        nineKey = (TextView)findViewById(R.id.tv_9);
        nineKey.setOnClickListener(digitClickListener);

        // The intent's action replaces the value read from the extra above, so the mode chosen
        // below follows the action string.
        if(getIntent()!=null)
            action = getIntent().getAction();
        // PrefsManager is bound to a context here, before its stored password is read or written.
        PrefsManager.getInstance().init(LockActivity.this);
        backImage.setOnClickListener(this);
        backImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_icon));
        okButton.setOnClickListener(this);

        // Only labels and the forgot-password link differ per mode here; the behaviour lives in
        // the OK listener below. The link is shown only when a user email is stored.
        if(action.equalsIgnoreCase(PasswordAction.CHECK.name()))
        {
            passwordField.setHint("Enter Password");
            setButtonLabel(okButton, "OK");
            headerText.setText("PASSWORD");

            if(new PrefUtils().getUserEmail() != null)
                forgetText.setVisibility(View.VISIBLE);
            else
                forgetText.setVisibility(View.GONE);

            forgetText.setOnClickListener(this);
        }
        else if(action.equalsIgnoreCase(PasswordAction.CREATE.name()))
        {
            passwordField.setHint("Enter New Password");
            headerText.setText("CREATE NEW PASSWORD");
            setButtonLabel(okButton, "NEXT");
            forgetText.setVisibility(View.GONE);
        }
        else if(action.equalsIgnoreCase(PasswordAction._MODIFY.name()))
        {
            passwordField.setHint("Enter Current Password");
            headerText.setText("CHANGE PASSWORD");
            setButtonLabel(okButton, "NEXT");
            if(new PrefUtils().getUserEmail() != null)
                forgetText.setVisibility(View.VISIBLE);
            else
                forgetText.setVisibility(View.GONE);

            forgetText.setOnClickListener(this);
        }

        // This listener replaces the activity as the OK handler set above, so OK taps never reach
        // onClick(View).
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Branch order matters: newPasswordMode is consulted only when the action is
                // neither CHECK nor CREATE, so it serves only the change flow.
                if(action.equalsIgnoreCase(PasswordAction.CHECK.name()))
                {
                    if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                    {
                        String userInput = passwordField.getText().toString().trim();
                        UserEntity userEntity = Entity.query(UserEntity.class).execute();
                        PrefsManager.getInstance().init(LockActivity.this);
                        // Input is trimmed and compared without regard to case, so " 1234 "
                        // matches a stored "1234". A wrong entry clears the field so the user
                        // starts over.
                        if(PrefsManager.getInstance().getPassword()!=null && PrefsManager.getInstance().getPassword().equalsIgnoreCase(userInput))
                        {
                            setResult(RESULT_OK, new Intent(action));
                            finish();
                        }
                        else
                        {
                            passwordField.setText(null);
                            Toast.makeText(LockActivity.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else Toast.makeText(LockActivity.this, "Enter password",Toast.LENGTH_SHORT).show();
                }
                else if(action.equalsIgnoreCase(PasswordAction.CREATE.name()))
                {
                    // Two-step entry: the first tap stores firstEntry and switches the labels to
                    // confirmation, and the second tap compares against it.
                    if(firstEntry == null)
                    {
                        if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                        {
                            firstEntry = passwordField.getText().toString().trim();
                            passwordField.setText(null);
                            passwordField.setHint("Confirm Password");
                            headerText.setText("CONFIRM PASSWORD");
                            setButtonLabel(okButton, "DONE");
                        }
                        else Toast.makeText(LockActivity.this, "Enter new password",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                        {
                            String secondEntry = passwordField.getText().toString().trim();
                            // Example: a first entry of "1234" and a confirmation of "1234" save
                            // the password. A confirmation of "1243" clears only the field and
                            // keeps firstEntry, so the user retypes just the confirmation.
                            if(secondEntry.equalsIgnoreCase(firstEntry))
                            {
                                UserEntity userEntity = Entity.query(UserEntity.class).execute();

                                // Creates the user row when none exists, otherwise overwrites its
                                // password, so a row holds the new password either way.
                                if(userEntity==null)
                                {
                                    userEntity = new UserEntity();
                                    userEntity.password = secondEntry;
                                    userEntity.save();
                                }
                                else
                                {
                                    userEntity.password = secondEntry;
                                    userEntity.save();
                                }

                                // PrefsManager is bound only when it has no preferences yet,
                                // before the new password is written there.
                                if(PrefsManager.getInstance().getPreferences()==null)PrefsManager.getInstance().init(LockActivity.this);

                                PrefsManager.getInstance().setPassword(secondEntry);

                                setResult(RESULT_OK, new Intent(action));
                                finish();
                            }
                            else
                            {
                                passwordField.setText(null);
                                Toast.makeText(LockActivity.this, "Entered passwords doesn't match", Toast.LENGTH_SHORT).show();
                                passwordField.setHint("Confirm Password");
                                headerText.setText("CONFIRM PASSWORD");
                            }
                        }
                        else Toast.makeText(LockActivity.this, "Enter confirm password",Toast.LENGTH_SHORT).show();
                    }
                }
                else if(newPasswordMode)
                {
                    // Same two-step entry as CREATE, reached only after the current password was
                    // accepted.
                    if(firstEntry == null)
                    {
                        if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                        {
                            firstEntry = passwordField.getText().toString().trim();
                            passwordField.setText(null);
                            passwordField.setHint("Confirm Password");
                            headerText.setText("CONFIRM PASSWORD");
                            setButtonLabel(okButton, "DONE");
                        }
                        else Toast.makeText(LockActivity.this, "Enter new password",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                        {
                            String secondEntry = passwordField.getText().toString().trim();
                            if(secondEntry.equalsIgnoreCase(firstEntry))
                            {
                                UserEntity userEntity = Entity.query(UserEntity.class).execute();

                                // Unlike CREATE, no row is created here: only an existing
                                // UserEntity gets the new password, while PrefsManager is updated
                                // in either case.
                                if(userEntity!=null)
                                {
                                    userEntity.password = secondEntry;
                                    userEntity.save();
                                }

                                PrefsManager.getInstance().setPassword(secondEntry);

                                setResult(RESULT_OK, new Intent(action));
                                showToast("Password changed successfully.");
                                finish();
                            }
                            else
                            {
                                passwordField.setText(null);
                                Toast.makeText(LockActivity.this, "Entered passwords doesn't match", Toast.LENGTH_SHORT).show();
                                passwordField.setHint("Confirm Password");
                                headerText.setText("CONFIRM PASSWORD");
                            }
                        }
                        else Toast.makeText(LockActivity.this,"Confirm password",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // First stage of the change flow. Verifying the current password sets
                    // newPasswordMode, so the next taps go to the branch above; the button label
                    // stays as set in onCreate.
                    if (passwordField.getText() != null && passwordField.getText().toString().trim().length() > 0)
                    {
                        UserEntity userEntity = Entity.query(UserEntity.class).execute();
                        String userInput = passwordField.getText().toString().trim();
                        if(PrefsManager.getInstance().getPreferences()==null)PrefsManager.getInstance().init(LockActivity.this);
                        if(PrefsManager.getInstance().getPassword()!=null && PrefsManager.getInstance().getPassword().equalsIgnoreCase(userInput))
                        {
                            newPasswordMode = true;
                            passwordField.setText(null);
                            passwordField.setHint("Enter New Password");
                            headerText.setText("CREATE NEW PASSWORD");
                        }
                        else
                        {
                            passwordField.setText(null);
                            Toast.makeText(LockActivity.this, "Incorrect password", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else Toast.makeText(LockActivity.this, "Enter current password",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Backing out closes any progress dialog and reports RESULT_CANCELED with the same action
     * name, so the caller can tell which flow was left.
     */
    @Override
    public void onBackPressed(){
        cancelProgress();
        setResult(RESULT_CANCELED, new Intent(action));
        super.onBackPressed();
    }

    /**
     * Posts the label change to the UI thread and sets text only when the button's text view
     * exists. Any exception is printed rather than thrown.
     */
    public final void setButtonLabel(final ButtonRectangle button, final String text)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    if(button.getTextView()!=null)
                        button.setText(text);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The back image works as a delete key for the PIN field, and the forget link opens the
        // recovery dialog.
        if(v == backImage)
        {
            deleteLastDigit();
        }
        else if(v == forgetText)
        {
            MyDialog myDialog = new MyDialog(this, MyDialog.D_TYPE_FORGOT_PASS);
            myDialog.show();
        }
    }

    public final void deleteLastDigit()
    {
        // Removes one trailing character; for example, "123" becomes "12". An empty field is left
        // unchanged.
        if(passwordField.length() > 0)
        {
            String string =  passwordField.getText().toString();
            string = string.substring(0, string.length()-1);
            passwordField.setText(string);
        }
    }

    @Override
    public void onStart(ResultObject result) {
        // task started
    }

    @Override
    public void onComplete(ResultObject result) {
        // Only the forgot-password request produces a toast, chosen by the result's status. The
        // progress dialog is closed for every completed request.
        if (result.request==UserEntityRequests.METHOD_FORGET_PASSWORD_REQUEST){
            if (result.status)
                showToast("Password sent successfully");
            else
                showToast("Password recovery failed, try later.");
        }
        cancelProgress();
    }

    @Override
    public void onStopped(ResultObject result) {
        // A stopped task is always reported as a failed recovery, whichever request it was.
        cancelProgress();
        showToast("Password recovery failed, try later.");
    }

    public void showProgress(final String status)
    {
        // Nothing is shown once the activity is finishing. The dialog is built on the application
        // context and given the system-alert window type.
        if(!isFinishing())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // Prevents stacked dialogs: a new one is created only when none exists or the
                    // previous one is no longer showing.
                    if(progressDialog == null || !progressDialog.isShowing())
                    {

                        progressDialog = new ProgressDialog(DFSshredderEnterprise.appContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                        progressDialog.setMessage(status);
                        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        progressDialog.show();
                    }
                }
            });
        }
    }

    public final void showToast(String msg)
    {
        // Uses the application context rather than this activity.
        Toast.makeText(DFSshredderEnterprise.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void cancelProgress()
    {
        // Skipped while finishing. The cancel is posted to the UI thread and does nothing before
        // showProgress has created a dialog.
        if(!isFinishing())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if(progressDialog != null)progressDialog.cancel();
                }
            });
        }
    }

}
