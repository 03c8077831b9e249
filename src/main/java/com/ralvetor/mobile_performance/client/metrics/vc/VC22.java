/*
 * Records a single state byte and writes only that byte, so its serialized form is exactly one
 * byte long.
 */
package com.ralvetor.mobile_performance.client.metrics.vc;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class VC22 extends Metric
{
    // Possible values of the ucState field
    static public final byte  STATE_UNKNOWN = 0;
    static public final byte  STATE_IDLE = 1;
    static public final byte  STATE_RINGING = 2;
    static public final byte  STATE_OFFHOOK = 3;

    static public final int   ID = idFromString("VC22");

    /**
     * Expected to hold one of the STATE_ constants; serialize writes whatever byte it holds
     * without checking it.
     */
    public byte               ucState;

    public VC22()
    {
        super( ID );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        buff.put( ucState );

        return buff.position();
    }
}
