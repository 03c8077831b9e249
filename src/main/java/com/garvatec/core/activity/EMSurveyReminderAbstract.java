/*
 * Shows a countdown reminder notification for a popup survey whose details arrive as intent
 * extras. Each start that carries a reward id copies the extras into one shared survey object and
 * shows the notification with the full ten-minute time. It then cancels any earlier timer, asks
 * the subclass to schedule a stop, and starts a one-second countdown that refreshes the
 * notification text. When the countdown finishes, or the service is unbound or destroyed, the
 * notification is removed and the timer cancelled. Subclasses decide how the notification is
 * built, shown and removed, and how the stop is scheduled.
 */
package com.garvatec.core.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.util.EMMasterUtil;

public abstract class EMSurveyReminderAbstract extends Service {

	protected static final String TAG = "EMSurveyReminder";

	protected static final int SURVEY_REMINDER = 532;
	/**
	 * Created once in onCreate and reused by every start, so a new start overwrites the fields
	 * that the running countdown's ticks display.
	 */
	EMTPopupSurvey mPopupSurvey;

	CountDownTimer timerUpdateNotification;
	int countDown = 10;

	/**
	 * 600000 mili sec represents 10 mins
	 */
	long timeToRun = 600000;
	/**
	 * Tick period of the countdown: the notification text is refreshed once per second.
	 */
	long interval = 1 * 1000;
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; the service is driven only by start commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPopupSurvey = new EMTPopupSurvey();
		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification onStartCommand intent" + intent);
		
		// A null intent carries no survey, so the current state, including any running countdown,
		// is left as it is.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}

		String rewardId = intent.getStringExtra("popup_reward_id");
		// Without a reward id there is no survey to remind about, so nothing is shown, and a
		// running countdown keeps its survey.
		if (TextUtils.isEmpty(rewardId)) {
			return Service.START_NOT_STICKY;
		}
		mPopupSurvey.rewardId = rewardId;

		mPopupSurvey.messageKey = intent.getStringExtra("popup_message_key");
		mPopupSurvey.messageHtml = intent.getStringExtra("popup_message_html");

		mPopupSurvey.bonusScore = intent.getStringExtra("EXTRA_POINTBOOSTER_STATUS");

		if (EMCoreConstant.DEBUG)
			Log.d(TAG, "startSurveyNotification startNotification " + mPopupSurvey.toString());

		// Shows the notification at once with the full duration, since the first tick only arrives
		// after the timer starts.
		startNotification(mPopupSurvey, EMMasterUtil.convertMiliToMinsAndSecs(timeToRun));

		// Cancelling first keeps a single countdown updating the notification; a second start
		// restarts the reminder from ten minutes.
		if (timerUpdateNotification != null) {
			timerUpdateNotification.cancel();
		}

		// Passing the same duration lets the subclass's scheduled stop line up with the end of the
		// countdown.
		stopServiceIn(timeToRun);

		timerUpdateNotification = new CountDownTimer(timeToRun, interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				// A tick with one second or less left is skipped, so the notification is not
				// redrawn just before onFinish removes it.
				if (timerUpdateNotification != null && millisUntilFinished > 1000) {
					startNotification(mPopupSurvey, EMMasterUtil.convertMiliToMinsAndSecs(millisUntilFinished));
					if (EMCoreConstant.DEBUG)
						Log.d("timer", " " + millisUntilFinished);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFinish() {
				// onFinish then stopSelf leads to onDestroy, which calls removeNotification again,
				// so subclasses must accept repeated removal.
				if (timerUpdateNotification != null) {
					// Removes notification and stops the service after finish
					removeNotification();
					EMSurveyReminderAbstract.this.stopSelf();
				}
			}
		}.start();

		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		if (EMCoreConstant.DEBUG)
			Log.d("onUnbind", " ");
		cleanUpService();
		return false;
	}

	/**
	 * Shared by unbind and destroy; cancelling the timer prevents a later onFinish from stopping
	 * the service again.
	 */
	private void cleanUpService() {
		removeNotification();

		if (timerUpdateNotification != null) {
			if (EMCoreConstant.DEBUG)
				Log.d("timerUpdateNotification", "timerUpdateNotification canceled ");
			timerUpdateNotification.cancel();
		}
	}

	@Override
	public void onDestroy() {
		if (EMCoreConstant.DEBUG)
			Log.d("onDestroy", " ");
		cleanUpService();
		super.onDestroy();
	}
	
	protected abstract void stopServiceIn(long timeToRun);

	public abstract void removeNotification();

	protected abstract Notification buildForegroundNotification(EMTPopupSurvey popupSurvey, String time);

	public abstract void startNotification(EMTPopupSurvey popupSurvey, String time);

}
