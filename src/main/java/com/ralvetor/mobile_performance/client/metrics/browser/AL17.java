package com.ralvetor.mobile_performance.client.metrics.browser;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Browser Result report metric.
 * 
 */
public class AL17 extends Metric {
  public static final int ID = idFromString("AL17");
  public int dwSize;
  public short wErrorCode;

  public AL17() {
    super(ID);
  }

  /**
   * @param dwSize The downloaded page size.
   * @param wErrorCode The HTTP error code.
   */
  public AL17(int dwSize, short wErrorCode) {
    super(ID);
    // Javadoc gives an HTTP code; values such as 404 fit the short.
    this.dwSize = dwSize;
    this.wErrorCode = wErrorCode;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Fixed 6-byte layout: 4-byte size, then 2-byte error code.
    out.putInt(dwSize);
    out.putShort(wErrorCode);
    return out.position();
  }
}
