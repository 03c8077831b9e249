/*
 * Holds a single string field named for a MAC address and writes it with the inherited szStringOut
 * helper, returning the buffer's position afterwards.
 */
package com.ralvetor.mobile_performance.client.metrics.ss;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - MAC Address
  ----------------------------------------------------------------------------- */
public class SS2D extends Metric {
	public static final int ID = Metric.idFromString("SS2D");

	// General Definitions
	public String szMacAddr;

    public SS2D() {
        super(ID);
    }

    public SS2D( String szV ) {
        super(ID);
        szMacAddr = szV;
    }

	/**
	 * The string is the whole payload; this method adds no length or type byte beyond what
	 * szStringOut writes.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		szStringOut( buf, szMacAddr );
		return buf.position();
	}
}
