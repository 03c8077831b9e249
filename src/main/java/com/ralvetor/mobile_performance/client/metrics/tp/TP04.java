/*
 * Has the same seventeen-field layout as TP03 under its own ID: a connection id, a socket id,
 * fourteen counters and a smoothed RTT. serialize writes each as a 4-byte int in declaration
 * order, 68 bytes in all.
 */
package com.ralvetor.mobile_performance.client.metrics.tp;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - TCP Statistics
  ----------------------------------------------------------------------------- */
public class TP04 extends Metric {
	public static final int ID = Metric.idFromString("TP04");

	// General Definitions
	public int dwConnectionId;
	public int dwSocketId;
	/**
	 * Counters are signed 32-bit values, so a count past 2147483647 is written with the sign bit
	 * set.
	 */
	public int dwBytesSent;
	public int dwBytesAckd;
	public int dwBytesRcvd;
	public int dwDupBytesSent;
	public int dwDupBytesRcvd;
	public int dwSegmentsSent;
	public int dwSegmentsAckd;
	public int dwSegmentsRcvd;
	public int dwDupSegmentsSent;
	public int dwDupSegmentsRcvd;
	public int dwDupAcksSent;
	public int dwDupAcksRcvd;
	public int dwRstsSent;
	public int dwRstsRcvd;
	public int dwSmoothedRtt;


    public TP04() {
        super(ID);
    }

	/**
	 * Writes follow declaration order; for example dwBytesSent sits at byte 8, after the two ids,
	 * and dwSmoothedRtt at byte 64.
	 */
	@Override
    public int serialize(  ByteBuffer buf ) throws BufferOverflowException {
		buf.putInt( dwConnectionId );
		buf.putInt( dwSocketId );
		buf.putInt( dwBytesSent );
		buf.putInt( dwBytesAckd );
		buf.putInt( dwBytesRcvd );
		buf.putInt( dwDupBytesSent );
		buf.putInt( dwDupBytesRcvd );
		buf.putInt( dwSegmentsSent );
		buf.putInt( dwSegmentsAckd );
		buf.putInt( dwSegmentsRcvd );
		buf.putInt( dwDupSegmentsSent );
		buf.putInt( dwDupSegmentsRcvd );
		buf.putInt( dwDupAcksSent );
		buf.putInt( dwDupAcksRcvd );
		buf.putInt( dwRstsSent );
		buf.putInt( dwRstsRcvd );
		buf.putInt( dwSmoothedRtt );
		return buf.position();
	}
}
