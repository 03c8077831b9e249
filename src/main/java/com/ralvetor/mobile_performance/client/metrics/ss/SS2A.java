/*
 * Carries one version string as a metric and writes it to a byte buffer through the inherited
 * szStringOut helper, returning the buffer position after the write.
 */
package com.ralvetor.mobile_performance.client.metrics.ss;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Engine Version
  ----------------------------------------------------------------------------- */
public class SS2A extends Metric {
	public static final int ID = Metric.idFromString("SS2A");

	// General Definitions
	public String szVersion;

    public SS2A() {
        super(ID);
    }

    public SS2A( String szV ) {
        super(ID);
        szVersion = szV;
    }

	/**
	 * Whatever szStringOut writes is the whole payload; the result is buf's absolute position, so
	 * it also counts bytes the buffer held before this call.
	 */
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		szStringOut( buf, szVersion );
		return buf.position();
	}
}
