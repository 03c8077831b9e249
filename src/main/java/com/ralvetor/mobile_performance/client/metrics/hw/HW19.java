/*
 * Holds one HW19 record and writes the ucConfig byte followed by szServer through szStringOut.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW19 extends Metric {
    public byte ucConfig; //type configuration
    public String szServer; //server info

    public static final int ID = Metric.idFromString("HW19");

    public HW19() {
        super(ID);
    }

    public HW19(byte config, String server) {
        super(ID);
        this.ucConfig = config;
        this.szServer = server;
    }

    public HW19(byte gps, byte integrated, byte assisted, byte network, byte wifi, String server) {
        super(ID);
        // This is the same summing as in HW18, which acts as a bitwise OR only when the five
        // inputs share no set bits, so 1, 2, 4, 8 and 16 give 31; a total over 127 wraps on the
        // byte cast, so 128 becomes -128.
        ucConfig = (byte) (gps + integrated + assisted + network + wifi);
        szServer = server;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.put(ucConfig);
        szStringOut(buf, szServer);
        return buf.position();
    }
}
