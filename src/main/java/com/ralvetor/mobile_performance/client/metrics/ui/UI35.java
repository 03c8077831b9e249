/*
 * Identifies an installed app by ID, type byte and name; serialize writes five fixed bytes, the
 * int and then the type, with the name string after them.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI35 extends Metric {
  public static final int ID = idFromString("UI35");

  public int 	dwInstAppID ;
  public byte	ucAppType ; // 0:	Android App, 1: iOS App, 2: WP 7
  public String szAppName ;

  public UI35() {
    super(ID);
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putInt(dwInstAppID);
    os.put(ucAppType);

    szStringOut(os, szAppName);

    return os.position();
  }
}
