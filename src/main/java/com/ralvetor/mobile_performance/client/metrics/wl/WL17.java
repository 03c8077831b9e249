/*
 * Tracks a connection state byte for a peer MAC address, and writes the policy-treated address
 * followed by the state byte. The static stateToString maps a state value to a fixed upper-case
 * label without touching any instance.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WL17 extends Metric
{
    public static final byte STATE_UNKNOWN = 0;
    public static final byte STATE_DISABLED = 1;
    public static final byte STATE_DISASSOCIATED = 2;
    public static final byte STATE_FOUR_WAY_HANDSHAKE = 3;
    public static final byte STATE_AUTHENTICATED = 4;
    public static final byte STATE_ASSOCIATING = 5;
    public static final byte STATE_ASSOCIATED = 6;
    public static final byte STATE_GROUP_HANDSHAKE = 7;
    public static final byte STATE_DORMANT = 8;
    public static final byte STATE_INACTIVE = 9;
    public static final byte STATE_SCANNING = 10;

    static public final int ID = idFromString("WL17");

    private byte[]          strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };

    /**
     * Expected to hold one of the STATE_ constants 0 to 10; setState and serialize pass any byte
     * through without checking it.
     */
    public byte             ucState;


    public WL17()
    {
        super( ID );
    }

    public static String stateToString( byte ucState )
    {
        String szDesc;

        switch( ucState ) {
        // Default shares the UNKNOWN branch, so any value outside 0 to 10, such as -1 or 11,
        // returns "UNKNOWN"; Java allows default ahead of the other labels.
        default:
        case WL17.STATE_UNKNOWN:           szDesc = "UNKNOWN"; break;
        case WL17.STATE_DISABLED:          szDesc = "DISABLED"; break;
        case WL17.STATE_DISASSOCIATED:     szDesc = "DISSASSOCIATED"; break;
        case WL17.STATE_FOUR_WAY_HANDSHAKE: szDesc = "FOUR_WAY_HANDSHAKE"; break;
        case WL17.STATE_AUTHENTICATED:      szDesc = "AUTHENTICATED"; break;
        case WL17.STATE_ASSOCIATING:        szDesc = "ASSOCIATING"; break;
        case WL17.STATE_ASSOCIATED:         szDesc = "ASSOCIATED"; break;
        case WL17.STATE_GROUP_HANDSHAKE:    szDesc = "GROUP_HANDSHAKE"; break;
        case WL17.STATE_DORMANT:            szDesc = "DORMANT"; break;
        case WL17.STATE_INACTIVE:           szDesc = "INACTIVE"; break;
        case WL17.STATE_SCANNING:           szDesc = "SCANNING"; break;
        }

        return szDesc;
    }

    public void clear()
    {
        // Resets to the state of a new object: six zero address bytes and STATE_UNKNOWN.
        strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };
        ucState = STATE_UNKNOWN;
    }

    public void setState( byte new_state )
    {
        ucState = new_state;
    }

    public void setPeerMacAddr( byte[] strPeerMacAddr )
    {
        // The copy stops later changes to the caller's array from reaching this metric; a null
        // array throws NullPointerException.
        this.strPeerMacAddr = Arrays.copyOf( strPeerMacAddr, strPeerMacAddr.length );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        // The address goes first and then one state byte; the state is not passed through the
        // privacy policy.
        buff.put( PrivacyTreatment.applyPolicy( ID, strPeerMacAddr ));
        buff.put( ucState );
        return buff.position();
    }
}
