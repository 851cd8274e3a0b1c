// Stand-in for the payment SDK's mp.MpUtils: the payment-status broadcast is enabled when this
// app declares a receiver for its action.
package mp;

import android.content.Context;
import android.content.Intent;

public final class MpUtils {
    public static final String PAYMENT_STATUS_CHANGED = "mp.info.PAYMENT_STATUS_CHANGED";

    public static boolean isPaymentBroadcastEnabled(Context context) {
        Intent intent = new Intent(PAYMENT_STATUS_CHANGED).setPackage(context.getPackageName());
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }
}
