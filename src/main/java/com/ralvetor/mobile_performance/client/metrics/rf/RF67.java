/*
 * Reports LTE signal strength, timing advance and signal level, with a helper that turns an ASU
 * reading into RSRP.
 */
package com.ralvetor.mobile_performance.client.metrics.rf;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * LTE RF: the serving cell's RSRP in dBm (-1 when unknown), the timing advance and the signal
 * level. Five bytes on the wire: two shorts, then the level.
 */
public class RF67 extends Metric {
  public static final int ID = idFromString("RF67");

  public short wRsrp = (short) -1;
  public short wTimingAdv;
  public byte ucSignalLevel;

  public RF67() {
    super(ID);
  }

  /**
   * LTE ASU runs 0 to 97 and is the RSRP plus 140 dBm; any other value (99 or the cleared
   * Integer.MAX_VALUE) leaves the RSRP unknown.
   */
  public void setRsrpFromAsu(int asu) {
    // ASU 50 gives 50 - 140 = -90 dBm; 97 gives -43 dBm and 0 gives -140 dBm.
    wRsrp = (asu >= 0 && asu <= 97) ? (short) (asu - 140) : (short) -1;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Shorts are big-endian in IQClient's buffer, so -90 goes out as 0xFF 0xA6.
    out.putShort(wRsrp);
    out.putShort(wTimingAdv);
    out.put(ucSignalLevel);
    return out.position();
  }
}
