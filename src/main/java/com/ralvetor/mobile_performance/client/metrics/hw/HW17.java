/*
 * Holds one HW17 record, a single ucConfig byte set through hapticEnabled, and writes that byte.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW17 extends Metric {
    public byte ucConfig = 0;

    public static final byte DISABLED = 0x00;
    public static final byte ENABLED = 0x01;

    public static final int ID = Metric.idFromString("HW17");

    public HW17() {
        super(ID);
    }

    public void hapticEnabled(boolean set) {
        // Resetting first makes the result exactly 0 or 1 and clears any other bit set earlier in
        // ucConfig.
        ucConfig = DISABLED;

        if (set) {
            ucConfig |= ENABLED;
        }
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucConfig);
        return buf.position();
    }
}
