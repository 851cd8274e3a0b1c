/*
 * Receives the result of the check started on cancel and releases the session's database and
 * checker, so a later cancel can start a fresh check. It then sends status 2 to the bridge's
 * success path, status 3 to its failure path, and any other status to the activity's failure
 * handler.
 */
package mp.lib.model;

import mp.lib.PaymentChecker;

public final class CancelResultHandler implements PaymentChecker.Callback {

	public CancelListener owner;

	public CancelResultHandler(CancelListener owner) {
		this.owner = owner;
	}

	@Override public final void onResult(Message payment) {
		owner.session.database.close();
		owner.session.database = null;
		owner.session.processor = null;
		owner.activity.removeDialog(0);
		if (payment.getStatus() == 2) {
			owner.session.bridge.onSuccess(
				payment.getPaymentCode(),
				payment.getBillingId(),
				payment.getPrice(),
				payment.getCurrency(),
				payment.getTransactionId()
			);
		} else if (payment.getStatus() == 3) {
			owner.session.bridge.onFailed();
		} else {
			owner.activity.onPaymentFailed();
		}
	}
}
