/*
 * Holds one HW15 record of two 4-byte ints, dwBacklightTime and then dwOffTime, and writes them as
 * 8 bytes.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW15 extends Metric {
    public int dwBacklightTime;
    public int dwOffTime;

    public static final int ID = Metric.idFromString("HW15");

    public HW15() {
        super(ID);
    }

    /**
     * The arguments map in order to dwBacklightTime and dwOffTime, and since both are int,
     * swapping them at a call site still compiles.
     */
    public HW15(int backlightTime, int offTime) {
        super(ID);
        this.dwBacklightTime = backlightTime;
        this.dwOffTime = offTime;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwBacklightTime);
        buf.putInt(dwOffTime);
        return buf.position();
    }
}
