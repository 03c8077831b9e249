package com.ralvetor.mobile_performance.service.support;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.ralvetor.mobile_performance.client.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WakeLockHandler implements IServiceReceiver
{
	private static PowerManager sPowerManager = null;
	
	private static Map<String, WakeLock> sWakeLocks = new HashMap<String, WakeLock>();
	
	private synchronized static PowerManager getPowerManager()
	{
		return sPowerManager;
	}
	
	private synchronized static void setPowerManager(PowerManager pm)
	{
		sPowerManager = pm;
	}
	
	private static void releaseWakeLock(WakeLock wakeLock, String name)
	{
		if (wakeLock.isHeld())
 		{
 			Log.d("IQAgent", "Release:" + name);
 			wakeLock.release();
 		}
 		else
 		{
 			Log.d("IQAgent", "Attempted Release of unheld wakelock:" + name);
 		}
	}
	
	public WakeLockHandler(Context context)
	{
		 setPowerManager((PowerManager)(context.getSystemService(Context.POWER_SERVICE)));
		 Log.d("IQAgent", "PowerManager set for client wake locks");
	}
	
	@Override
	public void registerReceiver()
	{

	}

	@Override
	public void unregister()
	{
		//Shutdown clean of wake locks....
		synchronized(sWakeLocks)
		{
			Iterator<Map.Entry<String, WakeLock>> iter = sWakeLocks.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, WakeLock> entry = iter.next();
				releaseWakeLock(entry.getValue(), entry.getKey());						//Release any wake lock held that wasn't clean released
			}
			sWakeLocks.clear();
		}
	}

	@Override
	public String identity()
	{
		return "WakeLockHandler";
	}
	
	private static String makeWakeLockName(int wc_id, int fc_id, int param)
	{
		return wc_id + "_" + fc_id + "_" + param;
	}
	
	
	
	public static void setWakeLock(int wc_id, int fc_id, int param)
	{
		if (getPowerManager() != null)
		{
			String lockName = makeWakeLockName(wc_id, fc_id, param);
			synchronized(sWakeLocks)		//This may look excessive but consider the potential for multiple threads calling this pair simultaneously.
			{
				WakeLock wakeLock = sWakeLocks.get(lockName);
				if (wakeLock == null)
				{
					 Log.d("IQAgent", "Creating:" + lockName);
					 wakeLock = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
					 wakeLock.setReferenceCounted(false); 					//Use our internal reference counting scheme....
					 sWakeLocks.put(lockName, wakeLock);
				}
				Log.d("IQAgent", "Locking:" + lockName);
				wakeLock.acquire();
			}
		}
	}
	
	public static void releaseWakeLock(int wc_id, int fc_id, int param)
	{
		String lockName = makeWakeLockName(wc_id, fc_id, param);
		synchronized(sWakeLocks)
		{
			WakeLock wakeLock = sWakeLocks.get(lockName);
			if (wakeLock != null)
			{
				releaseWakeLock(wakeLock, lockName);
			}
		}
	}

	
	public static void pidLostRelease(int pid)
	{
		String pidMatch = pid + "_";
		
		synchronized(sWakeLocks)
		{
			Iterator<Map.Entry<String, WakeLock>> iter = sWakeLocks.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, WakeLock> entry = iter.next();
				if (entry.getKey().startsWith(pidMatch))
				{
					WakeLock wakeLock = entry.getValue();
					releaseWakeLock(wakeLock, entry.getKey());
					iter.remove();
				}
			}
		}
	}

}
