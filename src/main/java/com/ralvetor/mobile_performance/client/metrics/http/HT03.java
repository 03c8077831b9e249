/*
 * Holds one HT03 record of fixed size and writes it as three 4-byte ints followed by a 2-byte
 * short, 14 bytes in all.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT03 extends Metric {
    public int dwRequestID;
    public int dwSocketID;
    public int dwSize;
    public short wObjectCount;

    public static final int ID = Metric.idFromString("HT03");

    public HT03() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        // Each put checks for space on its own, so with fewer than 14 bytes remaining the earlier
        // fields are written before BufferOverflowException is thrown.
        buf.putInt(dwRequestID);
        buf.putInt(dwSocketID);
        buf.putInt(dwSize);
        buf.putShort(wObjectCount);
        return buf.position();
    }
}
