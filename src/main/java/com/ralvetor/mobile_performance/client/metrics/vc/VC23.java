/*
 * Carries a disconnect cause and a message and writes both strings in that order with szStringOut;
 * neither string passes through PrivacyTreatment.
 */
package com.ralvetor.mobile_performance.client.metrics.vc;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class VC23 extends Metric
{
    static public final int ID = idFromString( "VC23" );

    public String szDisconnectCause;
    public String szDisconnectMessage;


    public VC23()
    {
        super( ID );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        szStringOut( buff, szDisconnectCause );
        szStringOut( buff, szDisconnectMessage );

        return buff.position();
    }
}
