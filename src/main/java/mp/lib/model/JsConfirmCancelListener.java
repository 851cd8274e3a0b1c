/*
 * Cancels a JavaScript confirm result when its dialog is dismissed, so the page gets the same
 * outcome as when No is pressed.
 */
package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * <code>OnCancelListener</code> for cancelled JS Yes/No message.
 *
 */
public final class JsConfirmCancelListener implements DialogInterface.OnCancelListener {
	public JsResult result;

	/**
	 * Constructor.
	 *
	 * @param result           js result to be passed to WebView
	 */
	public JsConfirmCancelListener(JsResult result) {
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
