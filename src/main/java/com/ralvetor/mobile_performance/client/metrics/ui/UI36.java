/*
 * Carries CPU time, peak memory and process count for one run ID and writes them to a ByteBuffer;
 * the copy constructor takes over all four fields.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI36 extends Metric {
	public static final int ID = Metric.idFromString("UI36");
	public int dwRunAppID;
	public int dwElapsedCpu;
	public int dwMaxMemoryUsed;
	public short wRunProcesses;

	public UI36() {
		super(ID);
	}

	public UI36(UI36 o) {
		super(ID);
		dwRunAppID = o.dwRunAppID;
		dwElapsedCpu = o.dwElapsedCpu;
		dwMaxMemoryUsed = o.dwMaxMemoryUsed;
		wRunProcesses = o.wRunProcesses;
	}

	/**
	 * Writes 14 bytes in field order, three ints then the short, and returns the buffer position
	 * after them.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putInt(dwRunAppID);
		out.putInt(dwElapsedCpu);
		out.putInt(dwMaxMemoryUsed);
		out.putShort(wRunProcesses);
		return out.position();
	}
}
