/*
 * Collects TCP and UDP byte and packet counts in each direction for one installed app, with -1 as
 * the starting value of every count. serialize writes combined TCP-plus-UDP totals first and then
 * the eight separate counts, and reset returns the record to its starting state so it can be
 * reused.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI3C extends Metric {
	public static final int ID = idFromString("UI3C");

	public int dwInstAppId = 0;
	public long llTcpOctCntTx = -1;
	public long llTcpOctCntRx = -1;
	public long llTcpPktCntTx = -1;
	public long llTcpPktCntRx = -1;
	public long llUdpOctCntTx = -1;
	public long llUdpOctCntRx = -1;
	public long llUdpPktCntTx = -1;
	public long llUdpPktCntRx = -1;

	public UI3C() {
		super(ID);
	}

	/**
	 * Restores the same values as the field initialisers, so a reused record reports no stale
	 * counts.
	 */
	public void reset() {
		dwInstAppId = 0;
		llTcpOctCntTx = -1;
		llTcpOctCntRx = -1;
		llTcpPktCntTx = -1;
		llTcpPktCntRx = -1;
		llUdpOctCntTx = -1;
		llUdpOctCntRx = -1;
		llUdpPktCntTx = -1;
		llUdpPktCntRx = -1;
	}

	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {

		// Writes 100 bytes in all: the 4-byte ID, four combined totals, then the eight raw counts
		// as longs.
		out.putInt(dwInstAppId);
		out.putLong(sumCounts(llTcpOctCntTx, llUdpOctCntTx));
		out.putLong(sumCounts(llTcpOctCntRx, llUdpOctCntRx));
		out.putLong(sumCounts(llTcpPktCntTx, llUdpPktCntTx));
		out.putLong(sumCounts(llTcpPktCntRx, llUdpPktCntRx));

		out.putLong(llTcpOctCntTx);
		out.putLong(llTcpOctCntRx);
		out.putLong(llTcpPktCntTx);
		out.putLong(llTcpPktCntRx);
		out.putLong(llUdpOctCntTx);
		out.putLong(llUdpOctCntRx);
		out.putLong(llUdpPktCntTx);
		out.putLong(llUdpPktCntRx);
		
		return out.position();
    }
	
	// -1 marks an unavailable count; only available counts are added
	private long sumCounts(long tcpCount, long udpCount) {
		long result = tcpCount;
		
		// Any value below -1 is also treated as unavailable, and when both counts are, the TCP
		// value is returned unchanged.
		if (udpCount > -1) {
			if (result > -1)
				result += udpCount;
			else
				result = udpCount;
		}
		
		return result;
	}
}
