package com.ralvetor.mobile_performance.client.metrics.cache;

/**
 * Event and cache-type values overlap with each other and with result values (all start at 0). The
 * metric class decides which meaning a byte carries.
 */
public interface AlConstants {
  public final static byte IQ_BROWSER_RESULT_UNKNOWN = 0;
  public final static byte IQ_BROWSER_RESULT_SUCCESS = 1;
  public final static byte IQ_BROWSER_RESULT_RECEIVE_ERROR = 2;
  public final static byte IQ_BROWSER_RESULT_RENDER_ERROR = 3;
  public final static byte IQ_BROWSER_RESULT_USER_CANCEL = 4;
  
  /**
   * Same values as the BrowserConstants events.
   */
  public final static byte IQ_BROWSER_EVENT_DATA_RCV_START = 0;  // start of loading
  public final static byte IQ_BROWSER_EVENT_PAGE_RENDER_START = 1;  // start of rendering
  public final static byte IQ_BROWSER_EVENT_DATA_RCV_FINISH = 2;  // completion of loading
  public final static byte IQ_BROWSER_EVENT_PAGE_RENDER_FINISH = 3;  // completion of rendering
  
  public final static byte IQ_PAGE_NOT_CACHED = 0;  // The page is not in the cache.
  public final static byte IQ_PAGE_CACHED = 1;  // The page is in the cache.
  
}
