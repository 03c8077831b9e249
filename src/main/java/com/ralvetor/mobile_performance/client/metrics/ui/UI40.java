/*
 * Links an install ID with a run ID and an app UID and writes all three to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI40 extends Metric {
	public static final int ID = idFromString("UI40");
	public long qwInstAppID;
	public int dwRunAppID;
	public int dwAppUID;

	public UI40() {
		super(ID);
	}

	/**
	 * Writes 16 bytes: the 8-byte install ID, then the two ints.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putLong(qwInstAppID);
		out.putInt(dwRunAppID);
		out.putInt(dwAppUID);
		return out.position();
	}
}
