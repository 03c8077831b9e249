/*
 * Carries a list of scanned BSS records and writes them as one count byte followed by each
 * record's BSSID, channel, RSSI, SSID and capabilities string. The BSSID and SSID go through
 * PrivacyTreatment.applyPolicy with the outer metric's ID. The channel comes from
 * WL14.frequencyToChannel through setChanFromFreq, and at most MAX_BSS_RECORDS records are
 * written.
 */
package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class WL18 extends Metric
{
    public static final byte CHANNEL_VALUE_UNKNOWN = 0;
    public static final int MAX_BSS_RECORDS = 15;

    static public final int ID = idFromString("WL18");

    public bssInfo          tBssInfo[];


    public static class bssInfo
    {
        public byte[] strBssId = new byte[] { 0,0,0,0,0,0 };

        public byte   ucChanNum;

        public byte   ucRssi;

        public String szSsid;

        public String szCapabilities;


        public bssInfo()
        {
            clear();
        }

        public void clear()
        {
            strBssId = new byte[] { 0,0,0,0,0,0 };
            ucChanNum = CHANNEL_VALUE_UNKNOWN;
            ucRssi = -1;
            szSsid = "";
            szCapabilities = "";
        }

        public void setChanFromFreq( int dwFreq )
        {
            ucChanNum = WL14.frequencyToChannel( dwFreq );
        }

        public void setBssId( byte[] strBssId )
        {
            // Keeps the caller's array itself, so later changes to that array show up when this
            // record is serialized.
            this.strBssId = strBssId;
        }

        public void serialize( ByteBuffer buff, int dwMetricType )
            throws BufferOverflowException
        {
            buff.put( PrivacyTreatment.applyPolicy( dwMetricType, strBssId ));
            buff.put( ucChanNum );
            buff.put( ucRssi );
            szStringOut( buff, PrivacyTreatment.applyPolicy( dwMetricType, szSsid ));
            szStringOut( buff, szCapabilities );
        }
    }


    public bssInfo[] newBssInfo( int nArraySize )
    {
        // The loop counts down from nArraySize - 1 to 0, so every slot holds a new cleared record;
        // a size of 0 gives an empty array, and a negative size throws NegativeArraySizeException.
        bssInfo tTempInfo[] = new bssInfo[ nArraySize ];

        while( --nArraySize >= 0 ) {
            tTempInfo[ nArraySize ] = new bssInfo();
        }

        return tTempInfo;
    }

    public WL18()
    {
        super( ID );
    }

    public void clear()
    {
        // After clear, serialize writes only a single zero count byte.
        tBssInfo = null;
    }

    public void setBssInfo( bssInfo tBssInfo[] )
    {
        this.tBssInfo = tBssInfo;
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        int  i, nLen;

        if (( tBssInfo != null ) && ( tBssInfo.length > 0 )) {
            // Caps the count at MAX_BSS_RECORDS; e.g. 20 records write a count of 15 followed by
            // only the first 15 records, and the rest are dropped.
            nLen = Math.min( tBssInfo.length, MAX_BSS_RECORDS );
            buff.put( (byte )nLen );

            for ( i = 0; i < nLen; ++i ) {
                tBssInfo[ i ].serialize( buff, ID );
            }
        } else {
            // Null and empty arrays both serialize as a lone zero byte.
            buff.put( (byte )0 );
        }

        return buff.position();
    }
}
