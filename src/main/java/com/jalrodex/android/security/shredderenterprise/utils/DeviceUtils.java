/*
 * Gathers device-identifying data: the build serial read by reflection, the telephony country, the
 * Android ID combined with the DRM hash from CommonUtils, a display name, the OS code name, and
 * email-like account names. getDeviceInfo packs getDeviceID, which prefers the DRM hash and falls
 * back to the serial, together with getDeviceName into a DeviceEntity. Most methods read the
 * app-wide DFSshredderEnterprise.appContext, which must be set before they run.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.jalrodex.android.security.shredderenterprise.entities.DeviceEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceUtils {


    /**
     * Constructor
     */
    public DeviceUtils() {
    }


    /**
     * Return the serial no from SystemProperties
     *
     * @param pOs
     * @return
     */
    public static String getSerialId(int pOs) {
        // Calls the static SystemProperties.get with "unknown" as the default. Any failure, from a
        // missing class to denied access, is swallowed and leaves null.
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialNumber = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception e) {
        }
        return serialNumber;
    }

    /**
     * Return the serial no from SystemProperties
     *
     * @return
     */
    public String getSerialId() {
        // Same lookup as the static overload, with the same null result on failure.
        String serialNumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialNumber = (String) (get.invoke(c, "ro.serialno", "unknown"));
        } catch (Exception ignored) {
        }
        return serialNumber;
    }


    /**
     * Returns the network country code, or the SIM country code if unavailable
     *
     * @return country ISO code
     */
    public static String getCountry() {
        // The registered network's country is preferred, and the SIM's country is used when that
        // is null or empty. The result is null if the telephony service throws.
        String countryCode = null;
        try {

            TelephonyManager manager = (TelephonyManager) DFSshredderEnterprise.appContext.getSystemService(Context.TELEPHONY_SERVICE);

            countryCode = manager.getNetworkCountryIso();

            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = manager.getSimCountryIso();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return countryCode;
    }

    /**
     * Return the Android ID joined with the DRM ID
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUniqueId() {
        // String concatenation turns a null DRM id into the literal text "null", so the result
        // becomes the Android ID followed by "null".
        return Settings.Secure.getString(DFSshredderEnterprise.appContext.getContentResolver(),
                Settings.Secure.ANDROID_ID) + CommonUtils.getDRMID();
    }


    /**
     * Return the device id and its type (DRM id or serial no)
     *
     * @return
     */
    public String[] getDeviceID() {
        // Returns [id, type] by position. The DRM hash is labelled "imei_no"; when it is null or
        // throws, the serial is used and labelled "series_no". The id is still null if both
        // sources fail.
        String idType;
        String id;
        try {
            idType = "imei_no";
            id = CommonUtils.getDRMID();
            if (null == id) {
                id = getSerialId();
                idType = "series_no";
            }
        } catch (Exception e) {
            id = getSerialId();
            idType = "series_no";
        }
        return new String[]{id, idType};
    }

    /**
     * Get device Information -- device Id and name
     *
     * @return DeviceDetails-- object with information
     */
    public DeviceEntity getDeviceInfo() {

        DeviceEntity deviceDetails = new DeviceEntity();
        String[] ids = getDeviceID();
        if (ids != null) {
            deviceDetails.deviceId = ids[0];
            deviceDetails.deviceIdType = ids[1];
        }
        deviceDetails.deviceName = getDeviceName();
        return deviceDetails;
    }

    /**
     * Returns the Device Name
     *
     * @return
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        TextUtils mTextUtils = new TextUtils();
        // The check is case-sensitive and avoids repeating the maker: model "Maker Z1" gives
        // "Maker Z1", while model "Z1" gives "Maker Z1" with the maker capitalised.
        if (model.startsWith(manufacturer)) {
            return mTextUtils.capitalize(model);
        } else {
            return mTextUtils.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns the version of the device
     *
     * @return
     */
    public static String getDeviceOsVersion() {
        StringBuilder version = new StringBuilder();
        String codeName;
        // Returns the first VERSION_CODES field whose value equals SDK_INT, or an empty string if
        // none matches. The instance passed to getInt is ignored because the fields are static.
        // Java does not fix the order of getFields, so when several names share a value the pick
        // can vary.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            codeName = field.getName();
            int fieldValue = -1;
            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
            if (fieldValue == Build.VERSION.SDK_INT) {
                version.append(codeName);
                break;
            }
        }

        return version.toString();
    }

    /**
     * Hide keyboard
     *
     * @param v
     */
    public void hideKeys(View v) {
        try {
            if (v != null) {
                // A null view is a no-op, and any exception is swallowed.
                InputMethodManager imm = (InputMethodManager) DFSshredderEnterprise.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Get Email Accounts in device
     */
    public static List<String> getDefaultAccountID() {
        // Without GET_ACCOUNTS a SecurityException is thrown and caught, so the method returns an
        // empty list. Only names matching the email pattern are kept, de-duplicated in first-seen
        // order, so two accounts with the same address appear once.
        List<String> emailArray = new ArrayList<>();
        try {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            AccountManager accountManager;
            if (ContextCompat.checkSelfPermission(DFSshredderEnterprise.appContext, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                accountManager = AccountManager.get(DFSshredderEnterprise.appContext);
            } else {
                throw new SecurityException("Accounts permission is not granted");
            }
            Account[] accounts = accountManager.getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    if (!emailArray.contains(account.name)) {
                        emailArray.add(account.name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return emailArray;
    }


}
