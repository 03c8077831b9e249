package com.ralvetor.mobile_performance.client.metrics.ss;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Array of Open ports
  ----------------------------------------------------------------------------- */
public class SS2F extends Metric {
	public static final int ID = Metric.idFromString("SS2F");

	// General Definitions
	short[] wPortIds = null;

    public SS2F() {
        super(ID);
    }

    /**
     * Copies the values so later edits to the caller's array are not seen; null leaves no ports.
     */
    public void setPortIds( short[] values ) {
    	wPortIds = null;
    	if ( values != null ) {
    		wPortIds = new short[values.length];
    		int pos = 0;
    		for (short value : values) {
    			wPortIds[pos++] = value;
    		}
    	}
    }

    @Override
    public int serialize(ByteBuffer buf ) throws BufferOverflowException {
        // The port count is written as a single byte, so at most 255 ports are sent
        int size = Math.min( 255, wPortIds == null ? 0 : wPortIds.length );
        // Each port takes two bytes after the count byte: three ports write 1 + 3 * 2 = 7 bytes.
        buf.put( (byte) (size & 0xFF) );
		for ( int i=0; i < size; i++ ) {
			buf.putShort( wPortIds[i] );
		}
	    
		return buf.position();
    }
}
