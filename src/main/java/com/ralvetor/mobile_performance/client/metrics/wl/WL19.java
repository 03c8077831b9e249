/*
 * Writes the same leading layout as WL16: the policy-treated MAC address, a two-byte zero, then
 * the sent and received counts as ints. It then adds the SSID, after PrivacyTreatment.applyPolicy,
 * and the reason string as it is.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WL19 extends Metric
{
    static public final int ID = idFromString("WL19");

    private byte[] strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };

    public int     dwBytesSent;
    public int     dwBytesRcvd;
    public String  szSsid;
    public String  szReason;


    public WL19()
    {
        super( ID );
    }

    /**
     * Sets both strings to empty rather than to the null a new object starts with.
     */
    public void clear()
    {
        strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };
        dwBytesSent = 0;
        dwBytesRcvd = 0;
        szSsid = "";
        szReason = "";
    }

    public void setReason( String szReason )
    {
        this.szReason = szReason;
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
        // The copy keeps later changes to the caller's array out of this metric; null input throws
        // NullPointerException.
        this.strPeerMacAddr = Arrays.copyOf( strPeerMacAddr, strPeerMacAddr.length );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        buff.put( PrivacyTreatment.applyPolicy( ID, strPeerMacAddr ));
        // A fixed two-byte zero comes between the address and the counts, so the counts start two
        // bytes after the treated address.
        buff.putShort( (short )0 );
        buff.putInt( dwBytesSent );
        buff.putInt( dwBytesRcvd );
        szStringOut( buff, PrivacyTreatment.applyPolicy( ID, szSsid ));
        szStringOut( buff, szReason );

        return buff.position();
    }
}
