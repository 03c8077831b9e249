/*
 * Shows a popup built from the launching intent's HTML message and closes itself once the user
 * acts. OK opens the app's store page or the reward screen depending on the notification status,
 * dismiss just closes, and a link click requests a form for the reward id, whose REST result
 * arrives in onReceiveResult and also closes the popup. Every exit goes through close(), which
 * reopens the main activity only when the popup was launched from the foreground and no link was
 * clicked.
 */
package com.lannelix.mpm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.helpers.EMTextViewLinkHandler;

public class EMNotificationReminder extends Activity implements EMRestResultHandler, EMResultReceiver.Receiver {
	public static final String TAG = "EMNotificationReminder";
	// notification type, e.g. CLIENT_NOTIFICATION_UPDATE_APP or CLIENT_SHOW_REWARD
	private String notificationStatus = null;
	private String rewardId = null;
	// if from foreground, open main after closing
	private boolean isForeground;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		// let touches outside the popup pass through to windows behind it
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		Intent intent = getIntent();
		String messageHtml = intent.getStringExtra("popup_message_html");
		notificationStatus = intent.getStringExtra("EXTRA_NOTIFICATION_STATUS");
		rewardId = intent.getStringExtra("EXTRA_SHOW_REWARD");
		isForeground = intent.getBooleanExtra("EXTRA_FOREGROUND", false);

		if (EMCoreConstant.DEBUG) Log.v(TAG, "notificationStatus: " + notificationStatus);
		if (EMCoreConstant.DEBUG) Log.v(TAG, "rewardId: " + rewardId);
		
		if (!TextUtils.isEmpty(messageHtml)) {
			TextView title = (TextView) findViewById(R.id.popup_title);

			title.setText(Html.fromHtml(messageHtml));
			Linkify.addLinks(title, Linkify.ALL);
			title.setMovementMethod(new EMTextViewLinkHandler() {
	
				@Override
				public void onLinkClick(String url) {
					if (EMCoreConstant.DEBUG) Log.v(TAG, "clicked: " + url);
					
					EMRestMethods.getForm(EMCoreUserDevice.create(EMNotificationReminder.this), rewardId);
					// Cleared so that the close triggered by the form result finishes the popup
					// without reopening the main activity.
					isForeground = false;
				}
	
			});
		}
 
		// Without a status there is nothing for OK to act on, so the popup closes right away,
		// after the message view has already been set up.
		if(TextUtils.isEmpty(notificationStatus)) {
			close();
		}
		
	}

	public void handle_popup_ok(View v) {
		if(notificationStatus.equals("CLIENT_NOTIFICATION_UPDATE_APP")) {
			EMMasterUtil.showAppInGooglePlay(this, getPackageName());
		} else if(notificationStatus.equals("CLIENT_SHOW_REWARD")) {
			EMMasterUtil.startMainActivityReward(this, rewardId);
		} 

		close();
	}

	public void handle_dismiss(View v) {
		close();
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		// A new receiver is made on each call, and new Handler() binds it to the looper of the
		// calling thread, where onReceiveResult will then run.
		return new EMResultReceiver(new Handler(), this);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String method = resultData.getString("METHOD");
		String resultDataJson = resultData.getString("RESULT");
		if (EMCoreConstant.DEBUG) Log.v(TAG, "method: " + method);
		if (EMCoreConstant.DEBUG) Log.v(TAG, "resultDataJson: " + resultDataJson);
		
		close();
	}
	
	private void close() {
		// The guard keeps a second close, for example a result arriving after OK, from starting
		// the main activity twice.
		if(!isFinishing()) {
			if(isForeground) {
				EMMasterUtil.startMainActivity(this);
			}
			finish();
		}
	}

}
