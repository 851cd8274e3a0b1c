/*
 * Collects analytics for one session at a time in a shared static JSON object, then hands that
 * object off for upload. startSession builds it with an empty event list under "l" and a device
 * and app info object under "i". logEvent appends to the list and addParam adds keys to the info
 * object; both have no effect while no session exists. sendSession detaches the object and uploads
 * it on a new thread, and the enabled flag gates all four. getAppSignature derives a
 * three-character code from the APK's manifest timestamp and caches it.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipFile;

import mp.lib.DeviceInfo;
import mp.lib.StatsUploader;
import mp.lib.model.Message;
import mp.lib.model.MobileNetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Statistics {
    
    /**
     * When false, startSession, sendSession, logEvent and addParam return at once, so no session
     * is built, filled or sent.
     */
    public static boolean enabled = true;
    /**
     * Null whenever no session is open: before startSession, after sendSession, or after
     * startSession hit a JSON error.
     */
    public static JSONObject session = null;
    /**
     * Cache for getAppSignature; it stays null when no code could be derived, so the lookup is
     * retried on later calls.
     */
    public static String appSignature;
    
    /**
     * Twenty-six letters then ten digits, 36 symbols in all, indexed by toEncodingChar.
     */
    public static char[] encodingAlphabet = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    
    /**
     * Maps 0 to 'A', 25 to 'Z', 26 to '0' and 35 to '9'; negative values and values of 36 or more
     * give '_'.
     */
    public static char toEncodingChar(int n) {
        return n >= 0 && n < encodingAlphabet.length ? encodingAlphabet[n] : '_';
    }
    
    public static void startSession(Context context) {
        if (!Statistics.enabled) {
            return;
        }
        
        // Replaces any open session, so events logged into a session that was never sent are
        // discarded.
        Statistics.session = new JSONObject();
        
        try {
            session.put("l",  new JSONArray());
            
            // Add information
            JSONObject info = new JSONObject();
            // The signature can be null; org.json's put with a null value removes the key rather
            // than storing it, so "src" is then absent.
            info.put("src", getAppSignature(context));
            info.put("v",   "9.7");

            // The build value "2" matches one to three digits, so "b" is "2" and "plugin" is
            // stored as JSON null.
            if("2".matches("[0-9]{1,3}")){
                info.put("b",   "2");
                info.put("plugin",  JSONObject.NULL);
            }else{
                info.put("b",   "2".substring(0, "2".length()-1));
                if("2".matches("[0-9]{1,3}-c")){
                    info.put("plugin", "corona");
                }
                if("2".matches("[0-9]{1,3}-m")){
                    info.put("plugin", "marmalade");
                }
                if("2".matches("[0-9]{1,3}-u")){
                    info.put("plugin", "unity");
                }
                if("2".matches("[0-9]{1,3}-o")){
                    info.put("plugin", "OpenIAB");
                }

            }

            info.put("ts",  System.currentTimeMillis());
            info.put("d",   false);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("build_product", Build.PRODUCT);
            info.put("android", Build.VERSION.RELEASE);
            info.put("android id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("package", context.getPackageName());

            String packageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            String installer = pm.getInstallerPackageName(packageName);
            // The installer lookup can return null, which is stored as JSON null so the key is
            // still present.
            info.put("installer", installer == null ? JSONObject.NULL : installer);

            info.put("locale", context.getResources().getConfiguration().locale.toString());
            
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int width, height;
            // getSize needs API 13; older devices fall back to the Display width and height
            // getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);
                width = point.x;
                height = point.y;
            } else {
                Display display = wm.getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
            }
            info.put("scw", width);
            info.put("sch", height);

            MobileNetworkInfo mobileNetworkInfo = DeviceInfo.getNetworkInfo(context);
            info.put("mcc", mobileNetworkInfo.getMcc());
            info.put("mnc", mobileNetworkInfo.getMnc());
            info.put("sim", DeviceInfo.getSimState(context));
            // True for the large and xlarge size classes, since the masked size bits are compared
            // with >= against SCREENLAYOUT_SIZE_LARGE.
            info.put("tablet", (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            // "msisdn" records only whether a number was found; the next key holds the number
            // itself, or JSON null when it is empty.
            info.put("msisdn", !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context)));
            info.put("phone number", TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context)) ? JSONObject.NULL : DeviceInfo.getPhoneNumber(context));
            info.put("user id", DeviceInfo.getUserId(context));
            info.put("network", DeviceInfo.getNetwork(context));
            info.put("nfc", hasFeature(context, PackageManager.FEATURE_NFC));
            info.put("telephony", hasFeature(context, PackageManager.FEATURE_TELEPHONY));
            info.put("brc", MpUtils.isPaymentBroadcastEnabled(context));
            
            Statistics.session.put("i", info);
            
        } catch (JSONException e) {
            // Statistics stay disabled for this session
            Statistics.session = null;
        }
    }
    
    public static void sendSession(final Context context) {
        if (!Statistics.enabled) {
            return;
        }
        
        if (Statistics.session == null) {
            return;
        }
        
        // The session is cleared before the thread starts, so events logged after this call are
        // dropped until the next startSession instead of reaching data already being uploaded.
        final JSONObject sessionData = session;
        Statistics.session = null;
        
        // The upload runs on its own thread, so the caller does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new StatsUploader().upload(context, sessionData);
            }
        }).start();
    }
    
    public static String getAppSignature(Context context) {
        if (Statistics.appSignature == null) {
            try {
                // Try to get signature number
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                Calendar calendar = new GregorianCalendar();
                
                // The APK at sourceDir is opened as a zip only to read the modification time of
                // its manifest entry.
                ZipFile zf = new ZipFile(applicationInfo.sourceDir);
                // A missing entry makes getEntry return null; the resulting exception is caught
                // below and leaves the cache null.
                long time = zf.getEntry("AndroidManifest.xml").getTime();
                zf.close();
                
                calendar.setTime(new Date(time));
                int year = calendar.get(Calendar.YEAR);
                // Only a timestamp in the one year and month checked here yields a code; any other
                // timestamp gives null. Calendar months start at 0, so 1 is the second month.
                if (year == 2002 && calendar.get(Calendar.MONTH) == 1) {
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int minute = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    // Seconds are halved to fit the 36 symbols; for example day 5, minute 12,
                    // second 40 gives indices 20, 4 and 12, so "UEM". Minutes 36 to 59 map to '_'.
                    Statistics.appSignature = new String(new char[] { toEncodingChar(sec/2), toEncodingChar(day - 1), toEncodingChar(minute) });
                } else {
                    Statistics.appSignature = null;
                }
            }
            catch (Exception e) {
                Statistics.appSignature = null;
            }
        }
        
        return Statistics.appSignature;
    }
    
    public static boolean hasFeature(Context context, String feature) {
        final PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(feature);
    }
    
    /**
     * Logs the event with an empty parameter object.
     */
    public static void logEvent(String event) {
        logEvent(event, new Hashtable<Object, Object>());
    }

    /**
     * Each event becomes an object with the parameters under "p", the time in milliseconds under
     * "ts" and the name under "e", appended to the session's "l" list.
     */
    public static void logEvent(String event, Map<?,?> params) {
        if (Statistics.enabled == false) {
            return;
        }
        
        // Events are ignored while no session is started
        if (session != null) {
            try {
                JSONObject eventJson = new JSONObject();
                eventJson.put("p", new JSONObject(params));
                eventJson.put("ts", System.currentTimeMillis());
                eventJson.put("e", event);
                
                session.getJSONArray("l").put(eventJson);
            } catch (JSONException e) {
                // The event is dropped
            }
        }
    }
    
    /**
     * Adds or replaces a key in the session's info object; putOpt ignores a null key or value.
     * With no session, the NullPointerException is caught and the call has no effect.
     */
    public static void addParam(String param, Object value) {
        if (Statistics.enabled == false) {
            return;
        }
        
        try {
            session.getJSONObject("i").putOpt(param, value);
        } catch (JSONException e) {
            // The parameter is dropped
        } catch(NullPointerException e) {
            // No session is started, the parameter is dropped
        }
    }
    
    /**
     * "price" joins amount and currency with no separator, so 1.99 and EUR give "1.99EUR"; the
     * separate keys keep both parts.
     */
    public static HashMap<String,Object> buildPurchaseParams(Message message, Context context) {
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("price", message.getPriceAmount() + message.getPriceCurrency());
        params.put("price amount", message.getPriceAmount());
        params.put("currency", message.getPriceCurrency());
        params.put("pricecode", message.getPricecode());
        params.put("user id", DeviceInfo.getUserId(context));
        
        return params;
    }
}
