/*
 * Wraps one inner BroadcastReceiver, so the same instance is registered and later unregistered.
 * With no handler given, the callback runs on the main thread.
 */
package com.ralvetor.mobile_performance.service.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its callback when the screen goes on (true) or off (false).
 */
public class ScreenStatusReceiver implements IServiceReceiver
{
	private final Context mContext;
	private final BroadcastReceiver mReceiver;

	public ScreenStatusReceiver(Context context, final IScreenStatusCallback callback)
	{
		mContext = context;
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Only the two screen actions are registered, so anything but SCREEN_ON means off.
				callback.onScreenStatusChanged(Intent.ACTION_SCREEN_ON.equals(intent.getAction()));
			}
		};
	}

	@Override
	public void registerReceiver()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void unregister()
	{
		// Must follow registerReceiver, because unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public String identity()
	{
		return "ScreenStatusReceiver";
	}
}
