/*
 * Fills a caller's byte array from a MAC string through IPAddressUtil's hex decoder; the Context
 * is not used.
 */
package com.ralvetor.mobile_performance.stdmetrics;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IPAddressUtil;

public class ConvertMacStringToBytes
{
	/**
	 * Writes a MAC address such as "aa:bb:cc:dd:ee:ff" into out, in place, since callers keep
	 * the array. Only its hex digits count. A null address, or one whose digits do not fill out
	 * exactly, leaves out as it was.
	 */
	public static void convert(Context context, byte[] out, String mac)
	{
		if (mac == null) {
			return;
		}
		String hex = mac.replaceAll("[^[[0-9][A-F][a-f]]]", "");
		// For example, "aa:bb:cc:dd:ee:ff" leaves 12 digits, which match a 6-byte out; five pairs
		// give 10 digits, and nothing is written.
		if (hex.length() == out.length * 2) {
			System.arraycopy(IPAddressUtil.convertHexStringToByteArray(hex), 0, out, 0, out.length);
		}
	}
}
