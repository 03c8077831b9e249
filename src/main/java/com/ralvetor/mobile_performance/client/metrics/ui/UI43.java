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
		// The run ID goes out before the install ID, the reverse of declaration order; 12 bytes in
		// total.
		out.putInt(dwRunAppID);
		out.putLong(qwInstAppID);
		return out.position();
	}
}
