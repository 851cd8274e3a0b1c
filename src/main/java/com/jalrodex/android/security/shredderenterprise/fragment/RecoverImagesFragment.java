/*
 * Lists recoverable image files in a grid as a background scan finds them, and gates the
 * free-space shred behind activation or a rewarded video. onCreateView binds the views and starts
 * a ScanRecoverFileTask. Its progress callback turns each found File into a RecoverFile, appends
 * it to recoverFiles and hands that list to the grid's adapter. Its completion callback hides the
 * spinner. The save button and both reward paths (AdColony reward, or the bundled video returning
 * through onActivityResult) lead into startFreeSpaceShredding, which either shows the unlock
 * dialog or opens the shred-now screen with FREE_SPACE requested. The scan is cancelled on back
 * press and when the view is destroyed.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.VideoPlayerActivity;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.model.RecoverFile;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ProgressCallback;
import com.jalrodex.android.security.shredderenterprise.utils.ScanRecoverFileTask;
import com.jalrodex.android.security.shredderenterprise.views.GridviewRecover;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

import java.io.File;
import java.util.ArrayList;

public class RecoverImagesFragment extends Fragment implements OnBackPressedListner {


    public Button moreDetailsButton;
    public GridviewRecover recoverAdapter;
    public Button saveButton;
    public GridView imageGrid;
    public ProgressBar progressBar;

    /**
     * Field initializers run when the fragment is constructed, so every path below is fixed from
     * the external storage directory at that moment. For example, folder_path is the storage root
     * followed by /Android/data.
     */
    public String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public String androidDataPath = "/Android/data";
    String folder_path = storageRoot + androidDataPath;
    String sstConfigFilePath = folder_path + "/.sstconfig";
    public String recoveryFolderName = "/DFS RECOVERY/";
    public String recoveryFolderPath = storageRoot + recoveryFolderName;
    String previousAppConfigFile = folder_path + "/.com.recentitems";
    String recoverDirectoryPath = recoveryFolderPath + "/IMAGES";
    /**
     * This single list instance is given to the adapter when it is created and is passed again on
     * every progress callback, so the grid and this field always refer to the same items.
     */
    public ArrayList<RecoverFile> recoverFiles=new ArrayList<>();

    /**
     * Kept in a field so that onBackPressed and onDestroyView can cancel the scan started in
     * onCreateView.
     */
    public ScanRecoverFileTask scanTask;

    /**
     * Only the video-ad request with RESULT_OK is handled here; any other request code or result
     * does nothing beyond the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VIDEO_AD_REQUEST is the request code used when launching VideoPlayerActivity as the fallback
        // ad. RESULT_OK from it is logged as an earned reward before the shredding check is
        // retried.
        if (requestCode == MainActivity.VIDEO_AD_REQUEST && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_ADS);
            bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "LOCAL_AD_VIDEO");
            bundle.putString(CommonUtils.PROPERTY_REWARD_EARNED, String.valueOf(true));
            MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);
            startFreeSpaceShredding();
        }

    }

    /**
     * Cancels the scan with interruption allowed, switches the hub to the home fragment and
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        scanTask.cancel(true);
        MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
        return true;
    }

    /**
     * Inflates the recover layout, wires both buttons, attaches the adapter before the scan starts
     * so that early results have a grid to go into, and registers this fragment for back presses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recover, container, false);
        imageGrid = view.findViewById(R.id.grid);
        moreDetailsButton = view.findViewById(R.id.more_details);
        saveButton = view.findViewById(R.id.save);
        progressBar = view.findViewById(R.id.progress);

        moreDetailsButton
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Explains to the user that earlier shredding operations remove
                        // deleted-file traces, which is why the grid may show few or no images.
                        AlertDialog.Builder mainDialog = new AlertDialog.Builder(getActivity());
                        mainDialog.setTitle("Message Box");

                        StringBuilder details = new StringBuilder();
                        details.append(
                                "While performing following operations: "
                                        + "Freespace Shredding ,"
                                        + "Shredding individual files, "
                                        + "External & Internal Storage Shredding "
                                        + "all the traces of previously deleted files from your device are destroyed.")
                                .append("\n").append("")
                                .append("\n").append("We have implemented this feature to ensure  the safety of users personal data. "
                                + "Please check the recovery again when a new files is deleted from gallery.");


                        mainDialog.setMessage(details.toString());
                        mainDialog.setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        getActivity().finishActivity(0);
                                    }
                                });

                        mainDialog.create().show();
                    }
                });

        if (new UserService().checkActivatedOffline()) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
        MainActivity.hub.loadAdAgain();
        // The adapter is created over recoverFiles while the list is still empty; the scan
        // callbacks fill it afterwards.
        recoverAdapter=new GridviewRecover(getActivity(),recoverFiles);
        imageGrid.setAdapter(recoverAdapter);

        //Scan list of recover images in background thread
        scanTask = new ScanRecoverFileTask(new ProgressCallback() {
            @Override
            public void onProgress(File file, int length) {

                // Each callback converts one file and then passes the whole list again, so after n
                // callbacks the adapter has been given a list of n entries.
                recoverFiles.add(toRecoverFile(file));
                recoverAdapter.addToEnd(recoverFiles);

            }

            @Override
            public void onComplete(ArrayList<File> files, int length) {
                // Completion only hides the spinner; the grid is already filled by the onProgress
                // calls.
                progressBar.setVisibility(View.GONE);
            }
        }, false);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This static field is set before the gate runs, so it stays set even when the
                // unlock dialog is shown and no shred starts.
                ShredNowFragment.operationType = "RECOVERY_FILES";
                startFreeSpaceShredding();
            }
        });

        // Makes the hub send back presses to this fragment's onBackPressed.
        MainActivity.hub.setOnBackPressedListner(this);

        return view;
    }

    /**
     * Stops the scan when the view goes away, the same way onBackPressed does for back navigation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        scanTask.cancel(true);
    }

    /**
     * The gate passes when either flag is true. With activated=false and earned=false the unlock
     * dialog is shown. With either flag true, the method logs the click, sets the requested shred
     * type and opens the shred-now screen.
     */
    public void startFreeSpaceShredding() {
        if (!new PrefUtils().isUserActivated() && !new PrefUtils().isUserEarned()) {
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_DIALOG");
            MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            // If the hub activity is finishing, no dialog is shown and the call has no visible
            // effect.
            if (!MainActivity.hub.isFinishing()) {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.hub)
                        .setTitle("Product not Activated")
                        .setMessage("Please purchase DFS Shredder or watch an reward video to unlock this feature.")
                        .setNeutralButton("Cancel", null)
                        .setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                                bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_DIALOG_BUT_NOW");
                                MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                                GetBasicPromoPlansFragment getBasicPromoPlansFragment = new GetBasicPromoPlansFragment();
                                // Buy Now opens the promo plans screen under the buy-key action
                                // instead of starting a shred.
                                MainActivity.hub.changeFragmentSmoothly(getBasicPromoPlansFragment, StaticValues.ACTION_BUY_KEY);
                            }
                        }).setNegativeButton("Watch video", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AdColonyInterstitial ad = MainActivity.hub.rewardedAd;
                                // With no loaded or unexpired AdColony ad, the bundled video is
                                // played instead, and its result comes back through
                                // onActivityResult with VIDEO_AD_REQUEST.
                                if (ad == null || ad.isExpired()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_ADS);
                                    bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "LOCAL_AD_VIDEO");
                                    MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);
                                    Intent intent = new Intent(MainActivity.hub, VideoPlayerActivity.class);
                                    startActivityForResult(intent, MainActivity.VIDEO_AD_REQUEST);

                                } else {
                                    // On reward, the event is logged and the earned flag is stored
                                    // before re-entering startFreeSpaceShredding, so that the
                                    // check at its top can pass. Another ad is also loaded for the
                                    // next time one is needed.
                                    AdColonyRewardListener listener = new AdColonyRewardListener() {
                                        @Override
                                        public void onReward(AdColonyReward adColonyReward) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_ADS);
                                            bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "REWARD_AD_VIDEO");
                                            bundle.putString(CommonUtils.PROPERTY_REWARD_EARNED, String.valueOf(true));
                                            MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);

                                            new PrefUtils().setIsUserEarned(true);
                                            MainActivity.hub.loadAdAgain();
                                            startFreeSpaceShredding();
                                        }
                                    };
                                    MainActivity.hub.showAD(listener);
                                }
                            }
                        }).create();
                alertDialog.show();
            }

        } else {
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHRED_FREE_SPACE_YES");
            MainActivity.hub.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            // The static requested type must be set before displayView so the shred-now screen
            // sees FREE_SPACE when it opens.
            ShredNowFragment.requestedType = Shred_Type.FREE_SPACE;
            MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
        }
    }

    /**
     * Copies four attributes of the file into a new RecoverFile. By java.io.File rules, a file
     * that no longer exists yields 0 for both lastModified and length. getPath keeps the form the
     * File was built with, while getAbsolutePath resolves it against the working directory.
     */
    public RecoverFile toRecoverFile(File f) {
        RecoverFile img = new RecoverFile();
        img.setLastModified(f.lastModified());
        img.setAbsolutePath(f.getAbsolutePath());
        img.setPath(f.getPath());
        img.setLength(f.length());
        return img;
    }
}
