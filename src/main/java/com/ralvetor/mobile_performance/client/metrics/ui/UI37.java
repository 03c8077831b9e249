/*
 * Carries transmitted and received byte totals for one run ID as three ints, copied by the copy
 * constructor and written to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI37 extends Metric {
	public static final int ID = Metric.idFromString("UI37");
	public int dwRunAppID;
	public int dwTotalTxBytes;
	public int dwTotalRxBytes;

	public UI37() {
		super(ID);
	}

	public UI37(UI37 o) {
		super(ID);
		dwRunAppID = o.dwRunAppID;
		dwTotalTxBytes = o.dwTotalTxBytes;
		dwTotalRxBytes = o.dwTotalRxBytes;
	}

	/**
	 * Writes 12 bytes with the ID first and returns the position that follows them.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putInt(dwRunAppID);
		out.putInt(dwTotalTxBytes);
		out.putInt(dwTotalRxBytes);
		return out.position();
	}
}
