/*
 * Reports a roaming status as one byte; serialize writes just that byte and returns the buffer's
 * position afterwards.
 */
package com.ralvetor.mobile_performance.client.metrics.cdma;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Roaming status report metric.
 * 
 */
public class DO3M extends Metric {
  public static final int ID = idFromString("DO3M");
  public byte ucRoamingStatus;

  public DO3M() {
    super(ID);
  }

  public DO3M(byte roaming) {
    super(ID);
    this.ucRoamingStatus = roaming;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Stored as given, with no range check on the byte.
    out.put(ucRoamingStatus);
    return out.position();
  }
}
