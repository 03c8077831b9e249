/*
 * Writes a 14-byte fixed part, two ints, a short and four bytes, then sUri through szStringOut;
 * where NT0F has the byte ucType, this class writes the short wCode.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT10 extends Metric {

	public static final int ID = idFromString("NT10");
	
	public int dwSize;
    public int dwSocketID;
    public short wCode;
    public byte ucActiveProfile;
    public byte ucIsModem;
    public byte ucAppType;
    public byte ucMode;
    public String sUri;
	
    /**
     * Protected like NT0F's constructor, so only same-package code or subclasses can construct it.
     */
    protected NT10() {
    	super(ID);
    }
    
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		buf.putInt(dwSize);
		buf.putInt(dwSocketID);
		buf.putShort(wCode);
		buf.put(ucActiveProfile);
		buf.put(ucIsModem);
		buf.put(ucAppType);
		buf.put(ucMode);
		szStringOut(buf, sUri);
		return buf.position();
	}

}
