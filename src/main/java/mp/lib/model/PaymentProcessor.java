/*
 * Base for payment processors that record a payment, wait on a countdown in a background thread,
 * settle the payment's final status and report it. initialize must run before processPayment,
 * because the worker thread reads the context. setService should also come first, so the countdown
 * uses the service timeout. processPayment adds the message to the shared static pending list,
 * replaces the countdown and starts a thread; that thread waits, applies the double opt-in rule,
 * removes the message, logs a statistics event and calls the listener. stop halts the worker,
 * cancels the countdown, interrupts both threads and closes the database helper.
 */
package mp.lib.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.MpUtils;
import mp.Statistics;
import mp.lib.DatabaseManager;
import mp.lib.PausableCountdown;
import mp.lib.SdkLog;
import mp.lib.Tracer;
import mp.lib.Tracing;

public abstract class PaymentProcessor implements PaymentHandler {
	/**
	 * Shared by every processor instance; every access here is synchronized on the list itself,
	 * because worker threads remove entries from it.
	 */
	public static List pendingPayments = new LinkedList();

	public SQLiteDatabase database;

	public Service service;
	public Context context;
	public DatabaseManager dbHelper;
	public volatile PaymentWorker worker;

	public Thread timeoutThread = null;
	public Thread processThread = null;
	public PaymentHandler.Listener listener = null;
	/**
	 * Replaced on each processPayment; this initial 60-second countdown is the one stop cancels if
	 * no payment has started.
	 */
	public PausableCountdown timer = new PausableCountdown(60000L);

	public abstract void onInit();
	public abstract void onStop();

	@Override
	public final void setListener(final Listener l) {
		listener = l;
	}

	@Override
	public final void initialize(Context context, DatabaseManager helper) {
		dbHelper = helper;
		this.context = context;

		// Reuses a database that is already open and asks the helper only when none is open.
		if (database == null || !database.isOpen()) {
			database = helper.getDatabase();
		}

		onInit();
	}

	@Override
	public final void setService(Service service) {
		new StringBuilder("BasePaymentProcessor.setService ").append(service == null ? null : service.getServiceId());
		Tracer tracer = Tracing.tracer;
		this.service = service;
	}

	@Override
	public final void stop() {
		// Subclass cleanup runs first, before the threads are stopped and the helper is closed.
		onStop();
		if(worker != null)
			worker.halt();
		try {
			timer.cancel();
			if (timeoutThread != null) {
				timeoutThread.interrupt();
			}
			if (processThread != null) {
				processThread.interrupt();
				// Waits at most 500 ms for the worker to end; any exception from these shutdown
				// steps is swallowed so the helper is still closed.
				processThread.join(500);
			}
		} catch (Exception ignored) {
		}

		dbHelper.close();
		context = null;
	}

	@Override
	public void processPayment(
		final Message message,
		@SuppressWarnings("unused") final Map extraData
	) {
		Tracer tracer = Tracing.tracer;

		synchronized(pendingPayments) {
			pendingPayments.add(message);
		}

		// An older thread that is still running is left running; only the processThread reference
		// is replaced below.
		if (processThread != null && processThread.isAlive()) {
			tracer = Tracing.tracer;
		}

		if (service != null) {
			// Example: a 90-second service timeout gives a 90000 ms countdown; without a service
			// the default is 60000 ms.
			timer = new PausableCountdown(service.getTimeoutSeconds() * 1000L);
		} else {
			timer = new PausableCountdown(60000L);
			tracer = Tracing.tracer;
		}

		final PaymentProcessor processor = this;
		processThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean success = (message.getStatus() == 2); // was payment successful already?
					boolean failed = (message.getStatus() == 3); // was payment failed already?
					// Only a payment not yet at status 2 or 3 waits. An exception or interrupt
					// during the wait ends it early, and settling goes on.
					if (!success && !failed) {
						try {
							timer.awaitTimeout();
						} catch (Exception e) {
							Tracer tracer = Tracing.tracer;
						}
					}

					// A double opt-in payment still at status 1 after the wait is marked failed
					// when payment broadcasts are disabled and the service opt-in mode is 0.
					if (message.getDoubleOptIn() == 1 &&
						message.getStatus() == 1) {

						if(!MpUtils.isPaymentBroadcastEnabled(context) &&
							service.getOptInMode() == 0
							) {
							SdkLog.warning("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
							message.setFailureReason("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
							message.setStatus(3);
						}
					} else if (message.getDoubleOptIn() == 3) {
						Tracer tracer = Tracing.tracer;
					}

					// Removed before the listener runs, so the listener sees the payment as no
					// longer pending.
					synchronized(pendingPayments) {
						pendingPayments.remove(message);
					}
					logPaymentEvent(processor, message);

					if (listener != null) {
						listener.onPaymentResult(message);
					}

					new StringBuilder("Payment completed with billingstatus: ").append(message.getStatus());
					Tracer tracer = Tracing.tracer;
					new StringBuilder("Time taken: ").append(System.currentTimeMillis() - message.getTimestamp()).append("ms");
					tracer = Tracing.tracer;
				} catch (Exception e) {
					if (listener != null) {
						listener.onPaymentResult(message);
					}
					if (!(e instanceof InterruptedException)) {
						SdkLog.report(e);
					}
				}
			}
		});

		processThread.start();
	}

	/**
	 * Builds the purchase parameters and logs one event chosen by status: 1 pending, 2 successful,
	 * 3 failed with the failure reason. Any other status logs nothing.
	 */
	public static void logPaymentEvent(final PaymentProcessor processor, final Message message) {
		HashMap<String, Object> params = Statistics.buildPurchaseParams(message, processor.context);
		int billingStatus = message.getStatus();
		// Elapsed time is floored to ten-second buckets and written as seconds: 23456 ms gives
		// 23456 / 10000 = 2, times 10, so "20".
		params.put("time", String.valueOf((System.currentTimeMillis() - message.getTimestamp()) / 10000 * 10));
		params.put("Double opt-in", Boolean.toString(message.getDoubleOptIn() != 0));
		Statistics.addParam("payment code", message.getPaymentCode());
		params.put("credits multiplier", String.valueOf(message.getCreditsMultiplier()));
		if (message.getDoubleOptIn() != 0) {
			// A successful payment whose double opt-in value is 3 is reported with status 0;
			// otherwise the raw value is logged.
			if (billingStatus == 2 && message.getDoubleOptIn() == 3) {
				params.put("Double opt-in status", Integer.toString(0));
			} else {
				params.put("Double opt-in status", Integer.toString(message.getDoubleOptIn()));
			}
		}
		switch (billingStatus) {
			case 1:
				Statistics.logEvent("Purchase pending", params);
				break;
			case 2:
				Statistics.logEvent("Purchase successful", params);
				break;
			case 3:
				params.put("payment failure reason", message.getFailureReason());
				Statistics.logEvent("Purchase failed", params);
				break;
		}
	}
}
