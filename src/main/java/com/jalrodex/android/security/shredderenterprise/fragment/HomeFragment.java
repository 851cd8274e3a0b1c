/*
 * Home screen of a file shredder. It shows how many files, and how much space, each category
 * (images, videos, audio, documents) takes on internal and external storage, and sends taps on to
 * the selector or shred screens through MainActivity.hub.displayView. Per-category sizes are
 * computed in the background and cached on fields of MainActivity.hub, and the show* methods read
 * them back into the labels. Gated actions need activation or an earned reward; otherwise showAd
 * offers purchase, a rewarded AdColony video, or a local video whose result returns in
 * onActivityResult and replays the gated click. Once a day the fragment fetches a JSON config
 * holding a video ad URL and app version, then downloads the video with PRDownloader; it also
 * keeps a reminder alarm armed and lists files shared into the app for shredding under a free
 * daily quota.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.NoobShreddingEngine;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.VideoPlayerActivity;
import com.jalrodex.android.security.shredderenterprise.adapter.ShredFilesAdapter;
import com.jalrodex.android.security.shredderenterprise.background.FileShredderEngine;
import com.jalrodex.android.security.shredderenterprise.entities.SizeSummery;
import com.jalrodex.android.security.shredderenterprise.enums.FileTypes;
import com.jalrodex.android.security.shredderenterprise.enums.Shred_Type;
import com.jalrodex.android.security.shredderenterprise.enums.StorageSource;
import com.jalrodex.android.security.shredderenterprise.listners.MyGestureListener;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.reciever.ScanRecoveryFilesReceiver;
import com.jalrodex.android.security.shredderenterprise.service.ScanRecoveryFilesService;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.MemoryUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, swipes over the top area and the activity's back press; almost every
 * method reaches the activity through the static MainActivity.hub, so that must be set before this
 * fragment is shown.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, MyGestureListener.SwipeGestureCallBack,
        OnBackPressedListner {
    /**
     * Labels for the chosen category; showImages, showVideos, showAudio and showDocs fill them
     * from the cached per-storage stats.
     */
    public TextView tvSelected, tvSelectedCategory, tvTotalSelected, tvTotalSize;
    public TextView tvSelectedCategoryInInternal;
    /**
     * Per-storage count and size labels, hidden and emptied by updateCategoryView(true, ...) and
     * shown again by showStatsViews.
     */
    public TextView tvCountInternal, tvInternalSize;
    public TextView tvSelectedCategoryInExternal;
    public TextView tvCountExternal, tvExternalSize;
    /**
     * Spinners shown in place of the size labels while a storage's stats for the category are
     * still null on MainActivity.hub.
     */
    public ProgressBar progressExternalSize, progressInternalSize;
    /**
     * Category icons; the show* methods swap the backgrounds so only the chosen category's icon
     * uses its highlighted drawable.
     */
    public ImageView ivSelectedCategory, ivImages, ivVideos, ivAudios, ivDocs, ivWhatsappData;
    /**
     * Holds the result of the last UserService.checkActivated call made for the ivWhatsappData
     * action.
     */
    public boolean activated = false;
    /**
     * Action buttons and the per-category background strips; lvShredFreeSpace is also the view
     * that animateProgress blinks.
     */
    public LinearLayout lvSelectFiles, lvShredFile, lvShredSd, lvShredFreeSpace, lvShredDevice, bgImage, bgVideo, bgAudio, bgDoc, bgWhatsApp;
    /**
     * Set true in onDestroyView and false in onCreateView; animateProgress stops touching views
     * once it is true.
     */
    public boolean viewDestroyed = false;
    /**
     * Milliseconds counted by animateProgress, 200 per step; onCreateView resets it to 0 so a new
     * blink starts from the beginning.
     */
    public int blinkElapsed = 0;
    public RelativeLayout topLayout;
    /**
     * Static, so the chosen category outlives the fragment; 0 means none chosen yet, and
     * onCreateView then picks VIEW_IMAGE. loadCategorySizes compares against it to tell whether a
     * finished load is still the one on screen.
     */
    public static int currentCategory;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread,
     * including those posted from background code.
     */
    public Handler uiHandler;
    /**
     * Built on first use by getOrCreateMemoryUtils; use that method rather than reading the field
     * directly.
     */
    public MemoryUtils memoryUtils;
    /**
     * The view whose click was gated; after a reward or a successful local video, onClick is
     * called again with it so the action goes ahead.
     */
    public View lastClickedView;
    public AlarmManager alarmManager;
    /**
     * Broadcast to ScanRecoveryFilesReceiver, rebuilt on each checkAlarm call.
     */
    public PendingIntent alarmIntent;
    /**
     * Built by showFileTobeShredded; its paths list holds the checked files, read by the shred
     * button, by showExceedAd's reward listener and by onActivityResult.
     */
    public ShredFilesAdapter shredFilesAdapter;
    /**
     * Dialog listing shared-in files; made once and refilled by each showFileTobeShredded call.
     */
    public Dialog sharedFilesDialog;
    /**
     * Set, to true, in showExceedAd when the local video is started; onActivityResult then shreds
     * the selected files instead of replaying lastClickedView.
     */
    public boolean exceedVideoRequested;
    /**
     * Config fetch started by init; showAd and showExceedAd cancel it before a local video plays,
     * so its isCancelled check skips the ad download.
     */
    public AsyncTask videoAdTask;

    /**
     * Decides whether the ad and version config must be fetched again. It is fetched when nothing
     * is cached or the cache is not from today; otherwise the cached URL is reused.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new Handler();

        // Today's date as a string from DateUtils, compared with the date stored by the last
        // fetch.
        String currentDate = new DateUtils().formatedDateToday();
        // A version of 0 or a null URL means no fetch has completed yet.
        if (new PrefUtils().getLatestAppVersion() == 0 || new PrefUtils().getVideoURLAvailable()
                == null) {
           init();
        }else{
            if (new PrefUtils().getLastInfoDate() == null || !new PrefUtils().getLastInfoDate()
                    .equalsIgnoreCase(currentDate) ) {
                init();
            }else{
                // The file name is the URL's last path segment; downloadAdVideo and clearOldFiles
                // use it as the name of the file kept in the VideoAds directory.
                VideoPlayerActivity.videoAdURL = new PrefUtils().getVideoURLAvailable();
                VideoPlayerActivity.videoAdName = Uri.parse(VideoPlayerActivity.videoAdURL)
                        .getLastPathSegment();
            }
        }

    }
    /**
     * Binds the views, hooks the listeners and starts the first category display and size load. It
     * also arms the reminder alarm, lists any files shared into the app, and blinks the free-space
     * button when the activity came from a notification.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home2, container, false);

        tvCountExternal = rootView.findViewById(R.id.tv_count_external);
        tvCountInternal = rootView.findViewById(R.id.tv_count_internal);
        TextView recoverFileView = rootView.findViewById(R.id.recover_file);
        tvExternalSize = rootView.findViewById(R.id.tv_external_size);
        progressExternalSize = rootView.findViewById(R.id.progress_external_size);
        progressInternalSize = rootView.findViewById(R.id.progress_internal_size);
        tvInternalSize = rootView.findViewById(R.id.tv_internal_size);
        tvSelected = rootView.findViewById(R.id.tv_selected);
        tvSelectedCategory = rootView.findViewById(R.id.tv_selected_category);
        tvSelectedCategoryInExternal = rootView.findViewById(R.id.tv_selected_category_in_external);
        tvSelectedCategoryInInternal = rootView.findViewById(R.id.tv_selected_category_in_internal);
        tvTotalSelected = rootView.findViewById(R.id.tv_total_selected);
        tvTotalSize = rootView.findViewById(R.id.tv_total_size);
        ivSelectedCategory = rootView.findViewById(R.id.iv_selected_category);
        ivImages = rootView.findViewById(R.id.iv_images);
        ivVideos = rootView.findViewById(R.id.iv_videos);
        ivAudios = rootView.findViewById(R.id.iv_audios);
        ivDocs = rootView.findViewById(R.id.iv_docs);
        ivWhatsappData = rootView.findViewById(R.id.iv_whatsapp_data);
        lvSelectFiles = rootView.findViewById(R.id.lv_select_files);
        lvShredFile = rootView.findViewById(R.id.lv_shred_file);
        lvShredFreeSpace = rootView.findViewById(R.id.lv_shred_free_space);
        lvShredSd = rootView.findViewById(R.id.lv_shred_sd);
        lvShredDevice = rootView.findViewById(R.id.lv_shred_device);
        topLayout = rootView.findViewById(R.id.lv_top);
        bgImage = rootView.findViewById(R.id.bg_image);
        bgVideo = rootView.findViewById(R.id.bg_video);
        bgAudio = rootView.findViewById(R.id.bg_audio);
        bgDoc = rootView.findViewById(R.id.bg_doc);
        bgWhatsApp = rootView.findViewById(R.id.bg_whats_app);
        ProgressBar recoverProgress = rootView.findViewById(R.id.recover_file_progress);

        // ivWhatsappData is left out here because it gets its own listener further down.
        lvSelectFiles.setOnClickListener(this);
        lvShredFile.setOnClickListener(this);
        lvShredDevice.setOnClickListener(this);
        lvShredFreeSpace.setOnClickListener(this);
        lvShredSd.setOnClickListener(this);
        ivAudios.setOnClickListener(this);
        ivDocs.setOnClickListener(this);
        ivImages.setOnClickListener(this);
        ivVideos.setOnClickListener(this);

        /* Swiping over the top area switches the category */
        MyGestureListener gestureListener = new
                MyGestureListener(getActivity());


        /* Set up the listener */
        topLayout.setOnTouchListener(gestureListener);
        // Swipes over the top layout arrive in onSwipe, which cycles the category.
        gestureListener.setSwipeGestureCallBack(this);

        // Keeps the category from before a recreation, since the field is static.
        if (currentCategory == 0 ) {
            currentCategory = StaticValues.VIEW_IMAGE;
        }
        // Posted, so switchCategory runs on a later turn of the main loop, after this method has
        // returned the view.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                switchCategory(currentCategory);
            }
        });


        // Stores lastClickedView = v, so a replay after a reward or a finished local video goes
        // through onClick's ivWhatsappData branch, which repeats this gate and dialog.
        ivWhatsappData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activated = new UserService().checkActivated();
                lastClickedView = v;
                Bundle bundle = new Bundle();
                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                bundle.putString(CommonUtils.PROPERTY_SECTION, "WHATS_APP");
                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                // Not activated and no reward earned: the ad dialog is shown instead of the
                // warning.
                if (!activated && !new PrefUtils().isUserEarned()) {
                    showAd();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeFragment.this
                            .getActivity());

                    builder.setTitle("WARNING");

                    builder.setMessage("Please be advised this operation will result in clear all " +
                            "of your whatsapp media files. do you wish to proceed? ");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets the shred type before displayView switches screens; unlike the
                            // matching branch in onClick, operationType is left as it was.
                            ShredNowFragment.requestedType=Shred_Type.WhatsappData;
                            MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "WHATS_APP_DIALOG_YES");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "WHATS_APP_DIALOG_NO");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
        // Clears the progress shown by the select-files click, resets the title and makes this
        // fragment take the activity's back presses.
        MainActivity.hub.cancelProgress(true);
        MainActivity.hub.setTitle(getString(R.string.app_name));
        MainActivity.hub.setOnBackPressedListner(this);
        // Loads image sizes whatever the current category is; the switchCategory call posted above
        // loads the current one.
        loadCategorySizes(StaticValues.VIEW_IMAGE);

        checkAlarm();
        // A non-empty mArrayUri means files were shared into the app, so they are listed for
        // shredding.
        if (MainActivity.hub != null) {
            if (MainActivity.hub.mArrayUri.size() > 0){
                showFileTobeShredded();
            }
        }
        // Resets the blink state for the new view; onDestroyView set viewDestroyed for the old
        // one.
        blinkElapsed=0;
        viewDestroyed=false;
        if (MainActivity.hub !=null){
            // Coming from a notification, the free-space button blinks for about three seconds.
            if (MainActivity.hub.fromNotification){
                animateProgress();
            }
        }
        return rootView;
    }
    /**
     * Keeps the stored reminder time in the future and arms a one-shot RTC alarm for it on every
     * call. A stored time that has passed is moved to today's 19:00:00 if that is still ahead.
     * Otherwise it becomes now + RECOVER_FILES_REMINDER_TIME + diff, where diff is negative.
     * Example: at 21:30, diff is minus 2.5 hours, so the new time is today's 19:00 plus
     * RECOVER_FILES_REMINDER_TIME.
     */
    public void checkAlarm(){
        alarmManager = (AlarmManager) MainActivity.hub.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MainActivity.hub, ScanRecoveryFilesReceiver.class);

        // The same intent with request code 0 matches the same PendingIntent each time, so arming
        // the alarm again replaces the earlier alarm rather than adding one.
        alarmIntent = PendingIntent.getBroadcast(MainActivity.hub, 0, intent, 0);
        long currentTime = System.currentTimeMillis();
        PrefUtils prefUtils = new PrefUtils();
        String checkMessage = "checkAlarm: "+(prefUtils.getRecoverAlarmTime()<currentTime);
        if (prefUtils.getRecoverAlarmTime()<currentTime) {

            // Starts from now and sets hour, minute and second; the milliseconds of now are kept.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(currentTime));
            calendar.set(Calendar.HOUR_OF_DAY, 19);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String scheduledMessage = "onReceive: " + dateFormat.format(calendar.getTime());
            // Positive when 19:00 today is still ahead of now, zero or negative once it has
            // passed.
            long diff = calendar.getTime().getTime() - currentTime;
            if (diff > 0) {

                prefUtils.setRecoverAlarmTime(calendar.getTime().getTime());
            } else {
                prefUtils.setRecoverAlarmTime(currentTime + StaticValues.RECOVER_FILES_REMINDER_TIME + diff);
            }
            String savedMessage = "onReceive: " + dateFormat.format(new Date(new PrefUtils().getRecoverAlarmTime()));
        }
        String alarmMessage = "onReceive: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(prefUtils.getRecoverAlarmTime()));
        // From API 23 setExactAndAllowWhileIdle still fires in Doze; from API 19 set is inexact,
        // so setExact is used; below that, set is exact. RTC does not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, new PrefUtils().getRecoverAlarmTime(), alarmIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, new PrefUtils().getRecoverAlarmTime(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, new PrefUtils().getRecoverAlarmTime(), alarmIntent);
        }
    }
    /**
     * Stops any running blink and clears fromNotification, so a recreated view does not blink
     * again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed=true;
        MainActivity.hub.fromNotification = false;
    }
    /**
     * A null directory, or a listing that returns null, does nothing. Names are compared ignoring
     * case. When videoAdName is null, no name matches and every file is deleted.
     */
    public void clearOldFiles(File dir){
        if (dir != null) {
            File[] fileNames = dir.listFiles();
            if (fileNames != null) {
                // Keep only the file of the current video ad
                for (int i = 0; i < fileNames.length; i++) {
                    String nameMessage = "clearOldFiles: "+fileNames[i].getName()+" == "+VideoPlayerActivity.videoAdName;

                    if (!fileNames[i].getName().equalsIgnoreCase(VideoPlayerActivity.videoAdName)) {
                        fileNames[i].delete();
                        String existsMessage = "clearOldFiles: "+fileNames[i].exists();
                    }
                }
            }
        }
    }
    /**
     * Fetches the config JSON on the thread pool. It stores the ad file name, URL, fetch date and
     * app version, empties the VideoAds directory when the URL changed, then downloads the video
     * unless the task was cancelled or the user is activated.
     */
    public void init(){
        videoAdTask = new AsyncTask() {
            @Override
            public Object doInBackground(Object[] objects) {

                // VideoPlayerActivity.videoStream is the URL of the config JSON.
                getLoadVideoAdUrl(VideoPlayerActivity.videoStream);
                return null;
            }

            void getLoadVideoAdUrl(String url) {
                String urlMessage = "getLoadVideoAdUrl: " + url;
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both timeouts are 10 seconds; a timeout or I/O failure is printed and leaves
                    // the cached config as it was.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpGet request = new HttpGet(url);
                    HttpResponse response = httpclient.execute(request);
                    InputStream is = response.getEntity().getContent();
                    if (is != null) {
                        String result = LoadTask.convertInputStreamToString(is);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The file name comes from the last path segment of video_url; if
                                // it is null, nothing is stored, so the next onCreate fetches
                                // again.
                                VideoPlayerActivity.videoAdName = Uri.parse(jsonObject.getString("video_url")).getLastPathSegment();
                                if (VideoPlayerActivity.videoAdName == null) {
                                    return;
                                }
                                VideoPlayerActivity.videoAdURL = jsonObject.getString("video_url");

                                // Compared with the URL saved by the previous fetch, before it is
                                // overwritten below; a new URL empties VideoAds except for a file
                                // that already has the new name.
                                if (!VideoPlayerActivity.videoAdURL.equalsIgnoreCase(new PrefUtils().getVideoURLAvailable())) {
                                    File dir = DFSshredderEnterprise.appContext.getDir("VideoAds", Context.MODE_PRIVATE);
                                    clearOldFiles(dir);
                                }
                                String currentDate = new DateUtils().formatedDateToday();
                                // The stored date makes onCreate skip the fetch for the rest of
                                // the day.
                                new PrefUtils().setLastInfoDate(currentDate);
                                new PrefUtils().setVideoURLAvailable(VideoPlayerActivity.videoAdURL);
                                new PrefUtils().setAppVersion(Integer.parseInt(jsonObject.getString("app_version")));
                                new PrefUtils().setAppVersionCode(jsonObject.getString("app_version_code"));

                                // Cancelled when showAd or showExceedAd starts a local video; in
                                // that case no download begins.
                                if (!isCancelled()) {
                                    String activatedMessage = "getLoadVideoAdUrl: "+ new PrefUtils().isUserActivated();
                                    // Activated users get no ad video, so nothing is downloaded
                                    // for them.
                                    if (!new PrefUtils().isUserActivated()) {
                                        downloadAdVideo(VideoPlayerActivity.videoAdURL);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        videoAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Blinks lvShredFreeSpace. Each step starts a thread that adds 200 to blinkElapsed, then posts
     * the next step 200 ms later on the handler made by the caller. Callers are on the main
     * thread, so the views are updated there. Totals that are multiples of 400 use home_line_2 and
     * the rest use home_btn_bg. At 3000 the blink stops on home_btn_bg and fromNotification is
     * cleared, so a run is 15 steps, about 3 seconds.
     */
    public final void animateProgress() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                blinkElapsed +=200;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once onDestroyView has run, steps do nothing, which ends the chain.
                        if (!viewDestroyed) {
                            if (blinkElapsed %400==0){
                                lvShredFreeSpace.setBackgroundColor(HomeFragment.this.getResources().getColor(R.color.home_line_2));
                            }else{
                                lvShredFreeSpace.setBackgroundColor(HomeFragment.this.getResources().getColor(R.color.home_btn_bg));
                            }
                            // Example: 2800 schedules another step, and the next step reaches 3000
                            // and takes the else branch.
                            if (blinkElapsed < 3000) {

                                // The chain also stops when the activity is finishing or the
                                // fragment is detached, without resetting the colour.
                                if (MainActivity.hub != null && !MainActivity.hub.isFinishing() && !isDetached()) {
                                    animateProgress();
                                }
                            } else {
                                MainActivity.hub.fromNotification = false;
                                lvShredFreeSpace.setBackgroundColor(HomeFragment.this.getResources().getColor(R.color.home_btn_bg));
                            }
                        }

                    }
                }, 200);
            }
        }).start();
    }
    /**
     * Downloads the ad video into the private VideoAds directory under videoAdName. It runs from
     * init's background thread and from onActivityResult, and does nothing when the fragment has
     * no context. If a stored download id exists and has not completed, that download is paused
     * and a request for the same URL, directory and name is started. If no download is pending, a
     * download starts only when the file is absent, and its id is stored.
     */
    public void downloadAdVideo(final String url) {
        if (getContext() != null) {
            if (!new PrefUtils().isAppUpdated()) {
                // May run on the background thread, which is why showAppUpdateDailog posts its
                // work to uiHandler.
                showAppUpdateDailog();
            }
            File dir = DFSshredderEnterprise.appContext.getDir("VideoAds", Context.MODE_PRIVATE);
            File file = new File(dir.getAbsoluteFile(), VideoPlayerActivity.videoAdName);
            final int downloadId = new PrefUtils().getCurrentDownloadId();
            // An id of 0 means no download is pending; onDownloadComplete writes 0 back.
            if (downloadId != 0 && PRDownloader.getStatus(downloadId) != com.downloader.Status.COMPLETED) {

                String pauseMessage = "downloadAdVideo: pause " + VideoPlayerActivity.videoAdName;
                PRDownloader.pause(downloadId);
                PRDownloader.download(url, dir.getPath(), VideoPlayerActivity.videoAdName)
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(com.downloader.Progress progress) {
                                // Percentage done; for example 250 of 1000 bytes gives 25.0.
                                float val = ((float) progress.currentBytes / progress.totalBytes) * 100.0f;
                                String progressMessage = "onProgress: " + val;
                            }
                        })
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Clears the pending id, so later calls go to the file-exists
                                // check.
                                new PrefUtils().setCurrentDownloadId(0);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                String errorMessage = "onError: " + error.getResponseCode();

                            }

                        });
            } else {
                String existsMessage = "downloadAdVideo: " + file.exists();
                if (!file.exists()) {
                    int newDownloadId = PRDownloader.download(url, dir.getPath(), VideoPlayerActivity.videoAdName)
                            .build()
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(com.downloader.Progress progress) {
                                    float val = ((float) progress.currentBytes / progress.totalBytes) * 100.0f;
                                    String progressMessage = "onProgress: " + val;

                                }
                            })

                            .start(new OnDownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    new PrefUtils().setCurrentDownloadId(0);
                                }

                                @Override
                                public void onError(com.downloader.Error error) {
                                    String errorMessage = "onError: " + error.getResponseCode();

                                }

                            });
                    // Stored right after start, so a later call can find the download while it is
                    // still unfinished.
                    new PrefUtils().setCurrentDownloadId(newDownloadId);
                }
            }
        }

    }

    /**
     * Built on first use; when the fragment is detached, MainActivity.hub stands in for the
     * activity, as can happen when the background work in loadCategorySizes calls it.
     */
    public final MemoryUtils getOrCreateMemoryUtils() {
        if (memoryUtils == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) activity = MainActivity.hub;
            memoryUtils = new MemoryUtils(activity);
        }
        return memoryUtils;
    }

    /**
     * Asks UserService each time; nothing is cached.
     */
    public final boolean checkUserActivated() {
        if (new UserService().checkActivated()) {
            return true;
        }
        return false;
    }

    /**
     * Clears the stats views, shows whatever stats are cached for the category and records it as
     * current. Then a background reload starts, whose onPostExecute sees this category as current
     * and refreshes the labels.
     */
    public final void switchCategory(int category) {
        updateCategoryView(true, category);
        switch (category) {
            case StaticValues.VIEW_AUDIO:
                showAudio();
                break;
            case StaticValues.VIEW_VIDEO:
                showVideos();
                break;
            case StaticValues.VIEW_IMAGE:
                showImages();
                break;
            case StaticValues.VIEW_DOCS:
                showDocs();
                break;
            default:
                break;

        }
        // Set before loadCategorySizes, so the reload's onPostExecute sees this category as
        // current.
        currentCategory = category;
        loadCategorySizes(category);
    }

    /**
     * With purge true, hides and empties the stats labels, clears the tab backgrounds, then for
     * each storage shows either the cached stats or a spinner while they are still null. The
     * internal storage is checked last, so its result decides what is visible after showStatsViews
     * has run. With purge false, it only shows the stats views.
     */
    public final void updateCategoryView(boolean purge, int category) {
        if (purge) {
            tvExternalSize.setVisibility(View.GONE);
            tvInternalSize.setVisibility(View.GONE);
            tvTotalSelected.setVisibility(View.GONE);
            tvTotalSize.setVisibility(View.GONE);
            tvCountInternal.setVisibility(View.GONE);
            tvCountExternal.setVisibility(View.GONE);
            tvTotalSelected.setText(null);
            tvTotalSize.setText(null);
            tvExternalSize.setText(null);
            tvCountExternal.setText(null);
            tvCountInternal.setText(null);
            tvInternalSize.setText(null);
            // The background strips are only reset while the fragment has an activity.
            if (getActivity() != null) {
                bgImage.setBackgroundColor(Color.TRANSPARENT);
                bgVideo.setBackgroundColor(Color.TRANSPARENT);
                bgAudio.setBackgroundColor(Color.TRANSPARENT);
                bgDoc.setBackgroundColor(Color.TRANSPARENT);
                bgWhatsApp.setBackgroundColor(Color.TRANSPARENT);
            }
            switch (category) {
                case StaticValues.VIEW_IMAGE:
                    // The external side is only checked when an SD card is available; otherwise
                    // its labels keep the "0" and "0 Bytes" that the show* methods write for a
                    // null external stat.
                    if (getOrCreateMemoryUtils().externalSDAvailable()) {
                        if (MainActivity.hub.externalImage == null){
                            progressExternalSize.setVisibility(View.VISIBLE);
                            tvExternalSize.setVisibility(View.GONE);
                        }else{
                            showImages();
                            showStatsViews();
                        }
                    }if (MainActivity.hub.internalImages == null){
                        progressInternalSize.setVisibility(View.VISIBLE);
                        tvInternalSize.setVisibility(View.GONE);
                    }else{
                        showImages();
                        showStatsViews();
                    }
                    break;
                case StaticValues.VIEW_VIDEO:
                    if (getOrCreateMemoryUtils().externalSDAvailable()) {
                        if (MainActivity.hub.externalVideos == null){
                            progressExternalSize.setVisibility(View.VISIBLE);
                            tvExternalSize.setVisibility(View.GONE);
                        }else{
                            showVideos();
                            showStatsViews();
                        }
                    }
                    if (MainActivity.hub.internalVideos == null){
                        progressInternalSize.setVisibility(View.VISIBLE);
                        tvInternalSize.setVisibility(View.GONE);
                    }else{
                        showVideos();
                        showStatsViews();
                    }
                    break;
                case StaticValues.VIEW_AUDIO:
                    if (getOrCreateMemoryUtils().externalSDAvailable()) {
                        if (MainActivity.hub.externalAudio == null){
                            progressExternalSize.setVisibility(View.VISIBLE);
                            tvExternalSize.setVisibility(View.GONE);
                        }else{
                            showAudio();
                            showStatsViews();
                        }
                    }
                    if (MainActivity.hub.internalAudio == null){
                        progressInternalSize.setVisibility(View.VISIBLE);
                        tvInternalSize.setVisibility(View.GONE);
                    }else{
                        showAudio();
                        showStatsViews();
                    }
                    break;
                case StaticValues.VIEW_DOCS:
                    if (getOrCreateMemoryUtils().externalSDAvailable()) {
                        if (MainActivity.hub.externalDocs == null){
                            progressExternalSize.setVisibility(View.VISIBLE);
                            tvExternalSize.setVisibility(View.GONE);
                        }else{
                            showDocs();
                            showStatsViews();
                        }
                    }
                    if (MainActivity.hub.internalDocs == null){
                        progressInternalSize.setVisibility(View.VISIBLE);
                        tvInternalSize.setVisibility(View.GONE);
                    }else{
                        showDocs();
                        showStatsViews();
                    }
                    break;
                default:
                    break;
            }
        }else {
            showStatsViews();
        }
    }

    /**
     * Hides both spinners and shows all count and size labels.
     */
    public final void showStatsViews() {
        progressInternalSize.setVisibility(View.GONE);
        progressExternalSize.setVisibility(View.GONE);
        tvExternalSize.setVisibility(View.VISIBLE);
        tvInternalSize.setVisibility(View.VISIBLE);
        tvTotalSelected.setVisibility(View.VISIBLE);
        tvTotalSize.setVisibility(View.VISIBLE);
        tvCountInternal.setVisibility(View.VISIBLE);
        tvCountExternal.setVisibility(View.VISIBLE);
    }
    /**
     * Starts ScanRecoveryFilesService; from API 26 it has to be a foreground start, and that
     * service must then call startForeground soon after.
     */
    public void testScanRecoveryFiles(Context context){
        Intent service = new Intent(context, ScanRecoveryFilesService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(service);
        else
            context.startService(service);
    }
    /**
     * Computes, on the thread pool, the internal and, when an SD card is present, external
     * SizeSummery for one category and stores them on MainActivity.hub. Loads for different
     * categories can run at once; each writes only its own category's pair of fields.
     */
    public final void loadCategorySizes(final int category) {
        new AsyncTask<Integer, Void, Integer>() {

            @Override
            public Integer doInBackground(Integer... categories) {
                int curCat = categories[0];
                switch (curCat) {
                    case StaticValues.VIEW_IMAGE:
                        MainActivity.hub.internalImages = getOrCreateMemoryUtils().getTotalMediaOrFilesSize
                                (StorageSource.INTERNAL_STORAGE_ONLY, FileTypes
                                        .FILE_TYPE_IMAGES);
                        if (getOrCreateMemoryUtils().externalSDAvailable()) {
                            MainActivity.hub.externalImage = getOrCreateMemoryUtils()
                                    .getTotalMediaOrFilesSize(StorageSource.
                                            EXTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_IMAGES);
                        }
                        break;
                    case StaticValues.VIEW_VIDEO:
                        MainActivity.hub.internalVideos = getOrCreateMemoryUtils().getTotalMediaOrFilesSize
                                (StorageSource.INTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_VIDEOS);
                        if (getOrCreateMemoryUtils().externalSDAvailable()) {
                            MainActivity.hub.externalVideos = getOrCreateMemoryUtils()
                                    .getTotalMediaOrFilesSize(StorageSource.
                                            EXTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_VIDEOS);
                        }
                        break;
                    case StaticValues.VIEW_AUDIO:
                        MainActivity.hub.internalAudio = getOrCreateMemoryUtils().getTotalMediaOrFilesSize
                                (StorageSource.INTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_AUDIO);
                        if (getOrCreateMemoryUtils().externalSDAvailable()) {
                            MainActivity.hub.externalAudio = getOrCreateMemoryUtils()
                                    .getTotalMediaOrFilesSize(StorageSource.
                                            EXTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_AUDIO);
                        }
                        break;
                    case StaticValues.VIEW_DOCS:
                        MainActivity.hub.internalDocs = getOrCreateMemoryUtils().getTotalMediaOrFilesSize
                                (StorageSource.INTERNAL_STORAGE_ONLY, FileTypes
                                        .FILE_TYPE_DOCUMENTS);
                        if (getOrCreateMemoryUtils().externalSDAvailable()) {
                            MainActivity.hub.externalDocs = getOrCreateMemoryUtils()
                                    .getTotalMediaOrFilesSize(StorageSource.
                                            EXTERNAL_STORAGE_ONLY, FileTypes.FILE_TYPE_DOCUMENTS);
                        }
                        break;
                    default:
                        break;
                }
                // Returns the outer category argument, the same value as categories[0].
                return category;
            }

            @Override
            public void onPostExecute(Integer loadedCategory) {
                super.onPostExecute(loadedCategory);
                // Labels are refreshed only when the loaded category is still the one on screen; a
                // load the user swiped away from just leaves its values cached.
                if (getCurrentCategory() == loadedCategory) {
                    switch (loadedCategory) {
                        case StaticValues.VIEW_IMAGE:
                            showImages();
                            break;
                        case StaticValues.VIEW_VIDEO:
                            showVideos();
                            break;
                        case StaticValues.VIEW_AUDIO:
                            showAudio();
                            break;
                        case StaticValues.VIEW_DOCS:
                            showDocs();
                            break;
                        default:
                            break;
                    }
                }
                // Runs for any category, so the spinners are hidden once a load finishes.
                updateCategoryView(false, category);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, category);
    }

    /**
     * Fills the labels from the cached video stats and highlights the video icon. A null external
     * stat shows "0" and "0 Bytes"; a null internal stat leaves those labels as they were. Totals
     * add both storages, for example 3 external plus 5 internal gives 8, with the size summed
     * through SizeSummery of the two realSize values. With no external stat the internal values
     * are used alone.
     */
    public final void showVideos() {
        tvSelected.setText(R.string.Videos);
        tvSelectedCategory.setText(R.string.Videos);
        if (MainActivity.hub.externalVideos != null){
            tvCountExternal.setText(String.valueOf(MainActivity.hub.externalVideos.count));
        }else{
            tvCountExternal.setText("0");
        }
        if (MainActivity.hub.internalVideos != null){
            tvCountInternal.setText(String.valueOf(MainActivity.hub.internalVideos.count));
        }
        if (MainActivity.hub.externalVideos != null){
            tvExternalSize.setText(MainActivity.hub.externalVideos.getSizeToShow());
        }else{
            tvExternalSize.setText("0 Bytes");
        }
        if (MainActivity.hub.internalVideos != null){
            tvInternalSize.setText(MainActivity.hub.internalVideos.getSizeToShow());
        }
        tvSelectedCategoryInExternal.setText(R.string.Videos);
        tvSelectedCategoryInInternal.setText(R.string.Videos);
        if (MainActivity.hub.externalVideos != null && MainActivity.hub.internalVideos != null){
            tvTotalSelected.setText(String.valueOf(MainActivity.hub.externalVideos.count + MainActivity.hub.internalVideos.count));
        }else {
            if (MainActivity.hub.internalVideos != null){
                tvTotalSelected.setText(String.valueOf(MainActivity.hub.internalVideos.count));
            }
        }
        if (MainActivity.hub.externalVideos != null && MainActivity.hub.internalVideos != null){
            tvTotalSize.setText(new SizeSummery(MainActivity.hub.externalVideos.realSize + MainActivity.hub.internalVideos.realSize).getSizeToShow());
        }else {
            if (MainActivity.hub.internalVideos != null){
                tvTotalSize.setText(MainActivity.hub.internalVideos.getSizeToShow());
            }
        }
        ivSelectedCategory.setBackgroundResource(R.drawable.video_matt_icn);
        ivImages.setBackgroundResource(R.drawable.home_images);
        ivAudios.setBackgroundResource(R.drawable.home_audio_white);
        ivVideos.setBackgroundResource(R.drawable.home_video_blue);
        ivDocs.setBackgroundResource(R.drawable.home_doc_white);
    }

    /**
     * Same pattern as showVideos for the cached image stats, highlighting the images icon with
     * home_images_blue.
     */
    public final void showImages() {
        tvSelected.setText(R.string.Images);
        tvSelectedCategory.setText(R.string.Images);
        if (MainActivity.hub.externalImage != null){
            tvCountExternal.setText(String.valueOf(MainActivity.hub.externalImage.count));
        }else{
            tvCountExternal.setText("0");
        }
        if (MainActivity.hub.internalImages != null){
            tvCountInternal.setText(String.valueOf(MainActivity.hub.internalImages.count));
        }
        if (MainActivity.hub.externalImage != null){
            tvExternalSize.setText(MainActivity.hub.externalImage.getSizeToShow());
        }else{
            tvExternalSize.setText("0 Bytes");
        }
        if (MainActivity.hub.internalImages != null){
            tvInternalSize.setText(MainActivity.hub.internalImages.getSizeToShow());
        }
        tvSelectedCategoryInExternal.setText(R.string.Images);
        tvSelectedCategoryInInternal.setText(R.string.Images);
        // Both stats present: sum them; otherwise the internal count alone, or nothing when that
        // is null too.
        if (MainActivity.hub.externalImage != null && MainActivity.hub.internalImages != null){
            tvTotalSelected.setText(String.valueOf(MainActivity.hub.externalImage.count + MainActivity.hub.internalImages.count));
        }else {
            if (MainActivity.hub.internalImages != null){
                tvTotalSelected.setText(String.valueOf(MainActivity.hub.internalImages.count));
            }
        }
        if (MainActivity.hub.externalImage != null && MainActivity.hub.internalImages != null){
            tvTotalSize.setText(new SizeSummery(MainActivity.hub.externalImage.realSize + MainActivity.hub.internalImages.realSize).getSizeToShow());
        }else {
            if (MainActivity.hub.internalImages != null){
                tvTotalSize.setText(MainActivity.hub.internalImages.getSizeToShow());
            }
        }
        ivSelectedCategory.setBackgroundResource(R.drawable.image_matt_icn);
        ivImages.setBackgroundResource(R.drawable.home_images_blue);
        ivAudios.setBackgroundResource(R.drawable.home_audio_white);
        ivVideos.setBackgroundResource(R.drawable.home_video_white);
        ivDocs.setBackgroundResource(R.drawable.home_doc_white);
    }

    /**
     * Same pattern as showVideos for the cached audio stats; home_audio is the highlighted audio
     * icon and home_audio_white the plain one.
     */
    public final void showAudio() {
        tvSelected.setText(R.string.Audio);
        tvSelectedCategory.setText(R.string.Audio);
        if (MainActivity.hub.externalAudio != null){
            tvCountExternal.setText(String.valueOf(MainActivity.hub.externalAudio.count));
        }else{
            tvCountExternal.setText("0");
        }
        if (MainActivity.hub.internalAudio != null){
            tvCountInternal.setText(String.valueOf(MainActivity.hub.internalAudio.count));
        }
        if (MainActivity.hub.externalAudio != null){
            tvExternalSize.setText(MainActivity.hub.externalAudio.getSizeToShow());
        }else{
            tvExternalSize.setText("0 Bytes");
        }
        if (MainActivity.hub.internalAudio != null){
            tvInternalSize.setText(MainActivity.hub.internalAudio.getSizeToShow());
        }
        tvSelectedCategoryInExternal.setText(R.string.Audio);
        tvSelectedCategoryInInternal.setText(R.string.Audio);
        if (MainActivity.hub.externalAudio != null && MainActivity.hub.internalAudio != null){
            tvTotalSelected.setText(String.valueOf(MainActivity.hub.externalAudio.count + MainActivity.hub.internalAudio.count));
        }else {
            if (MainActivity.hub.internalAudio != null){
                tvTotalSelected.setText(String.valueOf(MainActivity.hub.internalAudio.count));
            }
        }
        if (MainActivity.hub.externalAudio != null && MainActivity.hub.internalAudio != null){
            tvTotalSize.setText(new SizeSummery(MainActivity.hub.externalAudio.realSize + MainActivity.hub.internalAudio.realSize).getSizeToShow());
        }else {
            if (MainActivity.hub.internalAudio != null){
                tvTotalSize.setText(MainActivity.hub.internalAudio.getSizeToShow());
            }
        }
        ivSelectedCategory.setBackgroundResource(R.drawable.audio_matt_icn);
        ivImages.setBackgroundResource(R.drawable.home_images);
        ivAudios.setBackgroundResource(R.drawable.home_audio);
        ivVideos.setBackgroundResource(R.drawable.home_video_white);
        ivDocs.setBackgroundResource(R.drawable.home_doc_white);
    }

    /**
     * Same pattern for documents, except that tvSelected uses the Documents string while the other
     * labels use Docs.
     */
    public final void showDocs() {
        tvSelected.setText(R.string.Documents);
        tvSelectedCategory.setText(R.string.Docs);
        if (MainActivity.hub.externalDocs != null){
            tvCountExternal.setText(String.valueOf(MainActivity.hub.externalDocs.count));
        }else{
            tvCountExternal.setText("0");
        }
        if (MainActivity.hub.internalDocs != null){
            tvCountInternal.setText(String.valueOf(MainActivity.hub.internalDocs.count));
        }
        if (MainActivity.hub.externalDocs != null){
            tvExternalSize.setText(MainActivity.hub.externalDocs.getSizeToShow());
        }else{
            tvExternalSize.setText("0 Bytes");
        }
        if (MainActivity.hub.internalDocs != null){
            tvInternalSize.setText(MainActivity.hub.internalDocs.getSizeToShow());
        }
        tvSelectedCategoryInExternal.setText(R.string.Docs);
        tvSelectedCategoryInInternal.setText(R.string.Docs);
        if (MainActivity.hub.externalDocs != null && MainActivity.hub.internalDocs != null){
            tvTotalSelected.setText(String.valueOf(MainActivity.hub.externalDocs.count + MainActivity.hub.internalDocs.count));
        }else {
            if (MainActivity.hub.internalDocs != null){
                tvTotalSelected.setText(String.valueOf(MainActivity.hub.internalDocs.count));
            }
        }
        if (MainActivity.hub.externalDocs != null && MainActivity.hub.internalDocs != null){
            tvTotalSize.setText(new SizeSummery(MainActivity.hub.externalDocs.realSize + MainActivity.hub.internalDocs.realSize).getSizeToShow());
        }else {
            if (MainActivity.hub.internalDocs != null){
                tvTotalSize.setText(MainActivity.hub.internalDocs.getSizeToShow());
            }
        }
        ivSelectedCategory.setBackgroundResource(R.drawable.doc_matt_icn);
        ivImages.setBackgroundResource(R.drawable.home_images);
        ivAudios.setBackgroundResource(R.drawable.home_audio_white);
        ivVideos.setBackgroundResource(R.drawable.home_video_white);
        ivDocs.setBackgroundResource(R.drawable.home_doc_blue);
    }

    /**
     * Read by loadCategorySizes' onPostExecute to drop results for a category that is no longer
     * shown.
     */
    public static int getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Central dispatcher for the fragment's views. Category icons switch the category. Action
     * buttons set ShredNowFragment.operationType, log a Firebase click event and change screen,
     * and the gated buttons show the ad dialog instead when the user is neither activated nor
     * rewarded. lastClickedView is saved first, so a later replay after a reward repeats the same
     * action.
     */
    @Override
    public void onClick(View v) {
        lastClickedView=v;

        if (v == ivAudios) {
            switchCategory(StaticValues.VIEW_AUDIO);
        } else if (v == ivDocs) {
            switchCategory(StaticValues.VIEW_DOCS);
        } else if (v == ivImages) {
            switchCategory(StaticValues.VIEW_IMAGE);
        } else if (v == ivVideos) {
            switchCategory(StaticValues.VIEW_VIDEO);
        } else if (lvSelectFiles == v) {

            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "SELECT_FILES");
            // operationType and the logged SELECT_FILES_TYPE follow the current category; any
            // other category leaves operationType as it was.
            switch (currentCategory) {
                case StaticValues.VIEW_IMAGE:
                    ShredNowFragment.operationType = "IMAGES";
                    bundle.putString("SELECT_FILES_TYPE", "IMAGES");
                    break;
                case StaticValues.VIEW_AUDIO:
                    ShredNowFragment.operationType = "AUDIO";
                    bundle.putString("SELECT_FILES_TYPE", "AUDIO");
                    break;
                case StaticValues.VIEW_VIDEO:
                    ShredNowFragment.operationType = "VIDEO";
                    bundle.putString("SELECT_FILES_TYPE", "VIDEO");
                    break;
                case StaticValues.VIEW_DOCS:
                    ShredNowFragment.operationType = "DOCS";
                    bundle.putString("SELECT_FILES_TYPE", "DOCS");
                    break;
                default:
                    break;
            }
            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            // Posted, so the loading progress appears after displayView below has been called;
            // onCreateView cancels it when home is shown again.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainActivity.hub.showProgress("Loading...",null);
                }
            });
            // The category reaches the selector screen through an extra on the activity's intent.
            MainActivity.hub.getIntent().putExtra("Category", currentCategory);
            MainActivity.hub.displayView(StaticValues.FRAGMENT_SELECTOR);
        } else if (v == lvShredFile) {

            ShredNowFragment.operationType = "SHRED_FILES";
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHRED_FILES");
            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            // The whole file system is browsed instead of one media category.
            MainActivity.hub.getIntent().putExtra("Category", StaticValues.VIEW_FILE_SYSTEM);
            MainActivity.hub.displayView(StaticValues.FRAGMENT_SELECTOR);
        } else if (v == lvShredDevice) {

            ShredNowFragment.operationType = "INTERNAL_STORAGE";
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "INTERNAL_STORAGE");
            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            // The same gate is used by lvShredFreeSpace, lvShredSd and ivWhatsappData: activated
            // or rewarded users go ahead, the rest see showAd.
            if (!checkUserActivated() && !new PrefUtils().isUserEarned()) {
                //inform the user if he's not activated or didn't earned reward
                showAd();
            }else{
                ShredNowFragment.requestedType = Shred_Type.FULL_DEVICE;
                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);

            }
        } else if (v == lvShredFreeSpace) {

            ShredNowFragment.operationType = "FREE_SPACE";
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHRED_FREE_SPACE");
            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            String earnedMessage = "onClickEarned : "+checkUserActivated()+"||"+ new PrefUtils().isUserEarned();
            if (!checkUserActivated() && !new PrefUtils().isUserEarned()) {
                //inform the user if he's not activated or didn't earned reward
                showAd();
            }else{
                Bundle params = new Bundle();
                params.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                params.putString(CommonUtils.PROPERTY_SECTION, "SHRED_FREE_SPACE_YES");
                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);
                ShredNowFragment.requestedType = Shred_Type.FREE_SPACE;
                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
            }
        } else if (v == lvShredSd) {

            ShredNowFragment.operationType = "EXTERNAL_STORAGE";
            Bundle bundle = new Bundle();
            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
            bundle.putString(CommonUtils.PROPERTY_SECTION, "EXTERNAL_SD_CARD");
            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
            if (!checkUserActivated() && !new PrefUtils().isUserEarned()) {
                //inform the user if he's not activated or didn't earned reward
                showAd();
            } else {
                // Above API 19, the SD card root is picked through the storage access framework
                // tree picker; the result goes to the activity with SelectionFragment's request
                // code.
                if (Build.VERSION.SDK_INT > 19) {
                    // No card present: only a toast, and the picker dialog is not shown.
                    if (!getOrCreateMemoryUtils().externalSDAvailable()) {
                        Toast.makeText(getActivity(), "External Storage is not available. " +
                                "Please insert an SD Card", Toast.LENGTH_LONG).show();
                        return;
                    }
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Select SD Card")
                            .setMessage(R.string.select_sd_card_root_message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                                    bundle.putString(CommonUtils.PROPERTY_SECTION, "EXTERNAL_SD_CARD_YES");
                                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                                    NoobShreddingEngine.openSafTreeIntent(MainActivity.hub, SelectionFragment.SAF_SD_CARD_ACCESS_REQUEST_CODE);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                                    bundle.putString(CommonUtils.PROPERTY_SECTION, "EXTERNAL_SD_CARD_NO");
                                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("Help", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("help_url", "file:///android_asset/help/index.html#external-storage");
                                    // The help bundle points at the external-storage section of
                                    // the bundled help page.
                                    MainActivity.hub.displayView(StaticValues.FRAGMENT_HELP, bundle);
                                }
                            })
                            .create().show();
                } else {
                    // API 19 and below: no picker; the external SD path is passed straight to
                    // exportToShredderRoom.
                    if (new MemoryUtils(DFSshredderEnterprise.appContext).externalSDAvailable()) {
                        Bundle params = new Bundle();
                        params.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                        params.putString(CommonUtils.PROPERTY_SECTION, "EXTERNAL_SD_CARD_KITKAT");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, params);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.hub.showProgress("Loading...",null);
                            }
                        });
                        NoobShreddingEngine.getInstance().exportToShredderRoom(getOrCreateMemoryUtils().
                                getExternalSDPath());

                    } else {
                        Toast.makeText(DFSshredderEnterprise.appContext, "External SD Card not available",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        } else if (v == ivWhatsappData) {
            // ivWhatsappData has its own listener from onCreateView, so this branch runs when
            // onClick is called directly with it, as the reward and video-result paths do through
            // lastClickedView.
            activated = new UserService().checkActivated();
            if (!activated && !new PrefUtils().isUserEarned()) {
                showAd();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("WARNING");

                builder.setMessage("Please be advised this operation will result in clear all " +
                        "of your whatsapp media files. do you wish to proceed? ");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the listener in onCreateView, this path sets operationType to
                        // "WHATS_APP" before switching.
                        ShredNowFragment.operationType = "WHATS_APP";
                        Bundle bundle = new Bundle();
                        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                        bundle.putString(CommonUtils.PROPERTY_SECTION, "WHATS_APP_DIALOG_YES");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                        ShredNowFragment.requestedType=Shred_Type.WhatsappData;
                        MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                        bundle.putString(CommonUtils.PROPERTY_SECTION, "WHATS_APP_DIALOG_NO");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        }

    }

    /**
     * Looks up a MIME type from the extension at the end of a path or URL; for example
     * "/sdcard/a.jpg" gives "jpg" and then "image/jpeg". The result is null when no type is known
     * for the extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Swiping left moves to the next category and any other direction to the previous one,
     * wrapping between VIEW_IMAGE and VIEW_DOCS. The ++ and -- steps assume the category constants
     * from VIEW_IMAGE to VIEW_DOCS are consecutive integers.
     */
    @Override
    public void onSwipe(MyGestureListener.SWIPE_DIRECTION direction) {

        int newCategory = currentCategory;

        if (direction == MyGestureListener.SWIPE_DIRECTION._LEFT) {

            if (currentCategory !=StaticValues.VIEW_DOCS) {
                ++newCategory;
            }else{
                // Wraps from the last category back to the first.
                newCategory = StaticValues.VIEW_IMAGE;
            }

        } else {

            if (currentCategory !=StaticValues.VIEW_IMAGE) {
                --newCategory;
            }else{
                // Wraps from the first category to the last.
                newCategory = StaticValues.VIEW_DOCS;
            }

        }

        if (newCategory != currentCategory) {
            switchCategory(newCategory);
        }
    }



    /**
     * Always reports the back press as handled after calling displayView(StaticValues.ACTION_EXIT).
     */
    @Override
    public boolean onBackPressed() {
        MainActivity.hub.displayView(StaticValues.ACTION_EXIT);
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultMessage = "onActivityResult: " + requestCode;
        // VIDEO_AD_REQUEST is the request code used when showAd and showExceedAd start VideoPlayerActivity. On
        // success, exceedVideoRequested chooses the follow-up. The exceed flow goes straight to
        // shredding the chosen paths. The other flow replays the click that showAd gated.
        if (requestCode == MainActivity.VIDEO_AD_REQUEST && resultCode == Activity.RESULT_OK) {
            // exceedVideoRequested picks between shredding the selected files and replaying the
            // gated click.
            if (exceedVideoRequested) {
                // Without an adapter there are no selected paths, and nothing happens.
                if (shredFilesAdapter != null) {
                    if (sharedFilesDialog != null) {
                        sharedFilesDialog.dismiss();
                    }
                    // The shared URIs are cleared and the selected paths go to the shred screen as
                    // the "PACKET" extra with type SHRED_SAF.
                    MainActivity.hub.mArrayUri.clear();
                    MainActivity.hub.getIntent().putExtra("PACKET", shredFilesAdapter.paths.toArray(new String[shredFilesAdapter.paths.size()]));
                    ShredNowFragment.requestedType = Shred_Type.SHRED_SAF;
                    MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                }
            } else {
                onClick(lastClickedView);
            }
        } else if (requestCode == MainActivity.VIDEO_AD_REQUEST && resultCode == Activity.RESULT_CANCELED) {
            // After a cancelled video the cached URL is reloaded and downloadAdVideo runs again;
            // it starts a download only when the file is absent or an earlier download is
            // unfinished.
            VideoPlayerActivity.videoAdURL = new PrefUtils().getVideoURLAvailable();
            if (VideoPlayerActivity.videoAdURL != null) {
                VideoPlayerActivity.videoAdName = Uri.parse(VideoPlayerActivity.videoAdURL).getLastPathSegment();
                if (VideoPlayerActivity.videoAdURL != null) {
                    downloadAdVideo(VideoPlayerActivity.videoAdURL);
                }
            }
        }
    }

    /**
     * Quota dialog shown from the shared-files shred button when the free daily quota would be
     * exceeded. Buy Now opens the plans screen. Watch video plays a loaded, unexpired rewarded ad
     * and shreds the selected files once the reward arrives; otherwise it plays the local video,
     * and onActivityResult does the shredding.
     */
    public void showExceedAd(){
        Bundle bundle = new Bundle();
        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
        bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG");
        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
        // The processed count comes from PrefUtils, the same counter the shred button checks
        // against 7.
        String message = "You are exceeding daily free file shredding quota of 7 files." +
                "You have already shredded "+ new PrefUtils().getProcesedFileCount() +" file(s) out of 7 files."+
                "\n";
                new AlertDialog.Builder(getContext())
                .setTitle("Exceeding daily free quota")
                .setMessage(message + "\nIt seems your product is not Activated!\n" +
                        "Please purchase DFS Shredder or watch an reward video to unlock this feature.\n")
                .setNeutralButton("Cancel", null)
                .setPositiveButton("Buy Now",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                        bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_BUY_NOW");
                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                        // The shared-files dialog is dismissed only while the fragment has an
                        // activity.
                        if (getActivity() != null && sharedFilesDialog != null){
                            sharedFilesDialog.dismiss();
                        }
                        if(getActivity() != null) {
                            GetBasicPromoPlansFragment fragment = new GetBasicPromoPlansFragment();
                            MainActivity.hub.changeFragmentSmoothly(fragment,StaticValues.ACTION_BUY_KEY);
                        }


                    }
                })
                .setNegativeButton("Watch video",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A rewarded ad is used only when it is loaded and not expired; otherwise
                        // the local video is the fallback.
                        if (MainActivity.hub.rewardedAd != null && !MainActivity.hub.rewardedAd.isExpired()) {
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_REWARD_VIDEO");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                            MainActivity.hub.showAD(new AdColonyRewardListener() {
                                @Override
                                public void onReward(AdColonyReward adColonyReward) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_ADS);
                                    bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "REWARD_AD_VIDEO");
                                    bundle.putString(CommonUtils.PROPERTY_REWARD_EARNED,String.valueOf(true));
                                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);
                                    MainActivity.hub.loadAdAgain();
                                    // Marks the reward as earned, so later gated actions and
                                    // shares skip the quota and ad checks for as long as that flag
                                    // stays set.
                                    new PrefUtils().setIsUserEarned(true);

                                    if (getActivity() != null && sharedFilesDialog != null){
                                        sharedFilesDialog.dismiss();
                                    }

                                    // shredFilesAdapter is used without a null check; it is built
                                    // by showFileTobeShredded, whose shred button is what leads
                                    // here.
                                    MainActivity.hub.mArrayUri.clear();
                                    MainActivity.hub.getIntent().putExtra("PACKET", shredFilesAdapter.paths.toArray(new String[shredFilesAdapter.paths.size()]));
                                    ShredNowFragment.requestedType = Shred_Type.SHRED_SAF;
                                    MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);

                                }
                            });

                        }else{
                            // Tells onActivityResult to shred the selected files when the video
                            // finishes with RESULT_OK.
                            exceedVideoRequested = true;
                            if (videoAdTask != null) {
                                // Stops the config task from starting a download while the local
                                // video plays.
                                videoAdTask.cancel(true);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_EXCEED_LIMIT_DIALOG_LOCAL_VIDEO");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                            Intent intent = new Intent(MainActivity.hub, VideoPlayerActivity.class);
                            startActivityForResult(intent, MainActivity.VIDEO_AD_REQUEST);
                        }
                    }
                })
                .create().show();
    }
    /**
     * Asks the user to update when PrefUtils says the app is not updated. The work is posted to
     * uiHandler because callers such as downloadAdVideo run off the main thread, and both checks
     * are repeated when it runs.
     */
    public void showAppUpdateDailog(){
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.hub != null){
                    if (!MainActivity.hub.isFinishing() && !new PrefUtils().isAppUpdated()) {
                        new AlertDialog.Builder(MainActivity.hub)
                                .setTitle("New Update Available!")
                                .setMessage("Update "+ new PrefUtils().getAppVersionCode()+" is available to download. Download the latest update " +
                                        "to get the latest features, improvements and bug fixes for DFS Shredder App.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Update",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String appPackageName = MainActivity.hub.getPackageName();
                                        // The market: scheme opens the store app; when no activity
                                        // handles it, the web listing is opened instead.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        });

    }
    /**
     * Dialog for gated actions. Buy Now opens the plans screen. Watch video plays a loaded,
     * unexpired rewarded ad, marks the reward as earned and replays lastClickedView through
     * onClick; otherwise it starts the local video for result. exceedVideoRequested is not changed
     * here, so onActivityResult follows its current value.
     */
    public void showAd(){

        Bundle bundle = new Bundle();
        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
        bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_DIALOG");
        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);

        // No dialog is built while the activity is finishing.
        if(!MainActivity.hub.isFinishing()){
            new AlertDialog.Builder(MainActivity.hub)
                    .setTitle("Product not Activated")
                    .setMessage("Please purchase DFS Shredder or watch an reward video to unlock this feature.")
                    .setNeutralButton("Cancel", null)
                    .setPositiveButton("Buy Now",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                            bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_DIALOG_BUT_NOW");
                            MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                            GetBasicPromoPlansFragment fragment = new GetBasicPromoPlansFragment();
                            MainActivity.hub.changeFragmentSmoothly(fragment,StaticValues.ACTION_BUY_KEY);

                        }
                    })
                    .setNegativeButton("Watch video",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (MainActivity.hub.rewardedAd != null && !MainActivity.hub.rewardedAd.isExpired()) {
                                Bundle bundle = new Bundle();
                                bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_CLICK);
                                bundle.putString(CommonUtils.PROPERTY_SECTION, "SHOW_AD_DIALOG_REWARD_VIDEO");
                                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                                MainActivity.hub.showAD(new AdColonyRewardListener() {
                                    @Override
                                    public void onReward(AdColonyReward adColonyReward) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_ADS);
                                        bundle.putString(CommonUtils.PROPERTY_AD_TYPE, "REWARD_AD_VIDEO");
                                        bundle.putString(CommonUtils.PROPERTY_REWARD_EARNED, String.valueOf(true));
                                        MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, bundle);
                                        // Earned is set before the replay, so onClick's gate lets
                                        // the action through.
                                        new PrefUtils().setIsUserEarned(true);
                                        MainActivity.hub.loadAdAgain();
                                        // Qualified with HomeFragment.this because inside these
                                        // nested listeners the name onClick refers to the dialog
                                        // listener's onClick(DialogInterface, int).
                                        HomeFragment.this.onClick(lastClickedView);
                                    }
                                });
                            }else{
                                // Stops the config task from starting a download while the local
                                // video plays.
                                if (videoAdTask != null) {
                                    videoAdTask.cancel(true);
                                }
                                // startActivityForResult on a fragment needs it to be attached, so
                                // isAdded is checked first.
                                if(!MainActivity.hub.isFinishing() && isAdded()){
                                    Bundle params = new Bundle();
                                    params.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_ADS);
                                    params.putString(CommonUtils.PROPERTY_AD_TYPE, "LOCAL_AD_VIDEO");
                                    MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_ADS, params);
                                    Intent intent = new Intent(MainActivity.hub,VideoPlayerActivity.class);
                                    startActivityForResult(intent,MainActivity.VIDEO_AD_REQUEST);

                                }

                            }
                        }
                    })
                    .create().show();
        }
    }
    /**
     * Lists the URIs in MainActivity.hub.mArrayUri as files the user can check and shred. Each URI
     * is turned into a file path, either from the URI itself or by looking up its last path
     * segment as a MediaStore _ID. The dialog is shown only when at least one file resolved. The
     * shred button applies the activation, reward and daily-quota rules before handing the paths
     * to the shred screen.
     */
    public void showFileTobeShredded() {

        // One row per resolved file; list positions in the adapter index into this list.
        final ArrayList<FileInfo> fileInfos = new ArrayList<>();
        final String[] projection = {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATE_ADDED
        };
        // The dialog is created once and reused; its content, adapter and listeners are set again
        // on every call.
        // The window feature can be asked for only before the first content is set.
        if (sharedFilesDialog == null) {
            sharedFilesDialog = new Dialog(MainActivity.hub);
            sharedFilesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        sharedFilesDialog.setCancelable(true);
        sharedFilesDialog.setContentView(R.layout.dialog_shared_files);
        final ListView shred_files_list = (ListView) sharedFilesDialog.findViewById(R.id.shred_files_list);
        TextView shred_files = (TextView) sharedFilesDialog.findViewById(R.id.shred_files);
        // Holds the resolved path at the same index as its URI; entries stay null for URIs that
        // did not resolve.
        String[] path = new String[MainActivity.hub.mArrayUri.size()];
        for (int i = 0; i < MainActivity.hub.mArrayUri.size(); i++) {
            String uriMessage = "showFileTobeShredded: " + String.valueOf(MainActivity.hub.mArrayUri.get(i));
            // The last path segment is bound below as the _ID in the MediaStore query.
            String newID = MainActivity.hub.mArrayUri.get(i).getLastPathSegment();
            Uri baseUri = MediaStore.Files.getContentUri("external");
            // the id from the shared uri is bound as an argument, not pasted into the query
            String selection = MediaStore.
                    Files.FileColumns._ID + "=?";
            String[] selectionArgs = {String.valueOf(newID)};
            String selectionMessage = "showFileTobeShredded: " + selection;
            try {
                newID = MainActivity.hub.mArrayUri.get(i).getLastPathSegment();
                if (newID != null && (newID.startsWith("file:///") || newID.startsWith("/file"))) {
                    newID = newID.replace("/file", "").replace("file:///", "");
                    File tempFile = new File(newID);
                    if (tempFile.exists()) {
                        File file = new File(newID);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.name = file.getName();
                        fileInfo.info = new MemoryUtils(MainActivity.hub).formatedSizeAsString(file.length());
                        fileInfo.path = newID;
                        fileInfo.type = getMimeType(newID);

                        fileInfos.add(fileInfo);
                        path[i] = newID;
                    }
                } else {
                    // Otherwise the URI's path is used with the same prefixes removed. Example: a
                    // path of "/external/file/123" becomes "/external/123", which does not exist,
                    // so the MediaStore query runs with id "123".
                    newID = MainActivity.hub.mArrayUri.get(i).getPath();
                    newID = newID.replace("/file", "").replace("file:///", "");
                    File tempFile = new File(newID);
                    // A raw path starting with either prefix is accepted even when the file is not
                    // found; its size is then whatever File.length reports.
                    if (tempFile.exists() || MainActivity.hub.mArrayUri.get(i).getPath().startsWith("file:///") || MainActivity.hub.mArrayUri.get(i).getPath().startsWith("/file")) {
                        File file = new File(newID);
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.name = file.getName();
                        fileInfo.info = new MemoryUtils(MainActivity.hub).formatedSizeAsString(file.length());
                        fileInfo.path = newID;
                        fileInfo.type = getMimeType(newID);

                        fileInfos.add(fileInfo);
                        path[i] = newID;
                    } else {
                        // If the query returns null, the synchronized statement throws and the
                        // outer catch handles this URI.
                        Cursor cursor = MainActivity.hub.getContentResolver().query(baseUri,
                                projection, selection, selectionArgs, null);
                        synchronized (cursor) {
                            if (cursor != null && cursor.moveToFirst()) {

                                do {
                                    try {


                                        // Column indexes follow the projection order: 0 DATA, 2
                                        // DISPLAY_NAME, 3 SIZE, 4 MIME_TYPE.
                                        String tempPath = cursor.getString(0);
                                        String pathMessage = "showFileTobeShredded: " + tempPath;
                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.name = cursor.getString(2);
                                        // A row with no display name is listed as "Unknown".
                                        if (fileInfo.name == null) {
                                            fileInfo.name = "Unknown";
                                        }
                                        fileInfo.info = new MemoryUtils(MainActivity.hub).formatedSizeAsString(cursor.getLong(3));
                                        fileInfo.path = tempPath;
                                        try {
                                            fileInfo.type = cursor.getString(4);

                                            fileInfos.add(fileInfo);
                                            // _ID is unique, so at most one row matches and
                                            // path[i] is set once.
                                            path[i] = tempPath;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } while (cursor.moveToNext());

                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure for one URI is logged to Firebase with the URI string and path and
                // shown as a toast; the loop goes on with the next URI.
                e.printStackTrace();
                Bundle bundle = new Bundle();
                bundle.putString(CommonUtils.FIREBASE_ACTION, CommonUtils.ACTION_EVENT_CLICK);
                bundle.putString(CommonUtils.PROPERTY_SECTION, "SHARE_FAILED");
                bundle.putString("URI_STRING", MainActivity.hub.mArrayUri.get(i).toString());
                bundle.putString("URI_PATH", MainActivity.hub.mArrayUri.get(i).getPath());
                MainActivity.getmFirebaseAnalytics().logEvent(CommonUtils.ACTION_EVENT_CLICK, bundle);
                Toast.makeText(getContext(), "Make sure files are selected from device only", Toast.LENGTH_LONG).show();
            }


        }
        // A new adapter on every call, so paths left in the old adapter are dropped.
        shredFilesAdapter = new ShredFilesAdapter(MainActivity.hub.getApplicationContext(), fileInfos);
        shred_files_list.setAdapter(shredFilesAdapter);

        shred_files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShredNowFragment.operationType = "FILE_SHARE";
                // Each tap takes the rows checked now; a file unchecked since an earlier tap
                // (one that ended in the quota dialog) is not kept.
                shredFilesAdapter.paths.clear();

                // Keys are list positions and values tell whether that row is checked; only true
                // entries add their fileInfos path.
                SparseBooleanArray sparseBooleanArray = shredFilesAdapter
                        .getSelectedIds();
                if (sparseBooleanArray.size() > 0) {
                    for (int i = 0; i < sparseBooleanArray.size(); i++) {
                        if (sparseBooleanArray.valueAt(i)) {
                            String selectedMedia = fileInfos
                                    .get(sparseBooleanArray.keyAt(i)).path;
                            shredFilesAdapter.paths.add(selectedMedia);
                        }
                    }
                }

                // With no checked rows, only a toast is shown and the dialog stays open.
                if (shredFilesAdapter.paths.size() < 1) {

                    Toast.makeText(getContext(), "Nothing selected", Toast.LENGTH_LONG).show();
                    return;
                }

                // Activated or rewarded users skip the quota. If no shredding is running, the
                // dialog is dismissed, which also clears mArrayUri, and the paths go to the shred
                // screen as "PACKET". If one is running, a toast is shown and the shred screen
                // opens anyway.
                if (new PrefUtils().isUserActivated() || new PrefUtils().isUserEarned()){
                    if (!FileShredderEngine.isRunning) {
                        sharedFilesDialog.dismiss();
                        MainActivity.hub.mArrayUri.clear();
                        MainActivity.hub.getIntent().putExtra("PACKET", shredFilesAdapter.paths.toArray(new String[shredFilesAdapter.paths.size()]));
                        ShredNowFragment.requestedType = Shred_Type.SHRED_SAF;
                        MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                    }else{
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DFSshredderEnterprise.appContext, "Another shredding going on, unable to process new files.", Toast.LENGTH_SHORT).show();
                                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                            }
                        });
                    }
                }else{
                    // Once the daily quota flag is set, every share by a non-activated user goes
                    // to showExceedAd.
                    if (new PrefUtils().getDailyQuoteExceed()){
                        showExceedAd();
                    }else{
                        // Remaining free files are 7 minus those already processed. Example: with
                        // 4 processed, 3 selected files pass and 4 go to showExceedAd.
                        if ((7 - new PrefUtils().getProcesedFileCount())>= shredFilesAdapter.paths.size() && shredFilesAdapter.paths.size() <= 7) {
                            if (!FileShredderEngine.isRunning) {
                                sharedFilesDialog.dismiss();
                                MainActivity.hub.mArrayUri.clear();
                                MainActivity.hub.getIntent().putExtra("PACKET", shredFilesAdapter.paths.toArray(new String[shredFilesAdapter.paths.size()]));
                                ShredNowFragment.requestedType = Shred_Type.SHRED_SAF;
                                MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                            }else{
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DFSshredderEnterprise.appContext, "Another shredding going on, unable to process new files.", Toast.LENGTH_SHORT).show();
                                        MainActivity.hub.displayView(StaticValues.FRAGMENT_SHRED_NOW);
                                    }
                                });
                            }
                        }else{
                            showExceedAd();
                        }
                    }
                }

            }
        });
        // Dismiss and cancel both clear the shared URIs, so a later onCreateView does not list the
        // same files again.
        sharedFilesDialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MainActivity.hub.mArrayUri.clear();
            }
        });
        sharedFilesDialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                MainActivity.hub.mArrayUri.clear();
            }
        });
        // With nothing resolved the dialog is not shown, and mArrayUri keeps its URIs.
        if (fileInfos.size() > 0) {
            sharedFilesDialog.show();
            // The width is set after show(), once the dialog window has been set up; it fills the
            // screen's width.
            sharedFilesDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * One row of the shared-files list: the resolved path, a display name, the formatted size in
     * info and the MIME type from getMimeType or MediaStore; isSelected starts true.
     */
    public class FileInfo{
        public String path;
        public String name;
        public String info;
        public String type;
        public boolean isSelected = true;
    }
}
