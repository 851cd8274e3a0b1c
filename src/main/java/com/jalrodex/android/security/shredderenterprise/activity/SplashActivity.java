/*
 * Runs the app's launch sequence. Two seconds after start it asks for storage and phone-state
 * permissions, resets the daily usage flags when the date has changed, and checks whether the
 * stored activation still holds, either offline or against the server depending on the automatic
 * time-zone setting. It then sends the user to account selection, the lock screen or MainActivity.
 * Work moves between the main thread and a worker thread started by resetDailyLimits, so the
 * dialog helpers and the lock-screen launch post to mainHandler. The activationPending field lets
 * onResume restart the sequence after the user returns from a settings screen, and sharedUris
 * carries shared content from onCreate to MainActivity.
 */
package com.jalrodex.android.security.shredderenterprise.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adcolony.sdk.AdColony;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.zentedex.digitalfilesecurity.app.R;
import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.ORMDroidApplication;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.enums.PasswordAction;
import com.jalrodex.android.security.shredderenterprise.fragment.HelpFragment;
import com.jalrodex.android.security.shredderenterprise.listners.OnActivatationEventListner;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;
import com.jalrodex.android.security.shredderenterprise.utils.SystemUtil;
import com.jalrodex.android.security.shredderenterprise.views.AskMeDialog;
import com.jalrodex.android.security.shredderenterprise.views.EmailDialog;
import com.jalrodex.android.security.shredderenterprise.views.PrivacyPolicyDialog;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Also serves as the activation-event listener and as the LoadTask callback, so install-report
 * requests made through UserService report their progress back here through onStart, onComplete
 * and onStopped.
 */
public class SplashActivity extends AppCompatActivity implements OnActivatationEventListner, LoadTask.Callback {
    /**
     * Extra key under which the notification flag is read in onCreate and passed on again in
     * openMainActivity.
     */
    public static String FROM_NOTIFICATION = "from_notification";
    /**
     * Extra key under which sharedUris is handed to MainActivity.
     */
    public static String LIST_URI = "list_uri";
    /**
     * Created in onCreate on the main thread, so Runnables posted to it run on the UI thread, even
     * when they are posted from the worker thread that resetDailyLimits starts.
     */
    public Handler mainHandler;
    public TextView statusText;
    public FrameLayout fragmentContainer;
    /**
     * Starts empty and is reused as the MainActivity launch intent; it only gets its target class
     * and extras in openMainActivity.
     */
    public Intent launchIntent;
    /**
     * Holds the alert most recently built by showOpenSettingsAlert, showRetryAlert or
     * showUpdateAlert, so that alert's OK handler can dismiss it.
     */
    public AskMeDialog activeDialog;
    /**
     * Only one permission dialog is kept at a time: each new one dismisses the previous one before
     * replacing it.
     */
    public AskMeDialog permissionDialog;
    /**
     * Filled in onCreate from the launching intent's ClipData; it stays empty when nothing was
     * shared.
     */
    public ArrayList<Uri> sharedUris = new ArrayList<>();
    public boolean fromNotification = false;
    /**
     * Set whenever the sequence stops to wait on the user (a settings screen, the update alert or
     * a connectivity alert); onResume checks it to resume the sequence when the user comes back.
     */
    public boolean activationPending;

    /**
     * Decides whether a stored activation can be trusted. A user who is not activated goes
     * straight to moveToMainActvity. With automatic time zone on, the local clock is trusted: an
     * activation that has expired offline is cleared first, and the server is contacted only when
     * verifyFifteenDaysActivationRefresh returns true. With it off, the local date is not relied
     * on, so an online check is required, and without internet the user is stopped by an alert.
     * Runs on the calling thread, normally the worker started by resetDailyLimits.
     */
    public final void verifyActivation() {
        int autoTimeZone;
        try {
            // Cleared on entry, so only the branches that stop to wait for the user set it again.
            activationPending = false;
            if (new PrefUtils().isUserActivated()) {
                // From API 17 the Global table is read. Its two-argument getInt has no default and
                // throws SettingNotFoundException when the setting is absent, which lands in the
                // catch below. The older System lookup falls back to 0.
                autoTimeZone = Build.VERSION.SDK_INT >= Build.VERSION_CODES
                        .JELLY_BEAN_MR1 ?
                        Settings.Global.getInt(getContentResolver(), Settings.Global
                                .AUTO_TIME_ZONE) : Settings.System.getInt(getContentResolver(),
                        Settings.System
                                .AUTO_TIME_ZONE, 0);
                Log.d("tag", "initWorks: isAutoTimeset " + autoTimeZone);
                // A value of 1 means the device takes its time zone from the network.
                if (autoTimeZone == 1) {
                    Log.d("tag", "initWorks: " + CommonUtils.verifyFifteenDaysActivationRefresh());
                    // An activation that has expired offline wipes the cached user details and
                    // resets the last check time to 0 before the refresh decision is made.
                    if (CommonUtils.isActivationExpiredOffline()) {
                        new PrefUtils().setUserDetails(null);
                        new PrefUtils().setLastActivationCheckTime(0);
                    }
                    // The call on the line above is only for logging; this second call makes the
                    // decision.
                    if (CommonUtils.verifyFifteenDaysActivationRefresh()) {
                        Log.d("tag", "isOnline: " + new ConnectivityUtils().isOnline());
                        // A refresh that is due needs a connection. Offline, the user is sent to
                        // wireless settings, and activationPending makes onResume try again.
                        if (new ConnectivityUtils().isOnline()) {
                            checkOnlineActivation(new ResultCallback() {
                                @Override
                                public void onResult(String message) {
                                    Log.d("tag", "onResponse: " + message);
                                    // A message ending in (111) or (151) stops the sequence with
                                    // the update alert. Any other message lets it continue,
                                    // including "Not Activated" and exception texts from
                                    // checkOnlineActivation: "success" leads to proceedToNext,
                                    // while "Error (151)" shows the alert.
                                    if (!message.toLowerCase().endsWith("(111)") && !message.toLowerCase().endsWith("(151)")) {
                                        proceedToNext();
                                    } else {
                                        activationPending = true;
                                        showUpdateAlert("Try updating app from play store or try back again");
                                    }
                                }
                            });
                        } else {
                            activationPending = true;
                            showOpenSettingsAlert("Please turn on the internet");
                        }
                    } else {
                        // No refresh is due, so the cached activation is accepted without a server
                        // call.
                        moveToMainActvity();
                    }
                } else {
                    // With a manual time zone, the online check is the only way forward.
                    if (new ConnectivityUtils().isOnline()) {
                        checkOnlineActivation(new ResultCallback() {
                            @Override
                            public void onResult(String message) {
                                if (!message.toLowerCase().endsWith("(111)") && !message.toLowerCase().endsWith("(151)")) {
                                    proceedToNext();
                                } else {
                                    activationPending = true;
                                    showUpdateAlert("Try updating app from play store or try back again");
                                }
                            }
                        });
                    } else {
                        // The alert offers both network settings and date settings, because either
                        // one fixing the problem lets the next attempt pass.
                        activationPending = true;
                        showInternetAlert("Device's date time settings are not set to Automatic.\nEither turn on your internet or set date time settings to Automatic.");
                    }
                }
            } else {
                // A user who is not activated skips the activation check completely.
                moveToMainActvity();
            }
        } catch (Settings.SettingNotFoundException e) {
           e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryAlert("Poor internet connection !!");
                }
            });

        }
    }

    /**
     * Receives the outcome of checkOnlineActivation as a message string, which verifyActivation
     * judges by how it ends.
     */
    public interface ResultCallback {
        public void onResult(String message);
    }

    /**
     * Picks the next screen once the activation check lets the flow through. It does nothing while
     * an install-report upload is marked in progress; onComplete and onStopped clear that mark and
     * call back in here. With an email stored, a missing password opens the lock screen in create
     * mode, an enabled app lock opens it in check mode, and otherwise MainActivity opens directly.
     * Without an email, the privacy policy dialog starts account selection.
     */
    public final void proceedToNext() {
        if (!PrefsManager.getInstance().getInitialDataLoadProgressState()) {
            Log.d("tag", "proceedToNext: " + new PrefUtils().getUserEmail());
            if (new PrefUtils().getUserEmail() != null) {
                // A password is created before the app-lock setting is checked, so a first run
                // always goes through CREATE.
                if (PrefsManager.getInstance().getPassword() == null) {
                    launchPasswordScreen(PasswordAction.CREATE);
                } else if (new PrefUtils().getApplockState()) {
                    launchPasswordScreen(PasswordAction.CHECK);
                } else {
                    proceedToMain();
                }
            } else {
                showPrivacyPolicy();
            }
        }
    }

    /**
     * Runs its work on a new thread, so verifyActivation and any server check it starts stay off
     * the main thread. When automatic time zone is on and the last shred date differs from today's
     * formatted date, the daily quota flag and the biweekly usage flag are cleared and the
     * processed file count is set back to 0.
     */
    public final void resetDailyLimits() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String presentDate = new DateUtils().formatedDateToday();
                PrefUtils prefUtils = new PrefUtils();
                boolean isAutoTimeset = false;
                try {
                    isAutoTimeset = Build.VERSION.SDK_INT >= Build.VERSION_CODES
                            .JELLY_BEAN_MR1 ?
                            Settings.Global.getInt(getContentResolver(), Settings.Global
                                    .AUTO_TIME_ZONE) == 1 : Settings.System.getInt(getContentResolver(),
                            Settings.System
                                    .AUTO_TIME_ZONE, 0) == 1;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                // If the setting lookup threw, isAutoTimeset stays false and the counters are left
                // as they are, because a manual clock could fake a new day.
                if (isAutoTimeset) {
                    if (prefUtils.getUserLastShredDate() != null) {
                        // A null last shred date means nothing has been recorded yet, so there is
                        // nothing to reset. The comparison ignores case on the formatted date
                        // text.
                        if (!prefUtils.getUserLastShredDate().equalsIgnoreCase(presentDate)) {
                            prefUtils.setDailyQuoteExceed(false);
                            prefUtils.setBiweeklyUsageLimit(false);
                            prefUtils.setProcesedFileCount(0);
                        }

                    }
                }
                // Runs in every case, whether or not a reset happened or the lookup failed.
                verifyActivation();
            }
        }).start();

    }

    /**
     * Passes the shared URIs on to MainActivity.
     */
    public final void openMainActivity() {
        // Retargets the reused launchIntent at MainActivity; the StartTo extra carries
        // StaticValues.FRAGMENT_HOME.
        launchIntent.setClass(this, MainActivity.class);
        launchIntent.putExtra(FROM_NOTIFICATION, fromNotification);
        launchIntent.putExtra("StartTo", StaticValues.FRAGMENT_HOME);
        launchIntent.putExtra(LIST_URI, sharedUris);
        startActivity(launchIntent);
        // Finishing takes the splash screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    /**
     * Shows the dialog only when Google Play services are available, because accepting it opens
     * the Play services account picker. Cancelling closes the activity unless the EULA help
     * fragment is showing. Accepting opens a picker limited to Google accounts, and its result
     * comes back in onActivityResult under request code 1313.
     */
    public final void showPrivacyPolicy() {
        if (checkPlayServices()) {
            if (isFinishing()) {
                return;
            }
            PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this, new EmailDialog.OnEmailEnteredListner() {
                @Override
                public void onCancelled() {
                    // The activity stays open while the EULA help fragment is visible;
                    // hideEulaHelp later shows this dialog again.
                    if (fragmentContainer.getVisibility() != View.VISIBLE) {
                        finish();
                    }

                }

                @Override
                public void onEmailEntered() {
                    Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                            .setAllowableAccountsTypes(Arrays.asList("com.google"))
                            .build());
                    startActivityForResult(intent, 1313);
                }
            });
            privacyPolicyDialog.show();
        }
    }

    /**
     * The three wrappers below differ only in their message. The shared OK handler in
     * showPermissionDialog always checks storage first and then phone state, whichever message was
     * shown.
     */
    public final void showContactPermissionDialog() {
        showPermissionDialog("Please turn on Read Contact Permission to continue");
    }

    public final void showPhoneStatePermissionDialog() {
        showPermissionDialog("Please turn on Access Phone State Permission to continue");
    }

    public final void showStoragePermissionDialog() {
        showPermissionDialog("Please turn on Access Storage Permission to continue.");
    }

    /**
     * Used when the storage-access picker returns without RESULT_OK. OK reruns checkPermissions
     * and cancelling finishes the activity. The work is posted to mainHandler, so any thread may
     * call it.
     */
    public final void showStoragePermissionRequest() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                permissionDialog = new AskMeDialog(SplashActivity.this, "Permission Request", "Please turn on Access Storage Permission to continue", "OK", null, new AskMeDialog.OnOkClickListner() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onOkPressed() {
                        checkPermissions();
                    }
                });
                if (!isFinishing()) {
                    permissionDialog.show();
                }
            }
        });
    }

    /**
     * Routes three request codes: 1313 from the account picker, REQUEST_PASSWORD from LockActivity
     * and REQUEST_SD_ACCESS from the document-tree picker. Any other code is ignored.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1313) {
            if (data != null) {
                // Stores the chosen account name as the user email, then restarts the sequence, so
                // that moveToMainActvity now finds an email.
                String emailId = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                Log.d("tag", "onActivityResult: " + emailId);
                new PrefUtils().setUserEmail(emailId);
                resetDailyLimits();
            } else {
                // A null result from the account picker closes the activity.
                finish();

            }

        } else {
            if (requestCode == StaticValues.REQUEST_PASSWORD) {
                if (data != null) {
                    // A CREATE result goes back through proceedToNext so the password and lock
                    // rules run again; any other action opens MainActivity on success. Any result
                    // other than RESULT_OK closes the activity.
                    if (data.getAction().equalsIgnoreCase(PasswordAction.CREATE.name())) {
                        if (resultCode == Activity.RESULT_OK) {
                            proceedToNext();
                        } else {
                            finish();
                        }
                    } else {
                        if (resultCode == Activity.RESULT_OK) {
                            proceedToMain();
                        } else {
                            finish();
                        }
                    }
                }

            } else if (requestCode == StaticValues.REQUEST_SD_ACCESS) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri treeUri = data.getData();

                        // Persist the granted read/write access to the URI
                        final int takeFlags = data.getFlags()
                                & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Only the read and write bits that the picker actually granted are
                        // persisted; for example, a grant with only the read bit set persists read
                        // access alone.
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        // After the grant is persisted, the permission chain resumes.
                        checkPermissions();
                    }
                } else {
                    // A refused or cancelled picker shows the storage request dialog, whose OK
                    // calls checkPermissions again.
                    showStoragePermissionRequest();
                }
            }
        }


    }

    /**
     * Back first closes the EULA help and shows the privacy dialog again; only when no help is
     * showing does it leave the activity.
     */
    @Override
    public void onBackPressed() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideEulaHelp();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Only install-report results are handled. The in-progress mark is cleared first, so
     * proceedToNext is no longer held back. Success restarts the whole sequence through
     * resetDailyLimits, while failure goes straight to proceedToNext.
     */
    @Override
    public void onComplete(ResultObject result) {
        if (result.request == UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST) {
            PrefsManager.getInstance().setInitialDataLoadProgressState(false);
            if (result.status) {
                resetDailyLimits();
            } else {
                proceedToNext();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Initialized before anything else here reads PrefsManager, including proceedToNext and
        // the LoadTask callbacks.
        PrefsManager.getInstance().init(this);
        statusText = findViewById(R.id.tv_loading);
        fragmentContainer = findViewById(R.id.frag_container);
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        mainHandler = new Handler();
        launchIntent = new Intent();
        // Clears the static video ad name and URL kept on VideoPlayerActivity on each launch.
        VideoPlayerActivity.videoAdName = null;
        VideoPlayerActivity.videoAdURL = null;
        // The permission chain starts two seconds after creation; by then the intent below has
        // already been read into fromNotification and sharedUris.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setScanningStatus(false);
                checkPermissions();
            }
        }, 2000);
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra(FROM_NOTIFICATION, false);
            // ClipData is only read when the intent also carries extras.
            if (intent.getExtras() != null) {
                if (intent.getClipData() != null) {
                    ClipData clipData = intent.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        // An item with no URI falls back to its text parsed as a URI; an item with
                        // neither is skipped, so sharedUris can hold fewer entries than the clip
                        // has items.
                        if (uri == null && item.getText() != null) {
                            uri = Uri.parse(item.getText().toString());
                        }
                        if (uri != null) {
                            sharedUris.add(uri);
                        }
                    }
                }
            }
        }

    }

    /**
     * Codes 123 and 127 match the storage and phone-state requests made in checkPermissions and
     * showPermissionDialog. A grant reruns checkPermissions so the next permission is handled; a
     * denial, or a cancelled request with empty result arrays, shows the matching explanation
     * dialog. Any other code simply reruns checkPermissions.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    showStoragePermissionDialog();


                }
                break;
            case 127:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                } else {
                    showPhoneStatePermissionDialog();


                }
                break;

            default:
                checkPermissions();
                break;
        }

    }

    /**
     * Resumes the sequence when the user returns from settings or the store while
     * activationPending is set: missing permissions are asked for again, and otherwise
     * resetDailyLimits repeats the activation check. On first launch the flag is false, so the
     * delayed call in onCreate starts the sequence instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activationPending) {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showStoragePermissionDialog();
            } else if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                showPhoneStatePermissionDialog();
            } else {
                resetDailyLimits();
            }
        }

    }

    /**
     * Marks the install-report upload as in progress, which makes proceedToNext do nothing until
     * onComplete or onStopped clears the mark.
     */
    @Override
    public void onStart(ResultObject result) {
        if (result.request == UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST) {
            PrefsManager.getInstance().setInitialDataLoadProgressState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A stopped install report clears the in-progress mark and continues with proceedToNext,
     * without restarting the activation check.
     */
    @Override
    public void onStopped(ResultObject result) {
        if (result.request == UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST) {
            PrefsManager.getInstance().setInitialDataLoadProgressState(false);
            proceedToNext();
        }
    }

    /**
     * Hides the container without removing the help fragment, then shows the privacy dialog again.
     */
    public void hideEulaHelp() {
        fragmentContainer.setVisibility(View.GONE);

        showPrivacyPolicy();
    }

    public void onEulaWarningClick(View view) {

    }


    /**
     * Loads the EULA section of the bundled help page into the fragment container. The container's
     * visibility is what onBackPressed and the privacy dialog's cancel handler test.
     */
    public void showEulaHelp() {
        fragmentContainer.setVisibility(View.VISIBLE);
        Fragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString("help_url", "file:///android_asset/help/index.html#eula");
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, fragment, null).commit();
    }

    /**
     * Shows a permission explanation on the UI thread. On OK it handles storage first, then phone
     * state. When the system would not show a rationale, which after a denial means it will no
     * longer prompt, the user is sent to the app's details screen and activationPending is set so
     * that onResume resumes. Otherwise the permission is requested again with code 123 or 127. If
     * both permissions are already granted, OK does nothing more.
     */
    public final void showPermissionDialog(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                permissionDialog = new AskMeDialog(SplashActivity.this, "Permission Request", message, "OK", null, new AskMeDialog.OnOkClickListner() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onOkPressed() {
                        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                activationPending = true;
                                new CommonUtils(DFSshredderEnterprise.appContext).startInstalledAppDetailsActivity();
                            } else {

                                ActivityCompat.requestPermissions(SplashActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        123);

                                // 123 is an
                                // app-defined int constant. The callback method gets the
                                // result of the request.
                            }

                        } else {
                            if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this,
                                        Manifest.permission.READ_PHONE_STATE)) {
                                    activationPending = true;
                                    new CommonUtils(DFSshredderEnterprise.appContext).startInstalledAppDetailsActivity();
                                } else {

                                    ActivityCompat.requestPermissions(SplashActivity.this,
                                            new String[]{Manifest.permission.READ_PHONE_STATE},
                                            127);

                                    // 127 is an
                                    // app-defined int constant. The callback method gets the
                                    // result of the request.
                                }

                            }

                        }


                    }
                });
                if (!isFinishing()) {
                    permissionDialog.show();
                }
            }
        });

    }


    public final void proceedToMain() {
        openMainActivity();
    }

    /**
     * Handles runtime permissions one at a time: storage, then phone state, then resetDailyLimits.
     * Each request's result comes back through onRequestPermissionsResult, which calls this method
     * again, so one call deals with at most one missing permission. When SystemUtil.isAndroid5
     * returns true, both checks are skipped. When a rationale should be shown, the explanation
     * dialog comes first and its OK makes the request.
     */
    @SuppressLint("InlinedApi")
    public final void checkPermissions() {
        long startime = System.currentTimeMillis();
        if (!SystemUtil.isAndroid5()) {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showStoragePermissionDialog();
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            123);

                    // 123 is an
                    // app-defined int constant. The callback method gets the
                    // result of the request.
                }

            } else {
                if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.READ_PHONE_STATE)) {

                        showPhoneStatePermissionDialog();
                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                127);

                        // 127 is an
                        // app-defined int constant. The callback method gets the
                        // result of the request.
                    }

                } else {
                    resetDailyLimits();
                }

            }

        } else {
            resetDailyLimits();
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED, including the app-op denial that PermissionChecker
     * can report, counts as missing.
     */
    public boolean hasPermission(String permission) {
        if (PackageManager.PERMISSION_GRANTED == PermissionChecker.checkCallingOrSelfPermission(this, permission)) {
            return true;
        }
        return false;
    }


    /**
     * Posts to the UI thread so background work can call it. true shows the scanning message, and
     * false restores the website string resource.
     */
    public final void setScanningStatus(final boolean status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    statusText.setText("Scanning memory, please wait...");
                } else {
                    statusText.setText(R.string.txt_website);
                }
            }
        });
    }

    /**
     * Fetches the Firebase instance ID token asynchronously. It sends the token through
     * UserService only when no ID is stored or the stored ID differs from it, ignoring case. A
     * failed task is dropped without a retry.
     */
    public final void registerGcmToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            task.getException();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        if (new PrefUtils().getGCMID() == null || !new PrefUtils().getGCMID().equalsIgnoreCase(token))
                            new UserService(SplashActivity.this).updateGcmId(token, false);


                    }
                });
    }

    /**
     * The launch is posted to the UI thread because proceedToNext can run on the worker thread.
     * The action name travels as the intent action and is compared again in onActivityResult.
     */
    public final void launchPasswordScreen(final PasswordAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, LockActivity.class);
                intent.setAction(action.name());
                startActivityForResult(intent, StaticValues.REQUEST_PASSWORD);
            }
        });
    }

    /**
     * Asks the server for the current activation state and reports a message to callback on the
     * calling thread. With no cached user details or no connection it reports "Not Activated". A
     * reply carrying data refreshes the cached details on "success"; any other message clears them
     * and zeroes the last check time. A reply without data keeps the cache, and for an activated
     * user any message not ending in (111) or (151) becomes "success". Exceptions report their
     * localized message.
     */
    public void checkOnlineActivation(final ResultCallback callback) {
        String userLastData;
        userLastData = new PrefUtils().getUserDetails();
        if (userLastData == null || !new ConnectivityUtils().isOnline()) {
            Log.d("tag", "checkOnlineActivation: " + userLastData);
            callback.onResult("Not Activated");
        } else {
            Log.d("tag", "checkOnlineActivation: " + ORMDroidApplication.isInitialized());
            // Reads the locally stored install record, which is null before ensureInstallDetails
            // has saved one.
            IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
            if (details != null) {
                try {
                    ResultObject resultObject = new UserService().checkUserActivationStatus(details.userid, true);
                    if (resultObject.data != null) {
                        if (resultObject.message.equals("success")) {
                            new PrefUtils().setUserDetails(resultObject.data.toString());
                            callback.onResult(resultObject.message);
                        } else {
                            new PrefUtils().setUserDetails(null);
                            new PrefUtils().setLastActivationCheckTime(0);
                            callback.onResult(resultObject.message);
                        }
                    } else {
                        // When the user is not activated there is no callback in this branch, so
                        // verifyActivation's flow stops here.
                        if (new PrefUtils().isUserActivated()) {
                            if (resultObject.message.toLowerCase().endsWith("(151)") || resultObject.message.toLowerCase().endsWith("(111)")) {
                                callback.onResult(resultObject.message);
                            } else {
                                callback.onResult("success");
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    callback.onResult(e.getLocalizedMessage());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    callback.onResult(e.getLocalizedMessage());
                }

            } else {
                // With no install record yet, one is created and uploaded. verifyActivation
                // restarts only when the record is already complete; otherwise the upload's
                // LoadTask callbacks carry the flow on.
                if (ensureInstallDetails()) {
                    verifyActivation();
                }
            }
        }
    }


    /**
     * Returns true only for ConnectionResult.SUCCESS. For a user-recoverable error it also shows
     * Google's resolution dialog on the UI thread, unless the activity is finishing. Callers stop
     * their step when it returns false.
     */
    public boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!isFinishing())
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            GooglePlayServicesUtil.getErrorDialog(resultCode, SplashActivity.this,
                                    9000).show();
                        }
                    });
                }
            return false;
        }
        return true;
    }

    /**
     * Converts the time since lastTime, measured on the elapsedRealtime clock, to seconds as text;
     * for example, a 1500 ms gap gives "1.5". lastTime must come from SystemClock.elapsedRealtime,
     * not from currentTimeMillis.
     */
    public String eLapsedTime(long lastTime) {
        long elapsedTime = SystemClock.elapsedRealtime() - lastTime;
        double elapsedSecond = elapsedTime / 1000.0;
        return String.valueOf(elapsedSecond);

    }

    /**
     * A three-button alert used when the time zone is manual and the device is offline. The
     * network and date buttons open the matching system settings, where activationPending, set by
     * the caller, lets onResume try again. Exit finishes the activity.
     */
    public final void showInternetAlert(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
                alertDialog.setTitle("Alert");
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Internet Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Time Zone settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                if (!isFinishing()) {
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * OK dismisses the alert and opens wireless settings; onResume then reruns the sequence
     * because the caller set activationPending. Cancelling finishes the activity.
     */
    public final void showOpenSettingsAlert(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeDialog = new AskMeDialog(SplashActivity.this, "Alert", message, "Open settings", "Exit", new AskMeDialog.OnOkClickListner() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onOkPressed() {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                });
                if (!isFinishing()) {
                    activeDialog.show();
                }
            }
        });
    }

    /**
     * Retry restarts from resetDailyLimits rather than from the step that failed, so the
     * daily-limit check and the activation check both run again.
     */
    public final void showRetryAlert(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeDialog = new AskMeDialog(SplashActivity.this, "Alert", message, "Retry", "Exit", new AskMeDialog.OnOkClickListner() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onOkPressed() {
                        if (activeDialog != null) {
                            activeDialog.dismiss();
                        }
                        resetDailyLimits();
                    }
                });
                if (!isFinishing()) {
                    activeDialog.show();
                }
            }
        });
    }

    /**
     * Update opens the store page for this package name; activationPending, set by the caller,
     * makes onResume rerun the sequence when the user comes back.
     */
    public final void showUpdateAlert(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                activeDialog = new AskMeDialog(SplashActivity.this, "Alert", message, "Update", "Exit", new AskMeDialog.OnOkClickListner() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }

                    @Override
                    public void onOkPressed() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                });
                if (!isFinishing()) {
                    activeDialog.show();
                }
            }
        });
    }

    /**
     * Makes sure a local install record exists and has been uploaded. A missing record is created
     * with the stored email, the current time and is_uploaded 0, and device info is saved
     * alongside it; a blank email is filled in from preferences. While the record is not uploaded
     * or has no server userid, an upload starts and false is returned. For example, is_uploaded 1
     * with userid 0 still uploads and returns false.
     */
    public final boolean ensureInstallDetails() {
        IDetailsEntity details = Entity.query(IDetailsEntity.class).execute();
        if (details == null) {
            details = new IDetailsEntity();
            details.emailId = new PrefUtils().getUserEmail();
            details.installTime = new Date();
            details.is_uploaded = 0;
            details.save();
            new DeviceUtils().getDeviceInfo().save();

        }
        if (details.emailId == null || details.emailId.trim().length() == 0) {
            details.emailId = new PrefUtils().getUserEmail();
            details.save();
        }
        if (details.is_uploaded == 0 || details.userid == 0) {
            new UserService(SplashActivity.this).uploadInstallDetails(details, false);
            return false;
        }

        return true;
    }

    /**
     * Does not open MainActivity itself: it makes sure an account exists and then hands off to
     * proceedToNext. Without Play services only the error dialog appears. A missing or blank email
     * shows the privacy dialog. Online, a user who is not activated gets the install record
     * ensured and, once it is complete, the token registered; an activated user also uploads usage
     * stats. Offline, both go straight to proceedToNext.
     */
    public void moveToMainActvity() {
        if (checkPlayServices()) {
            if (new PrefUtils().getUserEmail() == null || new PrefUtils().getUserEmail().trim().length() <= 0) {
                if (!isFinishing()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPrivacyPolicy();
                        }
                    });

                }
            } else {
                // proceedToNext runs in all three of the branches below for a user who is not
                // activated; only the token registration depends on a complete install record.
                if (!new UserService().checkActivated()) {
                    if (new ConnectivityUtils().isOnline()) {
                        boolean isProceed = ensureInstallDetails();
                        if (isProceed) {
                            registerGcmToken();
                            proceedToNext();
                        } else {
                            proceedToNext();
                        }
                    } else {
                        proceedToNext();
                    }

                } else {
                    if (new ConnectivityUtils().isOnline()) {
                        if (ensureInstallDetails()) {
                            registerGcmToken();
                            UserService serviceCaller = new UserService(SplashActivity.this);
                            serviceCaller.uploadUsageStats(true);
                        }
                    }
                    proceedToNext();
                }
            }

        }
    }

    /**
     * An activation that succeeds and one that is cancelled both restart the sequence through
     * resetDailyLimits, which checks the new state again.
     */
    @Override
    public void onActivationEvent() {
        resetDailyLimits();
    }

    @Override
    public void onActivationRequestCancelled() {
        resetDailyLimits();
    }
}
