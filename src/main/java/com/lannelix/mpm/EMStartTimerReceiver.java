/*
 * Keeps one alarm pending that starts EMSyncService at the last sync time plus the configured sync
 * period. Any broadcast this receiver gets re-arms the alarm, and boot completion or replacement
 * of the package first restarts the agent when it is enabled. updateLastSyncTime records the
 * current time and re-arms, pushing the next sync a full period ahead.
 */
package com.lannelix.mpm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvatec.core.util.EMMasterUtil;

public class EMStartTimerReceiver extends BroadcastReceiver {
	private static final String TAG = "EMStartTimerReceiver";
	
	// last sync time in milliseconds
	private static final String KEY_LAST_SYNC_TIME = "last_sync_time";
	private static final int REQUEST_CODE_SYNC = 17;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions skip the agent restart and only re-arm the alarm.
		if(intent.getAction() != null && 
				(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED) ||
				intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))) {
			restartMeterIfShould(context);
		} 
		
		restartAlarmTimer(context);
		
	}

	private static void restartMeterIfShould(Context context) {
		boolean meterShouldBeOn = EMMasterUtil.getAgentEnabled(context);
		if(meterShouldBeOn) {
			EMMpmActivity.startAgent(context);
		}
	}

	private static void restartAlarmTimer(Context context) {
		long lastSyncTime = getLastSyncTime(context);
		long syncTimePeriod = getSyncTimePeriod(context);
		
		// For example a last sync at 1,000,000 ms with a period of 86,400,000 ms gives 87,400,000
		// ms; an alarm time already in the past fires at once.
		long timeToRun = lastSyncTime + syncTimePeriod;
		
		PendingIntent pendingIntent = getSyncPendingIntent(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		// RTC does not wake the device; a sync that falls due while it sleeps runs when the device
		// next wakes.
		am.set(AlarmManager.RTC, timeToRun, pendingIntent);
		
	}

	private static PendingIntent getSyncPendingIntent(Context context) {
		Intent intent = new Intent(context, EMSyncService.class);
		// The fixed request code and intent make each call address the same alarm, which the
		// cancel and set calls rely on.
		return PendingIntent.getService(context, REQUEST_CODE_SYNC, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	// static methods for editing preferences
	public static void updateLastSyncTime(Context context) {
		setLastSyncTime(context, System.currentTimeMillis());
		restartAlarmTimer(context);
	}
	
	private static long getLastSyncTime(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// With no stored time the current time is used, so the first alarm falls one period from
		// now.
		return prefs.getLong(KEY_LAST_SYNC_TIME, System.currentTimeMillis());
	}
	
	private static void setLastSyncTime(Context context, long time) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putLong(KEY_LAST_SYNC_TIME, time);
		edit.commit();
	}
	
	private static long getSyncTimePeriod(Context context) {
		// defaults to one day
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("KEY_CONFIG_SYNC_TIME_PERIOD", EMMpmConstant.DEFAULT_SYNC_TIME_PERIOD);
	}

}
