/*
 * Reports an instance's status as a 2-byte instance number followed by one status byte, three
 * bytes per report.
 */
package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Instance status report metric.
 * 
 */
public class DM02 extends Metric {
  public static final byte UNKNOWN = 0;
  public static final byte RUNNING = 1;
  public static final byte PAUSED = 2;
  public static final byte SLEEPING = 3;
  public static final int ID = idFromString("DM02");
  public short wInstance;
  public byte ucStatus;

  public DM02() {
    super(ID);
  }

  /**
   * Any byte is accepted, not only the constants 0 to 3, and wInstance stays 0 unless set
   * directly.
   */
  public DM02(byte status) {
    super(ID);
    this.ucStatus = status;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.putShort(wInstance);
    out.put(ucStatus);
    return out.position();
  }
}
