package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Disconnect record. szReason may be null and is passed to szStringOut as it is.
 */
public class IP24 extends Metric
{
	public int lNetType = 0; // Cellular, WiFi, etc
	public int lNetSubType = 0; // For Cellular - CS, 2G, 3G, 4G, etc
	public String szReason = null; // Reason for disconnect, if available

	public static final int ID = idFromString("IP24");

	public IP24()
	{
		super(ID);
	}

	/**
	 * Resets to the same values the field initializers give, including a null reason.
	 */
	public void clear()
	{
		lNetType = 0;
		lNetSubType = 0;
		szReason = null;
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(lNetType);
		aByteBuffer.putInt(lNetSubType);
		szStringOut(aByteBuffer, szReason);

		return aByteBuffer.position();
	}

}
