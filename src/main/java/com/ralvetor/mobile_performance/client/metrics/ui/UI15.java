/*
 * Pairs an app instance ID with a 16-bit status; serialize writes six bytes, ID then status, so
 * from position 0 it returns 6, the buffer's new position.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI15 extends Metric {
  public static final int ID = idFromString("UI15");

  public int    dwAppID ;	//	Application instance ID
  public short	shStatus ;

  public UI15() {
    super(ID);
  }

  public UI15(int appInstanceId, short status) {
    super(ID);
    dwAppID = appInstanceId ;
    shStatus = status ;
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwAppID);
    os.putShort(shStatus);

    return os.position();
  }
}
