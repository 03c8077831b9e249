/*
 * Reports an app removal: the instance ID, result and app type, then the app name and result
 * message as zero-terminated strings.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * An app removal, as UI2C with a 64-bit installation instance ID.
 */
public class UI4E extends Metric {
  public static final int ID = idFromString("UI4E");

  public long qwInstAppId ;             //installation instance ID
  public short wResult ;
  public byte ucAppType ;	// 0:	Android App, 1: iOS App, 2: WP 7
  public String szAppName ;
  public String szResultMsg ;

  public UI4E() {
    super(ID);
  }

  /**
   * 11-byte header: 8-byte instance ID, 2-byte result, 1-byte app type. The name and result
   * message follow, in that order.
   */
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putLong(qwInstAppId);
    os.putShort(wResult);
    os.put(ucAppType);

    // The message starts right after the name's zero byte; with both strings null, the payload is
    // 13 bytes.
    szStringOut(os, szAppName);
    szStringOut(os, szResultMsg);

    return os.position();
  }
}
