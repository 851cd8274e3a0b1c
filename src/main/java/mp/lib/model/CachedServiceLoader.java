/*
 * Loads a cached service description from app-private storage for the current mobile network, and
 * manages a lock flag that blocks that cache. The constructor reads the mcc and mnc once, so every
 * key and path used later is tied to the service id and the network present at construction.
 * Preferences keyed by buildPrefKey hold the stored bundle version, and the same key with a
 * "_locked" suffix holds the lock. lockCache sets the lock and blanks the version, after which
 * loadCachedService refuses to read the file.
 */
package mp.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import mp.lib.DeviceInfo;
import mp.lib.PaymentException;
import mp.lib.PrefsUtils;
import mp.lib.SdkLog;
import mp.lib.SmallXmlParser;
import mp.lib.Tracer;
import mp.lib.Tracing;

public final class CachedServiceLoader {
	public final Context context;
	public final String serviceId;
	public final String mcc;
	public final String mnc;
	public final String version;

	public CachedServiceLoader(Context context, String serviceId, String bundleVersion) {
		this.context = context;
		this.serviceId = serviceId;
		this.version = bundleVersion;

		MobileNetworkInfo networkInfo = DeviceInfo.getNetworkInfo(context);
		this.mcc = networkInfo.getMcc();
		this.mnc = networkInfo.getMnc();
	}

	/**
	 * Returns the empty string when no version has been stored for this service and network.
	 */
	public static String getBundleVersion(Context context, String serviceId, MobileNetworkInfo networkInfo) {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		String key = buildPrefKey(serviceId, networkInfo.getMcc(), networkInfo.getMnc());
		return prefs.getString(key, "");
	}

	/**
	 * Writes the lock flag and an empty version through one editor, so both changes are applied
	 * together; it returns true without checking whether the write persisted.
	 */
	public final boolean lockCache() {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String cacheKey = buildPrefKey(serviceId, mcc, mnc) + "_locked";
		edit.putBoolean(cacheKey, true);

		edit.putString(buildPrefKey(serviceId, mcc, mnc), "");
		PrefsUtils.apply(edit);
		return true;
	}

	/**
	 * Example: service "42", mcc "248", mnc "01" gives bundle_version_42_248_01; a null part
	 * appears as the text null.
	 */
	public static String buildPrefKey(String serviceId, String mcc, String mnc) {
		return "bundle_version_" + serviceId + "_" + mcc + "_" + mnc;
	}

	/**
	 * Checks the lock flag first, then whether the file exists and can be read, then opens and
	 * parses it; each failure becomes a PaymentException with the same code and its own message.
	 */
	public final Service loadCachedService() throws PaymentException {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
		String cacheKey = buildPrefKey(serviceId, mcc, mnc) + "_locked";
		boolean isLocked = prefs.getBoolean(cacheKey, false);

		if(isLocked) {
			throw new PaymentException(true, 4, "service xml locked");
		}

		// The path is files dir / serviceId / mcc / mnc / FortumoService.xml, the same scope as
		// the preference key.
		File cachedFile = new File(
			context.getFilesDir().getAbsolutePath() +
			File.separator +
			serviceId +
			File.separator +
			mcc +
			File.separator +
			mnc +
			File.separator +
			"FortumoService.xml"
		);

		if(!cachedFile.exists() || !cachedFile.canRead()) {
			throw new PaymentException(true, 4, "no cached xml available");
		}

		new StringBuilder("Trying to load small XML from cache file ").append(cachedFile.getAbsolutePath()).append(" ...");
		Tracer tracer = Tracing.tracer;
		FileInputStream cachedXmlStream;
		try {
			cachedXmlStream = new FileInputStream(cachedFile);
			SdkLog.debug("got ServiceInfo from small XML.");
		} catch(FileNotFoundException e) {
			throw new PaymentException(true, 4, "cached xml not found");
		}

		Service result = null;
		SmallXmlParser parser = new SmallXmlParser(context, serviceId, version);
		try {
			result = parser.parse(cachedXmlStream);
		} catch(IOException e) {
			// A PaymentException raised during parsing is rethrown unchanged; any other
			// IOException is replaced with the unreadable-cache error.
			if(e instanceof PaymentException) {
				throw (PaymentException)e;
			}
			throw new PaymentException(true, 4, "cached xml unreadable");
		} finally {
			// Closes the stream whether parsing succeeds or fails; a close error is ignored so it
			// cannot mask the result or the exception already thrown.
			try {
				cachedXmlStream.close();
			} catch(IOException ignored) {
			}
		}

		return result;
	}
}
