/*
 * Handles incoming push payloads and token refreshes. onMessageReceived parses the JSON under the
 * "message" data key. Three msg values (account deactivated, activated and removed) show a fixed
 * notification, and deactivation also clears the stored user state. Any other payload becomes a
 * subject and description notification, optionally with a picture that ImageLoader loads
 * asynchronously. Every notification goes through showNotification, which sets up the tap intent
 * and the channel and posts under a static incrementing id. onNewToken stores the token and, when
 * online, syncs it for a known user or first uploads install details and syncs once that upload
 * completes.
 */
package com.zentedex.digitalfilesecurity.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.activity.SplashActivity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.service.impliment.UserService;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Firebase push messages and keeps the device's messaging token
 * registered with the server.
 */
public class DFSShredderFirebaseMessagingService extends FirebaseMessagingService {

    public String registrationId;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public final static String EXTRA_MESSAGE = "message";
    /**
     * Static counter starting at 1 that supplies the id of each posted notification, so successive
     * notifications get 1, 2, 3 and stack rather than replace one another.
     */
    public static int MESSAGE_NOTIFICATION_ID = 1;
    /**
     * Set in onNewToken from the application context.
     */
    public Context appContext;

    /**
     * Abstract callback handler to GCM registration.
     */

    public abstract static class RegistrationCompletedHandler {

        /**
         * Callback fired when device registration with GCM is completed
         */
        public abstract void onSuccess(String registrationId,
                                       boolean isNewRegistration);

        /**
         * Has an empty default body, so subclasses need only implement onSuccess.
         */
        public void onFailure(String ex) {
        }
    }


    /**
     * Clears both activation flags and the stored user details, and resets the last activation
     * check time to 0, each through a fresh PrefUtils.
     */
    public void deActivate() {
        new PrefUtils().setUserActivationStatus(false);
        new PrefUtils().setUserStatus(false);
        new PrefUtils().setUserDetails(null);
        new PrefUtils().setLastActivationCheckTime(0L);
    }

    public boolean hasPermission(String permission) {
        // Returns true only for PERMISSION_GRANTED; a denied permission and a denied app-op both
        // give false.
        int res = PermissionChecker.checkCallingOrSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push whose data lacks the "message" key is ignored entirely.
        if (remoteMessage.getData().containsKey(EXTRA_MESSAGE)) {
            final String msg = remoteMessage.getData().get(EXTRA_MESSAGE);
            JSONObject obj;
            try {
                // A payload that is not valid JSON throws here and is only printed by the catch
                // below, so no notification appears.
                obj = new JSONObject(msg);

                // optString returns an empty string for a missing key, so a payload without msg
                // falls through to the generic notification below.
                final String msgType = obj.optString("msg");
                final Context context = getApplicationContext();
                // The comparison ignores case, so "account deactivated" also matches.
                if (msgType != null && msgType.equalsIgnoreCase("Account Deactivated")) {

                    PrefsManager.getInstance().init(context);
                    // The channel id must match the one that showNotification creates on API 26
                    // and later.
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
                    builder.setAutoCancel(true);
                    builder.setTicker(getText(R.string.app_name));
                    builder.setSmallIcon(R.drawable.notification);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setContentTitle("Account Deactivated");
                    builder.setContentText("Your DFS Shredder has been deactivated.");
                    // The notification is posted before deActivate clears the stored state, and
                    // the return skips the generic path.
                    showNotification(102, context, builder);
                    deActivate();
                    return;

                } else if (msgType != null && msgType.equalsIgnoreCase("Account Activated")) {

                    final String msgOwner = obj.optString("owner");
                    // An activation notice is shown only when owner is non-blank. Either way the
                    // method returns without changing stored state.
                    if (msgOwner != null && msgOwner.trim().length() > 0) {

                        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
                        builder.setAutoCancel(true);
                        builder.setTicker(getText(R.string.app_name));
                        builder.setSmallIcon(R.drawable.notification);
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setContentTitle("Your Account is Activated on this Device");
                        builder.setContentText("Your DFS Shredder has been activated.");
                        showNotification(102, context, builder);
                    }
                    return;
                } else if (msgType != null && msgType.equalsIgnoreCase("Account Removed")) {

                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
                    builder.setAutoCancel(true);
                    builder.setTicker(getText(R.string.app_name));
                    builder.setSmallIcon(R.drawable.notification);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    builder.setContentTitle("Account Removed");
                    builder.setContentText("Your activation key has been removed from DFS Shredder");
                    showNotification(102, context, builder);
                    return;
                }

                // Generic path: a missing subject or description becomes an empty string.
                final String subject = obj.optString("subject");
                final String description = obj.optString("description");
                String imageUrl = null;
                // The image is used only when the key is present. Even then a blank value skips
                // the image path below.
                if (obj.has("image"))
                    imageUrl = obj.optString("image");


                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dfs_shredder");
                builder.setAutoCancel(true);
                builder.setTicker(getText(R.string.app_name));
                builder.setSmallIcon(R.drawable.notification);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                // Title and text are set only for a non-blank description. For example,
                // {"subject":"Hi","description":""} posts a notification with only the ticker and
                // icon.
                if (description != null && description.trim().length() > 0) {

                    builder.setContentTitle(subject);
                    builder.setContentText(description);

                }

                // With an image, nothing is posted until the loader calls back, so this method
                // returns first. A failed load posts the plain builder, and a successful one adds
                // the big picture.
                if (imageUrl != null && imageUrl.trim().length() > 0) {
                    ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            String message = failReason.getType().name().toString() + " : " + imageUri;
                            showNotificationForService(DFSShredderFirebaseMessagingService.this, 101, context, builder);
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      final Bitmap loadedImage) {

                            // The expanded view shows the picture, with subject as its title and
                            // description as its summary.
                            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(loadedImage)
                                    .setBigContentTitle(subject)
                                    .setSummaryText(description));
                            showNotificationForService(DFSShredderFirebaseMessagingService.this, 101, context, builder);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                    });
                } else {
                    // No image, so the notification is posted at once.
                    showNotification(101, context, builder);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }


    @Override
    public void onNewToken(String token) {
        // The token is saved locally before the connectivity check, so it is kept even when
        // offline.
        super.onNewToken(token);
        appContext = getApplicationContext();
        PrefsManager.getInstance().init(appContext);
        storeRegistrationId(getApplicationContext(), token);

        // Offline, nothing more happens here; the server only hears of the token on a later sync.
        if (new ConnectivityUtils().isOnline()) {
            IDetailsEntity iDetailsEntity = Entity.query(IDetailsEntity.class).execute();
            // A stored record with a non-zero userid means only the token needs syncing. Otherwise
            // installation is registered first, and only when READ_PHONE_STATE is granted.
            if (null != iDetailsEntity && iDetailsEntity.userid != 0) {
                syncGcmId();
            } else {
                if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    registerInstallation();
                }
            }
        }
    }


    @SuppressLint("NewApi")
    public final void showNotification(int messageId, Context context, NotificationCompat.Builder builder) {

        // The tap opens SplashActivity on top of MainActivity's parent stack, so Back leads into
        // the app's stack rather than out of it.
        final Intent notificationIntent = new Intent(context, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse the same
        // PendingIntent.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        final Notification notification = builder.build();

        // These defaults only take effect below API 26. From API 26 on, the channel's settings
        // decide, and the channel turns sound and vibration off.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "DFS SHREDDER";
            // The user-visible description of the channel.
            String description = "Data eraser";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not change its importance, sound or
            // vibration, so the first creation's settings persist.
            NotificationChannel mChannel = new NotificationChannel("dfs_shredder", name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

        }

        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int messageNotificationId;
        // The lock on the class object guards the static counter across threads and service
        // instances.
        synchronized (DFSShredderFirebaseMessagingService.class) {
            messageNotificationId = MESSAGE_NOTIFICATION_ID++;
        }
        mNotificationManager.notify(messageNotificationId, notification);

    }

    /**
     * Fetches the current instance token asynchronously. On failure it gives up silently.
     */
    public final void syncGcmId() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // A token that matches the stored GCM id, ignoring case, needs no upload.
                        if (new PrefUtils().getGCMID() != null && new PrefUtils().getGCMID().equalsIgnoreCase(token)) {

                        } else {
                            // The callbacks are empty, so the outcome of the update is not
                            // observed here.
                            UserService userService = new UserService(new LoadTask.Callback() {
                                @Override
                                public void onStart(ResultObject resultObject) {

                                }

                                @Override
                                public void onComplete(ResultObject resultObject) {

                                }

                                @Override
                                public void onStopped(ResultObject resultObject) {

                                }
                            });
                            userService.updateGcmId(token, false);
                        }
                    }
                });
    }


    /**
     * Always the same private preferences file, named after the package.
     */
    public final SharedPreferences getPrefs(Context context) {
        return getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    /**
     * Stores the token together with the current version code, so each saved token records the
     * build that received it.
     */
    public final void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getPrefs(context);
        int appVersion = getAppVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    /**
     * Does nothing without a stored user email, and in that case onNewToken ends without any token
     * sync.
     */
    public final void registerInstallation() {

        String email = new PrefUtils().getUserEmail();

        if (email != null) {

            IDetailsEntity iDetailsEntity = Entity.query(IDetailsEntity.class)
                    .execute();
            // The first run creates the record with is_uploaded 0 and also saves the device info.
            // An existing record keeps its own device info.
            if (null == iDetailsEntity) {
                iDetailsEntity = new IDetailsEntity();
                iDetailsEntity.emailId = new PrefUtils().getUserEmail();
                iDetailsEntity.installTime = new Date();
                iDetailsEntity.is_uploaded = 0;
                iDetailsEntity.save();

                new DeviceUtils().getDeviceInfo().save();

            }

            // Backfills a record whose stored email is missing or blank with the current email.
            if (null == iDetailsEntity.emailId || iDetailsEntity.emailId.trim().length() == 0) {
                iDetailsEntity.emailId = email;
                iDetailsEntity.save();
            }

            // Only a record not yet uploaded is sent. Once the upload completes, the token is
            // synced through syncGcmId.
            if (null != iDetailsEntity && iDetailsEntity.is_uploaded == 0) {

                UserService service = new UserService(new LoadTask.Callback() {
                    @Override
                    public void onStart(ResultObject resultObject) {

                    }

                    @Override
                    public void onComplete(ResultObject resultObject) {

                        // The sync runs only on completion; a stopped upload leaves the token
                        // unsynced.
                        triggerTokenSync(DFSShredderFirebaseMessagingService.this);
                    }

                    @Override
                    public void onStopped(ResultObject resultObject) {

                    }
                });
                service.uploadInstallDetails(iDetailsEntity, false);

            }
        }

    }

    /**
     * Static forwarder, called from the upload callback above.
     */
    public static void triggerTokenSync(DFSShredderFirebaseMessagingService dfsShredderFirebaseMessagingService) {
        dfsShredderFirebaseMessagingService.syncGcmId();
    }

    /**
     * Static forwarder, called from the image loading callbacks.
     */
    public static void showNotificationForService(DFSShredderFirebaseMessagingService dfsShredderFirebaseMessagingService, int messageId, Context context, NotificationCompat.Builder builder) {
        dfsShredderFirebaseMessagingService.showNotification(messageId, context, builder);
    }


}
