// Stand-in for the payment SDK's mp.lib.DeviceInfo: reads the operator, SIM, line number and
// network from the system services.
package mp.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import mp.lib.model.MobileNetworkInfo;

public final class DeviceInfo {
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static MobileNetworkInfo getNetworkInfo(Context context) {
        String operator = telephony(context).getNetworkOperator();
        if (operator == null || operator.length() < 4) {
            return new MobileNetworkInfo("", "");
        }
        return new MobileNetworkInfo(operator.substring(0, 3), operator.substring(3));
    }

    public static int getSimState(Context context) {
        return telephony(context).getSimState();
    }

    public static String getPhoneNumber(Context context) {
        try {
            return telephony(context).getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
