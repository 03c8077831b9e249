/*
 * Holds one HT04 record and writes two ints, one 16-bit word that packs ucProtocol with wCode, and
 * then szResponseString through szStringOut.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HT04 extends Metric {
    public int dwRequestID;
    public int dwSocketID;
    public byte ucProtocol;
    public short wCode;
    public String szResponseString;

    public static final int ID = Metric.idFromString("HT04");

    public HT04() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        buf.putInt(dwRequestID);
        buf.putInt(dwSocketID);
        // ucProtocol fills bits 12 to 15 and wCode keeps only its low 12 bits, so codes above 4095
        // lose their high bits; for example, ucProtocol 2 and wCode 200 give 0x2000 | 0x00C8 =
        // 0x20C8.
        buf.putShort((short) ((ucProtocol << 12) | (wCode & 0x0FFF)));
        szStringOut(buf, szResponseString);
        return buf.position();
    }
}
