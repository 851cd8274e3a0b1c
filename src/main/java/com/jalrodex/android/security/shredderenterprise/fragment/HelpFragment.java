/*
 * Shows a help page in a WebView, taken from the "help_url" argument or a bundled asset page. When
 * the page first reaches full progress, a URL ending in #external-storage or #eula gets scripts
 * that open the matching section and scroll to it, and helpLoaded stops this from repeating. A
 * progress dialog covers each page load, and back steps through the WebView history before leaving
 * the screen. Calls on MainActivity.hub happen only when that activity hosts the fragment.
 */
package com.jalrodex.android.security.shredderenterprise.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zentedex.digitalfilesecurity.app.R;
import com.jalrodex.android.security.shredderenterprise.activity.MainActivity;
import com.jalrodex.android.security.shredderenterprise.listners.OnBackPressedListner;
import com.jalrodex.android.security.shredderenterprise.utils.StaticValues;

public class HelpFragment extends Fragment implements OnBackPressedListner {

	public WebView webView;
	/**
	 * Reset on each view creation so a new view runs the section scripts once more.
	 */
	public boolean helpLoaded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);
		Bundle b = getArguments();
		String helpUrl = "file:///android_asset/help/index.html";
		if (b != null) {
			// The default applies both with no arguments and with arguments lacking "help_url".
			helpUrl = b.getString("help_url", "file:///android_asset/help/index.html");
		}
		webView = (WebView) rootView.findViewById(R.id.webView1);
		helpLoaded = false;
		// A final copy lets the anonymous client below read the URL.
		final String pageUrl = helpUrl;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Once the page has fully loaded, expand and scroll to the requested section
				if (progress == 100 && !helpLoaded) {
					// The scripts use jQuery's $ in the loaded page to add the "in" class to a
					// section and animate scrolling to its top over 1000 ms.
					if (pageUrl.endsWith("#external-storage")) {
						view.loadUrl("javascript:$(\"#shared-sd\").addClass(\"in\")");
						view.loadUrl("javascript:$('html, body').animate({scrollTop:$('#shared-sd').offset().top},1000)");
					} else if (pageUrl.endsWith("#eula")) {
						view.loadUrl("javascript:$(\"#shared-device5\").addClass(\"in\")");
						view.loadUrl("javascript:$('html, body').animate({scrollTop:$('#shared-device5').offset().top},1000)");
					}
					// Set even when neither anchor matched, so later progress events on the same
					// view never rerun this block.
					helpLoaded = true;
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				consoleMessage.message();
				return super.onConsoleMessage(consoleMessage);
			}
		});
		// The fragment can be hosted by another activity, and then title, back listener and
		// progress calls are skipped.
		if (MainActivity.hub != null && getActivity() == MainActivity.hub) {
			MainActivity.hub.cancelProgress(true);
			MainActivity.hub.setOnBackPressedListner(this);
			MainActivity.hub.setTitle("Help");
		}
		loadHelpPage(helpUrl);
		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void loadHelpPage(String helpUrl) {
		webView.setWebViewClient(new WebViewClient() {
			ProgressDialog progressDialog;
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView; returning true stops the default handling
				// from running too.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				// Created on the first resource load of a page still loading. onPageFinished nulls
				// it, so the next page shows a new one; a resource loaded after the page finished
				// (progress 100) shows none, as no onPageFinished would dismiss it.
				if (progressDialog == null && view.getProgress() < 100) {
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage("Loading...");
					progressDialog.show();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		});
		// JavaScript must be on for the section scripts run from onProgressChanged.
		webView.getSettings().setJavaScriptEnabled(true);
		String ua = new String(webView.getSettings().getUserAgentString());
		ua = ua.replaceAll("Android", "Android");
		webView.getSettings().setUserAgentString(ua);
		webView.loadUrl(helpUrl);
	}

	@Override
	public boolean onBackPressed() {
		// Returns true in every branch, so back is always consumed: first to go back in the
		// WebView history, then to leave the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (MainActivity.hub != null && getActivity() == MainActivity.hub) {
				MainActivity.hub.displayView(StaticValues.FRAGMENT_HOME);
			} else {
				// Outside MainActivity.hub, back is handed to the hosting activity once the
				// WebView has no history left.
				getActivity().onBackPressed();
			}
		}
		return true;
	}
}
