package com.ralvetor.mobile_performance.service.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.variantHelper;

public class ShutdownReceiver implements IServiceReceiver
{
	private static final String idString = "ShutdownReceiver";
	
	private static final String SHUTDOWNACTION = "com.ralvetor.mobile_performance.ShutdownAlert";
	
	
	private IQService mIQService = null;
	private BroadcastReceiver mShutdownRequestReceiver = null;
	private BroadcastReceiver mShutdownNotificationReceiver = null;
	private volatile boolean isRegistered = false;			//Modified under REGISTRATIONLOCK
	
	private static Intent sStopIntent = null;
	private static Object STOPINTENTLOCK = new Object();
	private Object REGISTRATIONLOCK = new Object();

	public ShutdownReceiver(IQService service)
	{
		mIQService = service;
		mShutdownRequestReceiver = new BroadcastReceiver()
		{

	        @Override
	        public void onReceive(Context context, Intent intent)
	        {   
	        	Log.d("IQAgent", "Shutdown request");
	            mIQService.cleanShutdown();
	        }

	    };
	
	    mShutdownNotificationReceiver = new BroadcastReceiver()
	    {
	    	@Override
	    	public void onReceive(Context context, Intent intent)
	    	{
	    		Log.d("IQAgent", "Shutdown Notification");
	    		mIQService.cleanShutdown();
	    	}
	    };
	}

	public static Intent getShutdownIntent(Context context)
	{
		synchronized(STOPINTENTLOCK)
		{
			if (sStopIntent == null)
			{
				sStopIntent = new Intent(SHUTDOWNACTION);
				sStopIntent.setPackage(context.getPackageName());
			}
		}
		return sStopIntent;
	}
	
	
	@Override
	public void registerReceiver()
	{
		synchronized(REGISTRATIONLOCK)
		{
			if (isRegistered == false)
			{
		        IntentFilter intentf = new IntentFilter();		        
		        intentf.addAction(SHUTDOWNACTION);
		        mIQService.registerReceiver(mShutdownRequestReceiver, intentf, variantHelper.getIPCPermission(mIQService), null);

		        
		        IntentFilter intentf1 = new IntentFilter();
		        intentf1.addAction(Intent.ACTION_REBOOT);	        //This is a protected intent
		        intentf1.addAction(Intent.ACTION_SHUTDOWN);	        //This is a protected intent
		        intentf1.addAction("android.intent.action.QUICKBOOT_POWEROFF");			//Quick boot power off
		        intentf1.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF");			//HTC variant of the quick boot power off
		        mIQService.registerReceiver(mShutdownNotificationReceiver, intentf1);

		        isRegistered = true;
			}
		}
	}


	@Override
	public void unregister()
	{
		synchronized(REGISTRATIONLOCK)
		{
			if (isRegistered)
			{
				mIQService.unregisterReceiver(mShutdownRequestReceiver);
				mIQService.unregisterReceiver(mShutdownNotificationReceiver);
				isRegistered = false;
			}
		}
	}
	
	@Override
	public String identity()
    {
	    return idString;
    }
}
