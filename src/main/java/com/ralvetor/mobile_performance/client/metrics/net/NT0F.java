/*
 * Writes a 13-byte fixed part, two ints and five bytes, then passes sUri to the Metric helper
 * szStringOut for the tail of the record.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT0F extends Metric {
	
	public static final int ID = idFromString("NT0F");
	
	public int dwSize;
    public int dwSocketID;
    public byte ucType;
    public byte ucActiveProfile;
    public byte ucIsModem;
    public byte ucAppType;
    public byte ucMode;
    public String sUri;

    /**
     * Protected, so only code in this package or a subclass can create an instance.
     */
    protected NT0F() {
    	super(ID);
    }
    
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		// dwSize is written exactly as it was set; nothing here derives it from sUri.
		buf.putInt(dwSize);
		buf.putInt(dwSocketID);
		buf.put(ucType);
		buf.put(ucActiveProfile);
		buf.put(ucIsModem);
		buf.put(ucAppType);
		buf.put(ucMode);
		szStringOut( buf, sUri );
		return buf.position();
	} 

}
