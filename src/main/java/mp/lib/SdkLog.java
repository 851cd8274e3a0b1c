/*
 * Wraps android.util.Log under one fixed tag and returns 0 instead of logging when disabled or
 * given a null message. The error and warning variants that take a Throwable also record an
 * "Unhandled error" event with its message and stack trace in the open statistics session.
 */
package mp.lib;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mp.Statistics;

public final class SdkLog {
	public static boolean enabled = true;
			
	public static int debug(String msg) {
		return (enabled && msg != null) ? Log.d("FortumoInApp", msg) : 0;
	}
	
	public static int error(String msg) {
		return (enabled && msg != null) ? Log.e("FortumoInApp", msg) : 0;
	}
	
	public static int warning(String msg) {
		return (enabled && msg != null) ? Log.w("FortumoInApp", msg) : 0;
	}
	
	public static int debug(String msg, Throwable tr) {
		return (enabled && msg != null && tr != null) ? Log.d("FortumoInApp", msg, tr) : 0;
	}
	
	/**
	 * Unlike the one-argument variants, a null message is passed on; a null throwable logs
	 * nothing.
	 */
	public static int error(String msg, Throwable tr) {
		if (enabled && tr != null) {
			SdkLog.reportUnhandled(tr);
			return Log.e("FortumoInApp", msg, tr);
		} else {
			return 0;
		}
	}
	
	public static int warning(String msg, Throwable tr) {
		if (enabled) {
			SdkLog.reportUnhandled(tr);
			return Log.w("FortumoInApp", msg, tr);
		} else {
			return 0;
		}
	}
	
	public static void report(Throwable tr) {
		if (enabled) {
			SdkLog.reportUnhandled(tr);
		}
	}
	
	public static void reportUnhandled(Throwable tr) {
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("Error message", tr.getMessage());
		data.put("Error stacktrace", Arrays.toString(tr.getStackTrace()));
		
		// Dropped when no statistics session is open.
		Statistics.logEvent("Unhandled error", data);
	}
}
