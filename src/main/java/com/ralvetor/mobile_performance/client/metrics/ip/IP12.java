package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Per-interface traffic totals.
 */
public class IP12 extends Metric
{
	public int dwConnectionId; // This is also 0 if not applicable

	public byte ucInterfaceType; // Unknown, Cellular, WiFi, etc...

	public long qwTotalTxPackages; // Total of all packets transmitted
	public long qwTotalRxPackages; // Total of all packets received
	public long qwTotalTxBytes; // Total of all bytes transmitted
	public long qwTotalRxBytes; // Total of all bytes received

	public static final int ID = idFromString("IP12");

	// In ucInterfaceType field
	public static final byte UNKNOWN = 0x00;
	public static final byte CELLULAR = 0x01;
	public static final byte WIFI = 0x02;
	public static final byte USB = 0x03;

	public IP12()
	{
		super(ID);
		// Starts from the same zero values that clear() sets.
		clear();
	}

	public void clear()
	{
		dwConnectionId = 0;

		ucInterfaceType = UNKNOWN;

		qwTotalTxPackages = 0;
		qwTotalRxPackages = 0;
		qwTotalTxBytes = 0;
		qwTotalRxBytes = 0;
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putInt(dwConnectionId);
		aByteBuffer.put(ucInterfaceType);
		// Three zero pad bytes after the type byte put the first long at offset 8 from the record
		// start (4 + 1 + 3).
		aByteBuffer.put((byte) 0);
		aByteBuffer.put((byte) 0);
		aByteBuffer.put((byte) 0);
		// Bytes are written before packets, unlike the field order. The record is 40 bytes in all.
		aByteBuffer.putLong(qwTotalTxBytes);
		aByteBuffer.putLong(qwTotalRxBytes);
		aByteBuffer.putLong(qwTotalTxPackages);
		aByteBuffer.putLong(qwTotalRxPackages);

		return aByteBuffer.position();
	}
}
