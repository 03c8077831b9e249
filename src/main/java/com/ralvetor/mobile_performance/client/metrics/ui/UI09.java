/*
 * Records battery charge as two bytes: a display byte that serialize always writes as
 * IQ_BATTERY_UNKNOWN, then ucBatteryPercentage. The no-argument constructor starts the percentage
 * at IQ_BATTERY_UNKNOWN too.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI09 extends Metric {
  public static final int ID = idFromString("UI09");

  /**
   * Both markers sit above 127, so as signed Java bytes 0xff is -1 and 0xfd is -3; compare against
   * these constants, not against literals such as 255.
   */
  public static final byte IQ_BATTERY_UNKNOWN = (byte) 0xff;
  public static final byte IQ_BATTERY_NOT_PRESENT = (byte) 0xfd;
  public byte ucBatteryPercentage ;

  public UI09() {
    super(ID);
    ucBatteryPercentage =  IQ_BATTERY_UNKNOWN ;
  }
  public UI09(byte _ucBatteryPercentage) {
      super(ID);
    ucBatteryPercentage = _ucBatteryPercentage ;
  }

  public UI09(byte _ucBatteryDisplay, byte _ucBatteryPercentage)
    {
      super(ID);
      ucBatteryPercentage = _ucBatteryPercentage ;
    }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    // battery display value is always written as unknown
    os.put(IQ_BATTERY_UNKNOWN);
    os.put(ucBatteryPercentage);

    return os.position();
  }
}
