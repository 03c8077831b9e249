/*
 * Writes fifteen public fields as a fixed 40-byte record in declaration order: two ints, three
 * shorts, two bytes, four shorts, then four ints.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT09 extends Metric {

	public static final int ID = idFromString("NT09");
	
	public int dwActIP;
    public int dwActHA;
    public short wIpLifetime;
    public short wActiveTime;
    public short wDormantTime;
    public byte ucCompressionUsed;
    public byte ucCompressionType;
    public short wLcpConfigsSent;
    public short wLcpConfigsSuccess;
    public short wLcpTermSent;
    public short wLcpTermSuccess;
    public int dwPayloadSizeSent;
    public int dwPayloadSizeRcvd;
    public int dwHeaderSizeSent;
    public int dwHeaderSizeRcvd;
    
    public NT09() {
    	super(ID);
    }
    
    /**
     * The sizes add up as 8 + 6 + 2 + 8 + 16 = 40 bytes, so reordering a field or changing its
     * type shifts every later offset in the record.
     */
    @Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
    	buf.putInt( dwActIP );
    	buf.putInt( dwActHA );
    	buf.putShort( wIpLifetime );
    	buf.putShort( wActiveTime );
    	buf.putShort( wDormantTime );
    	// The two compression bytes fill offsets 14 and 15, so the next group of shorts starts at
    	// offset 16.
    	buf.put( ucCompressionUsed );
    	buf.put( ucCompressionType );
    	buf.putShort( wLcpConfigsSent );
    	buf.putShort( wLcpConfigsSuccess );
    	buf.putShort( wLcpTermSent );
    	buf.putShort( wLcpTermSuccess );
    	buf.putInt( dwPayloadSizeSent );
    	buf.putInt( dwPayloadSizeRcvd );
    	buf.putInt( dwHeaderSizeSent );
    	buf.putInt( dwHeaderSizeRcvd );
		return buf.position();
	}

}
