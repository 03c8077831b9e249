/*
 * Filters the agent's debug output by a shared level, while always passing errors on to the
 * platform log.
 */
package com.ralvetor.mobile_performance.client;

/**
 * The agent's log. Lines go to android.util.Log when their level is at least LogLevel: debug
 * lines only while the Logging user setting is on (IQService.setLogging), errors always.
 */
public final class Log {

	/** android.util.Log.DEBUG while logging is on, ERROR while it is off (the default). */
	public static volatile int LogLevel = android.util.Log.ERROR;

	/**
	 * No instances are made; only the static methods are used.
	 */
	private Log() {
	}

	public static void d(String tag, String msg) {
		// DEBUG is the lower of the two levels used, so debug lines pass only after LogLevel has
		// been lowered to it.
		if (LogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable t) {
		if (LogLevel <= android.util.Log.DEBUG) {
			android.util.Log.d(tag, msg, t);
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
