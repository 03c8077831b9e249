/*
 * Holds shared browser codes: short result codes 0 to 4 and byte event codes 0 to 3.
 */
package com.ralvetor.mobile_performance.client.metrics.browser;

public interface BrowserConstants {

  // Constants
  public final static short IQ_BROWSER_RESULT_UNKNOWN = 0;
  public final static short IQ_BROWSER_RESULT_SUCCESS = 1;
  public final static short IQ_BROWSER_RESULT_RECEIVE_ERROR = 2;
  public final static short IQ_BROWSER_RESULT_RENDER_ERROR = 3;
  public final static short IQ_BROWSER_RESULT_USER_CANCEL = 4;

  /**
   * Event codes are bytes so they fit the single byte AL16 serializes; their numbers overlap the
   * result codes.
   */
  public final static byte IQ_BROWSER_EVENT_DATA_RCV_START = 0; // start of loading
  public final static byte IQ_BROWSER_EVENT_PAGE_RENDER_START = 1; // start of rendering
  public final static byte IQ_BROWSER_EVENT_DATA_RCV_FINISH = 2; // completion of loading
  public final static byte IQ_BROWSER_EVENT_PAGE_RENDER_FINISH = 3; // completion of rendering

}
