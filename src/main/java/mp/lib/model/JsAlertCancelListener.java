/*
 * Cancels the pending JavaScript alert result when the alert is dismissed without its button, so
 * the page's alert call returns instead of waiting.
 */
package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <code>OnCancelListener</code> for JS messages.
 *
 */
public final class JsAlertCancelListener implements DialogInterface.OnCancelListener {
	public JsResult result;

	/**
	 * Constructor.
	 *
	 * @param result           js result to be passed to WebView
	 */
	public JsAlertCancelListener(JsResult result) {
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
