/*
 * Builds and wires the dialog that runs the payment web page. createWidgetDialog makes a dialog
 * with no title whose WebView, given id 1, loads a URL carrying the payment, price, network and
 * device-type parameters. bindWidget must then be called on that dialog to attach the JavaScript
 * bridge, cancel handling, native alert and confirm dialogs, and navigation handling. The page
 * reports its outcome through the bridge, which saves a success to the database and notifies the
 * activity; cancelling the dialog starts a status check through the shared PaymentSession.
 */
package mp.lib.model;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import mp.MpActivity;
import mp.Statistics;
import mp.lib.DatabaseManager;
import mp.lib.DeviceInfo;
import mp.lib.PaymentChecker;
import mp.lib.ResourceText;
import mp.lib.Tracer;
import mp.lib.Tracing;
import mp.lib.UrlBuilder;
import mp.lib.Urls;

public final class Widget {
	public static boolean initialized;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static Dialog createWidgetDialog(
		Context context,
		final Message payment,
		String test_price,
		String test_currency,
		String display_string,
		double multiplier,
		int sendStatus,
		String msisdn
	) {
		Dialog d = new Dialog(context);
		Window w = d.getWindow();
		w.requestFeature(Window.FEATURE_NO_TITLE);

		// A new 1x1 ARGB bitmap starts fully transparent, so the window background shows nothing
		// behind the layout.
		Bitmap transparentBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Drawable backgroundDrawable = new BitmapDrawable(transparentBitmap);

		w.setBackgroundDrawable(backgroundDrawable);

		WebView webView = new WebView(context);
		WebSettings webViewSettings = webView.getSettings();

		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		if(android.os.Build.VERSION.SDK_INT >= 7) {
			webView.getSettings().setDomStorageEnabled(true);
		}

		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// bindWidget and CancelListener find this WebView again by id 1 through findViewById.
		webView.setId(1);

		webView.setPadding(0, 0, 0, 0);

		webView.setFocusable(true); //enable to get input field works
		// Gives the WebView focus on touch so page input fields can get the keyboard; returning
		// false lets the WebView still handle the event.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		LinearLayout lay = new LinearLayout(context);
		LinearLayout.LayoutParams webviewLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);
		webviewLayoutParams.setMargins(0, 30, 0, 0);
		lay.addView(webView, webviewLayoutParams);
		lay.setBackgroundColor(Color.rgb(229, 229, 229));

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT
		);

		d.setContentView(lay, layoutParams);
		// Keeps the layout at least 180 pixels tall.
		lay.setMinimumHeight((int)(60* 3));

		// On API 11 and above the window is hardware accelerated, while the WebView itself uses a
		// software layer.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			w.setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
			);

			if (android.os.Build.VERSION.SDK_INT >= 11) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				Tracer tracer = Tracing.tracer;
			}
		}

		String countryCode = payment.getCountry();
		String serviceId = payment.getServiceId();
		String userId = payment.getUserId();
		String price = test_price;
		String currency = test_currency;
		String productName = payment.getProductName();
		String displayString = display_string;
		// Example: a multiplier of 1.5 becomes "1.50"; String.format uses the default locale, so
		// the decimal separator can differ.
		String multiply = String.format("%.2f", multiplier);
		String paymentCode = payment.getPaymentCode();

		// sendStatus -73, -71, -7 and 0 give "tablet"; 51, 72, 5, 6, 7, 31 and 32 give
		// "not_supported"; every other value stays "unknown".
		String inApp = "unknown";

		if (
			sendStatus == -73
			|| sendStatus == -71
			|| sendStatus == -7
			|| sendStatus == 0
		) {
			inApp = "tablet";
		} else if (
			sendStatus == 51
			|| sendStatus == 72
			|| sendStatus == 5
			|| sendStatus == 6
			|| sendStatus == 7
			|| sendStatus == 31
			|| sendStatus == 32
		) {
			inApp = "not_supported";
		}

		MobileNetworkInfo networkInfo = DeviceInfo.getNetworkInfo(context);

		String mcc = networkInfo.getMcc();
		String mnc = networkInfo.getMnc();

		UrlBuilder urlb = new UrlBuilder(Urls.resolve("https://pay.billing.example/mobile_widget"));

		urlb.setCountry(countryCode);
		urlb.addParam("service_id", serviceId);
		urlb.addParam("user_id", userId);

		// The test price and currency are sent only as a pair; if either is empty, neither is
		// added.
		if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(currency)) {
			urlb.addParam("tc_price", price);
			urlb.addParam("tc_currency", currency);
		}

		urlb.addParam("product_name", productName);

		if (!TextUtils.isEmpty(displayString)) {
			urlb.addParam("display_string", displayString);
		}

		urlb.addParam("multiplier", multiply);
		urlb.addParam("payment_code", paymentCode);
		urlb.addParam("inapp", inApp);
		urlb.addParam("mcc", mcc);
		urlb.addParam("mnc", mnc);

		// msisdn is added whenever it is non-null, even when it is an empty string.
		if (msisdn != null) {
			urlb.addParam("msisdn", msisdn);
		}

		urlb.addParam("android", "9.7.2");
		// The channel id is left out when no app signature is available.
		String signature = Statistics.getAppSignature(context);
		if(signature!=null)
			urlb.addParam("channel_id", signature);

		String url = urlb.build().toString();

		Tracer tracer = Tracing.tracer;
		Statistics.logEvent("Starting to load widget");
		Statistics.addParam("widget", "true");

		webView.loadUrl(url);
		return  d;
	}

	/**
	 * Connects a dialog made by createWidgetDialog to the activity; the dialog must contain the
	 * WebView with id 1. A fresh PaymentSession is shared by the bridge and the cancel listener.
	 * The bridge is exposed to page JavaScript, and native dialogs and navigation handlers are
	 * installed.
	 */
	public static void bindWidget(Dialog dialog, Message payment, final MpActivity activity, Service s) {
		final PaymentSession session = new PaymentSession();
		WebView webView = (WebView) dialog.findViewById(1);
		session.bridge = new FortumoAndroid(activity, s, payment, webView);
		webView.requestFocus();
		webView.addJavascriptInterface(session.bridge, "FortumoAndroid");

		// if webview window is cancelled
		dialog.setOnCancelListener(new CancelListener(session, activity, payment));

		webView.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView that the alert is handled here; the listeners then
			// confirm or cancel the result, so the page is released either way.
			@Override public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Tracer tracer = Tracing.tracer;
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setMessage(message);
				b.setPositiveButton(ResourceText.getString(view.getContext(), "ok", new String[0]), new JsAlertOkListener(result));
				b.setCancelable(true);
				b.setOnCancelListener(new JsAlertCancelListener(result));
				b.create().show();
				return true;
			}

			// Yes confirms, while No and dismissal both cancel, so a closed dialog reads as No to
			// the page.
			@Override public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				Tracer tracer = Tracing.tracer;
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setMessage(message);
				b.setPositiveButton(ResourceText.getString(view.getContext(), "yes", new String[0]), new JsConfirmYesListener(result));
				b.setNegativeButton(ResourceText.getString(view.getContext(), "no", new String[0]), new JsConfirmNoListener(result));
				b.setCancelable(true);
				b.setOnCancelListener(new JsConfirmCancelListener(result));
				b.create().show();
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Statistics.logEvent("Widget load failed");
				new StringBuilder("Received error: ").append(errorCode).append(" ").append(description);
				Tracer tracer = Tracing.tracer;
				Toast.makeText(
					view.getContext(),
					ResourceText.getString(view.getContext(), "fetching_fail_no_data", new String[0]),
					Toast.LENGTH_LONG
				).show();
				activity.onWidgetLoadFailed();
			}

			// Removes dialog 0 whenever any page finishes loading.
			@Override public void onPageFinished(WebView view, String url) {
				activity.removeDialog(0);
			}

			@Override public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				Tracer tracer = Tracing.tracer;
			}

			// sms: links go to the system as a view intent and are not loaded in the WebView; all
			// other URLs load normally.
			@Override public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				if (url.startsWith("sms:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					activity.startActivity(intent);
					return true;
				}
				return false;
			}
		});
	}

	public static Service createService(String id, String name) {
		Service service = new Service(id, name);
		service.setType(3);
		return service;
	}

	/**
	 * Object exposed to page JavaScript. On API 17 and above only methods annotated with
	 * JavascriptInterface can be called from the page, and those calls arrive on a WebView
	 * background thread, not the main thread.
	 */
	public static class FortumoAndroid {
		public final Service service;
		public final Message payment;
		public final MpActivity activity;
		public final WebView webView;

		public FortumoAndroid(MpActivity activity, Service service, Message payment, WebView webView) {
			this.activity = activity;
			this.service = service;
			this.payment = payment;
			this.webView = webView;
		}

		/**
		 * Posts the teardown to the main looper because WebView methods must run on the UI thread,
		 * and the JavaScript callbacks that call this method do not.
		 */
		public final void clearWebView() {
			Tracer tracer = Tracing.tracer;
			final FortumoAndroid self = this;

			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					self.webView.stopLoading();
					self.webView.setWebChromeClient(null);
					self.webView.setWebViewClient(null);
				}
			});
		}

		/**
		 * Logs the failure, removes dialog 13, detaches the WebView and tells the activity that
		 * the payment failed.
		 */
		@JavascriptInterface
		public void onFailed() {
			Tracer tracer = Tracing.tracer;
			Statistics.logEvent("Widget payment failed");
			activity.removeDialog(13);
			clearWebView();
			activity.onPaymentFailed();
		}

		@JavascriptInterface
		public void onSuccess(String paymentCode, String status, String price, String currency, String transactionNumber) {
			Tracer tracer = Tracing.tracer;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("price", price);
			params.put("currency", currency);
			Statistics.logEvent("Widget payment succesful", params);
			tracer = Tracing.tracer;

			// A usable transaction number is non-empty, is not the text "undefined", and comes
			// with a status other than "1". Only then is confirmation required, option 0 set to
			// that number, and the transaction and billing ids stored.
			if (!TextUtils.isEmpty(transactionNumber) &&
				!"undefined".equals(transactionNumber) &&
				!"1".equals(status)
				) {
				service.setRequireConfirmation(true);
				service.getOption(0).setValue(transactionNumber);
				payment.setTransactionId(transactionNumber);
				payment.setBillingId(status);
			}

			// The price and currency from the page always overwrite the payment's values.
			payment.setCurrency(currency);
			payment.setPrice(price);

			// Status 2 is set before saving, so the stored row records the success; the helper is
			// closed right after the save.
			payment.setStatus(2);
			DatabaseManager dbHelper = DatabaseManager.getInstance(activity.getApplicationContext());
			SQLiteDatabase db = dbHelper.getDatabase();
			payment.saveTo(db);
			dbHelper.close();
			// The activity is attached after saving and before the success callback.
			payment.setActivity(activity);
			activity.removeDialog(13);
			activity.onPaymentSuccess(payment);
			clearWebView();
		}
	}

	/**
	 * State shared by the cancel listener, the check result handler and the bridge for one bound
	 * dialog. processor is non-null only while a check started by a cancel runs, and database is
	 * open only during that check.
	 */
	public static final class PaymentSession {
		public FortumoAndroid bridge;
		public DatabaseManager database;
		public PaymentChecker processor;
	}
}
