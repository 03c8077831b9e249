/*
 * Reports how many bytes one app uid has sent and received.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * A uid's traffic totals. Serialize writes 20 bytes: the uid, then the tx and rx byte counts.
 */
public class UI59 extends Metric {
	public static final int ID = idFromString("UI59");

	public int dwAppUID;
	public long qwTxBytes;
	public long qwRxBytes;

	public UI59() {
		super(ID);
	}

	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		// The layout is fixed: uid at offset 0, tx count at 4, rx count at 12.
		out.putInt(dwAppUID);
		out.putLong(qwTxBytes);
		out.putLong(qwRxBytes);
		return out.position();
	}
}
