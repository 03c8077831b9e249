/*
 * Carries only a running-app instance ID; serialize writes it as a single 32-bit int, so from
 * position p it returns p + 4.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI33 extends Metric {
  public static final int ID = idFromString("UI33");

  public int    dwRunAppID ; //app instance ID

  public UI33() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwRunAppID);

    return os.position();
  }
}
