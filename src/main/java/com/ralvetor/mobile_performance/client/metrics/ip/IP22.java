/*
 * Carries a data network type and subtype that serialize puts into a ByteBuffer as two 4-byte
 * ints, type first; clear zeroes both.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class IP22 extends Metric
{
	public int lNetType = 0; // Data: Cellular, WiFi, etc
	public int lNetSubType = 0; // For Cellular - CS, 2G, 3G, 4G, etc

	public static final int ID = idFromString("IP22");

	public IP22()
	{
		super(ID);
	}

	public void clear()
	{
		lNetType = 0;
		lNetSubType = 0;
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(lNetType);
		aByteBuffer.putInt(lNetSubType);

		// Returns the buffer's position once both ints are in.
		return aByteBuffer.position();
	}

}
