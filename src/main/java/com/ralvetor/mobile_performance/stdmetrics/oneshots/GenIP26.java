/*
 * Reads the kernel's per-interface counters from /proc/net/dev and submits one IP26 packet per
 * interface row. Each packet holds receive and transmit bytes, packets, errors, drops and
 * compressed counts, plus receive multicast. Each row is trimmed, split on whitespace and read by
 * fixed column index. An unreadable file, a short row or a non-numeric counter is reported as an
 * LO11 packet through logIssue instead. The same IP26 and LO11 objects are reused for every row
 * and every issue.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.Util;
import com.ralvetor.mobile_performance.client.metrics.ip.IP26;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;

import java.io.File;
import java.util.regex.Pattern;

/**
 *
 * Submits IP26 per-interface statistics; parsing issues are reported as LO11.
 */

public class GenIP26 extends QueryOnlyMetric
{
	/**
	 * Column positions after splitting a trimmed row; the name column still carries its trailing
	 * colon, and columns 5, 6 and 13 to 15 are not read.
	 */
	private static final int	IFACE_NAME_INDEX				= 0;

	private static final int	RECEIVE_BYTES_INDEX				= 1;
	private static final int	RECEIVE_PACKETS_INDEX			= 2;
	private static final int	RECEIVE_ERRORS_INDEX			= 3;
	private static final int	RECEIVE_DROP_INDEX				= 4;
	private static final int	RECEIVE_COMPRESSED_INDEX		= 7;
	private static final int	RECEIVE_MULTICAST_INDEX			= 8;
	private static final int	TRANSMIT_BYTES_INDEX			= 9;
	private static final int	TRANSMIT_PACKETS_INDEX			= 10;
	private static final int	TRANSMIT_ERRORS_INDEX			= 11;
	private static final int	TRANSMIT_DROP_INDEX				= 12;
	private static final int	TRANSMIT_COMPRESSED_INDEX		= 16;

	private static final String	NETWORK_DEVICE_STATS_PATH		= "/proc/net/dev";

	// Frequently executed code
	private static final Pattern	SPLIT_PATTERN				= Pattern.compile("(\\s+)");

	private static final String	LOG_TAG							= "IQAgent";
	private static final boolean DEBUG_LOG						= false;
	

	private IP26				mIp26							= new IP26();
	private LO11				mLo11							= new LO11();


	public GenIP26(Context c, IQClient cl)
	{
		super(cl);
	}

	public int metricID()
	{
		return IP26.ID;
	}

	/**
	 * Tags each issue with IP26's ID so the LO11 report names the metric it concerns.
	 */
	private void logIssue(byte importance, String msg){

		Log.d(LOG_TAG, "GenIP26 issue : " + msg);

		mLo11.mMetric = IP26.ID;
		mLo11.mImportance = importance;
		mLo11.mInformation = msg;
		mClient.submitMetric(mLo11);
	}
	
	// If the supplied string ends with a colon, a substring is returned
	// that eliminates the final colon character.
	private String stripTrailingColon(String name){
		
        // Example: "wlan0:" becomes "wlan0"; a name without a trailing colon is returned
        // unchanged.
        if (name.endsWith(":")) {
            name = name.substring(0, name.length() - 1);
        }
		
		return name;
	}
	

	public void submit()
	{
		Log.d(LOG_TAG, "GenIP26.submit()");

		boolean canSeeFile = false;

		try {
			File file = new File(NETWORK_DEVICE_STATS_PATH);
			// A SecurityException leaves canSeeFile false, so a denied read is reported the same
			// way as a missing file.
			canSeeFile = file.canRead();
		} catch (SecurityException err) {
		}

		if (canSeeFile) {
			String[] lines = Util.readLinesFromFile(NETWORK_DEVICE_STATS_PATH);

			// Matching lines have an interface name followed by a colon.
			for(String line : lines)
			{
				// Only lines containing a colon are treated as interface rows; all others are
				// skipped without any report.
				if (line.contains(":")) {
					line = line.trim();
					String[] fields = SPLIT_PATTERN.split(line);

					// At least 17 fields are needed, since index 16 is the highest one read.
					if (fields.length > TRANSMIT_COMPRESSED_INDEX) {
						mIp26.clear();

						mIp26.szIntfcName = stripTrailingColon(fields[IFACE_NAME_INDEX]);

						// If any counter fails to parse, the whole row is dropped and mIp26 is not
						// submitted for it.
						try {
							mIp26.dlRxBytes = Long.parseLong(fields[RECEIVE_BYTES_INDEX]);
							mIp26.dlRxPackets = Long.parseLong(fields[RECEIVE_PACKETS_INDEX]);
							mIp26.dlRxErrors = Long.parseLong(fields[RECEIVE_ERRORS_INDEX]);
							mIp26.dlRxDrops = Long.parseLong(fields[RECEIVE_DROP_INDEX]);
							mIp26.dlRxCompressed = Long.parseLong(fields[RECEIVE_COMPRESSED_INDEX]);
							mIp26.dlRxMulticast = Long.parseLong(fields[RECEIVE_MULTICAST_INDEX]);

							mIp26.dlTxBytes = Long.parseLong(fields[TRANSMIT_BYTES_INDEX]);
							mIp26.dlTxPackets = Long.parseLong(fields[TRANSMIT_PACKETS_INDEX]);
							mIp26.dlTxErrors = Long.parseLong(fields[TRANSMIT_ERRORS_INDEX]);
							mIp26.dlTxDrops = Long.parseLong(fields[TRANSMIT_DROP_INDEX]);
							mIp26.dlTxCompressed = Long.parseLong(fields[TRANSMIT_COMPRESSED_INDEX]);

							// Rows for which hasData returns false are parsed but not submitted.
							if (mIp26.hasData()) {
								mClient.submitMetric(mIp26);
							}
						} catch (NumberFormatException err) {
							logIssue(LO11.IMPORTANCE_ERROR, "GenIP26 NumberFormatException parsing " + line);
						}
					}
					else {
						logIssue(LO11.IMPORTANCE_ERROR, "Not enough fields parsing line " + line);
					}
				}
			}
		}
		else {
			logIssue(LO11.IMPORTANCE_ERROR, NETWORK_DEVICE_STATS_PATH + " not available on device");
		}
	}
}
