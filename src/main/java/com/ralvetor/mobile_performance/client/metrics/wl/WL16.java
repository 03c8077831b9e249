/*
 * Holds the byte counts sent and received for a peer, and writes the policy-treated MAC address,
 * then a two-byte zero, then both counts as four-byte ints.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WL16 extends Metric
{
    static public final int ID = idFromString("WL16");

    private byte[] strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };

    /**
     * Stored as given in signed 32-bit ints; putInt writes them in the buffer's current byte
     * order, which is big-endian unless the caller changed it.
     */
    public int     dwBytesSent;
    public int     dwBytesRcvd;

    public WL16()
    {
        super( ID );
    }

    public void clear()
    {
        strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };
        dwBytesSent = 0;
        dwBytesRcvd = 0;
    }

    public void setBytesSent( int nBytes )
    {
        this.dwBytesSent = nBytes;
    }

    public void setBytesRcvd( int nBytes )
    {
        this.dwBytesRcvd = nBytes;
    }

    public void setPeerMacAddr( byte[] strPeerMacAddr )
    {
        this.strPeerMacAddr = Arrays.copyOf( strPeerMacAddr, strPeerMacAddr.length );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        buff.put( PrivacyTreatment.applyPolicy( ID, strPeerMacAddr ));
        // A fixed two-byte zero sits between the address and the counts, so the counts start two
        // bytes after whatever applyPolicy returned.
        buff.putShort( (short )0 );
        buff.putInt( dwBytesSent );
        buff.putInt( dwBytesRcvd );

        return buff.position();
    }
}
