/*
 * Contract for a payment service: it exposes its state as a Bundle, accepts named parameters, and
 * starts a payment whose outcome reaches the given listener or fails with a PaymentException.
 * ServiceParam is a serializable name, text and enabled flag; only the text can change after
 * construction.
 */
package mp.lib.model;

import android.os.Bundle;

import java.io.Serializable;

import mp.lib.PaymentException;

public interface ServiceApi {
	final class ServiceParam implements Serializable {

		public boolean enabled;
		public String text;
		public String name;

		public ServiceParam(String name, String text, boolean enabled) {
			this.name = name;
			this.text = text;
			this.enabled = enabled;
		}

		public final void setText(String text) {
			this.text = text;
		}

		public final String getText() {
			return text;
		}

		public final boolean isEnabled() {
			return enabled;
		}

		public final String getName() {
			return name;
		}
	}

	Bundle getState();
	void registerParam(ServiceParam param);
	void requestPayment(Service service, Message payment, PaymentHandler.Listener listener) throws PaymentException;
	String getServiceId();
}
