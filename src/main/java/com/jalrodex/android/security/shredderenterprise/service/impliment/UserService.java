/*
 * Bridges user and device requests to UserEntityRequests, passing itself as the callback for each
 * one. When a result returns, onComplete updates local state (preferences and ORM rows for install
 * details, location and usage statistics) according to the request name. It then forwards the
 * event to the optional uiCallback unless the result is marked isSilentToUi. Usage statistics
 * upload one row per request: each successful upload marks its row and starts the next, so pending
 * rows go out in sequence. The EntityServices methods return fixed values without touching
 * storage.
 */
package com.jalrodex.android.security.shredderenterprise.service.impliment;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.zentedex.digitalfilesecurity.app.PrefsManager;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.entities.DeviceEntity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.entities.LocationEntity;
import com.jalrodex.android.security.shredderenterprise.entities.UStaticEntity;
import com.jalrodex.android.security.shredderenterprise.service.EntityServices;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DateUtils;
import com.jalrodex.android.security.shredderenterprise.utils.DeviceUtils;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webrequests.UserEntityRequests;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class UserService implements EntityServices, LoadTask.Callback {
    /**
     * May be null; it is replaced by setupUICallback and receives only events whose result is not
     * marked isSilentToUi.
     */
    public LoadTask.Callback uiCallback;

    public UserService() {
    }

    public UserService(LoadTask.Callback callback) {
        this.uiCallback = callback;
    }

    /**
     * Takes the device id and id type from the first stored DeviceEntity and the activation key
     * from PrefsManager, and sends the file count as a string. The response arrives in onComplete.
     */
    public final AsyncTask<?, ?, ?> sendUsageStatRequest(UStaticEntity usageStatic, boolean silent) {
        DeviceEntity deviceEntity = Entity.query(DeviceEntity.class).execute();

        String acticationkey = PrefsManager.getInstance().getActivationKey();
        return UserEntityRequests.getInstance().usageStatUploadRequest(
                usageStatic.date,
                deviceEntity.deviceId,
                deviceEntity.deviceIdType,
                usageStatic.totalSizeInByte,
                String.valueOf(usageStatic.totalFile),acticationkey, silent, this);
    }

    /**
     * The response is handled by the activation branch of onComplete, which stores user details on
     * success and clears them on failure.
     */
    public AsyncTask<?, ?, ?> activateProduct(String activationKey, String phone, boolean silent) {
        return UserEntityRequests.getInstance().activateRequest(activationKey, phone, silent,this);
    }

    /**
     * checkActivated and checkActivatedOffline give the same answer, prefUtils.isUserActivated(),
     * and neither sends a request.
     */
    public boolean checkActivated() {
        PrefUtils prefUtils = new PrefUtils();
        if (prefUtils.isUserActivated()) {
            return true;
        }
        return false;

    }

    public boolean checkActivatedOffline() {
        PrefUtils prefUtils = new PrefUtils();

        if (prefUtils.isUserActivated()) {
            return true;


        }

        return false;

    }

    /**
     * Registration means a stored IDetailsEntity with a nonzero userid. That id is written when an
     * install report succeeds in onComplete.
     */
    public boolean checkRegistered() {
        IDetailsEntity iDetailsEntity = Entity.query(IDetailsEntity.class).execute();
        if (iDetailsEntity == null) {
            return false;
        } else {
            return iDetailsEntity.userid != 0;
        }
    }

    /**
     * Returns the ResultObject from the request call directly instead of a task, and passes its
     * InterruptedException or ExecutionException on to the caller.
     */
    public ResultObject checkUserActivationStatus(long userId, boolean silent) throws InterruptedException, ExecutionException {
        ResultObject resultObject =  UserEntityRequests.getInstance().checkUserActivationStatus(userId, silent, this);
        return resultObject;
    }

    public AsyncTask<?, ?, ?> checkUserStatus(long userId, String phone, boolean silent) {
        return UserEntityRequests.getInstance().checkUserActiveRequest(userId, phone, silent, this);
    }


    /**
     * Each EntityServices method here returns a constant (0, null or false) and reads or writes
     * nothing.
     */
    @Override
    public long addOrUpdate(Entity entity) {
        return 0l;
    }

    @Override
    public Entity get(String criteria, String cases) {
        return null;
    }

    @Override
    public boolean delete(String criteria, String cases) {
        return false;
    }

    @Override
    public boolean deleteAll() {
        return false;
    }

    @Override
    public boolean isLocallyPresent() {
        return false;
    }

    @Override
    public boolean isLocallyPresent(String criteria, String cases) {
        return false;
    }

    @Override
    public boolean isRefreshRequested() {
        return false;
    }


    @Override
    public void onStart(ResultObject resultObject) {
        if (!resultObject.isSilentToUi) {
            if (uiCallback != null) {
                uiCallback.onStart(resultObject);
            }
        }
    }

    @Override
    public void onComplete(ResultObject result) {

        // Both the request name and the "success" message are compared without regard to case.
        if (result.request.equalsIgnoreCase(UserEntityRequests.METHOD_ACTIVATE_REQUEST)) {
            if (result.message.equalsIgnoreCase("success")) {
                PrefUtils prefUtils = new PrefUtils();
                // The response's data JSON is stored as a string through PrefUtils.
                prefUtils.setUserDetails(result.data.toString());
                if (!result.isSilentToUi) {
                    if (uiCallback != null) {
                        uiCallback.onComplete(result);
                    }
                }


            } else {

                // Any message other than "success" clears the stored user details and resets the
                // last activation check time to 0. The return then skips all handling below.
                PrefUtils prefUtils = new PrefUtils();
                prefUtils.setUserDetails(null);
                prefUtils.setLastActivationCheckTime(0);
                if (!result.isSilentToUi) {
                    if (uiCallback != null) {
                        uiCallback.onStopped(result);
                    }
                }

                return;
            }

        }


        // A successful activation also reaches this check, so it passes through the status
        // handling and UI forwarding below as well.
        if (result.status) {
            if (result.request == UserEntityRequests.METHOD_UPDATE_GCM_REQUEST) {
                if (result.data != null) {
                    try {
                        if (result.data.has("gcmId")) {
                            new PrefUtils().setGCMID(result.data.getString("gcmId"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Inside this branch result.status is true, so the GCM update is always recorded
                // as done. The id itself is stored only if the response contains gcmId.
                new PrefUtils().setGCMUpdated(result.status);
            } else if (result.request == UserEntityRequests.METHOD_LOCATION_REQUEST) {
                if (result.status) {
                    LocationEntity locationEntity = Entity.query(LocationEntity.class).execute();
                    if (locationEntity != null) {
                        locationEntity.is_uploaded = 1;
                        locationEntity.save();
                    }
                }
            } else if (result.request == UserEntityRequests.METHOD_UP_STATIC_REQUEST) {
                // This uses the same filter and order as uploadUsageStats, so it marks the row
                // that query picks. The silent uploadUsageStats call then sends the next pending
                // row. For example, three pending rows produce three requests in sequence, and
                // each success marks one row.
                UStaticEntity usageStat = Entity.query(UStaticEntity.class).
                        where("isUploaded=0").
                        orderBy(false, "entryTime").execute();
                if (usageStat != null) {
                    usageStat.isUploaded = 1;

                    usageStat.save();
                }
                uploadUsageStats(true);

            } else if (result.request == UserEntityRequests.METHOD_INSTALL_REPORT_REQUEST) {
                if (result.status) {
                    JSONObject object = result.data;
                    try {
                        // The "user" field is parsed to an int userid, and is_uploaded is set to
                        // 1, after which checkRegistered returns true for a nonzero id.
                        String userId = object.getString("user");
                        IDetailsEntity iDetailsEntity = Entity.query(IDetailsEntity.class).execute();
                        iDetailsEntity.userid = Integer.parseInt(userId);
                        iDetailsEntity.is_uploaded = 1;
                        iDetailsEntity.save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (result.request == UserEntityRequests.METHOD_IS_ACTIVE_NOW) {
                if (result.status) {
                    JSONObject object = result.data;
                    try {
                        if (object.getBoolean("active_status")) {
                            String owner = result.data.optString("owner");
                            if (owner != null && owner.trim().length() > 0) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A failed status goes to onStopped instead, under the same silence and null checks.
            if (!result.isSilentToUi) {
                if (uiCallback != null) {
                    uiCallback.onComplete(result);
                }
            }
        } else {
            if (!result.isSilentToUi) {
                if (uiCallback != null) {
                    uiCallback.onStopped(result);
                }
            }
        }

    }


    @Override
    public void onStopped(ResultObject result) {
        if (!result.isSilentToUi) {
            if (uiCallback != null) {
                uiCallback.onStopped(result);
            }
        }
    }


    /**
     * Only calls that complete after this change reach the new callback, because results are
     * forwarded through the field at the time they complete.
     */
    public void setupUICallback(LoadTask.Callback callback) {
        uiCallback = callback;
    }


    /**
     * The response is handled by the GCM branch of onComplete.
     */
    public AsyncTask<?, ?, ?> updateGcmId(String id, boolean silent) {
        return UserEntityRequests.getInstance().updateGCMRequest(id, silent, this);
    }


    public AsyncTask<?, ?, ?> uploadInstallDetails(IDetailsEntity iDetailsEntity, boolean silent) {
        AsyncTask<?, ?, ?> task = null;
        DeviceEntity deviceEntity = Entity.query(DeviceEntity.class).execute();
        LocationEntity locationEntity = Entity.query(LocationEntity.class).execute();

        String androidid = Settings.Secure.getString(DFSshredderEnterprise.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // ANDROID_ID and CommonUtils.getDRMID() are concatenated with no separator.
        String uniqueDeviceId = androidid + CommonUtils.getDRMID();
        String country = "";
        String state = "";
        // A stored LocationEntity supplies both country and state. Without one, the country comes
        // from DeviceUtils.getCountry() and the state is empty.
        if (locationEntity != null) {
            country = locationEntity.country;
            state = locationEntity.state;
        } else {
            country = DeviceUtils.getCountry();
            state = "";
        }
        String appVersionName = "";
        try {
            appVersionName = DFSshredderEnterprise.appContext.getPackageManager().getPackageInfo(DFSshredderEnterprise.appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            // If the package info cannot be read, the version is reported as "1.0".
            appVersionName = "1.0";
        }
        // When no device row exists yet, one is built and saved, so later queries such as
        // sendUsageStatRequest find it.
        if (deviceEntity == null) {
            deviceEntity = new DeviceUtils().getDeviceInfo();
            deviceEntity.save();
        }


        // The edition is sent as the literal "Enterprise", and the install time is formatted by
        // DateUtils.
        task = UserEntityRequests.getInstance().iDetailsRequest(iDetailsEntity.emailId,
                deviceEntity.deviceId, deviceEntity.deviceIdType,
                deviceEntity.deviceName,
                new DateUtils().formatedDate(iDetailsEntity.installTime),
                "Enterprise",
                country,
                DeviceUtils.getDeviceOsVersion(),
                appVersionName,
                state,
                uniqueDeviceId, silent,this);

        return task;
    }

    /**
     * Sends at most one pending row per call and does nothing if none remain. An exception is
     * printed and swallowed, which ends the upload chain until the next call.
     */
    public void uploadUsageStats(boolean silent) {
        UStaticEntity usageStat = Entity.query(UStaticEntity.class).
                where("isUploaded=0").
                orderBy(false, "entryTime").execute();
        if (usageStat != null) {
            try {
                sendUsageStatRequest(usageStat, silent);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
