/*
 * Holds one record of an IP connection's version, link type, IP address and link address, and
 * writes it to a ByteBuffer in a layout whose optional parts depend on the version and link bytes.
 * setData and dataMatches both work on the version, link and the two address arrays only, so the
 * connection id is neither copied nor compared. serialize repairs inconsistent fields in place
 * before writing them.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class IP11 extends Metric
{
	public int dwConnectionId; // If IPLink is a tunneling protocol is connection-specific
	public byte ucIpVersion;
	public byte ucLink;
	public byte[] strIpAddr = {0, 0, 0, 0}; // 4 bytes for IPV4, 16 for IPV6
	public byte[] strLinkAddr = {0, 0, 0, 0, 0, 0}; // Whatever is appropriate for link

	public static final int ID = idFromString("IP11");

	// In ucIpVersion field
	public static final byte IPVER_UNKNOWN = 0x00;
	public static final byte IPVER_4 = 0x01;
	public static final byte IPVER_6 = 0x02;

	// In ucLink field
	public static final byte IPLINK_UNKNOWN = 0x00;
	public static final byte IPLINK_NONE = 0x01; // Not using a link
	public static final byte IPLINK_PPP = 0x02;
	public static final byte IPLINK_SNDCP = 0x03;
	public static final byte IPLINK_WIFI = 0x04; // For WLAN link
	public static final byte IPLINK_BT = 0x05; // Bluetooth link
	public static final byte IPLINK_ETHER = 0x06; // Ethernet connection
	public static final byte IPLINK_PDCP = 0x07;
	public static final byte IPLINK_GRE = 0x08; // GRE tunneling
	public static final byte IPLINK_WIMAX = 0x09; // For WiMAX connections

	public IP11()
	{
		super(ID);
	}

	/**
	 * Assigns new arrays instead of zeroing the old ones, so an array handed in earlier by a
	 * caller is left as it was.
	 */
	public void clear()
	{
		dwConnectionId = 0;
		ucIpVersion = IPVER_UNKNOWN;
		ucLink = IPLINK_UNKNOWN;
		strIpAddr = new byte[]{0, 0, 0, 0};
		strLinkAddr = new byte[]{0, 0, 0, 0, 0, 0};
	}

	public void setData(IP11 anIpLinkInfo)
	{
		ucIpVersion = anIpLinkInfo.ucIpVersion;
		ucLink = anIpLinkInfo.ucLink;

		if (anIpLinkInfo.strIpAddr != null)
		{
			// Allocates a new array of the source length, so later changes to either record's
			// address do not reach the other.
			strIpAddr = new byte[anIpLinkInfo.strIpAddr.length];
			for (int i = 0; i < strIpAddr.length; i++)
				strIpAddr[i] = anIpLinkInfo.strIpAddr[i];
		}
		else
			strIpAddr = null;

		if (anIpLinkInfo.strLinkAddr != null)
		{
			strLinkAddr = new byte[anIpLinkInfo.strLinkAddr.length];
			for (int i = 0; i < strLinkAddr.length; i++)
				strLinkAddr[i] = anIpLinkInfo.strLinkAddr[i];
		}
		else
			strLinkAddr = null;
	}

	public boolean dataMatches(IP11 anIpLinkInfo)
	{
		// Arrays.equals treats two null arrays as equal, so records whose addresses are both null
		// can still match.
		return anIpLinkInfo != null
				&&
				ucLink == anIpLinkInfo.ucLink
				&&
				ucIpVersion == anIpLinkInfo.ucIpVersion
				&&
				Arrays.equals(strIpAddr, anIpLinkInfo.strIpAddr)
				&&
				Arrays.equals(strLinkAddr, anIpLinkInfo.strLinkAddr);
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(dwConnectionId);

		// A missing or wrongly sized address downgrades the version to IPVER_UNKNOWN, and the
		// field keeps that value afterwards; for example IPVER_6 with a 4-byte array writes 0x00
		// and no address bytes.
		if (strIpAddr == null)
			ucIpVersion = IPVER_UNKNOWN;

		if (ucIpVersion == IPVER_4 && strIpAddr.length != 4)
			ucIpVersion = IPVER_UNKNOWN;
		if (ucIpVersion == IPVER_6 && strIpAddr.length != 16)
			ucIpVersion = IPVER_UNKNOWN;

		aByteBuffer.put(ucIpVersion);
		aByteBuffer.put(ucLink);
		if (ucIpVersion == IPVER_4 || ucIpVersion == IPVER_6)
			aByteBuffer.put(PrivacyTreatment.applyPolicy(ID, strIpAddr));
		// WiFi and Ethernet always write a 6-byte link address, with a null or other-length array
		// replaced by zeros, while PPP keeps any length and only has null replaced.
		if (ucLink == IPLINK_WIFI || ucLink == IPLINK_ETHER)
		{
			if (strLinkAddr == null || strLinkAddr.length != 6)
				strLinkAddr = new byte[]{0, 0, 0, 0, 0, 0};
		}

		if (ucLink == IPLINK_PPP && strLinkAddr == null)
			strLinkAddr = new byte[]{0, 0, 0, 0, 0, 0};

		// Only PPP, Ethernet and WiFi links carry a link address; PPP also writes its length first
		if (ucLink == IPLINK_PPP ||
				ucLink == IPLINK_ETHER ||
				ucLink == IPLINK_WIFI)
		{
			if (ucLink == IPLINK_PPP)
				aByteBuffer.put((byte) strLinkAddr.length);

			aByteBuffer.put(PrivacyTreatment.applyPolicy(ID, strLinkAddr));
		}

		// The returned position counts everything already in the buffer, not just this record.
		return aByteBuffer.position();
	}

}
