package com.ralvetor.mobile_performance.client.metrics.wl;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class WL23 extends Metric
{
    static public final int   ID = idFromString("WL23");

    /**
     * Wi-Fi radio state: 1 disabling, 2 disabled, 3 enabling, 4 enabled; 0 until one is seen.
     */
    public byte               ucState;

    public WL23()
    {
        super( ID );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        // The whole payload is this one state byte.
        buff.put( ucState );

        return buff.position();
    }
}
