/*
 * Holds one HW03 record, the single ucBatteryEvent byte, and writes it to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW03 extends Metric {
    public byte ucBatteryEvent;

    public static final int ID = Metric.idFromString("HW03");

    public HW03() {
        super(ID);
    }

    /**
     * Sets the event directly, while the no-argument constructor leaves it at 0.
     */
    public HW03(byte ucBatteryEvent) {
        super(ID);
        this.ucBatteryEvent = ucBatteryEvent;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucBatteryEvent);
        return buf.position();
    }
}
