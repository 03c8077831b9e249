/*
 * Writes ucInterface and then ucEvent as a two-byte record.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT1C extends Metric {
	
	public static final int ID = idFromString("NT1C");
	
	public byte ucInterface;
	public byte ucEvent;
	
	/**
	 * Leaves both bytes at 0 until they are set.
	 */
	public NT1C() {
		super(ID);
	}
	
	public NT1C( byte _ucInterface, byte _ucEvent ) {
		super(ID);
		ucInterface = _ucInterface;
		ucEvent = _ucEvent;
	}

	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		// ucInterface goes first, so swapping these two lines would swap the bytes in the output.
		buf.put(ucInterface);
		buf.put(ucEvent);
		return buf.position();
	}

}
