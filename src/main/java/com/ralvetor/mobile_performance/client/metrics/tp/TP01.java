package com.ralvetor.mobile_performance.client.metrics.tp;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Connection
  ----------------------------------------------------------------------------- */
public class TP01 extends Metric {
	public static final int ID = Metric.idFromString("TP01");

	// General Definitions
	public int dwConnectionId;
	// Identifier of the connection

	public int dwSocketId;
	// Identifier for the OS socket associated with the connection.

	public short shPort;
	// Port of the connection

	public byte ucIpVersion;
	// Indicates if the ip addresses are to be interpreted as IPv4 or IPv6:
	// 0: Unknown
	// 1: IPv4
	// 2: IPv6

	public byte ucIpv4QuadBytes[] = { 0x00, 0x00,
			0x00, 0x00 };

	/**
	 * Both address arrays start zeroed and need at least four elements when their version is
	 * selected.
	 */
	public int dwIpv6QuadInts[] = { 0x00000000, 0x00000000,
			0x00000000, 0x00000000 };
	

    public TP01() {
        super(ID);
    }

	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
        buf.putInt( dwConnectionId );
        buf.putInt( dwSocketId );
        buf.putShort( shPort );
        buf.put( ucIpVersion );

        // Address bytes depend on ucIpVersion: 1 adds four bytes, 2 adds four ints, any other
        // value adds none. With the 11 fixed bytes before, records are 15, 27 or 11 bytes.
        if (ucIpVersion == TpConstants.IQ_IPVER_4) {
            for ( int ii = 0; ii < 4; ii++ ) {
               buf.put( ucIpv4QuadBytes[ii] );
            }
        }

        if (ucIpVersion == TpConstants.IQ_IPVER_6) {
            for ( int ii = 0; ii < 4; ii++ ) {
               buf.putInt( dwIpv6QuadInts[ii] );
            }
        }

        return buf.position();
	}
}
