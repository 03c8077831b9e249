/*
 * Holds a peer MAC address, an SSID and a free-form result string, and writes them in that order
 * to a ByteBuffer. The address and the SSID pass through PrivacyTreatment.applyPolicy keyed by
 * this ID; the result string is written as it is.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WL15 extends Metric
{
    static public final int ID = idFromString("WL15");

    private byte[] strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };

    public String  szSsid;

    public String  szResult;


    public WL15()
    {
        super( ID );
    }

    /**
     * Leaves both strings empty rather than null, unlike a new object whose strings start as null.
     */
    public void clear()
    {
        strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };
        szResult = "";
        szSsid = "";
    }

    public void setResult( String result )
    {
        this.szResult = result;
    }

    public void setSsid( String szSsid )
    {
        this.szSsid = szSsid;
    }

    public void setPeerMacAddr( byte[] strPeerMacAddr )
    {
        // The copy keeps the caller's later edits out of this metric; a null argument throws
        // NullPointerException.
        this.strPeerMacAddr = Arrays.copyOf( strPeerMacAddr, strPeerMacAddr.length );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        buff.put( PrivacyTreatment.applyPolicy( ID, strPeerMacAddr ));
        szStringOut( buff, PrivacyTreatment.applyPolicy( ID, szSsid ));
        szStringOut( buff, szResult );

        return buff.position();
    }
}
