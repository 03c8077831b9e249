/*
 * Reports the outcome of an install: attempt ID and installed-app ID as 32-bit ints, then the
 * 16-bit wResult, ten fixed bytes, then the result message string.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI2B extends Metric {
  public static final int ID = idFromString("UI2B");

  /**
   * Codes 0 to 4 for wResult; nothing restricts the field to them, and a default-constructed
   * instance carries 0, INSTALL_UNKNOWN.
   */
  public static final short INSTALL_UNKNOWN = (short)0 ;
  public static final short INSTALL_SUCCESS = (short)1 ;
  public static final short INSTALL_DOWNLOAD_FAILURE = (short)2 ;
  public static final short INSTALL_INSTALL_FAILURE = (short)3 ;
  public static final short INSTALL_OTHER_FAILURE = (short)4;


  public int		dwAttemptId ;
  public int 	  dwInstAppId ;            //installation instance ID
  public short  wResult ;
  public String	szResultMsg ;

  public UI2B() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwAttemptId);
    os.putInt(dwInstAppId);
    os.putShort(wResult);

    szStringOut(os, szResultMsg);

    return os.position();
  }
}
