/*
 * Reports CDMA signal strength and Ec/Io as two signed bytes under RF65.
 */
package com.ralvetor.mobile_performance.client.metrics.rf;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * CDMA RF: the received signal in dBm and Ec/Io in dB. Two bytes on the wire, RSSI first.
 */
public class RF65 extends Metric {
  public static final int ID = idFromString("RF65");

  /**
   * Both fields are signed bytes, so they hold values from -128 to 127.
   */
  public byte cRssi;
  public byte cEcio;

  public RF65() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.put(cRssi);
    // Returns 2 in a fresh buffer.
    out.put(cEcio);
    return out.position();
  }
}
