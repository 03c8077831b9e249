/*
 * Writes two ints and then two bytes as a fixed ten-byte record, in the buffer's current byte
 * order.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT08 extends Metric {

	public static final int ID = idFromString("NT08");
	
	public int     dwExpIP;
    public int     dwExpHA;
    public byte    ucActiveProfile;
    public byte    ucIsModem;
	
    public NT08() {
    	super(ID);
    }
    
	/**
	 * With only nine bytes remaining, both ints and the first byte are written before the last put
	 * throws, so the buffer's position has already moved when the exception surfaces.
	 */
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		buf.putInt( dwExpIP );
		buf.putInt( dwExpHA );
		buf.put( ucActiveProfile );
		buf.put( ucIsModem );
		return buf.position();
	}

}
