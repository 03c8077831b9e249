/*
 * Reports an instance's result as a 2-byte instance number followed by one result byte, three
 * bytes per report.
 */
package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Instance result report metric.
 * 
 */
public class DM03 extends Metric {
  public static final byte UNKNOWN = 0;
  public static final byte SUCCESS = 1;
  public static final byte FAILURE_SYSTEM = 2;
  public static final byte FAILURE_COST = 3;
  public static final int ID = idFromString("DM03");
  public short wInstance;
  public byte ucResult;

  public DM03() {
    super(ID);
  }

  /**
   * Any byte is accepted, not only the UNKNOWN to FAILURE_COST constants 0 to 3, and wInstance
   * stays 0 unless set directly.
   */
  public DM03(byte result) {
    super(ID);
    this.ucResult = result;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.putShort(wInstance);
    out.put(ucResult);
    return out.position();
  }
}
