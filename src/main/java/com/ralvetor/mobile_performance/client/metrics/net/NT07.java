/*
 * Carries two single-byte fields and writes them as a two-byte record.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT07 extends Metric {
	public static final int ID = idFromString("NT07");
	
	public byte ucNetState;
	public byte ucProtocol;
	
	public NT07() {
		super(ID);
	}
	
	public NT07( byte _ucNetState, byte _ucProtocol ) {
		super (ID);
		ucNetState = _ucNetState;
		ucProtocol = _ucProtocol;
	}
	
	/**
	 * Returns the buffer's absolute position after writing, not a byte count, so writing into a
	 * buffer whose position is 10 returns 12.
	 */
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		buf.put(ucNetState);
		buf.put(ucProtocol);
		return buf.position();
	}

}
