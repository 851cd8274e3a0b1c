// Stand-in for the payment SDK's mp.MpActivity (carrier billing is not rebuilt): a plain Activity
// that ends with a cancelled or OK result when the payment code reports its outcome.
package mp;

import android.app.Activity;

import mp.lib.model.Message;

public class MpActivity extends Activity {
    public void onPaymentFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onWidgetLoadFailed() {
        onPaymentFailed();
    }

    public void onPaymentSuccess(Message message) {
        setResult(RESULT_OK);
        finish();
    }
}
