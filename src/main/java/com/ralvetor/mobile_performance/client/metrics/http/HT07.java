/*
 * Holds one HT07 record and writes dwRequestID and dwSize as 4-byte ints, then szMIMEType through
 * szStringOut.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT07 extends Metric {
    public int dwRequestID;
    public int dwSize;
    public String szMIMEType;

    public static final int ID = Metric.idFromString("HT07");

    public HT07() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwRequestID);
        buf.putInt(dwSize);
        // The string follows the 8 fixed bytes, so it starts 8 bytes after the position where
        // serialize began.
        szStringOut(buf, szMIMEType);
        return buf.position();
    }
}
