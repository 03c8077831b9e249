/*
 * Links a running-app ID to an installed-app ID; serialize writes the two ints, the running one
 * first, eight bytes in all, and returns the buffer's new position.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI30 extends Metric {
  public static final int ID = idFromString("UI30");

  public int dwRunAppID ;						// Procure the Running app ID
  public int dwInstAppID ;					// Procure the installed app Id

  public UI30() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwRunAppID);
    os.putInt(dwInstAppID);

    return os.position();
  }
}
