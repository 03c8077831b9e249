/*
 * Holds one HW13 record and writes the ucRemaining byte followed by every byte of strRawData, with
 * no length written before the array.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW13 extends Metric {
    public byte ucRemaining;
    public byte[] strRawData;

    public static final int ID = Metric.idFromString("HW13");

    public HW13() {
        super(ID);
    }

    public HW13(byte remaining, byte[] rawData) {
        super(ID);
        this.ucRemaining = remaining;
        this.strRawData = rawData;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucRemaining);
        // strRawData must be set first, because a null array throws NullPointerException after
        // ucRemaining is already written, and the no-argument constructor leaves it null.
        for (int k = 0; k < strRawData.length; k++) {
            buf.put(strRawData[k]);
        }
        return buf.position();
    }
}
