/*
 * Reads the IPv4 and IPv6 routing tables from /proc/net/route and /proc/net/ipv6_route and groups
 * the routes by interface name, one IP27 per interface. submit runs parseRoutes and then
 * parseIpv6Routes, and both add into the shared routes map. An interface found in both files
 * therefore gets a single IP27 that holds routes of both versions. The map is cleared after the
 * packets are submitted, so every call starts empty. An unreadable file is reported as LO11, while
 * a row that fails to parse is only written to the debug log.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IPAddressUtil;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.Util;
import com.ralvetor.mobile_performance.client.metrics.ip.IP27;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 *
 * Submits IP27 routes per interface; parsing issues are reported as LO11.
 */

public class GenIP27 extends QueryOnlyMetric
{
	private static final String	LOG_TAG							= "IQAgent";

	private static final String	NETWORK_ROUTE_PATH				= "/proc/net/route";
	private static final String	NETWORK_IPV6_ROUTE_PATH			= "/proc/net/ipv6_route";


	/**
	 * Column positions in a whitespace-split IPv4 route row; the interface name is column 0.
	 */
	private static final int ROUTE_DESTINATION_INDEX = 1;
	private static final int ROUTE_GATEWAY_INDEX = 2;
	private static final int ROUTE_MASK_INDEX = 7;
	private static final int ROUTE_METRIC_INDEX = 6;
	

	/**
	 * Column positions in an IPv6 route row, where the interface name comes last.
	 */
	private static final int IPV6_ROUTE_DESTINATION_ADDRESS_INDEX = 0;
	private static final int IPV6_ROUTE_DESTINATION_PREFIX_LENGTH_INDEX = 1;
	private static final int IPV6_ROUTE_NEXT_HOP_ADDRESS_INDEX = 4;
	private static final int IPV6_ROUTE_METRIC_INDEX = 5;
	private static final int IPV6_ROUTE_IFACE_NAME_INDEX = 9;
	
	/**
	 * Rows must have exactly this many fields; the IPv4 header row also has 11, but it fails the
	 * hex destination check.
	 */
	private static final int ROUTE_FIELD_COUNT = 11;
	private static final int IPV6_ROUTE_FIELD_COUNT = 10;

	private static final int IFACE_NAME_INDEX = 0;

	private static final int HEXADECIMAL_RADIX = 16;
	private static final int BITS_PER_BYTE = 8;
	
	// Frequently executed code
	private static final Pattern	SPLIT_PATTERN				= Pattern.compile("(\\s+)");
	/**
	 * A destination must be exactly 8 hex digits for IPv4 and exactly 32 for IPv6, which is how
	 * data rows are told apart from header or malformed lines.
	 */
	private static final Pattern	IPV4_HEX_DIGITS_PATTERN		= Pattern.compile("\\p{XDigit}{8}");
	private static final Pattern	IPV6_HEX_DIGITS_PATTERN		= Pattern.compile("\\p{XDigit}{32}");
	
	private LO11				mLo11							= new LO11();

	/**
	 * Keyed by interface name; both parse methods fill it, and the end of submit empties it.
	 */
	private Map<String, IP27> 			routes 						= new HashMap<String, IP27>();


	public GenIP27(Context c, IQClient cl)
	{
		super(cl);
		// Set once here, since every LO11 this class sends refers to IP27.
		mLo11.mMetric = IP27.ID;
	}

	public int metricID()
	{
		return IP27.ID;
	}

	private void logIssue(byte importance, String msg){

		// Debug output is written only when Log.LogLevel is 3 or lower; the LO11 is submitted
		// regardless.
		if (Log.LogLevel <= 3) {
			Log.d(LOG_TAG, "GenIP27 issue : " + msg);
		}

		mLo11.mImportance = importance;
		mLo11.mInformation = msg;
		mClient.submitMetric(mLo11);
	}

	public void submit()
	{
		if (Log.LogLevel <= 3) {
			Log.d(LOG_TAG, "GenIP27.submit()");
		}

		parseRoutes();
		parseIpv6Routes();

		// Send all valid IP27 packets
		for (IP27 metric : routes.values()) {
			// HashMap iteration, so the order in which interfaces are submitted is not fixed.
			mClient.submitMetric(metric);
		}

		routes.clear();
	}
	
	private void parseRoutes() {
		File file = new File(NETWORK_ROUTE_PATH);
		if (file.canRead()) {
			String[] lines = Util.readLinesFromFile(NETWORK_ROUTE_PATH);

			for (String line : lines) {
				line = line.trim();
				String[] fields = SPLIT_PATTERN.split(line);
				if (fields != null &&
					fields.length == ROUTE_FIELD_COUNT &&
					IPV4_HEX_DIGITS_PATTERN.matcher(fields[ROUTE_DESTINATION_INDEX]).matches()) {

					IP27 ifaceIp27;
					String ifaceName = fields[IFACE_NAME_INDEX];

					if (Log.LogLevel <= 3) {
						Log.d(LOG_TAG, "GenIP27.parseRoutes() has route line " + line);
					}

					try {
						// The IPv4 metric column is parsed as decimal, unlike the hex columns of
						// the IPv6 file.
						int metric = Integer.parseInt(fields[ROUTE_METRIC_INDEX]);

						// Each 8-digit hex field becomes a byte array that byteSwapIpv4Address
						// then adjusts in place before it is stored.
						byte[] destAddr = IPAddressUtil.convertHexStringToByteArray(fields[ROUTE_DESTINATION_INDEX]);
						IPAddressUtil.byteSwapIpv4Address(destAddr);

						byte[] gatewayAddr = IPAddressUtil.convertHexStringToByteArray(fields[ROUTE_GATEWAY_INDEX]);
						IPAddressUtil.byteSwapIpv4Address(gatewayAddr);

						byte[] subnetMask = IPAddressUtil.convertHexStringToByteArray(fields[ROUTE_MASK_INDEX]);
						IPAddressUtil.byteSwapIpv4Address(subnetMask);

						// Reuses the interface's IP27 if an earlier row created it, so all of its
						// routes gather in one packet.
						ifaceIp27 = routes.get(ifaceName);
						if (ifaceIp27 == null) {
							if (Log.LogLevel <= 3) {
								Log.d(LOG_TAG, "GetIP27.parseRoutes() creating new IP27 for " + ifaceName);
							}

							ifaceIp27 = new IP27(ifaceName);
							routes.put(ifaceName, ifaceIp27);
						}

						ifaceIp27.addRoute(metric, IP27.IP_VER_IPV4, destAddr, subnetMask, gatewayAddr);

						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parseRoutes() adding route to " + ifaceName);
						}
					} catch (NumberFormatException err) {
						// A bad number drops only this row; this clause must stay ahead of the
						// IllegalArgumentException one, which is its superclass.
						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parseRoutes() failed parsing line : " + line);
						}
					} catch (IllegalArgumentException err) {
						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parseRoutes() address argument size mismatch");
						}
					}
				}
				else {
					if (Log.LogLevel <= 3) {
						Log.d(LOG_TAG, "Line does not match route signature : " + line);
					}
				}
			}
		}
		else {
			logIssue(LO11.IMPORTANCE_ERROR, NETWORK_ROUTE_PATH + " not available on device");
		}
	}

	private void parseIpv6Routes() {
		File file = new File(NETWORK_IPV6_ROUTE_PATH);
		if (file.canRead()) {
			String[] lines = Util.readLinesFromFile(NETWORK_IPV6_ROUTE_PATH);

			for (String line : lines) {
				line = line.trim();
				String[] fields = SPLIT_PATTERN.split(line);
				if (fields != null &&
					fields.length == IPV6_ROUTE_FIELD_COUNT &&
					IPV6_HEX_DIGITS_PATTERN.matcher(fields[IPV6_ROUTE_DESTINATION_ADDRESS_INDEX]).matches()) {

					IP27 ifaceIp27;
					String ifaceName = fields[IPV6_ROUTE_IFACE_NAME_INDEX];

					if (Log.LogLevel <= 3) {
						Log.d(LOG_TAG, "GenIP27.parseIpv6Routes() has route line " + line);
					}

					try {
						// Parsed as a long and then narrowed, because metrics up to ffffffff
						// overflow Integer.parseInt; ffffffff becomes 4294967295 and then -1 as an
						// int.
						int metric = (int) Long.parseLong(fields[IPV6_ROUTE_METRIC_INDEX], HEXADECIMAL_RADIX);

						byte[] destAddr = IPAddressUtil.convertHexStringToByteArray(fields[IPV6_ROUTE_DESTINATION_ADDRESS_INDEX]);
						// The prefix length is also hex, so 40 means 64 bits.
						int destPrefixLength = Integer.parseInt(fields[IPV6_ROUTE_DESTINATION_PREFIX_LENGTH_INDEX], HEXADECIMAL_RADIX);

						// Example: prefix 60 gives 7 full octets and 4 leftover bits, while prefix
						// 128 gives 16 full octets and 0 bits.
						int prefixFullOctets = destPrefixLength / BITS_PER_BYTE;
						int prefixPartialOctetBits = destPrefixLength % BITS_PER_BYTE;

						byte[] subnetMask = new byte[IP27.IPV6_ADDR_LENGTH];

						// Fill the whole octets covered by the prefix length.
						int byteIndex = 0;
						for (; byteIndex < prefixFullOctets; byteIndex++) {
							subnetMask[byteIndex] = (byte) 0xff;
						}

						// Skipped when the prefix fills the whole mask; otherwise the next octet
						// gets the top leftover bits, so 4 bits gives 0xff00 >> 4 = 0x0ff0, masked
						// to 0xf0, and 0 bits gives 0.
						if (byteIndex < subnetMask.length) {
							// 0xff00 >> prefixPartialOctetBits
							subnetMask[byteIndex] = (byte)((0xff00 >> prefixPartialOctetBits) & 0xff);
						}

						// The next-hop address is stored as read, with no byte swap, unlike the
						// IPv4 addresses.
						byte[] gatewayAddr = IPAddressUtil.convertHexStringToByteArray(fields[IPV6_ROUTE_NEXT_HOP_ADDRESS_INDEX]);

						ifaceIp27 = routes.get(ifaceName);
						if (ifaceIp27 == null) {
							if (Log.LogLevel <= 3) {
								Log.d(LOG_TAG, "GetIP27.parseIpv6Routes() creating new IP27 for " + ifaceName);
							}

							ifaceIp27 = new IP27(ifaceName);
							routes.put(ifaceName, ifaceIp27);
						}

						ifaceIp27.addRoute(metric, IP27.IP_VER_IPV6, destAddr, subnetMask, gatewayAddr);

						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parseIpv6Routes() adding route to " + ifaceName);
						}
					} catch (NumberFormatException err) {
						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parsIpv6Routes() failed parsing line : " + line + " : " + err.toString());
						}
					} catch (IllegalArgumentException err) {
						if (Log.LogLevel <= 3) {
							Log.d(LOG_TAG, "GenIP27.parseIpv6Routes() address argument size mismatch");
						}
					}
				}
				else {
					if (Log.LogLevel <= 3) {
						Log.d(LOG_TAG, "Line does not match route signature : " + line);
					}
				}
			}
		}
		else {
			logIssue(LO11.IMPORTANCE_ERROR, NETWORK_IPV6_ROUTE_PATH + " not available on device");
		}
	}
}
