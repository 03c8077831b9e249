/*
 * Records signal strength and radio technology as two bytes, signal first and technology second.
 * The TECH_ constants give the values for ucTechnology, and the no-argument constructor leaves
 * both fields at 0, which reads as TECH_UNKNOWN.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI08 extends Metric {
  public static final int ID = idFromString("UI08");

  /**
   * Values run 0 through 10 without gaps; nothing checks that ucTechnology holds one of them, so
   * any byte is written as given.
   */
  public static final byte TECH_UNKNOWN = (byte) 0;
  public static final byte TECH_OTHER = (byte) 1;
  public static final byte TECH_1X = (byte) 2;
  public static final byte TECH_EVDO = (byte) 3;
  public static final byte TECH_GERAN_GPRS = (byte) 4;
  public static final byte TECH_GERAN_EGPRS = (byte) 5;
  public static final byte TECH_UTRAN = (byte) 6;
  public static final byte TECH_HSPA = (byte) 7;
  public static final byte TECH_EVDOA = (byte) 8;
  public static final byte TECH_WIMAX = (byte) 9;
  public static final byte TECH_LTE = (byte) 10;

  public byte ucSignal ;
  public byte ucTechnology ;

  public UI08() {
    super(ID);
  }


  public UI08(byte _ucSignal, byte _ucTechnology)
    {
      super(ID);
      ucSignal = _ucSignal;
      ucTechnology = _ucTechnology;
    }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.put(ucSignal);
    os.put(ucTechnology);

    return os.position();
  }
}
