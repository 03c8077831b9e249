/*
 * Holds one HW14 record of three bytes, screen ID, brightness and contrast, and writes them in
 * that order.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW14 extends Metric {
    public byte ucScreenID;
    public byte ucBrightness;
    public byte ucContrast;

    public static final int ID = Metric.idFromString("HW14");

    public HW14() {
        super(ID);
    }

    public HW14(byte screenId, byte brightness, byte contrast) {
        super(ID);
        this.ucScreenID = screenId;
        this.ucBrightness = brightness;
        this.ucContrast = contrast;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        // Each put checks for space on its own, so with only 2 bytes remaining the first two are
        // written before BufferOverflowException is thrown.
        buf.put(ucScreenID);
        buf.put(ucBrightness);
        buf.put(ucContrast);
        return buf.position();
    }
}
