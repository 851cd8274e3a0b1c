/*
 * Confirms the JavaScript confirm result when Yes is pressed, which makes the page's confirm call
 * evaluate to true.
 */
package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <code>OnClickListener</code> for user-positive response to JS message Yes/No
 * dialog.
 *
 */
public final class JsConfirmYesListener implements DialogInterface.OnClickListener {
	public JsResult result;

	/**
	 * Constructor.
	 *
	 * @param result           js result to be passed to WebView
	 */
	public JsConfirmYesListener(JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
