/*
 * Reports one roaming status byte under the RF1A ID.
 */
package com.ralvetor.mobile_performance.client.metrics.rf;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * CDMA 1x roaming status report metric, the 1x twin of DO3M.
 */
public class RF1A extends Metric {
  public static final int ID = idFromString("RF1A");
  public byte ucRoamingStatus;

  public RF1A() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Writes the byte unchanged; in a fresh buffer the returned length is 1.
    out.put(ucRoamingStatus);
    return out.position();
  }
}
