// Stand-in for the legacy AppsFlyer SDK AppsFlyerLib (not available here). Nothing is tracked.
package com.appsflyer;

import android.content.Context;

/**
 * Sends nothing, unlike the SDK, which reports the launch to AppsFlyer.
 */
public class AppsFlyerLib {

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
	}
}
