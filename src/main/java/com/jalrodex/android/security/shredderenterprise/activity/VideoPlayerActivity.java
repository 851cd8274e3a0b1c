/*
 * Shows an ad video stored in app-private storage and reports a completed viewing back to the
 * caller. On create it either reuses the static ad name and URL, reads the URL saved in
 * preferences when the info was fetched today, or runs fetchInfoTask in the background to fetch a
 * JSON record with the video URL and app version details and save them in preferences. The video
 * is downloaded with PRDownloader into the VideoAds directory, and its download id is kept in
 * preferences so a later visit can pause an unfinished download and start it again; prepareVideo
 * then hands the finished file to the ExoPlayer instance. The player's ready state starts a
 * countdown that drives the circular progress and the seconds text, and the ended state marks the
 * reward as earned, sets RESULT_OK and finishes.
 */
package com.jalrodex.android.security.shredderenterprise.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerActivity extends AppCompatActivity {

    public PlayerView playerView;
    public SimpleExoPlayer player;
    /**
     * Address of the info service, read by doInBackground of fetchInfoTask.
     */
    public static String videoStream = "https://adinfo.example/get_latest_info";
    public ProgressBar loadingProgressBar;

    /**
     * Static, so the ad file name and its URL outlive this activity: a later launch that finds
     * videoAdName set skips the info lookup and goes straight to checkForDownloadVideo. The name
     * is always the last path segment of the URL.
     */
    public static String videoAdName,videoAdURL;

    public AppCompatTextView durationText,adLoadingText;

    public CircularProgressBar circularProgressBar;

    /**
     * Share of the current download in percent, rewritten by every progress callback of whichever
     * download is running.
     */
    public float downloadProgress = 0.0f;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        playerView = (PlayerView) findViewById(R.id.player_view);
        // Built before the views are wired so that setPlayer and the event listener below have an
        // instance; onDestroy releases it.
        player = ExoPlayerFactory.newSimpleInstance(this);
        loadingProgressBar = (ProgressBar) findViewById(R.id.is_loading);
        durationText = (AppCompatTextView) findViewById(R.id.duration_text);
        adLoadingText = (AppCompatTextView) findViewById(R.id.ad_loading_txt);
        circularProgressBar = findViewById(androidx.appcompat.R.id.progress_circular);
        // The circle starts full and is emptied by the countdown as the video plays.
        circularProgressBar.setProgress(100);
        playerView.setPlayer(player);
        // Playback starts by itself once a source is prepared, so the STATE_READY branch of the
        // listener is reached with playWhenReady true.
        player.setPlayWhenReady(true);
        playerView.hideController();
        // Any attempt to show the controls is undone at once, which leaves the viewer no seek or
        // pause buttons.
        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                playerView.hideController();
            }
        });

        player.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reached each time the player becomes ready while meant to play. This hides the
                // loading views and starts a countdown over the time left of the video.
                if(playWhenReady == true && playbackState ==   Player.STATE_READY) {
                    loadingProgressBar.setVisibility(View.GONE);
                    adLoadingText.setVisibility(View.GONE);
                    circularProgressBar.setVisibility(View.VISIBLE);

                    startCountdown(VideoPlayerActivity.this);

                }else if(playWhenReady == true){
                    // Only states with playWhenReady true reach here: ENDED is the reward path,
                    // and any other state, such as buffering, shows the spinner.
                    if(playbackState == Player.STATE_ENDED){
                        Bundle params = new Bundle();
                        params.putString(CommonUtils.FIREBASE_ACTION,CommonUtils.ACTION_EVENT_ADS);
                        params.putString(CommonUtils.PROPERTY_REWARD_EARNED, String.valueOf(true));
                        params.putString(CommonUtils.PROPERTY_AD_TYPE,"LOCAL_AD_VIDEO");

                        // Guarded because the static hub can be null when this screen runs.
                        if(MainActivity.hub != null){
                            MainActivity.hub.loadAdAgain();
                        }
                        // The earned flag is saved in preferences as well as being returned to the
                        // caller as RESULT_OK.
                        new PrefUtils().setIsUserEarned(true);
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


        // A null name means no ad has been resolved yet in this process, so the URL must come from
        // preferences or the server.
        if(videoAdName == null){


            adLoadingText.setVisibility(View.VISIBLE);

            // When offline, nothing is fetched: a toast is shown and the screen finishes.
            if(new ConnectivityUtils().isOnline()){

                String todaysDate = new DateUtils().formatedDateToday();

                // A zero stored app version or no stored video URL means the info was never saved,
                // so the server is asked whatever the stored date.
                if(new PrefUtils().getLatestAppVersion() == 0 ||  new PrefUtils().getVideoURLAvailable() == null){
                    fetchInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else {
                    // info is refreshed from the server at most once a day
                    if(new PrefUtils().getLastInfoDate() == null || !new PrefUtils().getLastInfoDate().equalsIgnoreCase(todaysDate)){
                        fetchInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        // Same day with a saved URL: the name is derived locally, e.g. a URL whose
                        // path ends in /ads/promo.mp4 gives promo.mp4.
                        videoAdURL = new PrefUtils().getVideoURLAvailable();
                        Uri uri = Uri.parse(videoAdURL);
                        videoAdName =  uri.getLastPathSegment();
                        checkForDownloadVideo();
                    }
                }

            }else {
                Toast.makeText(getApplicationContext(), "Not connected to internet",Toast.LENGTH_LONG).show();
                finish();
            }


        }else{
            checkForDownloadVideo();
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * from the background task run on the UI thread.
     */
    public Handler handler = new Handler();

    /**
     * Uses the download id saved in preferences to decide whether to restart an unfinished
     * download, start a new one, or play a file already on disk. The target is
     * VideoAds/videoAdName in private storage, the same path downloadAdVideo builds, so each
     * method finds the other's file.
     */
    public void checkForDownloadVideo(){

        // getDir creates the directory when it does not yet exist.
        File videoAdDirectory = getDir("VideoAds", Context.MODE_PRIVATE);

        File out = new File(videoAdDirectory.getAbsoluteFile(), videoAdName);

        // Zero means no download is outstanding; each completion handler writes zero back.
        int currentDownloadId = new PrefUtils().getCurrentDownloadId();

        //check download status
        if(currentDownloadId != 0 && PRDownloader.getStatus(currentDownloadId)!= Status.COMPLETED){
            // A stored id whose status is anything but COMPLETED counts as unfinished: it is
            // paused and a new request for the same URL, folder and file name takes its place. The
            // new id is not saved, so the old one stays in preferences until a completion or a
            // full share writes zero.
            adLoadingText.setVisibility(View.VISIBLE);
            //pause previous
            PRDownloader.pause(currentDownloadId);
            PRDownloader.download(videoAdURL, videoAdDirectory.getPath(), videoAdName)
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                                // Bytes received over total bytes, in percent: 2500000 of 10000000
                                // gives 25.0, shown as "25% completed".
                                downloadProgress = (((float) progress.currentBytes / (float) progress.totalBytes) * 100.0f);

                                adLoadingText.setText("Ad video is loading " + String.format("%.0f", downloadProgress) + "% completed");

                                // Exact float comparison, true only when currentBytes equals
                                // totalBytes; it clears the stored id before the completion
                                // callback does.
                                if (downloadProgress == 100.0f) {
                                    new PrefUtils().setCurrentDownloadId(0);
                                }
                        }
                    }).setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            new PrefUtils().setCurrentDownloadId(0);

                            // Playback is prepared from the local file once it is complete and in
                            // place. The share may reach 100 before that, or never when the server
                            // sends no length.
                            prepareVideo(out);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            // A failed download ends the screen with no reward and leaves the
                            // stored id unchanged.
                            Toast.makeText(getApplicationContext(), "Server not reachable, please try again.", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    });
        }else {
            // No outstanding download: a new one starts only when the file is missing.
            adLoadingText.setVisibility(View.VISIBLE);

            if(!out.exists()) {
                adLoadingText.setVisibility(View.VISIBLE);
                // start returns the new id at once; it is stored below so a later visit can find
                // and pause this download.
                final int downloadId = PRDownloader.download(videoAdURL, videoAdDirectory.getPath(), videoAdName)
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                                downloadProgress = (((float) progress.currentBytes / (float) progress.totalBytes) * 100.0f);

                                adLoadingText.setText("Ad video is loading " + String.format("%.0f", downloadProgress) + "% completed");
                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                new PrefUtils().setCurrentDownloadId(0);

                                prepareVideo(out);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                Toast.makeText(getApplicationContext(), "Server not reachable, please try again.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });

                new PrefUtils().setCurrentDownloadId(downloadId);
            }
        }
        // Checked after both branches, so a file already on disk is prepared here, while the
        // download callbacks prepare a file that arrives later.
        if(out.exists()){

            prepareVideo(out);
        }
    }

    /**
     * Prepares the player to play the video file on the device.
     */
    public final void prepareVideo(File file){
        // The user agent is built from the app name; a bare absolute path parses to a URI without
        // a scheme, which the default data source reads as a local file.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(file.getAbsolutePath()));
        // Preparing moves the player through buffering to STATE_READY, which the listener in
        // onCreate turns into the countdown.
        player.prepare(videoSource);
    }

    /**
     * A single instance per activity, since an AsyncTask can be executed only once; doInBackground
     * runs the fetch off the main thread and onPostExecute runs on the UI thread.
     */
    public AsyncTask fetchInfoTask = new AsyncTask() {

        // fetches the latest ad video and app version info, then starts the video download
        public void fetchLatestInfo(String url) {

            String message = null;
            InputStream isr = null;
            try {

                HttpParams httpParameters = new BasicHttpParams();
                // The connect and read timeouts are both 10000 ms, so a server that does not
                // answer ends in one of the IOException catches below after about ten seconds.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpGet httpGet = new HttpGet(url);

                // making GET request
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // Reading content from the Response Body
                HttpEntity httpEntity = httpResponse.getEntity();
                isr = httpEntity.getContent();

                if (isr != null) {

                    // The whole body is read into one string before JSON parsing.
                    String responseBody = LoadTask.convertInputStreamToString(isr);
                    if (responseBody != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseBody);
                            // getString throws JSONException when video_url is absent; that is
                            // caught below, videoAdName stays null, and onPostExecute reports the
                            // failure.
                            Uri uri = Uri.parse(jsonObject.getString("video_url"));
                            videoAdName =  uri.getLastPathSegment();

                            // A URL with no path segment ends the fetch early: nothing is stored
                            // and no download starts.
                            if(videoAdName == null){
                                return;
                            }
                            videoAdURL = jsonObject.getString("video_url");
                            // A URL that differs from the saved one, or no saved URL at all,
                            // clears the folder except for the file named videoAdName.
                            if(!videoAdURL.equalsIgnoreCase(new PrefUtils().getVideoURLAvailable())){
                                File videoAdDirectory = DFSshredderEnterprise.appContext.getDir("VideoAds", Context.MODE_PRIVATE);
                                clearOldFiles(videoAdDirectory);
                            }

                            // The date is stored only after video_url has been read, so a fetch
                            // that fails before this point is repeated on the next launch instead
                            // of a day later.
                            String todaysDate = new DateUtils().formatedDateToday();
                            new PrefUtils().setLastInfoDate(todaysDate);
                            new PrefUtils().setVideoURLAvailable(videoAdURL);
                            // app_version is parsed as a decimal integer, while app_version_code
                            // is kept as text.
                            new PrefUtils().setAppVersion(Integer.parseInt(jsonObject.getString("app_version")));
                            new PrefUtils().setAppVersionCode((jsonObject.getString("app_version_code")));

                            if(!isCancelled()){
                                // The download starts from this background thread, before
                                // onPostExecute runs.
                                downloadAdVideo(videoAdURL);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }
            } catch (UnknownHostException uhe) {
                // Each failure shows the same text with its own number in parentheses. The
                // IOException subclasses have to be caught before IOException, which takes any
                // remaining read or socket failure.
                uhe.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(111)";
            } catch (UnsupportedEncodingException uee) {
                uee.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(131)";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(141)";
            } catch (HttpHostConnectException e) {
                e.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(151)";
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(171)";
            } catch (IOException e) {
                e.printStackTrace();
                message = "Unable to communicate with server, check connectivity.(161)";
            }

            // make message to show to user as server response
            if (message != null) {
                // Copied into a final local because message is reassigned, and the anonymous
                // Runnable can capture only effectively final variables.
                final String messageDuplicate = message;
                // Run 300 ms later on the UI thread through the handler; onPostExecute, seeing
                // videoAdName still null, may already have shown its own toast and finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(getApplicationContext() != null){
                            Toast.makeText(getApplicationContext(), messageDuplicate, Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }, 300);

            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The params are ignored; the fetch always goes to videoStream.
            this.fetchLatestInfo(videoStream);
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Still null when the fetch failed or the JSON had no usable URL; a successful fetch
            // has already started the download in doInBackground.
            if(videoAdName == null){
                Toast.makeText(getApplicationContext(), "Video Ad not loaded try again",Toast.LENGTH_LONG).show();
                finish();
            }
        }
    };

    /**
     * Deletes every file in folder whose name differs, ignoring case, from videoAdName, so an
     * already downloaded current video survives. listFiles returns null for a missing or
     * unreadable folder, and that case deletes nothing.
     */
    public void clearOldFiles(File folder){
        if(folder != null){
            File files[] = folder.listFiles();
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    if(!files[i].getName().equalsIgnoreCase(videoAdName)){
                        //delete old video files if not same as previous
                        files[i].delete();
                    }
                }
            }
        }
    }


    /**
     * Makes the same decision as checkForDownloadVideo but is called from the background task: it
     * takes the folder from the application context, leaves the loading text as it is, and posts
     * prepareVideo to the UI handler when the file is already on disk. The parameter shadows the
     * static videoAdURL field, which holds the same value when it is called from fetchLatestInfo.
     */
    public void downloadAdVideo(String videoAdURL){

        File videoAdDirectory = DFSshredderEnterprise.appContext.getDir("VideoAds", Context.MODE_PRIVATE);
        File out = new File(videoAdDirectory.getAbsoluteFile(), videoAdName);

        int currentDownloadId = new PrefUtils().getCurrentDownloadId();

        //check download status
        if(currentDownloadId != 0 && PRDownloader.getStatus(currentDownloadId)!= Status.COMPLETED){
            //pause previous
            PRDownloader.pause(currentDownloadId);
            // Restart of an unfinished download under a new id, with the old id left in
            // preferences until completion writes zero.
            PRDownloader.download(videoAdURL, videoAdDirectory.getPath(), videoAdName)
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                                // Same percent as in checkForDownloadVideo, e.g. 5000000 of
                                // 20000000 bytes gives 25%.
                                downloadProgress = (((float)progress.currentBytes/ (float)progress.totalBytes)*100.0f );

                                adLoadingText.setText("Ad video is loading "+String.format("%.0f", downloadProgress)+"% completed");
                        }
                    }).setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            new PrefUtils().setCurrentDownloadId(0);
                            prepareVideo(out);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            Toast.makeText(getApplicationContext(), "Server not reachable, please try again.", Toast.LENGTH_LONG).show();
                            finish();
                        }

                    });
        }else {

            if(!out.exists()) {
                final int downloadId = PRDownloader.download(videoAdURL, videoAdDirectory.getPath(), videoAdName)
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                    downloadProgress = (((float) progress.currentBytes / (float) progress.totalBytes) * 100.0f);

                                    adLoadingText.setText("Ad video is loading " + String.format("%.0f", downloadProgress) + "% completed");
                            }
                        }).start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                new PrefUtils().setCurrentDownloadId(0);
                                prepareVideo(out);
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                Toast.makeText(getApplicationContext(), "Server not reachable, please try again.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                // Saved so that checkForDownloadVideo or the back dialog can later find this
                // download by its id.
                new PrefUtils().setCurrentDownloadId(downloadId);
            } else {
                // The same video is already on disk: it is played from there, on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        prepareVideo(out);
                    }
                });
            }
        }
    }

    /**
     * Keeps only whole minutes and returns them as seconds, padded to two digits: 150000 ms gives
     * 2 minutes, then 120, shown as "120"; 59999 ms gives "00".
     */
    public String getFormattedDuration(long time){
        return String.format("%02d", TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the activity is not in the foreground.
        pausePlayback();
    }

    public final void pausePlayback() {
        // Clearing playWhenReady keeps the loaded source and position; both listener branches need
        // playWhenReady true, so pausing changes no views.
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback resumes whenever the activity returns to the foreground.
        resumePlayback();
    }

    public final void resumePlayback() {
        // Setting playWhenReady true while the player is READY reaches the STATE_READY branch
        // again, which restarts the countdown from the current position.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paused again here, since onStop can follow without a later onResume.
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A countdown still running would tick on against the released player.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Released after the timer is cancelled; the player is not used after this.
        player.release();
    }


    /**
     * Static entry called from the player listener, which passes the enclosing activity.
     */
    public static void startCountdown(VideoPlayerActivity videoPlayerActivity){
        videoPlayerActivity.startCountdownTimer();
    }

    /**
     * The running countdown, cancelled when another one starts or the activity is destroyed.
     */
    public CountDownTimer countDownTimer;

    public final void startCountdownTimer(){

        // Runs over the time left of the video, read only after STATE_READY, ticking once per
        // second. A countdown started at an earlier STATE_READY (before a pause or a rebuffer)
        // is cancelled first.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Length is duration minus position in ms, counted in steps of 1000 ms: a 30000 ms video
        // resumed at 12000 ms counts down 18000 ms.
        countDownTimer = new CountDownTimer(player.getDuration() - player.getCurrentPosition(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division rounds down, so the last second shows 0: 999 ms gives 0 and
                // empties the circle at once.
                long seconds = millisUntilFinished / 1000;
                if(seconds == 0){
                    circularProgressBar.setProgressWithAnimation(0.0f);
                }else{
                    // Remaining share of the whole video: with a duration of 30000 and 20000 ms
                    // left, (30000 - 20000) / 30000 is 33.3%, so the circle is set to 66.7.
                    circularProgressBar.setProgressWithAnimation(100.0f - (((player.getDuration() - millisUntilFinished)/(float)player.getDuration()) * 100.0f));
                }

                // The text shows whole seconds left, e.g. 20 for 20999 ms.
                durationText.setText(String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // Only the seconds text is hidden; the reward comes from STATE_ENDED in the
                // listener, not from this timer.
                durationText.setVisibility(View.GONE);
            }
        };

        countDownTimer.start();

    }

    @Override
    public void onBackPressed() {

        // Back does not close the screen by itself; the dialog offers closing without the reward
        // or going on watching.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Close Video ?")
                .setMessage("You will loose reward")
                .setNegativeButton("Close Video", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing pauses an unfinished download, which stays under its stored id,
                        // and finishes with no result set, so the caller gets RESULT_CANCELED and
                        // no reward flag is saved.
                        int currentDownloadId = new PrefUtils().getCurrentDownloadId();

                        //check download status
                        if(currentDownloadId != 0 && PRDownloader.getStatus(currentDownloadId)!= Status.COMPLETED){
                            //pause previous
                            PRDownloader.pause(currentDownloadId);
                        }
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton("Resume Video", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the dialog; playback state is not changed here.
                dialog.dismiss();
            }
        }).create().show();

    }
}
