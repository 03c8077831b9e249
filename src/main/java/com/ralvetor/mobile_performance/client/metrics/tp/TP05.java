/*
 * Has the same seventeen-int layout as TP03 and TP04, tagged with its own ID. serialize writes the
 * connection id, socket id, fourteen counters and the smoothed RTT, each as a 4-byte int, 68 bytes
 * in all.
 */
package com.ralvetor.mobile_performance.client.metrics.tp;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - TCP Statistics
  ----------------------------------------------------------------------------- */
public class TP05 extends Metric {
	public static final int ID = Metric.idFromString("TP05");

	// General Definitions
	public int dwConnectionId;
	public int dwSocketId;
	/**
	 * Counters are signed ints; a count past 2147483647 is written with the sign bit set.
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


    public TP05() {
        super(ID);
    }

	/**
	 * Writes follow declaration order, so dwRstsRcvd sits at byte 60 and dwSmoothedRtt at byte 64;
	 * adding a field means adding a putInt at the matching place.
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
