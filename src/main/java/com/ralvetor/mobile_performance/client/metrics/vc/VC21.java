/*
 * Holds a call's direction and number, and writes them to a ByteBuffer as one direction byte
 * followed by the number string. The number first goes through PrivacyTreatment.applyPolicy, keyed
 * by this metric's ID.
 */
package com.ralvetor.mobile_performance.client.metrics.vc;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class VC21 extends Metric
{
    // Call Originated direction
    static public final byte  ORIGINATED = 0;
    // Call Terminated direction
    static public final byte  TERMINATED = 1;

    static public final int   ID = idFromString("VC21");

    public byte               ucDirection;  // ORIGINATED or TERMINATED
    public String             szNumber;

    public VC21()
    {
        super( ID );
    }

    public int serialize( ByteBuffer buff ) throws BufferOverflowException
    {
        // Any byte value is written as it is; nothing limits it to ORIGINATED or TERMINATED.
        buff.put( ucDirection );
        szStringOut( buff, PrivacyTreatment.applyPolicy( ID, szNumber ));

        return buff.position();
    }
}
