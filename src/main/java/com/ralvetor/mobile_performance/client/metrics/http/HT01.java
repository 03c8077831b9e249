/*
 * Holds one HT01 record and writes its fields to a ByteBuffer in declaration order, with the
 * string last through the inherited szStringOut.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT01 extends Metric {
    public int dwRequestID;
    public int dwSocketID;
    public byte ucType;
    public String szUri;

    public static final int ID = Metric.idFromString("HT01");

    public HT01() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwRequestID);
        buf.putInt(dwSocketID);
        buf.put(ucType);
        szStringOut(buf, szUri);
        // This is the buffer's absolute position after writing, not a byte count unless the buffer
        // began at 0.
        return buf.position();
    }
}
