/*
 * Reports a connection status as a single byte, with no instance number, unlike DM02 and DM03.
 */
package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Connection status report metric.
 * 
 */
public class DM21 extends Metric {
  public static final byte UNKNOWN = 0;
  public static final byte ENABLED = 1;
  public static final byte CONNECTED = 2;
  public static final byte DISABLED = 3;
  public static final int ID = idFromString("DM21");
  public byte ucStatus;

  public DM21() {
    super(ID);
  }

  /**
   * Any byte is stored; the UNKNOWN, ENABLED, CONNECTED and DISABLED constants give the named
   * values 0 to 3.
   */
  public DM21(byte status) {
    super(ID);
    this.ucStatus = status;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.put(ucStatus);
    return out.position();
  }
}
