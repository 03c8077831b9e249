/*
 * Stores the install referrer string that arrives with the Play Store INSTALL_REFERRER broadcast
 * in the APP_DATA shared preferences under the key REFERRER. It then passes the same broadcast on
 * to the Google Analytics campaign receiver. The static getter reads the stored value back for
 * other code, such as the register request.
 */
package com.garvatec.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class EMReferrerReceiver extends BroadcastReceiver {
	
	public final static String TAG = "EMReferrerReceiver";
	
	public final static String REFERRER 	= "referrer";
	
	public EMReferrerReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (EMCoreConstant.DEBUG) {
			Log.d(TAG, "onReceive");
		}
		
		String action = intent.getAction();
        // Other actions skip the referrer step but still reach the campaign receiver below.
        if (action!=null && TextUtils.equals(action, "com.android.vending.INSTALL_REFERRER")) {
	        try {
	        	String referrer = intent.getStringExtra(REFERRER);
	            // A missing or empty extra leaves any earlier stored referrer untouched.
	            if (!TextUtils.isEmpty(referrer)) {
	            	if (EMCoreConstant.DEBUG) {
	        			Log.d(TAG, REFERRER + ": " + referrer);
	        		}
	            	
        			saveReferrer(context, referrer);
	            }
	        } catch (Exception e) {
        	}
        }
 
        // Pass the intent on to the Google Analytics campaign receiver as well.
        new CampaignTrackingReceiver().onReceive(context, intent);
	}
	
	public static void saveReferrer(Context context, String referrer) {
		SharedPreferences.Editor editor = context.getSharedPreferences("APP_DATA", 0).edit();
		editor.putString("REFERRER", referrer);
		// commit writes synchronously and replaces any earlier referrer.
		editor.commit();
	}
	
	public static String getReferrer(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("APP_DATA", 0);
		// Returns "" when no referrer was ever saved.
		return prefs.getString("REFERRER", "");
	}
}
