/*
 * Handles cancellation of the payment web dialog. When no check is already running for the
 * session, it detaches and blanks the WebView, shows dialog 0, opens the database and starts a
 * PaymentChecker. The checker's result goes to CancelResultHandler, which later closes the
 * database and clears these session fields.
 */
package mp.lib.model;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import mp.MpActivity;
import mp.lib.DatabaseManager;
import mp.lib.PaymentChecker;
import mp.lib.SdkLog;

public final class CancelListener implements DialogInterface.OnCancelListener {
	public final Widget.PaymentSession session;
	public final MpActivity activity;
	public Message payment;

	public CancelListener(Widget.PaymentSession session, MpActivity activity, Message payment) {
		this.session = session;
		this.activity = activity;
		this.payment = payment;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// A non-null processor means a check is already running, so repeated cancels start nothing
		// new.
		if (session.processor == null) {
			try {
				// Id 1 is the id createWidgetDialog gives its WebView; any failure while detaching
				// it is logged, and the check still starts.
				WebView webView = (WebView) ((Dialog) dialog).findViewById(1);
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				webView.loadUrl("about:blank");
			} catch(Exception e) {
				SdkLog.error("Widget.onCancel", e);
			}
			activity.showDialog(0);
			session.database = DatabaseManager.getInstance(activity.getApplicationContext());
			session.processor = new PaymentChecker(session.database.getDatabase());
			session.processor.check(payment, new CancelResultHandler(this), false, 1, true);
		}
	}
}
