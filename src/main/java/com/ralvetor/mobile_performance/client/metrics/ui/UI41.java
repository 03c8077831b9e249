/*
 * Records how one run of an installed app ended, as one of four exit-type codes, and writes it to
 * a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI41 extends Metric {
	/**
	 * Codes for ucExitType; serialize writes the byte as stored without checking it against them.
	 */
	public static final byte EXIT_NORMAL = 0;
	public static final byte EXIT_APP_INIT_ABNORMAL = 1;
	public static final byte EXIT_SYS_INIT_ABNORMAL = 2;
	public static final byte EXIT_UNKNOWN = 3;

	public static final int ID = idFromString("UI41");
	public long qwInstAppID;
	public int dwRunAppID;
	public byte ucExitType;

	public UI41() {
		super(ID);
	}

	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putLong(qwInstAppID);
		out.putInt(dwRunAppID);
		// The exit type takes one byte, so the record is 13 bytes in total.
		out.put(ucExitType);
		return out.position();
	}
}
