// Stand-in for the payment SDK's mp.lib.model.PaymentHandler: what PaymentProcessor implements.
package mp.lib.model;

import android.content.Context;

import java.util.Map;

import mp.lib.DatabaseManager;

public interface PaymentHandler {
    interface Listener {
        void onPaymentResult(Message message);
    }

    void setListener(Listener listener);

    void initialize(Context context, DatabaseManager helper);

    void setService(Service service);

    void stop();

    void processPayment(Message message, Map extraData);
}
