/*
 * Packs an authentication type and two flags into one config byte, then writes that byte followed
 * by the SSID string. The low four bits (AUTH_MASK) hold the type, and bits 4 and 5 hold the
 * hidden and enabled flags. Each setter touches only its own bits, so the setters can be called in
 * any order without disturbing each other.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class WL12 extends Metric
{
    public static final byte AUTH_TYPE_UNKNOWN = 0;
    public static final byte AUTH_TYPE_OPEN = 1;
    public static final byte AUTH_TYPE_SHARED = 2;
    public static final byte AUTH_TYPE_WEP = 3;
    public static final byte AUTH_TYPE_WEA = 4;
    public static final byte AUTH_TYPE_WEA_PSK = 5;
    public static final byte AUTH_TYPE_NONE = 6;
    public static final byte AUTH_TYPE_WPA_ENT = 7;
    public static final byte AUTH_TYPE_WPA2 = 8;
    public static final byte AUTH_TYPE_WPA2_PSK = 9;
    public static final byte AUTH_TYPE_WPA2_ENT = 10;
    public static final byte AUTH_MASK = 0x0F;

    public static final byte SSID_HIDDEN = 0x10;
    public static final byte ENABLED = 0x20;

    public static final int  ID = idFromString( "WL12" );

    /**
     * Bits 0 to 3 hold the auth type, 0x10 marks a hidden SSID and 0x20 marks enabled; bits 6 and
     * 7 are never set by these setters.
     */
    public byte              ucConfig; // authentication type and connection config

    public String            szSsid;


    public WL12()
    {
        super( ID );
    }

    public void clear()
    {
        // Resets to auth type unknown with both flags off, and szSsid becomes an empty string
        // rather than the null a new object starts with.
        ucConfig = 0;
        szSsid = "";
    }

    public void setAuthType( byte type )
    {
        // The old type is cleared before the OR so bits from a previous type cannot mix in; e.g.
        // config 0x39 with type 2 gives 0x32, and a type of 17 is cut to 1 by the mask.
        ucConfig &= ~ AUTH_MASK;
        ucConfig |= type & AUTH_MASK;
    }

    public void setSSIDHidden( boolean fHidden )
    {
        if ( fHidden )
            ucConfig |= SSID_HIDDEN;
        else
            ucConfig &= ~ SSID_HIDDEN;
    }

    public void setEnabled( boolean fEnabled )
    {
        if ( fEnabled )
            ucConfig |= ENABLED;
        else
            ucConfig &= ~ENABLED;
    }

    public void setSsid( String szSsid )
    {
        this.szSsid = szSsid;
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        // The config byte goes first and the SSID follows; the SSID is not passed through
        // PrivacyTreatment here.
        buff.put( ucConfig );
        szStringOut( buff, szSsid );

        return buff.position();
    }
}
