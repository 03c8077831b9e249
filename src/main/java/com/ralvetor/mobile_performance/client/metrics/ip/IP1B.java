package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Socket record. The IP version is never set directly; it follows from the lengths of the two
 * addresses.
 */
public class IP1B extends Metric
{
	public static final int ID = idFromString("IP1B");

	// If the IP version is IPVER_4, the IP Address byte[] is 4 bytes in length. For IPVER_6, the IP Address byte[] is 16 bytes in length.
	public static final byte IPVER_UNKNOWN = 0x00;
	public static final byte IPVER_4 = 0x01; // 4 byte IP Address
	public static final byte IPVER_6 = 0x02; // 16 byte IP Address

	public static final int IPVER_4_ADDRESS_LENGTH = 4;
	public static final int IPVER_6_ADDRESS_LENGTH = 16;

	private byte ucIpVersion = IPVER_UNKNOWN;

	public byte ucNumConns;
	public short wRemotePort;

	private byte[] strLocalIpAddr = null;
	private byte[] strRemoteIpAddr = null;

	public String szSocketApp;

	public IP1B()
	{
		super(ID);
		ucNumConns = 0;
		wRemotePort = 0;
		szSocketApp = "";
	}

	// Internal method to set the IP version from the lengths of the local and remote addresses
	private void setIpVersion()
	{
		ucIpVersion = IPVER_UNKNOWN;

		// Sanity check the lengths
		if (strLocalIpAddr == null || strRemoteIpAddr == null || strLocalIpAddr.length != strRemoteIpAddr.length)
			return;

		// Based on len use the IP
		switch (strLocalIpAddr.length)
		{
			case IPVER_4_ADDRESS_LENGTH:
				ucIpVersion = IPVER_4;
				break;
			case IPVER_6_ADDRESS_LENGTH:
				ucIpVersion = IPVER_6;
				break;
			default:
				ucIpVersion = IPVER_UNKNOWN;
				break;
		}
	}

	/**
	 * Sets the local IP address
	 * <p/>
	 * Triggers parsing to determine IP Version based on array length used.
	 * localIpAddr length must be null, 4, or 16.
	 * <p/>
	 * If null, the local IP address will be cleared.
	 *
	 * @param localIpAddr
	 */
	public void setLocalIpAddr(byte[] localIpAddr)
	{
		if (localIpAddr == null)
			strLocalIpAddr = null;
		else
		{
			int inLength = localIpAddr.length;
			// On a bad length the old address and version stay unchanged.
			if (inLength != IPVER_4_ADDRESS_LENGTH && inLength != IPVER_6_ADDRESS_LENGTH)
				throw new IllegalArgumentException("localIpAddr must be null, or a byte[] of length " + IPVER_4_ADDRESS_LENGTH + " or " + IPVER_6_ADDRESS_LENGTH);
			// The existing array is reused when the length matches. The caller's array is copied,
			// never kept.
			if (strLocalIpAddr == null || strLocalIpAddr.length != inLength)
				strLocalIpAddr = new byte[inLength];
			for (int index = 0; index < inLength; index++)
				strLocalIpAddr[index] = localIpAddr[index];
		}
		setIpVersion();
	}

	/**
	 * Sets the remote IP address
	 * <p/>
	 * Triggers parsing to determine IP Version based on array length used.
	 * remoteIpAddr length must be null, 4, or 16.
	 * <p/>
	 * If null, the remote IP address will be cleared.
	 *
	 * @param remoteIpAddr
	 */
	public void setRemoteIpAddr(byte[] remoteIpAddr)
	{
		if (remoteIpAddr == null)
			strRemoteIpAddr = null;
		else
		{
			int inLength = remoteIpAddr.length;
			if (inLength != IPVER_4_ADDRESS_LENGTH && inLength != IPVER_6_ADDRESS_LENGTH)
				throw new IllegalArgumentException("remoteIpAddr must be null, or a byte[] of length " + IPVER_4_ADDRESS_LENGTH + " or " + IPVER_6_ADDRESS_LENGTH);
			// The existing array is reused when the length matches. The caller's array is copied,
			// never kept.
			if (strRemoteIpAddr == null || strRemoteIpAddr.length != inLength)
				strRemoteIpAddr = new byte[inLength];
			for (int index = 0; index < inLength; index++)
				strRemoteIpAddr[index] = remoteIpAddr[index];
		}
		setIpVersion();
	}

	/**
	 * Layout: version, connection count, 2-byte port, then both addresses only when the version is
	 * known, then the app string. An unknown version writes no address bytes at all.
	 */
	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.put(ucIpVersion);
		aByteBuffer.put(ucNumConns);
		aByteBuffer.putShort(wRemotePort);
		if (ucIpVersion != IPVER_UNKNOWN)
		{
			aByteBuffer.put(PrivacyTreatment.applyPolicy(ID, strLocalIpAddr));
			aByteBuffer.put(PrivacyTreatment.applyPolicy(ID, strRemoteIpAddr));
		}
		szStringOut(aByteBuffer, szSocketApp);
		return aByteBuffer.position();
	}

}
