/*
 * Holds one HT05 record and writes dwRequestID as a 4-byte int, then szKey and szValue through
 * szStringOut; the layout matches HT02 and only the ID passed to the superclass differs.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT05 extends Metric {
    public int dwRequestID;
    public String szKey;
    public String szValue;

    public static final int ID = Metric.idFromString("HT05");

    public HT05() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwRequestID);
        szStringOut(buf, szKey);
        szStringOut(buf, szValue);
        return buf.position();
    }
}
