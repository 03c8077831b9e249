package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI41 extends Metric {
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
		// putInt widens the byte, so the exit type takes 4 bytes and the record 16 in total. The
		// EXIT_ values 0 to 3 pass unchanged.
		out.putInt(ucExitType);
		return out.position();
	}
}
