/*
 * Reports a single battery event byte under the HW0E ID.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * The battery event as agents from 3.4.0 on report it; HW03 is its twin for older ones.
 */
public class HW0E extends Metric {
    public byte ucBatteryEvent;

    public static final int ID = Metric.idFromString("HW0E");

    public HW0E() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        // Writes one byte, so in IQClient's fresh buffer the returned length is 1.
        buf.put(ucBatteryEvent);
        return buf.position();
    }
}
