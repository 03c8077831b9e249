/*
 * Describes a link event: a peer MAC address, a type byte of mode, association and authentication
 * flags, a channel number and an SSID, written in that order to a ByteBuffer. The MAC address and
 * the SSID pass through PrivacyTreatment.applyPolicy, keyed by this metric's ID, before they are
 * written. The static frequencyToChannel table turns a frequency in MHz into the channel byte, and
 * WL18.bssInfo uses the same table for its scan records.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class WL14 extends Metric
{
    // Bit  4    0 = Ad Hoc, 1 = Infrastructure
    // Bit  5    Association / Reassociation.
    // Bit  6    Authentication / Reauthentication.

    public static final byte MODE_MASK          = 0x10;
    public static final byte MODE_VALUE_ADHOC   = 0x00;
    public static final byte MODE_VALUE_INFRASTRUCTURE = 0x10;

    public static final byte ASSOC_MASK              = 0x20;
    public static final byte ASSOC_VALUE_ASSOCIATION = 0x00;
    public static final byte ASSOC_VALUE_REASSOCIATION = 0x20;

    public static final byte AUTH_MASK                 = 0x40;
    public static final byte AUTH_VALUE_AUTHENTICATION = 0x00;
    public static final byte AUTH_VALUE_REAUTHENTICATION = 0x40;

    public static final byte CHANNEL_VALUE_UNKNOWN = 0;

    public static final int  ID         = idFromString( "WL14" );

    /**
     * Starts as six zero bytes; clear and setPeerMacAddr replace the array rather than writing
     * into it.
     */
    private byte[]           strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };

    /**
     * Each flag has its own bit (0x10, 0x20, 0x40), and a zero bit means the first value of its
     * pair, so a new or cleared object reads as ad hoc, association and authentication.
     */
    public byte              ucType;        // mode, association and authentication flags

    /**
     * Stored as a signed byte, so channels above 127 read back negative (149 is held as -107); 0
     * means unknown.
     */
    public byte              ucChanNum;

    public String            szSsid;


    public WL14()
    {
        super( ID );
    }

    /**
     * Returns every field to the state of a new object, except that szSsid becomes an empty string
     * rather than null.
     */
    public void clear()
    {
        strPeerMacAddr = new byte[] { 0,0,0,0,0,0 };
        ucType = 0;
        ucChanNum = CHANNEL_VALUE_UNKNOWN;
        szSsid = "";
    }

    public void setModeAdhoc()
    {
        // Clearing bit 4 alone selects ad hoc, because MODE_VALUE_ADHOC is zero; the other flag
        // bits keep their values.
        ucType &= ~ MODE_MASK;
    }

    public void setModeInfrastructure()
    {
        ucType &= ~ MODE_MASK;
        ucType |= MODE_VALUE_INFRASTRUCTURE;
    }

    public void setAssociation()
    {
        ucType &= ~ ASSOC_MASK;
    }

    public void setReassociation()
    {
        ucType &= ~ ASSOC_MASK;
        ucType |= ASSOC_VALUE_REASSOCIATION;
    }

    public void setAuthentication()
    {
        ucType &= ~ AUTH_MASK;
    }

    public void setReauthentication()
    {
        ucType &= ~ AUTH_MASK;
        ucType |= AUTH_VALUE_REAUTHENTICATION;
    }

    /**
     * Looks up the exact frequency in MHz in a fixed table; any frequency not listed, even a near
     * one such as 2413, returns CHANNEL_VALUE_UNKNOWN (0). Channel numbers repeat across bands:
     * 5035 and 2442 both give 7, and 5660 and 3660 both give 132, so the result alone does not
     * tell which band it came from.
     */
    public static byte frequencyToChannel( int nFrequencyMhz )
    {
        byte  ucChanNum;

        switch (nFrequencyMhz) {
        // The 5 GHz entries from here follow 5000 + 5 × channel MHz; e.g. 5180 gives 36 and 5745
        // gives 149.
        case 5035:
            ucChanNum = 7;
            break;
        case 5040:
            ucChanNum = 8;
            break;
        case 5045:
            ucChanNum = 9;
            break;
        case 5055:
            ucChanNum = 11;
            break;
        case 5060:
            ucChanNum = 12;
            break;
        case 5080:
            ucChanNum = 16;
            break;
        case 5170:
            ucChanNum = 34;
            break;
        case 5180:
            ucChanNum = 36;
            break;
        case 5190:
            ucChanNum = 38;
            break;
        case 5200:
            ucChanNum = 40;
            break;
        case 5210:
            ucChanNum = 42;
            break;
        case 5220:
            ucChanNum = 44;
            break;
        case 5230:
            ucChanNum = 46;
            break;
        case 5240:
            ucChanNum = 48;
            break;
        case 5260:
            ucChanNum = 52;
            break;
        case 5280:
            ucChanNum = 56;
            break;
        case 5300:
            ucChanNum = 60;
            break;
        case 5320:
            ucChanNum = 64;
            break;
        case 5500:
            ucChanNum = 100;
            break;
        case 5520:
            ucChanNum = 104;
            break;
        case 5540:
            ucChanNum = 108;
            break;
        case 5560:
            ucChanNum = 112;
            break;
        case 5580:
            ucChanNum = 116;
            break;
        case 5600:
            ucChanNum = 120;
            break;
        case 5620:
            ucChanNum = 124;
            break;
        case 5640:
            // Channels above 127 need the cast and wrap to negative bytes: (byte)128 is -128 and
            // (byte)196 is -60. The written byte still carries the unsigned bit pattern.
            ucChanNum = (byte )128;
            break;
        case 5660:
            ucChanNum = (byte )132;
            break;
        case 5680:
            ucChanNum = (byte )136;
            break;
        case 5700:
            ucChanNum = (byte )140;
            break;
        case 5745:
            ucChanNum = (byte )149;
            break;
        case 5765:
            ucChanNum = (byte )153;
            break;
        case 5785:
            ucChanNum = (byte )157;
            break;
        case 5805:
            ucChanNum = (byte )161;
            break;
        case 5825:
            ucChanNum = (byte )165;
            break;
        // These entries follow 4000 + 5 × channel MHz; e.g. 4915 gives 183 and 4980 gives 196.
        case 4915:
            ucChanNum = (byte )183;
            break;
        case 4920:
            ucChanNum = (byte )184;
            break;
        case 4925:
            ucChanNum = (byte )185;
            break;
        case 4935:
            ucChanNum = (byte )187;
            break;
        case 4940:
            ucChanNum = (byte )188;
            break;
        case 4945:
            ucChanNum = (byte )189;
            break;
        case 4960:
            ucChanNum = (byte )192;
            break;
        case 4980:
            ucChanNum = (byte )196;
            break;
        // Channels 1 to 13 follow 2407 + 5 × channel MHz, e.g. 2437 gives 6; 2484 for channel 14
        // does not fit that step and has its own entry.
        case 2412:
            ucChanNum = 1;
            break;
        case 2417:
            ucChanNum = 2;
            break;
        case 2422:
            ucChanNum = 3;
            break;
        case 2427:
            ucChanNum = 4;
            break;
        case 2432:
            ucChanNum = 5;
            break;
        case 2437:
            ucChanNum = 6;
            break;
        case 2442:
            ucChanNum = 7;
            break;
        case 2447:
            ucChanNum = 8;
            break;
        case 2452:
            ucChanNum = 9;
            break;
        case 2457:
            ucChanNum = 10;
            break;
        case 2462:
            ucChanNum = 11;
            break;
        case 2467:
            ucChanNum = 12;
            break;
        case 2472:
            ucChanNum = 13;
            break;
        case 2484:
            ucChanNum = 14;
            break;
        // In this part of the table several frequencies share one channel; e.g. 3660 and 3662 both
        // give 132, and 3689 and 3690 both give 138.
        case 3657:
            ucChanNum = (byte )131;
            break;
        case 3660:
            ucChanNum = (byte )132;
            break;
        case 3662:
            ucChanNum = (byte )132;
            break;
        case 3665:
            ucChanNum = (byte )133;
            break;
        case 3667:
            ucChanNum = (byte )133;
            break;
        case 3670:
            ucChanNum = (byte )134;
            break;
        case 3672:
            ucChanNum = (byte )134;
            break;
        case 3677:
            ucChanNum = (byte )135;
            break;
        case 3680:
            ucChanNum = (byte )136;
            break;
        case 3682:
            ucChanNum = (byte )136;
            break;
        case 3685:
            ucChanNum = (byte )137;
            break;
        case 3687:
            ucChanNum = (byte )137;
            break;
        case 3689:
            ucChanNum = (byte )138;
            break;
        case 3690:
            ucChanNum = (byte )138;
            break;
        default:
            ucChanNum = CHANNEL_VALUE_UNKNOWN;
            break;
        }

        return ucChanNum;
    }

    public void setChannel( byte ucChanNum )
    {
        this.ucChanNum = ucChanNum;
    }

    public byte getChannel()
    {
        return ucChanNum;
    }

    public void setSsid( String szSsid )
    {
        this.szSsid = szSsid;
    }

    public void setPeerMacAddr( byte[] strPeerMacAddr )
    {
        // Copies the caller's array so that later changes to it do not reach this metric. A null
        // array throws NullPointerException at .length, and an array of any length is kept as
        // given.
        this.strPeerMacAddr = Arrays.copyOf( strPeerMacAddr, strPeerMacAddr.length );
    }

    /**
     * Writes the address, the type byte, the SSID and then the channel in that fixed order. A
     * BufferOverflowException leaves any earlier fields already written. The returned position
     * counts from the start of the buffer, not from where this metric began.
     */
    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        buff.put( PrivacyTreatment.applyPolicy( ID, strPeerMacAddr ));
        buff.put( ucType );
        szStringOut( buff, PrivacyTreatment.applyPolicy( ID, szSsid ));
        buff.put( ucChanNum );

        return buff.position();
    }
}
