package com.ralvetor.mobile_performance.client.metrics.cache;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Page Cache Result report metric.
 * 
 */
public class AL36 extends Metric {
  /**
   * Computed once at class load; both constructors hand it to Metric.
   */
  public static final int ID = idFromString("AL36");
  public int dwSize;
  public int dwPageId;
  public short wErrorCode;
  public byte ucCacheType;

  public AL36() {
    super(ID);
  }

  /**
   * Cache type valid values:<br>
   * AlConstants.IQ_PAGE_NOT_CACHED - The page is not cached.<br>
   * AlConstants.IQ_PAGE_CACHED - The page is cached.<br>
   *
   * @param pageId    Page identifier.
   * @param pageSize  Page size.
   * @param errorCode HTTP error code.
   * @param cacheType Cache type.
   */
  public AL36(int pageId, int pageSize, short errorCode, byte cacheType) {
    super(ID);
    // Parameters arrive as pageId, pageSize, but the fields and the wire put size first.
    this.dwSize = pageSize;
    this.dwPageId = pageId;
    this.wErrorCode = errorCode;
    this.ucCacheType = cacheType;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Fixed 11-byte layout: size 4, page ID 4, error code 2, cache type 1. The write order here
    // defines it.
    out.putInt(dwSize);
    out.putInt(dwPageId);
    out.putShort(wErrorCode);
    out.put(ucCacheType);
    return out.position();
  }
}
