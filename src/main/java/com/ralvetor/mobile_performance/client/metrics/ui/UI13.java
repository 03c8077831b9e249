/*
 * Names an app instance: serialize writes the 32-bit dwAppID, then the type byte, then szAppName
 * through the Metric string helper, so the name begins five bytes after the record's start.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI13 extends Metric {
  public static final int ID = idFromString("UI13");

  public int    dwAppID ;	//	Procure the app instance ID
  public byte   ucAppType ;
  public String szAppName ;

  public UI13() {
    super(ID);
  }

  public UI13(int appInstanceId, byte appType, String appName) {
    super(ID);
    dwAppID = appInstanceId ;
    ucAppType = appType ;
    szAppName = appName ;
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwAppID);
    os.put(ucAppType);

    szStringOut(os,szAppName);

    return os.position();
  }
}
