package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Device traffic totals: all networks first, then mobile network only.
 */
public class IP1A extends Metric
{
	public static final int ID = idFromString("IP1A");

	public long qwTotalTxBytes; // Total of all bytes transmitted
	public long qwTotalRxBytes; // Total of all bytes received
	public long qwTotalTxPackages; // Total of all packets transmitted
	public long qwTotalRxPackages; // Total of all packets received

    public long qwMobileTxBytes; // Total of all bytes transmitted on the mobile network
    public long qwMobileRxBytes; // Total of all bytes received on the mobile network
    public long qwMobileTxPackages; // Total of all packets transmitted on the mobile network
    public long qwMobileRxPackages; // Total of all packets received on the mobile network

	public IP1A()
	{
		super(ID);
		clear();
	}

	public void clear()
	{
		qwTotalTxBytes = 0;
		qwTotalRxBytes = 0;
		qwTotalTxPackages = 0;
		qwTotalRxPackages = 0;

        qwMobileTxBytes = 0;
        qwMobileRxBytes = 0;
        qwMobileTxPackages = 0;
        qwMobileRxPackages = 0;
    }

	/**
	 * Eight longs, always 64 bytes. Their order must match the reader: totals for bytes then
	 * packets, then the mobile counts in the same order.
	 */
	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.putLong(qwTotalTxBytes);
		aByteBuffer.putLong(qwTotalRxBytes);
		aByteBuffer.putLong(qwTotalTxPackages);
		aByteBuffer.putLong(qwTotalRxPackages);

        aByteBuffer.putLong(qwMobileTxBytes);
        aByteBuffer.putLong(qwMobileRxBytes);
        aByteBuffer.putLong(qwMobileTxPackages);
        aByteBuffer.putLong(qwMobileRxPackages);

		return aByteBuffer.position();
	}
}
