/*
 * Connects the IQ service to the app's metric upload broadcast. The constructor takes the
 * service's local client, builds an EMIQHandler around it and a receiver that calls submitAHE9
 * whenever the upload action arrives. registerReceiver must run first: it registers that receiver
 * on the service, initialises the handler and its callbacks, and then announces readiness with a
 * broadcast, while unregister removes the receiver again.
 */
package com.lannelix.mpm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.support.IServiceReceiver;

/**
 * This class implements the interaction with IQ2.0
 * */
public class EMReciever implements IServiceReceiver {
	
	 BroadcastReceiver mReceiver;
	 /**
	  * Static, so each new instance replaces the handler that every receiver reads at the moment a
	  * broadcast arrives.
	  */
	 public static EMIQHandler mEMIQHandler;
	 private IQService mIQService = null;
	 private IQClient mIQClient = null;
	 private Context mContext;
	 private static final String idString = "mReceiver";

	    public EMReciever(Context c, IQService s) {
	        mIQService = s;
	        mIQClient = IQService.getLocalClient();
	        mContext = c;

	        mEMIQHandler =  new EMIQHandler(c, mIQClient);

	        mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                	// submit the collected metric data
            		mEMIQHandler.submitAHE9();
                }
            };
	    }

	    @Override
	    public void registerReceiver() {
	    	//Registers the BroadcastReceiver as the listener for com.ralvetor.mobile_performance.UPLOADAHE9
	        IntentFilter intentFilter = new IntentFilter("com.ralvetor.mobile_performance.UPLOADAHE9");          // Sends data to the server
	        // An intent matches a filter only if the filter holds all of its categories, and the
	        // upload broadcast carries DEFAULT.
	        intentFilter.addCategory("android.intent.category.DEFAULT");
	        mIQService.registerReceiver(mReceiver, intentFilter);
	        mEMIQHandler.init();

	        //Broadcast receivers for IQ2.0
	        mEMIQHandler.setupCallbacks();

	        // Broadcast IQ2.0 client ready.
			Intent tmpIntent = new Intent();
			tmpIntent.setAction("com.ralvetor.mobile_performance.IQCLIENT_READY");
			tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
			mContext.sendBroadcast(tmpIntent);
			
	    }

	    @Override
	    public void unregister() {
	        mIQService.unregisterReceiver(mReceiver);
	    }


	    @Override
	    public String identity() {
	        return idString;
	    }
}
