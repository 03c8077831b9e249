/*
 * Shows one stored HTML5 survey instance in a full-screen WebView and reports how the user leaves
 * it. onCreate resolves the Html5Instance and clears its notification. The instance is either
 * retained across a rotation or built from the launch intent's token. Then onCreate either drops
 * the instance at once, when its questionnaire id is flagged in shared preferences, or loads the
 * saved page. Pages reach the Activity through the iqControl and iqData JavaScript bridges, and
 * defer, skip and complete each send a QU05 termination code, start EMLoggerService with the
 * action and finish. The inProgress flag is set in onCreate and cleared by each exit, so the
 * hidden-window hook defers only while the survey is still open.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannelix.mpm.EMLoggerService;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.client.metrics.survey.QU05;

/**
 * Activity for generating the WebView for a HTML5 based survey.  Maintains access to the HTML5 instance
 * Exposes the WebView components for driving HTML5 pages with javascript
 */
public class Html5Activity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the WebView exists, so leaving the screen at any point counts as a defer
		// until defer, skip or complete clears it.
		inProgress = true;
		Log.d("IQAgent","Html5Activity onCreate");
		
		// get the instance 
		mInstanceTracker = Html5InstanceTracker.getInstance(this);
		// On a rotation this returns the retained object, so QU01 is sent only on a fresh launch.
		mInstance = getInstanceToDisplay();

		// remove any notifications for this metric
		mInstanceTracker.removeNotification(mInstance.getInstanceToken());

		// ----- GarvaTecData stuff ------------------------------------------------
		// if the user has already seen this survey, and it's configured to be seen
		// only once, then just eat the survey without bugging them!
		SharedPreferences appData = getSharedPreferences("garvatec_questionnaire_ids", 0);
		// The flag is written by notifyGarvatec after a "skip" or "done" when
		// EMLoggerService.blockRepeat returns true; such a survey is deleted without being shown.
		if (appData.getBoolean(getGarvatecQuestionnaireId(), false) == true) {
			mInstance.deleteInstanceData();
			finish();
		}
		// ---- END GarvaTecData stuff --------------------------------------------
		else {
		
			// create the webview and load the page to display
			mWebView = createWebView();
			// This is the last page that finished loading, stored as NEXTRENDER by onPageFinished,
			// so a deferred survey opens again on the page the user left.
			String url = mInstance.getHtmlToRender();
			Log.d("IQAgent","Html5Activity loading:"+url);
			mWebView.loadUrl(url);
		
			// make it look neat
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(mWebView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.requestFocus();
	}

	/**
	 * Hands the live instance to the Activity created after a configuration change, which picks it
	 * up through getLastNonConfigurationInstance.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mInstance;
	}

	/**
	 * quit the activity gracefully when the back button is pressed (by defering)
	 */
	@Override
	public void onBackPressed() {
		// Back walks the WebView history first; only on the first page does it defer and close the
		// survey.
		if (mWebView.canGoBack())
			mWebView.goBack();
		else {
			defer();
		}
	}
	
	/**
	 * Keeps the stored data: sends QU05 as deferred, posts the notification again and then gives
	 * the instance a new display number, so this QU05 carries the old number and the next showing
	 * reports under a fresh one.
	 */
	public void defer(){
		notifyGarvatec("deferred");
		Log.d("IQAgent","Html5 survey defer token:"+mInstance.getInstanceToken());
		mInstance.submitQU05(QU05.TERM_DEFERRED);
		mInstanceTracker.placeNotification(mInstance.getInstanceToken());
		mInstance.updateDisplayNum();
		// Cleared before finish so the visibility hook, fired as the window hides, does not send a
		// second deferred QU05.
		inProgress = false;
		finish();
	}
	
	/**
	 * Sends QU05 as a user skip, then deletes all metadata and responses for the token, so it
	 * cannot be shown again.
	 */
	public void skip(){
		notifyGarvatec("skip");
		Log.d("IQAgent","Html5 survey skip token:"+mInstance.getInstanceToken());
		mInstance.submitQU05(QU05.TERM_USER_SKIP);
		mInstance.deleteInstanceData();
		inProgress = false;
		finish();
	}
	
	public void complete(){
		notifyGarvatec("done");
		Log.d("IQAgent","Html5 survey complete token:"+mInstance.getInstanceToken());
		// QU04 must go before deleteInstanceData because it reads the collected responses from the
		// database.
		mInstance.submitQU04();
		mInstance.submitQU05(QU05.TERM_FINISHED);
		mInstance.deleteInstanceData();
		inProgress = false;
		finish();
	}

	/**
	 * Helper method to create the webview
	 */
	private WebView createWebView(){
		WebView result = new WebView(this)
		{
			/**
			 * Watch for the user hitting the home button or otherwise turning off the 
			 * webview screen.  For QU05 this is treated as a defer, but not when the activity
			 * is only being recreated for a rotation (the instance is retained for that)
			 */
			@Override
			protected void onWindowVisibilityChanged(int visibility) {
				super.onWindowVisibilityChanged(visibility);
				Log.d("IQAgent","Html5 vis:"+visibility);
				if (visibility != View.VISIBLE) {
					if(inProgress && !isChangingConfigurations())
						defer();
				}
			}
		};

		// set the options for the webview
		result.getSettings().setJavaScriptEnabled(true);
		result.setWebViewClient(mWebViewClient);
		// Html5JSControl gets this Activity and Html5JSData gets the instance; page scripts reach
		// them under the names iqControl and iqData.
		result.addJavascriptInterface(new Html5JSControl(this), "iqControl");
		result.addJavascriptInterface(new Html5JSData(mInstance), "iqData");
		return result;
	}
	
	/**
	 * Helper method to decide which instance this launch intent is about
	 */
	private Html5Instance getInstanceToDisplay(){
		// Non-null only when the previous Activity was destroyed for a configuration change and
		// returned its instance from onRetainNonConfigurationInstance.
		Html5Instance result = (Html5Instance)getLastNonConfigurationInstance();
		// if this is a new launch and not a rotate
		if (result == null){
			long instanceToken = mInstanceTracker.getInstanceToken(getIntent());
			Log.d("IQAgent","Html5 loading instance token:"+instanceToken);
			result = new Html5Instance(this, instanceToken);
			// create a start of questionnaire, if we're the first attempt to display
			result.submitQU01();
		}
		return result;
	}
	
	// webview client to handle events from the webview
	private WebViewClient mWebViewClient = new WebViewClient()
	{
		/**
		 * monitor and stop any attempt to navigate to a native app
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the URL; false lets it load in place.
			// A URL whose host parses as null or empty stays in the WebView, and any URL with a
			// host is blocked and logged as LO11.
			boolean result = true;
			// if this url doesn't parse into a host name, then we're opening a new app for it
			if (Uri.parse(url).getHost() == null || Uri.parse(url).getHost().length() == 0){
				// don't start the native app
				result = false;
			}else {
				// log that we don't like spawning the browser
				mInstance.submitLO11(LO11.IMPORTANCE_DIAGNOSTIC,"Survey spawned new browser for"+url);
			}
			return result;
		}
		/**
		 * Finished downloading the html page.
		 * Each successful webpage will be marked as the next page to render
		 */
		public void onPageFinished(WebView view, String url) {
			// Each finished page overwrites NEXTRENDER, which onCreate loads on the next launch.
			mInstance.setHtmlToRender(url);
		}
		/**
		 * Log all errors in loading the webview
		 */
		public void onReceivedError(WebView view, int errorCode,
				                             String description, String failingUrl) {
			String reason = "WebView error:"+errorCode+" :"+description+" for:"+failingUrl;
			Log.d("IQAgent","Html5 :"+reason);
			mInstance.submitLO11(LO11.IMPORTANCE_ERROR,reason);
	    }
		                    
	};
	
	/**
	 * Starts EMLoggerService with the questionnaire id and action as extras. Only for "skip" or
	 * "done", and only when blockRepeat returns true, does it store the flag that makes onCreate
	 * discard the survey later; "deferred" never writes it.
	 */
	protected void notifyGarvatec(String result){
		Intent garvatecIntent = new Intent(this, EMLoggerService.class);
		garvatecIntent.putExtra("questionnaire_id", getGarvatecQuestionnaireId());
		garvatecIntent.putExtra("action", result);
		this.startService(garvatecIntent);
		// if we're skipping or done, then remember that
		if (EMLoggerService.blockRepeat(getGarvatecQuestionnaireId())
				&& (result.equals("skip") || result.equals("done"))) {
			SharedPreferences appData = getSharedPreferences("garvatec_questionnaire_ids", 0);
			SharedPreferences.Editor editor = appData.edit();
			editor.putBoolean(getGarvatecQuestionnaireId(), true);
			// commit writes synchronously, so the flag is stored before the caller goes on to
			// finish.
			editor.commit();
		}
	}
	
	private String getGarvatecQuestionnaireId(){
		String surveyId = null;
		// mInstance is null until getInstanceToDisplay has returned, and then getSurveyName is
		// handed null.
		if(mInstance != null){
			surveyId = mInstance.getMetaData("SURVEYID");
		}
		return EMLoggerService.getSurveyName(surveyId);
	}
	
	private Html5Instance mInstance = null;
	private Html5InstanceTracker mInstanceTracker = null;
	private volatile boolean inProgress = false;
	private WebView mWebView = null;
}
