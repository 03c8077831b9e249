/*
 * Reports a page URL under a page identifier, the same id field that AL35 and AL36 carry, so their
 * reports can refer to one page.
 */
package com.ralvetor.mobile_performance.client.metrics.cache;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Page URL report metric.
 * 
 */
public class AL34 extends Metric {
  public static final int ID = idFromString("AL34");
  public int dwPageId;
  public String szURL;

  public AL34() {
    super(ID);
  }

  /**
   * protocol://host:port/file?parameters...
   * 
   * @param pageId  Page identifier.
   * @param szURL   Page URL.
   */
  public AL34(int pageId, String szURL) {
    super(ID);
    this.dwPageId = pageId;
    this.szURL = szURL;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Layout is a 4-byte page id, then the URL string.
    out.putInt(dwPageId);
    szStringOut(out, szURL);
    return out.position();
  }
}
