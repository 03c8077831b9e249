/*
 * Stores a network type, subtype and connection state as three ints and writes them to a
 * ByteBuffer in that order, 12 bytes in all; clear resets all three to zero.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class IP23 extends Metric
{
	public int lNetType = 0; // Cellular, WiFi, USB
	public int lNetSubType = 0; // For Cellular - CS, 2G, 3G, 4G, etc
	public int lState = 0; // Connection state

	public static final int ID = idFromString("IP23");

	public IP23()
	{
		super(ID);
	}

	public void clear()
	{
		lNetType = 0;
		lNetSubType = 0;
		lState = 0;
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(lNetType);
		aByteBuffer.putInt(lNetSubType);
		aByteBuffer.putInt(lState);

		// Returns the buffer position after the third int.
		return aByteBuffer.position();
	}

}
