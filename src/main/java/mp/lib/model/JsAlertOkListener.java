/*
 * Confirms the pending JavaScript alert result when the alert's only button is pressed, which
 * releases the page that opened the alert.
 */
package mp.lib.model;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsAlertOkListener implements DialogInterface.OnClickListener {
	public JsResult result;

	/**
	 * Constructor.
	 *
	 * @param result           js result to be passed to WebView
	 */
	public JsAlertOkListener(JsResult result) {
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
}
