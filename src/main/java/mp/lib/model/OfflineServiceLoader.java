/*
 * Reads a service description bundled with the app and parses it with BigXmlParser for the given
 * network. It looks first under the ResourceText path prefix and then at the asset root. A lock
 * file named after the service id in app-private storage turns this path off: once that file
 * exists, loadServiceInfo returns null without reading anything. The lock is created, and an event
 * logged, when parsing fails with a temporary PaymentException or with any other exception.
 */
package mp.lib.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mp.Statistics;
import mp.lib.BigXmlParser;
import mp.lib.PaymentException;
import mp.lib.ResourceText;
import mp.lib.SdkLog;
import mp.lib.Tracer;
import mp.lib.Tracing;

public final class OfflineServiceLoader {
	public final Context context;
	public final String serviceId;
	public final String serviceName;
	public final File lockFile;

	public static void closeQuietly(InputStream stream) {
		if(stream != null) {
			try {
				stream.close();
			} catch(IOException e) {
				SdkLog.warning("Error while closing input stream.", e);
			}
		}
	}

	public OfflineServiceLoader(Context context, String serviceId, String serviceName) {
		this.context = context;
		this.serviceId = serviceId;
		this.serviceName = serviceName;
		this.lockFile = context.getFileStreamPath(serviceId + ".lock");
	}

	/**
	 * Returns null when locked and throws when no file can be opened. Any other error becomes a
	 * PaymentException after the lock is set, and the stream is closed on every path.
	 */
	public final Service loadServiceInfo(MobileNetworkInfo networkInfo) throws PaymentException {
		Service result = null;
		InputStream offlineXmlStream = null;
		try {
			if(lockFile.exists()) {
				Tracer tracer = Tracing.tracer;
			} else {
				offlineXmlStream = openBigXml();
				if(offlineXmlStream == null) {
					Tracer tracer = Tracing.tracer;
					throw new PaymentException(true, 4, "Big XML not available", false);
				}

				BigXmlParser parser = new BigXmlParser(serviceId, serviceName, networkInfo);
				result = parser.parse(offlineXmlStream);
				SdkLog.debug("got ServiceInfo from big XML.");
			}
		} catch(PaymentException e) {
			if(e.isTemporary()) {
				lockBigXml();
			}
			throw e;
		} catch(Exception e) {
			Tracer tracer = Tracing.tracer;
			lockBigXml();
			throw new PaymentException(false, -1, "Unknown error while offline xml parsing occured.");
		} finally {
			closeQuietly(offlineXmlStream);
		}
		return result;
	}

	/**
	 * Logs the event before creating the file, so it is recorded even when creation fails. Returns
	 * false only when createNewFile throws; a file that already exists still gives true.
	 */
	public final boolean lockBigXml(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("service id", serviceId);
		Statistics.logEvent("Big XML locked", map);

		try {
			lockFile.createNewFile();
			return true;
		} catch(Exception e) {
			SdkLog.error("Unexpected exception:", e);
		}
		return false;
	}

	/**
	 * Returns null when neither location can be opened; loadServiceInfo treats null as the file
	 * being unavailable.
	 */
	public final InputStream openBigXml() {
		String pathname = ResourceText.getPathPrefix()+ "xml/" + serviceId + ".xml";
		Tracer tracer = Tracing.tracer;
		InputStream is = ResourceText.openAsset(context,pathname);
		if (is == null) {
			new StringBuilder("Trying to load big XML from assets/").append(serviceId).append(".xml");
			tracer = Tracing.tracer;
			try {
				is = context.getAssets().open(serviceId + ".xml");
			} catch (Exception e) {
				is = null;
			}
		}
		return is;
	}
}
