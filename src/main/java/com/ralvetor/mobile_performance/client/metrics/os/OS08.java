/*
 * Writes four longs as a fixed 32-byte record: internal free and total, then removable free and
 * total.
 */
package com.ralvetor.mobile_performance.client.metrics.os;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class OS08 extends Metric {
	public static final int ID = idFromString("OS08");
	
	public long qwInternalFree;
	public long qwInternalTotal;
	public long qwRemovableFree;
	public long qwRemovableTotal;
	
	/**
	 * Leaves all four values at 0 until they are set.
	 */
	public OS08() {
		super(ID);
	}
	
	public OS08( long internalFree, long internalTotal, long removableFree, long removableTotal ) {
		super(ID);
		
		qwInternalFree = internalFree;
		qwInternalTotal = internalTotal;
		qwRemovableFree = removableFree;
		qwRemovableTotal = removableTotal;
	}
	
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		// With fewer than 32 bytes remaining, the exception comes at the first long that does not
		// fit, after the earlier longs have been written.
		buf.putLong(qwInternalFree);
		buf.putLong(qwInternalTotal);
		buf.putLong(qwRemovableFree);
		buf.putLong(qwRemovableTotal);
		
		return buf.position();
	}
}
