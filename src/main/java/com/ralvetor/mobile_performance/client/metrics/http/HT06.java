/*
 * Holds one HT06 record of fixed size: the HT03 layout of three ints and a short, followed by the
 * scTransState byte, 15 bytes in all.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT06 extends Metric {
    public int dwRequestID;
    public int dwSocketID;
    public int dwSize;
    public short wObjectCount;
    public byte scTransState;

    public static final int ID = Metric.idFromString("HT06");

    public HT06() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwRequestID);
        buf.putInt(dwSocketID);
        buf.putInt(dwSize);
        buf.putShort(wObjectCount);
        // This byte is written last, so the first 14 bytes keep HT03's layout.
        buf.put(scTransState);
        return buf.position();
    }
}
