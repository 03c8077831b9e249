/*
 * Holds one HW11 record of two bytes, ucVoltage and then scTemperature, and writes them in that
 * order.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW11 extends Metric {
    /**
     * The class itself never applies these markers: the no-argument constructor leaves
     * scTemperature at 0, not UNKNOWN_TEMP, which would be written as the byte 0xFF.
     */
    public static final byte UNKNOWN_TEMP = -1;
    public static final byte UNKNOWN_VOLTAGE = 0x00;

    public byte ucVoltage;
    public byte scTemperature;

    public static final int ID = Metric.idFromString("HW11");

    public HW11() {
        super(ID);
    }

    public HW11(byte _ucVoltage, byte _scTemperature) {
        super(ID);
        this.ucVoltage = _ucVoltage;
        this.scTemperature = _scTemperature;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucVoltage);
        buf.put(scTemperature);
        return buf.position();
    }
}
