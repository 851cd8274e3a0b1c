/*
 * Polls the billing status of queued payment messages on an alarm schedule and turns each final
 * result into its own statistics session. scheduleCheck sets a wake-up alarm whose delay comes
 * from retryDelaysMs at the given counter. Each run fails pending messages older than 36 hours,
 * checks the rest, removes finished ones and, while the queue is not empty, schedules the next
 * check with the counter plus one. When polling ends and a statistics file remains, a half-daily
 * inexact alarm keeps retrying the upload.
 */
package mp;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.sql.Time;
import java.util.HashMap;
import java.util.Map;

import mp.lib.DatabaseManager;
import mp.lib.PaymentChecker;
import mp.lib.SdkLog;
import mp.lib.StatsUploader;
import mp.lib.model.Message;
import mp.lib.model.MessageQueue;

public class StatusUpdateService extends IntentService {
	
	/**
	 * Six 1-minute delays, three of 3 minutes, three of 10 minutes, one of 15 minutes and twelve
	 * of 3 hours: 25 steps spanning 37 hours, after which scheduleCheck refuses the counter and
	 * polling stops.
	 */
	public static final long[] retryDelaysMs = { 1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000,
				1 * 60 * 1000, 1 * 60 * 1000, 1 * 60 * 1000, 3 * 60 * 1000, 3 * 60 * 1000, 
					3 * 60 * 1000, 10 * 60 * 1000, 10 * 60 * 1000, 10 * 60 * 1000, 
						15 * 60 * 1000, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 
							3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 
								3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 
									3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000, 3 * 60 * 60 * 1000 };
	
	public StatusUpdateService() {
		super("mp.StatusUpdateService");
	}
	
	public static void scheduleFirstCheck(Context context) {
		scheduleCheck(context, 0);
	}
	
	public static void scheduleCheck(Context context, int counter) {
		if (counter < 0 || counter >= StatusUpdateService.retryDelaysMs.length) {
			return;
		}
		
		long t = System.currentTimeMillis() + StatusUpdateService.retryDelaysMs[counter];
		SdkLog.debug("StatusUpdateService : billing status check scheduled to " + new Time(t));
		final Intent intent = new Intent();
		intent.setClass(context, StatusUpdateService.class);
		intent.putExtra("counter", counter);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, since
		// extras are not part of intent matching, so a new alarm replaces the pending one; the
		// recurring alarm below shares it too.
		final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, t, pendingIntent);
	}
	
	@Override
	public void onHandleIntent(Intent intent) {
		if (!MpUtils.isPaymentBroadcastEnabled(this)) {
			SdkLog.warning("Broadcast is disabled, there is no sense to continue polling.");
			return;
		}
		
		// Runs started by the recurring alarm carry no counter, so it defaults to
		// Integer.MAX_VALUE; counter + 1 then overflows to a negative value that scheduleCheck
		// rejects.
		int counter = intent.getIntExtra("counter", Integer.MAX_VALUE);
		
		MessageQueue queue = new MessageQueue(this);
		boolean shouldReschedule = queue.size() > 0;
		
		if (shouldReschedule) {
			final SQLiteDatabase db = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
			final Message[] messages = queue.getMessages();
			final long now = System.currentTimeMillis();

			// Billing status: 1 = pending, 2 = successful, 3 = failed
			for (Message message : messages) {
				if (message.getBillingStatus() == 1) {
					long billingTimeout = 36 * 60 * 60 * 1000/*ms*/;
					// Positive once the message is older than 36 hours; for example, one created
					// 40 hours ago gives 4 hours, so it is marked failed (3) without asking the
					// server.
					long killerTime = now - (message.getCreatedAt() + billingTimeout);

					if (killerTime > 0) {
						// Each outcome gets its own session, because startSession discards any
						// open one and sendSession detaches it.
						Statistics.startSession(this);
						Statistics.addParam("service id", message.getServiceId());
						Map<String,Object> params = new HashMap<String,Object>();
						params.put("payment failure reason", "message older than 36 hours");
						Statistics.logEvent("Purchase failed", params);
						Statistics.sendSession(this);
						message.setBillingStatus(3);
						message.update(db);
						message.notifyStateChanged(this);
						continue;
					}

					SdkLog.debug("Checking payment status for message: " + message.getDescription());

					PaymentChecker paymentChecker = new PaymentChecker(db);
					paymentChecker.setPolling(true);
					paymentChecker.check(message, null, true, 1, false);

					// The status is read back from the message after check; a message still
					// pending (1) logs nothing here.
					boolean success = message.getBillingStatus() == 2;
					boolean failed = message.getBillingStatus() == 3;
					if (success || failed ) {
						Statistics.startSession(this);
						Statistics.addParam("service id", message.getServiceId());
						if (success) {
							Statistics.logEvent("Purchase successful", Statistics.buildPurchaseParams(message, this));
						} else {
							Map<String,Object> params = new HashMap<String,Object>();
							params.put("payment failure reason", "server response");
							Statistics.logEvent("Purchase failed", params);
						}
						Statistics.sendSession(this);

						message.notifyStateChanged(this);
					}
				} else {
					SdkLog.debug("Payment " + message.getPaymentId() + " is already in final state.");
				}
			}
			
			// The database is closed before clearCompleted and the recount decide whether polling
			// continues.
			DatabaseManager.getInstance(getApplicationContext()).close();
			queue.clearCompleted();
			shouldReschedule = queue.size() > 0;
		}
		
		// Upload pending statistics, if any
		if (StatsUploader.getStatsFile(getApplicationContext()).exists()) {
			new StatsUploader().upload(getApplicationContext(), null);
		}
		
		// This return also skips the recurring schedule, even on a run where scheduleCheck rejects
		// the counter.
		if (shouldReschedule) {
			scheduleCheck(this, counter + 1);
			return;
		}

		// Schedule next statistics upload
		if (StatsUploader.getStatsFile(getApplicationContext()).exists()) {
			scheduleRecurringCheck(getApplicationContext());
		}
	}

	public static void scheduleRecurringCheck(Context context) {
		// Schedule next statistics upload
		final Intent intent = new Intent();
		intent.setClass(context, StatusUpdateService.class);
		final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so a due upload waits until it is awake; the
		// first run comes half a day from now.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_HALF_DAY,
				pendingIntent);
	}
}
