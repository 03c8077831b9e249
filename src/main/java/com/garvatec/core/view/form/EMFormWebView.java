/*
 * Hosts an external survey page in a WebView and turns the page's completion callback into form
 * results. doShow loads the URL from the form's url element; initWebView configures the WebView,
 * keeps navigation on the survey's host inside it and registers EMWebAppInterface under the
 * JavaScript name Android. When the page calls surveyResult, the outcome is checked against the
 * form's content_id and the device token, written into the result element, submitted for COMPLETE
 * outcomes, announced to the user, and the app returns to its root view.
 */
package com.garvatec.core.view.form;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

/* Shows the embedded web survey provided by the server */
public class EMFormWebView extends EMView {
	private WebView webView;
	private EMTForm form;

	public EMFormWebView(EMCoreActivity activity, EMTForm form) {
		super(activity, null);
		this.form = form;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}
	
	@Override
	public void doShow() {
		activity.setContentView(R.layout.webview);
		webView = (WebView)activity.findViewById(R.id.webview);
		// Needs a url element, which EMFormViewController.showView checks for before choosing the
		// web survey; a null url value leaves the WebView empty.
		String url = form.find("url").value;
		if (url != null) initWebView(webView, url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView, String url) {
			webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.loadUrl(url);
			// The allowed host comes from the starting URL, so later pages on that same host stay
			// inside the WebView with the bridge.
			webView.setWebViewClient(new EMWebViewClient(Uri.parse(url).getHost()));
			webView.addJavascriptInterface(new EMWebAppInterface(), "Android");
	}

	private static class EMWebViewClient extends WebViewClient {
		private final String host;

		EMWebViewClient(String host) {
			this.host = host;
		}

		// Only the survey's own host is loaded here, where the page has the "Android" bridge; other
		// sites open in the browser.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// TextUtils.equals compares null-safely, so a URL without a host, such as a mailto:
			// link, matches only if the starting URL also had none.
			if (TextUtils.equals(host, Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					// Other hosts go to an external app; when none can handle the URL the
					// exception is swallowed and the tap does nothing. Returning true in both
					// branches stops the WebView's own handling of the link.
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (EMCoreConstant.DEBUG) Log.w("EMWebViewClient", "url: " + url);
			super.onPageStarted(view, url, favicon);
		}
	}

	public class EMWebAppInterface {
		// The page calls this on the WebView's JavaScript thread; the dialogs and views need the UI thread.
		@JavascriptInterface
		public void surveyResult(final String resultValue, final String id, final String token) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSurveyResult(resultValue, id, token);
				}
			});
		}

		private void showSurveyResult(String resultValue, final String id, final String token) {
			if (EMCoreConstant.DEBUG) {
				String debug = " resultValue: " + resultValue + "\n id: " + id + "\n token: " + token;
				EMMasterUtil.showMessage(activity, debug);
			}

			final String message;
			// Any empty argument is treated as an error before the result is compared, so no match
			// check or submit happens.
			boolean hasEmptyValue = (TextUtils.isEmpty(resultValue) || TextUtils.isEmpty(id) || TextUtils.isEmpty(token));
			if (hasEmptyValue) {
				message = activity.getResources().getString(R.string.websurvey_error);
			}	
			else if (resultValue.equals("COMPLETE")) {
				// A COMPLETE result counts only when the id equals the form's content_id value and
				// the token equals the current device token; otherwise result becomes 0 and
				// errorMsg records which check failed, e.g. "contentIdMatches: true; tokenMatches:
				// false".
				boolean contentIdMatches = idMatches(id);
				boolean tokenMatches = tokenMatches(token);
				if (contentIdMatches && tokenMatches) {
					EMTFormElement formElement = form.find("result");
					if (formElement != null) formElement.value = "1";
					message = activity.getResources().getString(R.string.websurvey_complete);
				} 
				else {
					EMTFormElement formElement = form.find("result");
					if (formElement != null) formElement.value = "0";
					form.errorMsg = "contentIdMatches: " + contentIdMatches + "; tokenMatches: " + tokenMatches;
					message = activity.getResources().getString(R.string.websurvey_error);
				}
				// Submission happens for every COMPLETE outcome, passed or failed, so the 1 or 0
				// result is sent; the other outcomes submit nothing.
				submit();
			} else if (resultValue.equals("INCOMPLETE")) {
				message = activity.getResources().getString(R.string.websurvey_incomplete);
			} else if (resultValue.equals("SCREENOUT")) {
				message = activity.getResources().getString(R.string.websurvey_screenout);
			} else if (resultValue.equals("QUOTA")) {
				// QUOTA reuses the screen-out message.
				message = activity.getResources().getString(R.string.websurvey_screenout);
			} else {
				message = activity.getResources().getString(R.string.websurvey_error);
			}	
			
			EMMasterUtil.showMessage(activity, message);
			// Returning to the root view after the message ends the survey screen for every
			// outcome, errors included.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.showRootView();
				}
			});
		}
	}

	private boolean idMatches(String id) {
		// The form must have a content_id element; its value is compared exactly, case included.
		return (id.equals(form.find("content_id").value));
	}

	private boolean tokenMatches(String token) {
		// Without a user device the token cannot match, so a COMPLETE result is then recorded as
		// 0.
		boolean result = false;
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if (userDevice != null) {
			result = (token.equals(userDevice.getToken()));
		}
		return result;
	}
	
	private void submit() {
		// Nothing is sent when no user device is available.
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if (userDevice != null) {
			EMRestMethods.submit(activity.getUserDevice(), form);
		}
	}
}
