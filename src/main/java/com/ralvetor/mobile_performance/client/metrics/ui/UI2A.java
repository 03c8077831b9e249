/*
 * Describes an app install attempt: the attempt ID and install size as 32-bit ints, then the type
 * byte, nine fixed bytes in all. Three strings follow in the fixed order name, version, source;
 * swapping those calls changes the layout.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI2A extends Metric {
  public static final int ID = idFromString("UI2A");

  public int		dwAttemptId ;
  public int    dwSize ;	//	Install size (bytes)
  public byte   ucAppType ;	// 0:	Android App, 1: iOS App, 2: WP 7
  public String szAppName ;
  public String szAppVersion ;
  public String szInstallSource ;

  public UI2A() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwAttemptId);
    os.putInt(dwSize);
    os.put(ucAppType);

    szStringOut(os,szAppName);
    szStringOut(os, szAppVersion);
    szStringOut(os,szInstallSource);

    return os.position();
  }
}
