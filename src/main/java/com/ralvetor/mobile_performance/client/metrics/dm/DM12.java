package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Typed value report metric.
 * Helper class to collect different types like byte, short int and long.
 */
public class DM12 extends Metric {
  static public final int ID = idFromString("DM12");

  /**
   * All four values are always written, whichever one is used.
   */
  public byte ucValue;
  public short wValue;
  public int dwValue;
  public long qwValue;
  public String szDescription;

  public DM12() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Fixed 15-byte prefix (1+2+4+8), then the description string.
    out.put(ucValue);
    out.putShort(wValue);
    out.putInt(dwValue);
    out.putLong(qwValue);
    szStringOut(out, szDescription);
    return out.position();
  }
}
