package com.jalrodex.android.security.shredderenterprise.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.jalrodex.android.security.shredderenterprise.enums.PREF_KEY;
import com.zentedex.digitalfilesecurity.app.BuildConfig;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;

import java.util.Date;

/**
 * The app's stored settings and state, one PREF_KEY each, in the shared preferences of
 * DFSshredderEnterprise.appContext.
 * <p>
 * Activation is not a stored flag of its own: the user is activated only while the licence
 * server's answer is stored (setUserDetails) and its expiry, computed from that answer, lies
 * ahead. Deactivation (setUserActivationStatus(false)) holds until new server details are stored.
 */
public class PrefUtils {

    public SharedPreferences preferences;

    public PrefUtils() {
        preferences = DFSshredderEnterprise.appContext.getSharedPreferences("DFS_PREFERENCES", Context.MODE_PRIVATE);
    }

    private void put(PREF_KEY key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key.name());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key.name(), (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key.name(), (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.name(), (Long) value);
        } else {
            editor.putString(key.name(), value.toString());
        }
        editor.commit();
    }

    private boolean is(PREF_KEY key) {
        return preferences.getBoolean(key.name(), false);
    }

    private String text(PREF_KEY key) {
        return preferences.getString(key.name(), null);
    }

    // KEY_LOCKED
    public boolean getApplockState() {
        return is(PREF_KEY.KEY_LOCKED);
    }

    public void setApplocked(boolean locked) {
        put(PREF_KEY.KEY_LOCKED, locked);
    }

    // KEY_GCM_REGISTERED
    public void setGCMUpdated(boolean updated) {
        put(PREF_KEY.KEY_GCM_REGISTERED, updated);
    }

    // KEY_GCM_ID
    public String getGCMID() {
        return text(PREF_KEY.KEY_GCM_ID);
    }

    public void setGCMID(String gcmId) {
        put(PREF_KEY.KEY_GCM_ID, gcmId);
    }

    // KEY_USER_EMAIL
    public String getUserEmail() {
        return text(PREF_KEY.KEY_USER_EMAIL);
    }

    public void setUserEmail(String email) {
        put(PREF_KEY.KEY_USER_EMAIL, email);
    }

    // KEY_USer_Installdate
    public void setInstalldate(String date) {
        put(PREF_KEY.KEY_USer_Installdate, date);
    }

    // KEY_LAST_SHRED_DATE
    public String getUserLastShredDate() {
        return text(PREF_KEY.KEY_LAST_SHRED_DATE);
    }

    public void setUserLastShredDate(String date) {
        put(PREF_KEY.KEY_LAST_SHRED_DATE, date);
    }

    // KEY_DATE_QUOTE_EXCEED
    public boolean getDailyQuoteExceed() {
        return is(PREF_KEY.KEY_DATE_QUOTE_EXCEED);
    }

    public void setDailyQuoteExceed(boolean exceeded) {
        put(PREF_KEY.KEY_DATE_QUOTE_EXCEED, exceeded);
    }

    // KEY_BIWEEKLY_USAGE_EXCEED
    public void setBiweeklyUsageLimit(boolean exceeded) {
        put(PREF_KEY.KEY_BIWEEKLY_USAGE_EXCEED, exceeded);
    }

    // KEY_PROCESED_FILE_COUNT: files shredded today by a free user
    public int getProcesedFileCount() {
        return preferences.getInt(PREF_KEY.KEY_PROCESED_FILE_COUNT.name(), 0);
    }

    public void setProcesedFileCount(int count) {
        put(PREF_KEY.KEY_PROCESED_FILE_COUNT, count);
    }

    // KEY_LOLLIPOP_EXT_SD_CARD_PATH: the granted SD card tree
    public Uri getRootSDCardUriLollipop() {
        String uri = text(PREF_KEY.KEY_LOLLIPOP_EXT_SD_CARD_PATH);
        return uri == null ? null : Uri.parse(uri);
    }

    // KEY_USER_STATUS: the engine's quota flag, mirrored from UserService.checkActivated
    public boolean isUserStauts() {
        return is(PREF_KEY.KEY_USER_STATUS);
    }

    public void setUserStatus(boolean status) {
        put(PREF_KEY.KEY_USER_STATUS, status);
    }

    // KEY_USER_DETAILS: the licence server's answer (JSON of AccountDetailsModel), null to clear
    public String getUserDetails() {
        return text(PREF_KEY.KEY_USER_DETAILS);
    }

    public void setUserDetails(String details) {
        put(PREF_KEY.KEY_USER_DETAILS, details);
        put(PREF_KEY.PREF_ACTIVATED, details != null);
    }

    // PREF_ACTIVATED
    public boolean isUserActivated() {
        return is(PREF_KEY.PREF_ACTIVATED) && getUserDetails() != null
                && !CommonUtils.isActivationExpiredOffline();
    }

    public void setUserActivationStatus(boolean activated) {
        put(PREF_KEY.PREF_ACTIVATED, activated);
    }

    // The expiry computed from the stored details; 0 without details.
    public long getExpiryDate() {
        Date expiry = new CommonUtils(DFSshredderEnterprise.appContext).getExpiryDate();
        return expiry == null ? 0L : expiry.getTime();
    }

    // KEY_CURRENT_PURCHASE_DETAILS
    public void setCurrentPurchaseDetails(String details) {
        put(PREF_KEY.KEY_CURRENT_PURCHASE_DETAILS, details);
    }

    // KEY_IS_LIFE_TIME
    public void setLifeTime(boolean lifeTime) {
        put(PREF_KEY.KEY_IS_LIFE_TIME, lifeTime);
    }

    // KEY_IS_MEDIA_MOUNTED
    public boolean isExternalMediaMounted() {
        return is(PREF_KEY.KEY_IS_MEDIA_MOUNTED);
    }

    public void setIsExternalMediaMounted(boolean mounted) {
        put(PREF_KEY.KEY_IS_MEDIA_MOUNTED, mounted);
    }

    // KEY_IS_PRE_MOUNTED
    public boolean isPreMounted() {
        return is(PREF_KEY.KEY_IS_PRE_MOUNTED);
    }

    public void setIsPreMounted(boolean preMounted) {
        put(PREF_KEY.KEY_IS_PRE_MOUNTED, preMounted);
    }

    // KEY_RECOVERFILE_COUNT
    public void setRecoverFileCount(int count) {
        put(PREF_KEY.KEY_RECOVERFILE_COUNT, count);
    }

    // PREF_DOWNLOAD_ID
    public int getCurrentDownloadId() {
        return preferences.getInt(PREF_KEY.PREF_DOWNLOAD_ID.name(), 0);
    }

    public void setCurrentDownloadId(int downloadId) {
        put(PREF_KEY.PREF_DOWNLOAD_ID, downloadId);
    }

    // PREF_IS_EARNED: a reward earned by watching the video
    public boolean isUserEarned() {
        return is(PREF_KEY.PREF_IS_EARNED);
    }

    public void setIsUserEarned(boolean earned) {
        put(PREF_KEY.PREF_IS_EARNED, earned);
    }

    // PREF_IS_VIDEO_URL
    public String getVideoURLAvailable() {
        return text(PREF_KEY.PREF_IS_VIDEO_URL);
    }

    public void setVideoURLAvailable(String url) {
        put(PREF_KEY.PREF_IS_VIDEO_URL, url);
    }

    // PREF_IS_UPDATED: the latest version code the server announced
    public int getLatestAppVersion() {
        return preferences.getInt(PREF_KEY.PREF_IS_UPDATED.name(), 0);
    }

    public void setAppVersion(int versionCode) {
        put(PREF_KEY.PREF_IS_UPDATED, versionCode);
    }

    // Up to date when this build is at least the announced version.
    public boolean isAppUpdated() {
        return BuildConfig.VERSION_CODE >= getLatestAppVersion();
    }

    // KEY_LAST_INFO_DATE
    public String getLastInfoDate() {
        return text(PREF_KEY.KEY_LAST_INFO_DATE);
    }

    public void setLastInfoDate(String date) {
        put(PREF_KEY.KEY_LAST_INFO_DATE, date);
    }

    // KEY_APP_VERSION_CODE: the announced version's name
    public String getAppVersionCode() {
        return text(PREF_KEY.KEY_APP_VERSION_CODE);
    }

    public void setAppVersionCode(String versionName) {
        put(PREF_KEY.KEY_APP_VERSION_CODE, versionName);
    }

    // PREF_IS_EXTERNAL_SHRED
    public boolean isExternalShredding() {
        return is(PREF_KEY.PREF_IS_EXTERNAL_SHRED);
    }

    public void setIsExternalShredding(boolean shredding) {
        put(PREF_KEY.PREF_IS_EXTERNAL_SHRED, shredding);
    }

    // PREF_SDCARD_PATH
    public String getSDCardPath() {
        return text(PREF_KEY.PREF_SDCARD_PATH);
    }

    public void setSDCardPath(String path) {
        put(PREF_KEY.PREF_SDCARD_PATH, path);
    }

    // PREF_RECOVER_ALARM_TIME
    public long getRecoverAlarmTime() {
        return preferences.getLong(PREF_KEY.PREF_RECOVER_ALARM_TIME.name(), 0L);
    }

    public void setRecoverAlarmTime(long time) {
        put(PREF_KEY.PREF_RECOVER_ALARM_TIME, time);
    }

    // PREF_LAST_ACTIVATION_CHECK_TIME
    public long getLastActivationCheckTime() {
        return preferences.getLong(PREF_KEY.PREF_LAST_ACTIVATION_CHECK_TIME.name(), 0L);
    }

    public void setLastActivationCheckTime(long time) {
        put(PREF_KEY.PREF_LAST_ACTIVATION_CHECK_TIME, time);
    }
}
