/*
 * Sends form-encoded POST requests for account, device and licensing operations. Each method packs
 * its arguments into a string map and wraps it in a LoadTask, along with a method tag, a service
 * operation name and the caller's callback. It then starts the task and, in every method but one,
 * returns the running task at once. Several methods read the user id from the stored
 * IDetailsEntity row, and two add SIM country and carrier. checkUserActivationStatus is the one
 * method that waits, blocking for its ResultObject.
 */
package com.jalrodex.android.security.shredderenterprise.webrequests;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zentedex.digitalfilesecurity.app.DFSshredderEnterprise;
import com.garralia.ormdroid.Entity;
import com.jalrodex.android.security.shredderenterprise.entities.IDetailsEntity;
import com.jalrodex.android.security.shredderenterprise.model.AccountDetailsModel;
import com.jalrodex.android.security.shredderenterprise.utils.CommonUtils;
import com.jalrodex.android.security.shredderenterprise.utils.CryptoUtil;
import com.jalrodex.android.security.shredderenterprise.utils.PrefUtils;
import com.jalrodex.android.security.shredderenterprise.webservice.LoadTask;
import com.jalrodex.android.security.shredderenterprise.webservice.ResultObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntityRequests {

	/*Web-Service class*/
	public static UserEntityRequests instance = null;
	/**
	 * Creates the shared instance on the first call. The class has no instance fields, so every
	 * method behaves the same on any instance.
	 */
	public static UserEntityRequests getInstance() {
		if (instance == null) {
			instance = new UserEntityRequests();
		}
		return instance;
	}

	/*Request For User Details*/
	public static String METHOD_INSTALL_REPORT_REQUEST = "METHOD_INSTALL_REPORT_REQUEST";
	/**
	 * Reports an install. The country argument is kept only when reading the SIM country from
	 * CommonUtils.getSIMInfo fails.
	 */
	public AsyncTask<?, ?, ?> iDetailsRequest(String email, String deviceId, String deviceIdType, 
			String deviceName, String date, String productType, String country, String osVersion,
			String appVersion, String state, String uniqueId, boolean showLoader, LoadTask.Callback callBack)
	{
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("email", email);
		dataMap.put("deviceId", deviceId);
		dataMap.put("deviceName", deviceName);
		dataMap.put("deviceIdType", deviceIdType);
		dataMap.put("date", date);
		dataMap.put("productType", productType);
		dataMap.put("country", country);
		dataMap.put("osVersion", osVersion);
		dataMap.put("appVersion", appVersion);
		// The SIM values arrive as JSON arrays, which are flattened into plain comma-separated
		// strings below.
		JSONObject jobj = CommonUtils.getSIMInfo(DFSshredderEnterprise.appContext);
		try {
			// Stripping the brackets and quotes from the array text turns ["a","b"] into a,b. This
			// replaces the country put earlier. If this line throws, neither country nor
			// carrierProvider is taken from the SIM.
			dataMap.put(
					"country",jobj.getJSONArray(CommonUtils.ARG_COUNTRY).toString().replace("[", "").replace("]", "")
					.replace("\"", ""));
			// If only this lookup throws, country already holds the SIM value but carrierProvider
			// is left out of the map.
			dataMap.put(
					"carrierProvider", jobj.getJSONArray(CommonUtils.ARG_CARRIER).toString().replace("[", "")
					.replace("]", "").replace("\"", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		dataMap.put("state", state);
		dataMap.put("uniqueId", uniqueId);
		// A fresh single-thread executor per call, so this task never waits behind tasks queued on
		// SERIAL_EXECUTOR. It is shut down at once; its thread ends when the task has run.
		ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
		LoadTask task = new LoadTask(METHOD_INSTALL_REPORT_REQUEST, 0, "registerNewUser", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		// The empty Void array matches AsyncTask's varargs parameter. None of these tasks are
		// given input through it; all their data travels in dataMap.
		task.executeOnExecutor(newSingleThreadExecutor, new Void[0]);
		newSingleThreadExecutor.shutdown();
		return task;
	}

	/*Request for activation*/
	public static String METHOD_ACTIVATE_REQUEST = "ACTIVATE_REQUEST";
	/**
	 * Runs on SERIAL_EXECUTOR, so it waits behind any other task queued there app-wide and runs
	 * alone.
	 */
	public AsyncTask<?, ?, ?> activateRequest(String customerName, String activationCode,
			boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", customerName);
		dataMap.put("key", activationCode);
		LoadTask task = new LoadTask(METHOD_ACTIVATE_REQUEST, 0, "activateUser",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/*Request For Apply Promo*/
	public static String METHOD_APPLY_PROMO = "_APPLY_PROMO";
	public AsyncTask<?, ?, ?> applyPromotion(long userId, String activationCode, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", String.valueOf(userId));
		// String.valueOf on a String variable resolves to valueOf(Object), so a null code is sent
		// as the text "null" rather than omitted.
		dataMap.put("promoCode", String.valueOf(activationCode));
		LoadTask task = new LoadTask(METHOD_APPLY_PROMO, 0, "applyPromotion",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/*Request For activation status, waits for the result*/
	public static String MethodName;
	/**
	 * Blocks the calling thread in get() until the task finishes, and returns its result cast to
	 * ResultObject. The key sent is the decrypted stored secret.
	 */
	public ResultObject checkUserActivationStatus(long userId, boolean gui, LoadTask.Callback listener) 
			throws InterruptedException, ExecutionException {
		ResultObject resultObject = null;
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("installedUserId", String.valueOf(userId));
		PrefUtils sharedPrefUtils = new PrefUtils();
		// Loads the saved account details, stored as JSON, to get the encrypted secret and its
		// decryption input.
		AccountDetailsModel userModel = new Gson().fromJson(sharedPrefUtils.getUserDetails(), AccountDetailsModel.class);
		try {
			// Any exception in the try block, including a NullPointerException from a missing
			// model, leaves key mapped to null. HashMap accepts null values, and the request is
			// still sent.
			dataMap.put("key", CryptoUtil.decrypt(userModel.getSecret(), userModel.getEncrypted()));
		} catch (Exception e) {
			dataMap.put("key", null);
			e.printStackTrace();
		}

		ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
		// Reuses METHOD_IS_ACTIVE_NOW as the tag while calling the checkActivation operation, not
		// checkExpired. That static field is already set by the time any method runs.
		LoadTask task = new LoadTask(METHOD_IS_ACTIVE_NOW, 0, "checkActivation",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", gui, listener);
		resultObject = (ResultObject) task.executeOnExecutor(newSingleThreadExecutor, new Void[0]).get();
		return resultObject;
	}

	/*Request For is User active*/
	public static String METHOD_IS_ACTIVE_NOW = "_IS_ACTIVE_NOW";
	/**
	 * Unlike checkUserActivationStatus, the caller supplies the key here, and the result comes
	 * only through the callback.
	 */
	public AsyncTask<?, ?, ?> checkUserActiveRequest(long user, String key, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", String.valueOf(user));
		dataMap.put("key", key);
		LoadTask task = new LoadTask(METHOD_IS_ACTIVE_NOW, 0, "checkExpired", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/*Request For Static information*/
	public static String METHOD_UP_STATIC_REQUEST = "METHOD_UP_STATIC_REQUEST";
	public AsyncTask<?, ?, ?> usageStatUploadRequest(String user, String sar_time, String sar_time_minus,
			String statitics, String files, String key, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		// The user value always comes from the stored IDetailsEntity row, and the user argument is
		// sent as date. The query runs on the caller's thread before the task starts.
		dataMap.put("user",String.valueOf(Entity.query(IDetailsEntity.class).execute().userid));
		dataMap.put("date", user);
		dataMap.put("size", statitics);
		dataMap.put("files", files);
		dataMap.put("key", key);
		LoadTask task = new LoadTask(METHOD_UP_STATIC_REQUEST, 0, "usageStatitics", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		// Runs on THREAD_POOL_EXECUTOR, so this upload can run at the same time as other tasks
		// instead of queuing behind the serial ones.
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/*Request For location update*/
	public static String METHOD_LOCATION_REQUEST = "METHOD_LOCATION_REQUEST";
	public AsyncTask<?, ?, ?> locationRequest(String country, String state,	boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		// The user lookup comes first, so if it throws, country and state are skipped as well and
		// the request goes out with an empty map.
		try {
			dataMap.put("user", String.valueOf(Entity.query(IDetailsEntity.class).execute().userid));
			dataMap.put("country", country);
			dataMap.put("state", state);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LoadTask task = new LoadTask(METHOD_LOCATION_REQUEST, 0, "updateLocation", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/*Request for feedback*/
	public static String METHOD_FEEDBACK_REQUEST = "METHOD_FEEDBACK_REQUEST";
	public AsyncTask<?, ?, ?> feedbackRequest(String title, String category, String description, String key, 
			boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("name", title);
		dataMap.put("user",
				String.valueOf(Entity.query(IDetailsEntity.class).execute().userid));
		dataMap.put("category", category);
		dataMap.put("description", description);
		dataMap.put("key", key);
		LoadTask task = new LoadTask(METHOD_FEEDBACK_REQUEST, 0, "customerFeedBack", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/*Request For Update GCM*/
	public static String METHOD_UPDATE_GCM_REQUEST = "METHOD_UPDATE_GCM_REQUEST";
	/**
	 * Registers the push registration id together with the stored user id and the flattened SIM
	 * country and carrier.
	 */
	public AsyncTask<?, ?, ?> updateGCMRequest(String regId, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user",
				String.valueOf(Entity.query(IDetailsEntity.class).execute().userid));
		JSONObject jobj = CommonUtils.getSIMInfo(DFSshredderEnterprise.appContext);
		try {
			// Unlike iDetailsRequest, no country argument exists here, so a JSONException leaves
			// country out of the map entirely.
			dataMap.put(
					"country",jobj.getJSONArray(CommonUtils.ARG_COUNTRY).toString().replace("[", "").replace("]", "")
					.replace("\"", ""));
			dataMap.put(
					"carrierProvider", jobj.getJSONArray(CommonUtils.ARG_CARRIER).toString().replace("[", "")
					.replace("]", "").replace("\"", ""));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		dataMap.put("gcmId", regId);
		LoadTask task = new LoadTask(METHOD_UPDATE_GCM_REQUEST, 0, "gcmRegister", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/*Request For Purchase Key Online*/
	public static String METHOD_PURCHASE_KEY_ONLINE = "_PURCHASE_KEY_ONLINE";
	public AsyncTask<?, ?, ?> purchaseKeyOnline(long userId, boolean isFeeOrPromo,
			int periodInMonths, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", String.valueOf(userId));
		// Boolean and int values are sent as text. For example, true and 12 become "true" and
		// "12", under the keys isBasicOrPromo and id.
		dataMap.put("isBasicOrPromo", String.valueOf(isFeeOrPromo));
		dataMap.put("id", String.valueOf(periodInMonths));
		LoadTask task = new LoadTask(METHOD_PURCHASE_KEY_ONLINE, 0, "purchaseKeyOnline",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/*Request For Activation Details*/
	public static String METHOD_ACTIVATION_DETAILS = "_ACTIVATION_DETAILS";
	/**
	 * Sends only the user id and leaves the handling of the response to the callback.
	 */
	public AsyncTask<?, ?, ?> getActivationDetails(long userId, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", String.valueOf(userId));
		LoadTask task = new LoadTask(METHOD_ACTIVATION_DETAILS, 0, "getActivationDetails",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	/**
	 * Forget the password request  
	 */
	public static String METHOD_FORGET_PASSWORD_REQUEST = "PASSWORD_REQUEST";
	public AsyncTask<?, ?, ?> forgotPasswordRequest(String oldPassword, boolean showLoader,
			LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		// Takes the first stored IDetailsEntity row, which may be null when no user has been saved
		// yet.
		IDetailsEntity user = Entity.query(IDetailsEntity.class).execute();
		// With no stored user, the user field is left out and only the password is sent.
		if (user != null) {
			dataMap.put("user", String.valueOf(user.userid));
		}
		// The oldPassword argument is sent under the key password.
		dataMap.put("password",oldPassword);

		LoadTask task = new LoadTask(METHOD_FORGET_PASSWORD_REQUEST, 0, "forgotPassword", dataMap,
				LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * All subscription plans for this product
	 */
	public AsyncTask<?, ?, ?> getAllSubscriptionPlans(long userId, boolean showLoader, LoadTask.Callback callBack) {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("user", String.valueOf(userId));
		// Passes METHOD_APPLY_PROMO as the tag, the same tag applyPromotion uses, while calling
		// the getAllSubscriptionPlans operation.
		LoadTask task = new LoadTask(METHOD_APPLY_PROMO, 0, "getAllSubscriptionPlans",
				dataMap, LoadTask.REQUEST_TYPE.POST, "application/x-www-form-urlencoded", showLoader, callBack);
		return task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

}
