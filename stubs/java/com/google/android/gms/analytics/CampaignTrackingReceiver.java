// Stand-in for the Google Analytics CampaignTrackingReceiver (not available here). No campaign data is tracked.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	/**
	 * Ignores the install referrer broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
