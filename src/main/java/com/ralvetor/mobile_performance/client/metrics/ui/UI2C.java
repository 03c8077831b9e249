/*
 * Reports an uninstall: the installed-app ID, a 16-bit result and the type byte, seven fixed
 * bytes, then the app name and the result message, in that order.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI2C extends Metric {
  /********
   *Status flags for UI2C
   *****/
  public static final short UNINSTALL_UNKNOWN = (short)0 ;
  public static final short UNINSTALL_SUCCESS = (short)1 ;
  public static final short UNINSTALL_FAILURE = (short)2 ;

  public static final int ID = idFromString("UI2C");

  public int dwInstAppId ;              //installation instance ID
  public short wResult ;
  public byte ucAppType ;	// 0:	Android App, 1: iOS App, 2: WP 7
  public String szAppName ;
  public String szResultMsg ;


  public UI2C() {
    super(ID);
  }
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwInstAppId);
    os.putShort(wResult);
    os.put(ucAppType);

    szStringOut(os, szAppName);
    szStringOut(os, szResultMsg);

    return os.position();
  }
}
