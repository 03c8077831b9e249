/*
 * Reports a TCP state for one connection and socket as two 4-byte ids followed by a single state
 * byte.
 */
package com.ralvetor.mobile_performance.client.metrics.tp;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - TCP State
  ----------------------------------------------------------------------------- */
public class TP02 extends Metric {
	public static final int ID = Metric.idFromString("TP02");

	// General Definitions
    public int dwConnectionId;
    public int dwSocketId;
    public byte ucTcpState;

    public TP02() {
        super(ID);
    }

    /**
     * ucTcpState is written as given, without a range check; the TpConstants state codes run 0x00
     * to 0x0B and fit in one byte. Payload is nine bytes.
     */
    @Override
    public int serialize(  ByteBuffer buf ) throws BufferOverflowException {
		buf.putInt( dwConnectionId );
		buf.putInt( dwSocketId );
		buf.put( ucTcpState );

		return buf.position();
	}
}
