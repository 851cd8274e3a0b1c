// Stand-in for the payment SDK's mp.lib.PaymentChecker. The billing server is outside: no payment
// is ever confirmed, so the message keeps its status and goes back to the callback as it was.
package mp.lib;

import android.database.sqlite.SQLiteDatabase;

import mp.lib.model.Message;

public final class PaymentChecker {
    public interface Callback {
        void onResult(Message payment);
    }

    public PaymentChecker(SQLiteDatabase database) {
    }

    public void setPolling(boolean polling) {
    }

    public void check(Message message, Callback callback, boolean save, int attempts, boolean notify) {
        if (callback != null) {
            callback.onResult(message);
        }
    }
}
