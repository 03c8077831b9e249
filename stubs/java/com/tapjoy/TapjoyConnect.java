// Stand-in for the legacy Tapjoy SDK TapjoyConnect (not available here). Nothing is reported.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	private static TapjoyConnect instance = null;

	private TapjoyConnect() {
	}

	// As in the SDK, the instance exists once a connect has been requested.
	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * Reports nothing, whereas the SDK sends the completed action to Tapjoy.
	 */
	public void actionComplete(String actionId) {
	}
}
