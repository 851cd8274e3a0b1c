/*
 * Cancels the JavaScript confirm result when No is pressed, which makes the page's confirm call
 * evaluate to false.
 */
package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <code>OnClickListener</code> for user-negative response to JS message
 * Yes/No dialog.
 *
 */
public final class JsConfirmNoListener implements DialogInterface.OnClickListener {
	public JsResult result;

	/**
	 * Constructor.
	 *
	 * @param result           js result to be passed to WebView
	 */
	public JsConfirmNoListener(JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
