/*
 * Static pass-throughs to android.net.TrafficStats, called by their full name because this class
 * shares that name. The Wi-Fi figures are derived, not read.
 */
package com.ralvetor.mobile_performance.stdmetrics;

/**
 * The platform's traffic counters as the agent's sources read them. Each gives -1
 * (android.net.TrafficStats.UNSUPPORTED) when the device does not count that traffic.
 */
public class TrafficStats
{
	public static long getUidTxBytes(int uid)
	{
		return android.net.TrafficStats.getUidTxBytes(uid);
	}

	public static long getUidRxBytes(int uid)
	{
		return android.net.TrafficStats.getUidRxBytes(uid);
	}

	/**
	 * Wi-Fi traffic is all traffic less the mobile traffic.
	 */
	public static long getWifiRxBytes()
	{
		return notMobile(android.net.TrafficStats.getTotalRxBytes(), android.net.TrafficStats.getMobileRxBytes());
	}

	public static long getWifiTxBytes()
	{
		return notMobile(android.net.TrafficStats.getTotalTxBytes(), android.net.TrafficStats.getMobileTxBytes());
	}

	private static long notMobile(long total, long mobile)
	{
		// If either counter is unsupported the difference means nothing, so -1 is passed on; for
		// example, total 5000 and mobile 1200 give 3800, but mobile -1 gives -1.
		if (total == android.net.TrafficStats.UNSUPPORTED || mobile == android.net.TrafficStats.UNSUPPORTED) {
			return android.net.TrafficStats.UNSUPPORTED;
		}
		return total - mobile;
	}
}
