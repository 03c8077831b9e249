/*
 * Reports an error as a 32-bit code, an app type byte and a level byte, six fixed bytes written
 * first, followed by the message through the Metric string helper.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI03 extends Metric {
  public static final int ID = idFromString("UI03");

  public int		dwErrorCode ;
  public byte	ucAppType ;
  public byte	ucLevel ;
  public String szErrorMsg ;

  public UI03() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwErrorCode);
    os.put(ucAppType);
    os.put(ucLevel);

    szStringOut(os, szErrorMsg);

    return os.position();
  }
}
