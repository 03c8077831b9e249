// Stand-in for the Facebook SDK 3.x AppEventsLogger (not available here). No events are sent or recorded.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}

	public static void deactivateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/**
	 * Drops the event, where the SDK queues it for sending.
	 */
	public void logEvent(String eventName) {
	}
}
