/*
 * Reports GSM signal strength and bit error rate as two signed bytes.
 */
package com.ralvetor.mobile_performance.client.metrics.rf;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * GSM RF: the received signal in dBm (-115 when unknown) and the bit error rate class 0 to 7
 * (127 until one is set). Two bytes on the wire, RSSI first.
 */
public class RF55 extends Metric {
  public static final int ID = idFromString("RF55");

  public byte cRssi;
  public byte ucGsmBer = (byte) 127;

  public RF55() {
    super(ID);
  }

  public void setGsmBer(byte ber) {
    // Stored without a range check, so values outside 0 to 7 go out unchanged.
    ucGsmBer = ber;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.put(cRssi);
    // Written after the RSSI even while it is still 127, so the receiver sees the unset marker.
    out.put(ucGsmBer);
    return out.position();
  }
}
