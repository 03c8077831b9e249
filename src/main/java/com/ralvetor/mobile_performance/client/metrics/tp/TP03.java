/*
 * Holds seventeen int fields for one connection and socket: two ids, fourteen send, receive,
 * acknowledgement and reset counters, and a smoothed RTT. serialize writes each as a 4-byte int in
 * declaration order, 68 bytes in all.
 */
package com.ralvetor.mobile_performance.client.metrics.tp;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - TCP Statistics
  ----------------------------------------------------------------------------- */
public class TP03 extends Metric {
	public static final int ID = Metric.idFromString("TP03");

	// General Definitions
	public int dwConnectionId;
	public int dwSocketId;
	/**
	 * Counters are signed ints, so any value above 2147483647 goes out with the sign bit set.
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


    public TP03() {
        super(ID);
    }

	/**
	 * Writes follow declaration order; dwSmoothedRtt starts at byte 64 of the payload, and
	 * inserting a field shifts every value after it by four bytes.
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
