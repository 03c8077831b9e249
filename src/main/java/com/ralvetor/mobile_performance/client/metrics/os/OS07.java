/*
 * Writes dwFree and then dwTotal as an eight-byte record; the two-argument constructor sets both.
 */
package com.ralvetor.mobile_performance.client.metrics.os;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class OS07 extends Metric {
	
	public static final int ID = idFromString("OS07");
	
	public int dwFree;
	public int dwTotal;

	public OS07() {
		super(ID);
	}
	
	public OS07( int memFree, int memTotal ) {
		super(ID);
		dwFree = memFree;
		dwTotal = memTotal;
	}
	
	@Override
	public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		// Both values are written as signed 32-bit ints, so neither can carry more than
		// 2147483647.
		buf.putInt(dwFree);
		buf.putInt(dwTotal);
		return buf.position();
	}
}
