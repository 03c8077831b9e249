/*
 * Wraps one AlarmManager for a caller named by tag. To cancel an alarm, cancelAlarm must get a
 * PendingIntent equal to the one given to setAlarm.
 */
package com.ralvetor.mobile_performance.service.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.ralvetor.mobile_performance.client.Log;

/**
 * Sends a PendingIntent after a delay, waking the device if it sleeps. The alarm is exact where
 * the platform allows it: the election's tokens leave little slack.
 */
public class AlarmWakeup
{
	private final AlarmManager mAlarmManager;
	private final String mTag;

	public AlarmWakeup(Context context, String tag)
	{
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mTag = tag;
	}

	public void setAlarm(long delayMs, PendingIntent operation)
	{
		// Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes; for
		// example, a 30000 ms delay set at 1000000 ms since boot fires at 1030000.
		long at = SystemClock.elapsedRealtime() + delayMs;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
		}
		else
		{
			// Before KitKat, set is already exact, so both branches fire at the same time.
			mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
		}
		Log.d("IQAgent", mTag + " alarm in " + delayMs + " ms");
	}

	public void cancelAlarm(PendingIntent operation)
	{
		mAlarmManager.cancel(operation);
	}
}
