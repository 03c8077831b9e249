package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Per-interface counters read as totals, plus the interface name.
 */
public class IP26 extends Metric
{
	public long dlRxBytes = 0; // Total of all bytes received on this interface
	public long dlRxPackets = 0; // Total of all packets received on this interface
	public long dlRxErrors = 0; // Total receive errors on this interface
	public long dlRxDrops = 0; // Total received packets dropped on this interface
	public long dlRxMulticast = 0; // Total of all multicast packets received on this interface
	public long dlRxCompressed = 0; // Total of all received packets compressed on this interface

	public long dlTxBytes = 0; // Total of all bytes transmitted on this interface
	public long dlTxPackets = 0; // Total of all packets transmitted on this interface
	public long dlTxErrors = 0; // Total transmit errors on this interface
	public long dlTxDrops = 0; // Total output packets dropped on this interface
	public long dlTxCompressed = 0; // Total of all transmitted packets compressed on this interface

	public String szIntfcName = ""; // Interface name

	public static final int ID = idFromString("IP26");

	public IP26()
	{
		super(ID);
	}

	public void clear()
	{
		dlRxBytes = 0;
		dlRxPackets = 0;
		dlRxErrors = 0;
		dlRxDrops = 0;
		dlRxMulticast = 0;
		dlRxCompressed = 0;

		dlTxBytes = 0;
		dlTxPackets = 0;
		dlTxErrors = 0;
		dlTxDrops = 0;
		dlTxCompressed = 0;

		szIntfcName = "";
	}

	/**
	 * Only bytes, packets, errors and drops count. An interface with only multicast or compressed
	 * counts, or only a name, reports no data.
	 */
	public boolean hasData()
	{
		return dlRxBytes != 0 || dlTxBytes != 0 || dlRxPackets != 0 || dlTxPackets != 0 || dlRxErrors != 0 || dlTxErrors != 0 || dlRxDrops != 0 || dlTxDrops != 0;
	}

	/**
	 * Eleven longs, 88 bytes, then the name. Receive counters come first, and transmit has no
	 * multicast field, so the two groups are not symmetric.
	 */
	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putLong(dlRxBytes);
		aByteBuffer.putLong(dlRxPackets);
		aByteBuffer.putLong(dlRxErrors);
		aByteBuffer.putLong(dlRxDrops);
		aByteBuffer.putLong(dlRxMulticast);
		aByteBuffer.putLong(dlRxCompressed);

		aByteBuffer.putLong(dlTxBytes);
		aByteBuffer.putLong(dlTxPackets);
		aByteBuffer.putLong(dlTxErrors);
		aByteBuffer.putLong(dlTxDrops);
		aByteBuffer.putLong(dlTxCompressed);

		szStringOut(aByteBuffer, szIntfcName);

		return aByteBuffer.position();
	}

}
