/*
 * Holds one HW18 record of two config bytes, ucRadioConfig and then ucDataConfig, which serialize
 * writes as 2 bytes.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW18 extends Metric {
    public byte ucRadioConfig;
    public byte ucDataConfig;

    public static final int ID = Metric.idFromString("HW18");

    public HW18() {
        super(ID);
    }

    public HW18(byte radioConfig, byte dataConfig) {
        super(ID);
        this.ucRadioConfig = radioConfig;
        this.ucDataConfig = dataConfig;
    }

    public HW18(byte radio2g, byte radio3g, byte radio4g, byte dataConn, byte dataRoam) {
        super(ID);
        // The sum acts as a bitwise OR only when the inputs share no set bits, so 1, 2 and 4 give
        // 7; overlapping values carry instead, so 1 and 1 give 2, and totals over 127 wrap on the
        // byte cast.
        ucRadioConfig = (byte) (radio2g + radio3g + radio4g);
        ucDataConfig = (byte) (dataConn + dataRoam);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucRadioConfig);
        buf.put(ucDataConfig);
        return buf.position();
    }
}
