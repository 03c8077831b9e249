/*
 * Holds one HW10 record and writes two bytes, the 2-byte wCapacity and then strModel through
 * szStringOut, so the string begins 4 bytes after the position where serialize started.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW10 extends Metric {
    public byte ucMinVoltage;
    public byte ucMaxVoltage;
    public short wCapacity;
    public String strModel;

    public static final int ID = Metric.idFromString("HW10");

    public HW10() {
        super(ID);
    }

    /**
     * Copies each argument into the field of the same name; the no-argument constructor leaves the
     * numbers at 0 and strModel null.
     */
    public HW10(byte _ucMinVoltage, byte _ucMaxVoltage, short _wCapacity, String _strModel) {
        super(ID);
        this.ucMinVoltage = _ucMinVoltage;
        this.ucMaxVoltage = _ucMaxVoltage;
        this.wCapacity = _wCapacity;
        this.strModel = _strModel;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucMinVoltage);
        buf.put(ucMaxVoltage);
        buf.putShort(wCapacity);
        szStringOut(buf, strModel);
        return buf.position();
    }
}
