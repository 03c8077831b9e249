/*
 * Reports an error for a running app: the 32-bit app ID and vendor error code, then szErrorDesc,
 * which starts null and goes to the string helper unchanged unless a caller sets it.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI32 extends Metric {
  public static final int ID = idFromString("UI32");

  public int    dwRunAppID ; // Procure the Running app ID
  public int    dwErrorCode ; //vendor specific error code
  public String szErrorDesc = null;

  public UI32() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwRunAppID);
    os.putInt(dwErrorCode);

    szStringOut(os, szErrorDesc);

    return os.position();
  }
}
