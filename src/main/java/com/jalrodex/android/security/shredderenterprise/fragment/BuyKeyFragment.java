/*
 * Shows a web page in a platform WebView, or an error layout when the device is offline.
 * loadContent checks connectivity and either calls loadUrl or shows the error layout, which
 * retries loadContent when tapped. loadUrl installs a WebViewClient that keeps link navigation
 * inside the WebView and shows a progress dialog from the first resource load until the page
 * finishes. Back goes through the WebView history before returning to the home fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.ConnectivityUtils;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

@SuppressLint("NewApi")
public class BuyKeyFragment extends Fragment implements OnBackPressedListner {
	public WebView webView;
	public RelativeLayout errorLayout;

	public final void loadContent() {
		if (new ConnectivityUtils().isOnline()) {
			loadUrl("");
			webView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			// Each offline check sets a new click listener, replacing the previous one, so
			// repeated taps keep retrying until the device is online.
			errorLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadContent();
				}
			});
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void loadUrl(String url) {
		webView.setWebViewClient(new WebViewClient() {
			public ProgressDialog progressDialog;

			@Override
			public void onLoadResource(WebView view, String url) {
				// onLoadResource fires once for each resource, and the null check keeps it to one
				// dialog per page load.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// Setting the dialog to null after dismissing it lets the next page load
					// create a fresh dialog. Any exception thrown by dismiss is only printed.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps followed links inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		// JavaScript is enabled on the shared settings before any page is loaded.
		settings.setJavaScriptEnabled(true);

		String defaultUserAgent = new String(webView.getSettings().getUserAgentString());
		String newUserAgent = defaultUserAgent.replaceAll(
				"Android", "Android");
		settings.setUserAgentString(newUserAgent);

		webView.loadUrl(url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_buy, container, false);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.lv_error);
		webView = (WebView) rootView.findViewById(R.id.webView1);

		// This runs before loadContent, so the hub's progress state is settled before the page
		// starts loading.
		MainActivity.hub.cancelProgress(true);

		loadContent();

		// This registration routes back presses to onBackPressed below.
		MainActivity.hub.setOnBackPressedListner(this);
		MainActivity.hub.setTitle("Buy Avtivation Key");
		return rootView;
	}

	@Override
	public boolean onBackPressed() {
		// The WebView's page history is walked back first; home is shown only once no earlier page
		// remains.
		if(webView.canGoBack())
		{
			webView.goBack();
		}else {
			MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
		}
		return true;
	}
}
