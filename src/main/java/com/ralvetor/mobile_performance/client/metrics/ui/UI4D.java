/*
 * Reports an app install attempt: its attempt and instance IDs, the result code and the result
 * message.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * An app install, as UI2B with a 64-bit installation instance ID.
 */
public class UI4D extends Metric {
  public static final int ID = idFromString("UI4D");

  public int		dwAttemptId ;
  public long 	  qwInstAppId ;            //installation instance ID
  public short  wResult ;
  public String	szResultMsg ;

  public UI4D() {
    super(ID);
  }

  /**
   * 14-byte header (attempt ID, instance ID, result), then the message string.
   */
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    // The header fields have fixed widths, so the message always starts at byte 14.
    os.putInt(dwAttemptId);
    os.putLong(qwInstAppId);
    os.putShort(wResult);

    // A null message writes only the terminator, giving 15 bytes in all.
    szStringOut(os, szResultMsg);

    return os.position();
  }
}
