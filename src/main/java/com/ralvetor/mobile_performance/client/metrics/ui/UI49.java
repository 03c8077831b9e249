/*
 * Holds an install ID and a run ID with twelve cumulative network counters, covering all, TCP and
 * UDP traffic by bytes, packets and direction. The copy constructor copies everything, while
 * dupeTotals and deltaTotals touch only the counters, so a record keeps its IDs when it takes a
 * baseline or becomes the difference of two snapshots. serialize writes the IDs and counters to a
 * ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI49 extends Metric {
	public static final int ID = idFromString("UI49");

	public long qwInstAppID;
	public int dwRunAppID;
	public long qwTotalTxBytes;
	public long qwTotalRxBytes;
	public long qwTotalTxPackages;
	public long qwTotalRxPackages;
	public long qwTotalTcpTxBytes;
	public long qwTotalTcpRxBytes;
	public long qwTotalTcpTxPackages;
	public long qwTotalTcpRxPackages;
	public long qwTotalUdpTxBytes;
	public long qwTotalUdpRxBytes;
	public long qwTotalUdpTxPackages;
	public long qwTotalUdpRxPackages;

	public UI49() {
		super(ID);
	}
	
	/**
	 * Copies both IDs and all twelve counters, unlike dupeTotals.
	 */
	public UI49(UI49 o) {
		super(ID);
		this.qwInstAppID=o.qwInstAppID;
		this.dwRunAppID=o.dwRunAppID;
		this.qwTotalTxBytes=o.qwTotalTxBytes;
		this.qwTotalRxBytes=o.qwTotalRxBytes;
		this.qwTotalTxPackages=o.qwTotalTxPackages;
		this.qwTotalRxPackages=o.qwTotalRxPackages;
		this.qwTotalTcpTxBytes=o.qwTotalTcpTxBytes;
		this.qwTotalTcpRxBytes=o.qwTotalTcpRxBytes;
		this.qwTotalTcpTxPackages=o.qwTotalTcpTxPackages;
		this.qwTotalTcpRxPackages=o.qwTotalTcpRxPackages;
		this.qwTotalUdpTxBytes=o.qwTotalUdpTxBytes;
		this.qwTotalUdpRxBytes=o.qwTotalUdpRxBytes;
		this.qwTotalUdpTxPackages=o.qwTotalUdpTxPackages;
		this.qwTotalUdpRxPackages=o.qwTotalUdpRxPackages;
	}
	
	/**
	 * Overwrites only the counters; qwInstAppID and dwRunAppID stay as they were.
	 */
	public void dupeTotals(UI49 other)
    {
        this.qwTotalTxBytes=other.qwTotalTxBytes;
        this.qwTotalRxBytes=other.qwTotalRxBytes;
        this.qwTotalTxPackages=other.qwTotalTxPackages;
        this.qwTotalRxPackages=other.qwTotalRxPackages;
        this.qwTotalTcpTxBytes=other.qwTotalTcpTxBytes;
        this.qwTotalTcpRxBytes=other.qwTotalTcpRxBytes;
        this.qwTotalTcpTxPackages=other.qwTotalTcpTxPackages;
        this.qwTotalTcpRxPackages=other.qwTotalTcpRxPackages;
        this.qwTotalUdpTxBytes=other.qwTotalUdpTxBytes;
        this.qwTotalUdpRxBytes=other.qwTotalUdpRxBytes;
        this.qwTotalUdpTxPackages=other.qwTotalUdpTxPackages;
        this.qwTotalUdpRxPackages=other.qwTotalUdpRxPackages;
    }
	
	/**
	 * Sets each counter to end minus begin, for example 4000 Rx bytes at begin and 6500 at end
	 * give 2500; the IDs are left alone, and a counter that drops yields a negative value.
	 */
	public void deltaTotals(UI49 begin, UI49 end)
    {
        this.qwTotalTxBytes=end.qwTotalTxBytes-begin.qwTotalTxBytes;
        this.qwTotalRxBytes=end.qwTotalRxBytes-begin.qwTotalRxBytes;
        this.qwTotalTxPackages=end.qwTotalTxPackages-begin.qwTotalTxPackages;
        this.qwTotalRxPackages=end.qwTotalRxPackages-begin.qwTotalRxPackages;
        this.qwTotalTcpTxBytes=end.qwTotalTcpTxBytes-begin.qwTotalTcpTxBytes;
        this.qwTotalTcpRxBytes=end.qwTotalTcpRxBytes-begin.qwTotalTcpRxBytes;
        this.qwTotalTcpTxPackages=end.qwTotalTcpTxPackages-begin.qwTotalTcpTxPackages;
        this.qwTotalTcpRxPackages=end.qwTotalTcpRxPackages-begin.qwTotalTcpRxPackages;
        this.qwTotalUdpTxBytes=end.qwTotalUdpTxBytes-begin.qwTotalUdpTxBytes;
        this.qwTotalUdpRxBytes=end.qwTotalUdpRxBytes-begin.qwTotalUdpRxBytes;
        this.qwTotalUdpTxPackages=end.qwTotalUdpTxPackages-begin.qwTotalUdpTxPackages;
        this.qwTotalUdpRxPackages=end.qwTotalUdpRxPackages-begin.qwTotalUdpRxPackages;
    }
	
	/**
	 * Writes 108 bytes: the 8-byte install ID, the 4-byte run ID, then the twelve counters as
	 * longs in declaration order, returning the position after them.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {

		out.putLong(qwInstAppID);
		out.putInt(dwRunAppID);
		out.putLong(qwTotalTxBytes);
		out.putLong(qwTotalRxBytes);
		out.putLong(qwTotalTxPackages);
		out.putLong(qwTotalRxPackages);
		out.putLong(qwTotalTcpTxBytes);
		out.putLong(qwTotalTcpRxBytes);
		out.putLong(qwTotalTcpTxPackages);
		out.putLong(qwTotalTcpRxPackages);
		out.putLong(qwTotalUdpTxBytes);
		out.putLong(qwTotalUdpRxBytes);
		out.putLong(qwTotalUdpTxPackages);
		out.putLong(qwTotalUdpRxPackages);
		return out.position();
    }
}
