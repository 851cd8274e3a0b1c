/*
 * Activation and licensing helpers that all work from values stored in PrefUtils. Expiry checks
 * compare the calendar day of the expiry time with either the device clock or the time read from
 * an NTP server, and getExpiryDate derives that expiry from the stored account-details JSON. The
 * remaining helpers turn day counts into readable periods, gather SIM carrier and country data as
 * JSON, hash the DRM device id into a hex identifier, and read the app version. Static methods
 * stand alone, while instance methods need the Context given to the constructor.
 */
package com.jalrodex.android.security.shredderenterprise.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.jalrodex.android.security.shredderenterprise.model.AccountDetailsModel;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.commons.net.ntp.TimeStamp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utils for checking activation and other checks
 */

public class CommonUtils {

    /**
     * getNetworkTime resolves this host on every call, so every online check needs working DNS and
     * UDP.
     */
    public static final String TIME_SERVER = "pool.ntp.org";
    public static int REQUEST_MOUNT_SETTINGS = 3434;

    //Firebase Properties
    public static String FIREBASE_EVENT = "EVENT";
    public static String FIREBASE_ACTION = "ACTION";

    public static String ACTION_EVENT_ADS = "ADS";
    public static String ACTION_EVENT_NOTIFICATION = "NOTIFICATION";

    public static String ACTION_EVENT_SHREDDING = "SHREDDING";
    public static String ACTION_EVENT_CLICK = "CLICK";
    public static String ACTION_EVENT_ACTIVATION = "ACTIVATION";

    public static String PROPERTY_AD_TYPE = "AD_TYPE";
    public static String PROPERTY_OPERATION_TYPE = "OPERATION_TYPE";
    public static String PROPERTY_SHREDDING_TYPE = "SHREDDING_TYPE";

    public static String PROPERTY_REWARD_CONSUMED = "REWARD_CONSUMED";
    public static String PROPERTY_REWARD_EARNED = "REWARD_EARNED";

    public static String PROPERTY_SHREDDING_ACTION = "SHREDDING_ACTION";
    public static String PROPERTY_NUMBER_OF_FILES = "NUMBER_OF_FILES";
    public static String PROPERTY_DATA_SIZE = "DATA_SIZE";

    public static String PROPERTY_SECTION = "SECTION";

    public static String ACTION_NOTIFICATION_TYPE = "NOTIFICATION_TYPE";

    public static String PROPERTY_ACTIVATION_TYPE = "ACTIVATION_TYPE";

    //Firebase Parameters

    public static String ARG_CARRIER = "carrier_name_array";
    /**
     * Together with ARG_CARRIER, these are the JSON keys under which getSIMInfo stores its
     * parallel country and carrier arrays.
     */
    public static String ARG_COUNTRY = "country_array";

    /**
     * Only instance methods read this. If it is null, startInstalledAppDetailsActivity returns
     * early, but the version getters would throw a NullPointerException.
     */
    public Context mContext;

    /**
     * Constructor
     *
     * @param c
     */
    public CommonUtils(Context c) {
        mContext = c;
    }


    /**
     * Convert days to months,years,days
     *
     * @param numOfDays
     * @return
     */
    public static String convertDays(int numOfDays) {
        // A count of zero returns "0 days", and a negative count returns null because none of its
        // parts is positive.
        String timePeriod = null;
        if (numOfDays == 0) {
            timePeriod = "0 days";
            return timePeriod;
        }
        // Counts of 5399 or more return "LIFETIME" before any splitting is done.
        if (numOfDays >= 5399) {
            return "LIFETIME";
        }
        // The count splits into 365-day years, then 28-day months, then leftover days. For
        // example, 400 gives 1 year and a remainder of 35, then 1 month and 7 days, so "1 years,1
        // months,7 days". A count that ends on a boundary keeps the trailing comma, so 365 gives
        // "1 years,".
        int years = numOfDays / 365;

        numOfDays = numOfDays % 365;

        System.out.println("No. of years:" + years);
        if (years > 0) {
            timePeriod = years + " years,";
        }

        int weeks = numOfDays / 28;


        if (weeks > 0) {
            if (timePeriod != null) {
                timePeriod = timePeriod + weeks + " months,";
            } else {
                timePeriod = weeks + " months,";
            }
        }

        numOfDays = numOfDays % 28;

        System.out.println("No. of weeks:" + weeks);
        if (numOfDays > 0) {
            if (timePeriod != null) {
                timePeriod = timePeriod + numOfDays + " days";
            } else {
                timePeriod = numOfDays + " days";
            }
        }
        return timePeriod;
    }

    /**
     * Get Network Time
     *
     * @return
     * @throws IOException
     */
    public static long getNetworkTime() throws IOException {
        // Returns milliseconds since the epoch. A DNS failure, socket error or timeout reaches the
        // caller as an IOException.
        NTPUDPClient timeClient = new NTPUDPClient();
        timeClient.open();
        // The timeout is set after open() because it applies to the open socket. Without it,
        // getTime could block forever waiting for a reply; with it, a missing reply throws
        // SocketTimeoutException after 5 seconds.
        timeClient.setSoTimeout(5000);
        InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
        TimeInfo timeInfo = timeClient.getTime(inetAddress);
        // This is the server's receive timestamp, with no round-trip correction, so it is only
        // accurate to within the network delay.
        TimeStamp timeStamp = timeInfo.getMessage().getReceiveTimeStamp();
        return timeStamp.getTime();
    }

    /**
     * Returns the SIM carrier names and countries
     *
     * @return JSON
     */
    public static JSONObject getSIMInfo(Context mContext) {
        // Without READ_PHONE_STATE the object comes back empty, with neither key present.
        // Otherwise both keys hold arrays of equal length, one entry per SIM.
        JSONObject jsonObject = new JSONObject();
        JSONArray carrierNames = new JSONArray();

        JSONArray countries = new JSONArray();
        boolean hasPermission = (PermissionChecker.checkCallingOrSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED);
        if (hasPermission) {
            // On Android M and later there is one entry per active subscription. A null
            // subscription list still yields both keys, each holding an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SubscriptionManager subscriptionManager = mContext.getSystemService(SubscriptionManager.class);
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                        carrierNames.put(subscriptionInfo.getCarrierName());

                        // A missing or blank SIM country falls back to the device locale's
                        // country. Both branches store a display name in the default locale, e.g.
                        // "us" becomes "United States" under an English locale.
                        if (subscriptionInfo.getCountryIso() == null || subscriptionInfo.getCountryIso().equalsIgnoreCase("")) {
                            Locale locale = new Locale("", Locale.getDefault().getCountry());
                            countries.put(locale.getDisplayCountry());
                        } else {
                            Locale locale = new Locale("", subscriptionInfo.getCountryIso());
                            countries.put(locale.getDisplayCountry());
                        }
                    }
                }

                try {
                    jsonObject.put(ARG_COUNTRY, countries);
                    jsonObject.put(ARG_CARRIER, carrierNames);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // This older-API path records only the single SIM's operator and its country code
                // rather than a display name, so the country array holds a different form than the
                // M+ branch. It reads the app-wide appContext, not the parameter.
                TelephonyManager manager = (TelephonyManager) DFSshredderEnterprise.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = manager.getSimOperatorName();
                Locale locale = new Locale("", manager.getSimCountryIso());
                String countryCode = locale.getCountry();

                carrierNames.put(carrierName);
                countries.put(countryCode);


                try {
                    jsonObject.put(ARG_COUNTRY, countries);
                    jsonObject.put(ARG_CARRIER, carrierNames);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonObject;
    }


    /**
     * Counts as expired on the expiry's own calendar day as well as after it, using the device
     * clock. isDateTimeSynced can confirm that clock against network time.
     */
    public static boolean isActivationExpiredOffline() {
        long mCurTime = System.currentTimeMillis();
        long mExpiryTime = new PrefUtils().getExpiryDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date offlineDate = new Date(mCurTime);
        Date expiryDate = new Date(mExpiryTime);
        // The same-day string comparison comes first because before() alone would report an expiry
        // later today as still active.
        if ((format.format(offlineDate)).compareTo(format.format(expiryDate)) == 0) {
            return true;
        } else {
            if (expiryDate.before(offlineDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same rule as the offline check, but takes the current time from NTP, so it needs
     * the network and passes on IOException.
     */
    public static boolean isActivationExpiredOnline() throws IOException {
        long mCurTime = getNetworkTime();
        long mExpiryTime = new PrefUtils().getExpiryDate();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date offlineDate = new Date(mCurTime);
        Date expiryDate = new Date(mExpiryTime);
        String testString = " == " + expiryDate.toString();

        if ((format.format(offlineDate)).compareTo(format.format(expiryDate)) == 0) {
            return true;
        } else {
            if (expiryDate.before(offlineDate)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Check Date Time with device
     *
     * @return
     * @throws IOException
     */
    public static boolean isDateTimeSynced() throws IOException {


        // True when the NTP time and the device time format to the same yyyyMMdd in the default
        // timezone. Clocks almost a day apart can still pass, while clocks a minute apart across
        // midnight fail.
        long mCurTime = getNetworkTime();
        long rawOffset = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date offlineDate = new Date(mCurTime);
        Date rawDate = new Date(rawOffset);

        if ((format.format(offlineDate)).compareTo(format.format(rawDate)) == 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The comparison is strict, so exactly 15 days returns false. A clock set back before the last
     * check gives a negative difference, which also returns false.
     */
    public static boolean verifyFifteenDaysActivationRefresh() {
        long mCurTime = System.currentTimeMillis();
        long mLastActCheckTime = new PrefUtils().getLastActivationCheckTime();
        Date lastActTime = new Date(mLastActCheckTime);
        String test = "verifyFifteenDaysActivationRefresh: " + lastActTime;
        long diff = mCurTime - mLastActCheckTime;
        // 15 days in milliseconds
        if (diff > 1296000000L) {
            return true;
        }
        return false;
    }

    /**
     * Get DeviceID
     *
     * @return
     */
    public static String getDRMID() {
        // Returns null below API 18, when this DRM scheme is unsupported, or when SHA-256 is
        // unavailable. Any other exception from MediaDrm propagates to the caller.
        final UUID WIDEVINE_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);
        String client_id = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            MediaDrm wvDrm = null;
            try {
                wvDrm = new MediaDrm(WIDEVINE_UUID);
                byte[] wv_id_byte = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                // Only the SHA-256 hash of the DRM unique id leaves this method, never the raw
                // bytes.
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(wv_id_byte);
                // close() is used from API 28 onward; earlier releases use release().
                if (Build.VERSION.SDK_INT >= 28) {
                    wvDrm.close();
                } else {
                    wvDrm.release();
                }
                // The signum of 1 keeps the 256-bit digest positive. "%032X" sets only a minimum
                // width, so the output is usually 64 uppercase hex digits, but leading zero
                // nibbles are dropped, e.g. 62 digits when the first byte is zero.
                client_id = String.format("%032X", new BigInteger(1, md.digest()));

            } catch (UnsupportedSchemeException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return client_id;
    }

    /**
     * Get App Version Number
     *
     * @return
     */
    public String getAppVerion() {
        // Returns the versionName, or null if this package's info cannot be found.
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = null;
        if (pInfo != null) {
            version = pInfo.versionName;
        }
        return version;
    }

    /**
     * Get App Version Code
     *
     * @return
     */
    public int getAppVerionCode() {
        // Returns 0 if this package's info cannot be found.
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = 0;
        if (pInfo != null) {
            version = pInfo.versionCode;
        }
        return version;
    }

    /**
     * Get expiry date from AccountDetails JSON
     *
     * @return
     */
    public Date getExpiryDate() {
        // Returns null when no details are stored or a date fails to parse. As a side effect, it
        // updates PrefUtils' lifetime flag on every successful call.
        PrefUtils preferences = new PrefUtils();
        String result = preferences.getUserDetails();
        String test = " onCreate " + result;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The length test also rejects near-empty JSON such as "{}" or "[]".
        if (result != null && result.length() > 2) {
            Gson gson = new Gson();
            AccountDetailsModel accountDetailsModel = gson.fromJson(result, AccountDetailsModel.class);

            // For this duration type, Duration itself holds the expiry timestamp in the format
            // above.
            if (accountDetailsModel.getDurationType().equalsIgnoreCase("Hard Expiry Date")) {
                try {
                    // Whole days remaining, truncated toward zero, e.g. 36 hours gives 1. The
                    // lifetime flag is set only when more than 5000 days remain, and a past expiry
                    // gives zero or less, which clears it.
                    long diff = (format.parse(accountDetailsModel.getDuration()).getTime() - System.currentTimeMillis());
                    int days = (int) (diff / (24 * 60 * 60 * 1000));
                    if (days > 5000) {
                        new PrefUtils().setLifeTime(true);
                    } else {
                        new PrefUtils().setLifeTime(false);
                    }
                    return format.parse(accountDetailsModel.getDuration());

                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

            } else {
                // For every other type, Duration is a day count added to ActivationDate, keeping
                // its time of day. A non-numeric Duration throws NumberFormatException, which is
                // not caught here.
                try {

                    Date date = format.parse(accountDetailsModel.getActivationDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    c.add(Calendar.DATE, Integer.parseInt(accountDetailsModel.getDuration()));
                    Date currentDateMinusOne = c.getTime();
                    long diff = (currentDateMinusOne.getTime() - System.currentTimeMillis());
                    int days = (int) (diff / (24 * 60 * 60 * 1000));
                    if (days > 5000) {
                        new PrefUtils().setLifeTime(true);
                    } else {
                        new PrefUtils().setLifeTime(false);
                    }
                    return currentDateMinusOne;
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

            }
        } else {
            return null;
        }
    }

    /**
     * Launch App Setting screen of Android
     */
    public void startInstalledAppDetailsActivity() {
        // Without a context there is no package name to build the settings URI from.
        if (mContext == null) {
            return;
        }

        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + mContext.getPackageName()));
        // NEW_TASK lets a non-Activity context start the screen. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
        // list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(i);
    }
}
