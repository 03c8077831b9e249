// Stand-in for the Google Play services AdvertisingIdClient (not available here). Without Play services there
// is no advertising id, so no Info is returned (null), which the caller treats as nothing to send.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {

	public static final class Info {
		private String id;

		public String getId() {
			return id;
		}
	}

	/**
	 * Never blocks or throws, unlike the library call.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return null;
	}
}
