package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI43 extends Metric {
	public static final int ID = idFromString("UI43");

	public long qwInstAppID;
	public int dwRunAppID;

	public UI43() {
		super(ID);
	}

	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		// The install ID goes out before the run ID, as in the other app records; 12 bytes in total.
		out.putLong(qwInstAppID);
		out.putInt(dwRunAppID);
		return out.position();
	}
}
